/*
 * Static checks that reject bad attribute definitions by throwing
 * DortanorIllegalParameterException. checkName tests the owner class and the attribute name, and
 * check(String, AttributeInfo) adds size, index and default-value rules chosen by the type-def
 * name. The bit flags name the fields of an attribute, and checkValidUpdate uses them with a base
 * type code to tell whether a field may be changed after creation.
 */
package dortanor.common.system.knowledgebase.validators;

import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.system.knowledgebase.AttributeInfo;

public class AttributeInfoValidator
{
  /**
   * Longest accepted attribute name; a 29-character name fails checkName.
   */
  public static final int MAX_NAME_LENGHT = 28;

  /** Maximal length of symbolic string value. */
  public static final int MAX_VALUE_SIZE = 4000;

  /** Maximum indexed value size. */
  public static final int MAX_INDEX_SIZE = 100;

  /**
   * Each flag below takes the current value of this counter and then increments it, so the flags
   * get bits in declaration order: NAME=1, ALIAS=2, DESCRITPION=4, TYPE_DEF=8, SIZE=16 and so on
   * up to COMPARABLE=1<<15. Reordering or inserting flags renumbers all that follow, and the
   * counter must stay above them.
   */
  private static int shift = 0;
  public static final int NAME = 1 << shift++;

  public static final int ALIAS = 1 << shift++;

  public static final int DESCRITPION = 1 << shift++;

  public static final int TYPE_DEF = 1 << shift++;

  public static final int SIZE = 1 << shift++;

  public static final int LIST = 1 << shift++;

  public static final int REQUIRED = 1 << shift++;

  public static final int KEY = 1 << shift++;

  public static final int VISIBLE = 1 << shift++;

  public static final int INDEX = 1 << shift++;

  public static final int DYNAMIC = 1 << shift++;

  public static final int EDITABLE = 1 << shift++;

  public static final int HISTORICAL = 1 << shift++;

  public static final int DEFAULT_VALUE = 1 << shift++;

  public static final int ASSET = 1 << shift++;
  
  public static final int COMPARABLE = 1 << shift++;

  /**
   * NAME, LIST, REQUIRED, KEY and INDEX are left out, so checkValidUpdate returns false for those
   * fields under every type code.
   */
  public static final int VALID_UPDATE = ALIAS | DESCRITPION | VISIBLE
      | DYNAMIC | EDITABLE | HISTORICAL | DEFAULT_VALUE | TYPE_DEF | SIZE
      | ASSET | COMPARABLE;
  
  /**
   * Checks attribute for correctness
   * 
   * @param attrInfo
   * @throws DortanorIllegalParameterException
   */
  public static void check(AttributeInfo attrInfo)
      throws DortanorIllegalParameterException
  {
    // Checks only the name, against the owner class stored in the attribute; the per-type rules
    // run only through the two-argument overload.
    checkName(attrInfo.getOwnerClass(), attrInfo.getName());
  }

  public static void check(String className, AttributeInfo attrInfo)
      throws DortanorIllegalParameterException
  {
    checkName(className, attrInfo.getName());

    // The type-def name must be non-null, since equals is called on it directly.
    if (attrInfo.getTypeDefName().equals("String"))
    {
      // String attributes need a size from 1 to MAX_VALUE_SIZE; a size of 0 means no size was
      // given.
      if (attrInfo.getValueSize() == 0)
        throw new DortanorIllegalParameterException("Value size is expected");

      if (attrInfo.getValueSize() > MAX_VALUE_SIZE)
        throw new DortanorIllegalParameterException(
            "Value size is too large, maximum available " + MAX_VALUE_SIZE);

      // The default value is cast to String and compared in characters; with size 10, a default of
      // "hello world" (11 characters) is rejected.
      if (attrInfo.getDefaultValue() != null
          && ((String) attrInfo.getDefaultValue()).length() > attrInfo
              .getValueSize())
        throw new DortanorIllegalParameterException("Default value is too long");
      // An indexed String may be at most MAX_INDEX_SIZE long; size 150 with an index fails, size
      // 150 without one passes.
      if (attrInfo.hasIndex() && attrInfo.getValueSize() > MAX_INDEX_SIZE)
        throw new DortanorIllegalParameterException(
            "Indexed value is too long (max size " + MAX_INDEX_SIZE + ")");
    }
    else if (attrInfo.getTypeDefName().equals("BYTES")
        || attrInfo.getTypeDefName().equals("Password"))
    {
      // BYTES and Password share the String size and index limits but have no default-value length
      // check.
      if (attrInfo.getValueSize() == 0)
        throw new DortanorIllegalParameterException("Value size is expected");

      if (attrInfo.getValueSize() > MAX_VALUE_SIZE)
        throw new DortanorIllegalParameterException(
            "Value size is too large - maximum available: " + MAX_VALUE_SIZE);

      if (attrInfo.hasIndex() && attrInfo.getValueSize() > MAX_INDEX_SIZE)
        throw new DortanorIllegalParameterException(
            "Indexed value is too long (max size " + MAX_INDEX_SIZE + ")");
    }
    else if (attrInfo.getTypeDefName().equals("BLOB"))
    {
      // BLOB has no size rules, but it may not be indexed, listed, an asset or a key; any other
      // type name gets no checks past the name.
      if (attrInfo.hasIndex())
        throw new DortanorIllegalParameterException(
            "BLOB attribute could not be indexed");

      if (attrInfo.isList())
        throw new DortanorIllegalParameterException(
            "BLOB attribute could not be part of list");

      if (attrInfo.isAsset())
        throw new DortanorIllegalParameterException(
            "It is forbiden to define asset data on BLOB");

      if (attrInfo.isKey())
        throw new DortanorIllegalParameterException(
            "It is forbiden to define BLOB as key attribute");
    }
  }

  /**
   * Attribute name check
   * 
   * @param className
   * @param attrName
   * @throws DortanorIllegalParameterException
   */
  public static void checkName(String className, String attrName)
      throws DortanorIllegalParameterException
  {
    /* check owner class name */
    if (className == null || className.length() == 0)
      throw new DortanorIllegalParameterException(
          "Owner class is null or empty");
    /* check of the valid name of the attribute */
    if (attrName == null) throw new DortanorIllegalParameterException(
        "Attribute name is null");
    // Checks run from cheapest to dearest, so the empty test also guards the charAt(0) call below.
    if (attrName.length() == 0) throw new DortanorIllegalParameterException(
        "Attribute name is empty");

    if (attrName.length() > MAX_NAME_LENGHT)
      throw new DortanorIllegalParameterException("Attribute name is too long");

    if (Character.isDigit(attrName.charAt(0)))
      throw new DortanorIllegalParameterException(
          "Attribute name begins from digit");

    // The reserved name is matched ignoring case, so "A_ID" is rejected as well.
    if ("a_id".equalsIgnoreCase(attrName))
      throw new DortanorIllegalParameterException(
          "Invalid attribute name <" + attrName + ">" + " - reserved word");

    // Each character must be a digit, a letter as Character.isLetter defines it (non-ASCII letters
    // included) or '_'; the first other character is named in the message.
    for (int i = 0; i < attrName.length(); i++)
    {
      if (Character.isDigit(attrName.charAt(i)))
        continue;

      if (Character.isLetter(attrName.charAt(i)))
        continue;

      if (attrName.charAt(i) == '_')
        continue;

      throw new DortanorIllegalParameterException(
          "Attribute name contains <" + attrName.charAt(i) + ">");
    }
  }

  /**
   * Checks the possibility for update.
   * 
   * @param type
   *          - the base type for the attribute
   * @param field
   *          - the updated field
   * @return true if the field may be updated for this type
   */
  public static boolean checkValidUpdate(int type, int field)
  {
    // Type codes 8 and 9 never allow the default value to change.
    if ((type == 8 || type == 9) && field == DEFAULT_VALUE) return false;
    // SIZE may be updated only under type codes 4, 8, 9 and 10; for example, type 1 with SIZE
    // returns false here.
    if (type != 4 && type != 9 && type != 8 && type != 10
        && field == SIZE) return false;
    // Any overlap with the mask counts, so a field of 0 gives false and type 4 with SIZE (16)
    // gives true.
    return (VALID_UPDATE & field) > 0;
  }
}
