/*
 * Holds a key, an icon and a display label, plus a flag that records whether an attribute lookup
 * failed. The two-argument and boolean constructors copy the key into the label, while the
 * three-argument one takes its own label.
 */
package dortanor.server.mapserver.grouprules;

public class KeyAndIcon  {
      private String key;
      private String icon;
      private String label;
      /**
       * Package-private, so classes in this package can change it after construction; the other
       * constructors leave it false.
       */
      boolean didntFindAttribute;
      public KeyAndIcon(String key, String icon) {
        this.key = key;
        this.label = key;
        this.icon = icon;
        this.didntFindAttribute = false;
      }

      public KeyAndIcon(String key, String icon, String label) {
        this.key = key;
        this.label = label;
        this.icon = icon;
        this.didntFindAttribute = false;
      }

      public KeyAndIcon(String key, String icon, boolean didntFindAttr) {
        this.key = key;
        this.label = key;
        this.icon = icon;
        this.didntFindAttribute = didntFindAttr;
      }


      public String getKey() {
        return key;
      }

      public String getIcon() {
        return icon;
      }
      public String getLabel() {
        return label;
      }

      /**
       * Returns the flag set by the boolean constructor, or false for the other constructors.
       */
      public boolean didntFindAttrinute() {
        return didntFindAttribute;
      }

      /**
       * Gives only key and icon, so two instances that differ only in label or flag print the
       * same.
       */
      public String toString() {
        String s= "key:" + key;
        s+= " icon:"+ icon;
        return s;
      }
    };
