/*
 * Defines a correlation event as a type together with an untyped data payload. It also declares
 * the seven possible types as constants, each holding an integer code.
 */
package dortanor.framework.server.correlation.types;

public interface CorrelationEvent {

   public CorrelationEventType TQL_ADD = new CorrelationEventType(0);

   public CorrelationEventType TQL_UPDATE = new CorrelationEventType(1);

   public CorrelationEventType TQL_REMOVE = new CorrelationEventType(2);

   public CorrelationEventType TQL_REBUILD = new CorrelationEventType(3);

   public CorrelationEventType MINOR_UPDATE_RULE_DEFINITION = new CorrelationEventType(
         4);

   public CorrelationEventType MAJOR_UPDATE_RULE_DEFINITION = new CorrelationEventType(
         5);

   public CorrelationEventType DELETE = new CorrelationEventType(
         6);

   public CorrelationEventType type();

   public Object getData();

   /**
    * Its constructor is private to this interface, so the seven constants above are the only
    * instances, and two types are equal exactly when their codes match.
    */
   static class CorrelationEventType {

      private int type;

      private CorrelationEventType(int type) {
         this.type = type;
      }

      public String toString() {
         return "type<" + type + ">";
      }

      public boolean equals(Object obj) {
         if (obj instanceof CorrelationEventType) {
            CorrelationEventType other = (CorrelationEventType) obj;
            return (other.type == this.type);
         } else {
            return false;
         }
      }

      /**
       * Only add, update and remove count as TQL events, so TQL_REBUILD (code 3) gives false.
       */
      public boolean isTQL() {
         return type == TQL_UPDATE.type || type == TQL_ADD.type
               || type == TQL_REMOVE.type;
      }
   }
}
