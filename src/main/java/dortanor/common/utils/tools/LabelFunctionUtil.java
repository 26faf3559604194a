/*
 * Builds a display label from a label function, a small expression language over object
 * attributes, and lists the attributes such a function refers to. getLabel first normalises the
 * text and checks its brackets, then getTruncFunctions hides each RegExp(...) call behind a random
 * key, and calculateLabel evaluates bracket groups from the innermost outward, parking each
 * group's result in the same map under a newline-prefixed key. Inside a group, '|' separates
 * alternatives of which the first non-empty wins, and '&' concatenates terms, each being a known
 * attribute value, a class.attribute value taken from the first matching object, or literal text.
 * A RegExp entry is evaluated by recursing into getLabel on its inner function and applying the
 * pattern to the result. An empty result or any failure yields the caller's default label.
 */
package dortanor.common.utils.tools;

import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.vectors.BaseVector;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;

import com.mercury.topaz.cmdb.shared.classmodel.CmdbClassModel;
import com.mercury.topaz.cmdb.shared.classmodel.cmdbclass.attribute.CmdbAttribute;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Category;

public class LabelFunctionUtil
{
  /**
   * Per-instance logger; the static helpers below do no logging.
   */
  Category cat = Category.getInstance(dortanor.common.utils.tools.LabelFunctionUtil.class.getName());
  public static final char OPERATOR_AND = '&';
  public static final char OPERATOR_OR = '|';
  public static final char ATTR_OPENED_BRACKET = '[';
  public static final char ATTR_CLOSED_BRACKET = ']';
  public static final char OPERATOR_TRUNC_DELIMETER = ',';
  public static final char OPERATOR_OPENED_BRACKET = '(';
  public static final char OPERATOR_CLOSED_BRACKET = ')';
  public static final String OPERATOR_TRUNC = "RegExp";
  public static final char CLASS_NAME_DELIMETER = '.';
  public static final String LEFT_PATH = "data.data_path";
  public static final String RIGHT_PATH = "data.data_default_label";
  public static final String FULL_PATH = "data.data_full_path";
  private static final String EMPTY = "";
  /**
   * Supplies the suffix that makes each RegExp placeholder key distinct; one generator per
   * instance.
   */
  private Random random = new Random();

  /**
   * Used only when a class.attribute term is matched against objects, to accept objects of related
   * classes.
   */
  private CmdbClassModel cmdbModel;

  public LabelFunctionUtil(CmdbClassModel kn)
  {
    this.cmdbModel = kn;
  }

  // wraps the trimmed function in brackets and drops newlines and tabs
  private String clear(String function) {
    StringBuffer clearFunction = new StringBuffer(50);
    // The added outer brackets make the whole function one group, so a bare 'a' is evaluated like
    // '(a)'.
    clearFunction.append('(');
    function = function.trim();
    for (int i = 0; i < function.length(); i++)
    {
      char ch = function.charAt(i);
      // Dropping newlines also keeps user text from clashing with the newline-prefixed group keys
      // that calculateLabel stores in the same map.
      if ((ch != '\n') && (ch != '\t')) {
        clearFunction.append(ch);
      }
    }
    clearFunction.append(')');

    return clearFunction.toString();
  }

  /**
   * Reads the number between the last '[' and the last ']', so 'ip[2]' gives 2; no brackets or a
   * non-numeric index gives -1, which callers treat as no index.
   */
  private int getAttributeIndex(String attribute)
  {
    int indexOpenedBracket = attribute.lastIndexOf("[");
    int indexClosedBracket = attribute.lastIndexOf("]");
    int index = -1;
    try
    {
      if ((indexOpenedBracket != -1) && (indexClosedBracket != -1)) {
        String indexStr = attribute.substring(indexOpenedBracket + 1, indexClosedBracket);

        index = Integer.parseInt(indexStr);
      }
    } catch (Exception exception) {
    }
    return index;
  }

  /**
   * Strips a trailing index, so 'ip[2]' becomes 'ip'; text without '[' is returned unchanged.
   */
  protected String getAttributeName(String attribute) {
    int indexOpenedBracket = attribute.lastIndexOf("[");
    return indexOpenedBracket == -1 ? attribute : attribute.substring(0, indexOpenedBracket);
  }

  /**
   * Resolves one term against an object: two built-in names return the object's class and
   * subsystem, a name found in the attributes collection returns the object's value, one element
   * of it when indexed and list-valued, and a name not in the collection comes back as the
   * original text, index included. Null values and any exception, for example from an out-of-range
   * list index, give an empty string.
   */
  protected Object getAttributeValue(ObjectStateHolder object, String attribute, Collection attributes)
  {
    Object value = "";
    try
    {
      String attrName = getAttributeName(attribute);

      if (attrName.equals("root_class"))
        return object.getObjectClass();
      if (attrName.equals("root_subsystem")) {
        return new Integer(object.getSubSystem());
      }
      int attrIndex = getAttributeIndex(attribute);
      CmdbAttribute attrInfo = null;
      Iterator iterator = attributes.iterator();
      CmdbAttribute nextAttr;
      while (iterator.hasNext())
      {
        nextAttr = (CmdbAttribute)iterator.next();

        if (nextAttr.getName().equals(attrName))
        {
          attrInfo = nextAttr;
          break;
        }
      }
      // unknown attributes are taken as literal text
      if (attrInfo == null)
      {
        value = attribute;
        return value;
      }

      value = object.getAttribute(attrName).getValue();

      if ((object.getAttribute(attrName).isList()) && (attrIndex > -1))
      {
        // The list's values are copied into a Vector so the index can be applied by position.
        Vector list = new Vector(((BaseVector)value).values());

        value = list.get(attrIndex);
      }
      if (value == null)
        return "";
    }
    catch (Exception exception)
    {
      return "";
    }

    return value;
  }

  // replaces each RegExp(...) call by a random key and stores the call's bracketed arguments under that key
  private String getTruncFunctions(String function, HashMap expressions) throws Exception
  {
    int index = function.indexOf("RegExp(");
    if (index >= 0)
    {
      int ob = 0;
      int cb = 0;
      // Scanning starts on the '(' after the keyword, so the loop stops on its matching ')'; for
      // 'RegExp(a,(x)(y),1)' the counts first become equal at the final character.
      int i = index + "RegExp".length();
      for (; i < function.length(); i++)
      {
        char ch = function.charAt(i);
        if (ch == ')')
          cb++;
        else if (ch == '(')
          ob++;
        if (cb == ob)
        {
          break;
        }
      }
      if (cb != ob) {
        throw new Exception("trunc functoin illegal");
      }
      // The stored text keeps the call's outer brackets, so the example stores '(a,(x)(y),1)'.
      String truncExp = function.substring(index + "RegExp".length(), i + 1);

      String key = "RegExp" + this.random.nextFloat();
      // The placeholder is bracketed so calculateLabel treats it as a group of its own, and it no
      // longer contains 'RegExp(' so the recursive call moves on to the next call or stops. Hiding
      // the arguments here also keeps brackets inside the pattern from being taken as groups
      // later.
      function = function.substring(0, index) + '(' + key + ')' + function.substring(i + 1);

      // Values stored as String mark RegExp arguments; calculateANDExpression tells them from
      // computed group results, stored as StringBuffer, by their type.
      expressions.put(key, truncExp);

      function = getTruncFunctions(function, expressions);
    }
    return function;
  }

  /**
   * Parses the text between the last comma and the last ')', so '(a,(x)(y),1)' gives 1;
   * calculateANDExpression uses it as the regex group number. Any parse failure gives -1.
   */
  private int getTruncLength(String expression)
  {
    int delIndex = expression.lastIndexOf(",");
    int closedBracketIndex = expression.lastIndexOf(")");

    try
    {
      String lengthStr = expression.substring(delIndex + 1, closedBracketIndex);

      return Integer.parseInt(lengthStr.trim());
    } catch (Exception exception) {
    }
    return -1;
  }

  /**
   * Same parse as getTruncLength but without trimming, so a value written as ' 1' gives -1.
   */
  private int getRegxGroup(String expression)
  {
    int delIndex = expression.lastIndexOf(",");
    int closedBracketIndex = expression.lastIndexOf(")");

    try
    {
      String lengthStr = expression.substring(delIndex + 1, closedBracketIndex);

      return Integer.parseInt(lengthStr);
    } catch (Exception exception) {
    }
    return -1;
  }

  /**
   * Takes the text between the opening bracket and the first comma and rebrackets it, so
   * '(a,(x)(y),1)' gives '(a)', the inner label function; with no comma the result is empty.
   */
  private String getTruncExpression(String expression)
  {
    int delIndex = expression.indexOf(",");

    return delIndex == -1 ? "" : new StringBuffer().append('(').append(expression.substring(1, delIndex).trim()).append(')').toString();
  }

  /**
   * Takes the text between the first and last comma as the pattern, so '(a,(x)(y),1)' gives
   * '(x)(y)'.
   */
  private String getRegxExpression(String expression)
  {
    int firstDelIndex = expression.indexOf(",");
    int secondDelIndex = expression.lastIndexOf(",");

    return expression.substring(firstDelIndex + 1, secondDelIndex);
  }

  /**
   * Accepts only text whose brackets pair up in order: ')(' fails at once because the count goes
   * negative, and '((' fails at the end because the count stays above zero.
   */
  private boolean isCorrected(String function)
  {
    int openBrackets = 0;
    for (int i = 0; i < function.length(); i++)
    {
      char ch = function.charAt(i);
      if (ch == '(')
      {
        openBrackets++;
      }
      else if ((ch == ')') && 
        (--openBrackets < 0))
      {
        return false;
      }

    }

    return openBrackets == 0;
  }

  private String calculateTruncExpression(String expression, int length)
  {
    // Cuts the text to at most length characters: 'abcdef' with 3 gives 'abc', and shorter text is
    // returned unchanged.
    return expression.length() > length ? expression.substring(0, length) : expression;
  }

  /**
   * Uses find, so a match anywhere in the text counts, and returns the chosen group; no match
   * gives an empty string, and an invalid pattern or out-of-range group is logged and also gives
   * an empty string.
   */
  private String calculateRegXExpression(String expression, String regx, int group) {
    String result = "";
    if (expression.length() == 0) {
      return result;
    }

    try
    {
      Pattern p = Pattern.compile(regx);
      Matcher m = p.matcher(expression);
      if (m.find()) {
        result = m.group(group);
      }
    }
    catch (Exception e)
    {
      this.cat.error("LabelFunctionUtil.calculateRegXExpression failed ! ", e);
    }
    return result;
  }

  /**
   * Returns the first object whose class equals className or passes the model's
   * isDescendant(className, objectClass) check; null when nothing matches or the search throws.
   * With no objects the model is never consulted.
   */
  protected ObjectStateHolder getObjectByClassName(ObjectStateHolderVector objects, String className)
  {
    ObjectStateHolder object = null;
    try {
      for (int i = 0; i < objects.size(); i++)
      {
        ObjectStateHolder nextObject = objects.get(i);
        if ((!className.equals(nextObject.getObjectClass())) && (!this.cmdbModel.isDescendant(className, nextObject.getObjectClass())))
          continue;
        object = nextObject;
        break;
      }
    }
    catch (Exception e) {
      if (this.cat.isDebugEnabled())
        this.cat.debug("getObjectByClassName : cant find class " + className);
    }
    return object;
  }

  /**
   * Evaluates one alternative. If the text is a RegExp placeholder its stored arguments are
   * evaluated; otherwise the text is split on '&' and each term's value is appended in order.
   */
  private String calculateANDExpression(ObjectStateHolderVector objects, String expression, HashMap truncs, Collection attributes, String defaultLabel)
  {
    String result = "";
    if (!(truncs.get(expression) instanceof String))
    {
      StringTokenizer addToken = new StringTokenizer(expression, "&");
      while (addToken.hasMoreTokens())
      {
        String fullAttrName = addToken.nextToken();
        // A stored group result is appended as is instead of being resolved as an attribute.
        if (truncs.get(fullAttrName) instanceof StringBuffer) {
          result = result + truncs.get(fullAttrName);
          continue;
        }
        // Character 46 is '.'; a term without one, or starting with one, is resolved on the first
        // object, or on an empty holder when there are no objects.
        int index = fullAttrName.indexOf(46);
        if ((index <= 0) || (index >= fullAttrName.length())) {
          ObjectStateHolder toCheck;
          if ((objects != null) && (objects.size() > 0))
            toCheck = objects.get(0);
          else
            toCheck = new ObjectStateHolder();
          result = result + getAttributeValue(toCheck, fullAttrName, attributes);
        }
        else
        {
          String className = fullAttrName.substring(0, index);
          String attrName = fullAttrName.substring(index + 1);
          ObjectStateHolder object = getObjectByClassName(objects, className);
          if (object == null)
          {
            // With no object of that class the term itself is kept, so 'host.name' with no host
            // object yields the text 'host.name'.
            result = result + fullAttrName;
          }
          else
          {
            result = result + getAttributeValue(object, attrName, attributes);
          }
        }
      }
    }
    else
    {
      String truncFunction = (String)truncs.get(expression);
      String truncExpression = getTruncExpression(truncFunction);
      String regX = getRegxExpression(truncFunction);
      int regxgroup = getTruncLength(truncFunction);
      // The inner function goes through the full getLabel path, which returns the default label
      // when it finds nothing; that default is turned back into empty text here so the pattern is
      // not applied to it.
      result = getLabel(objects, truncExpression, attributes, defaultLabel);
      if (result.equals(defaultLabel))
      {
        result = "";
      }

      // Example: with the inner label 'web-01', pattern '(.*)-(.*)' and group 2, the result is
      // '01'.
      result = calculateRegXExpression(result, regX, regxgroup);
    }

    return result;
  }

  // the first alternative that yields a non-empty value wins
  private String calculateExpression(ObjectStateHolderVector objects, HashMap truncs, String expression, Collection attributes, String defaultLabel)
  {
    // Because the loop stops at the first non-empty result, the concatenation only ever holds that
    // one result; a term naming an unknown attribute yields its own text and so counts as
    // non-empty.
    StringTokenizer expToken = new StringTokenizer(expression, "|");
    String orExpression = "";
    while (expToken.hasMoreTokens())
    {
      String subExpression = expToken.nextToken();

      orExpression = orExpression + calculateANDExpression(objects, subExpression, truncs, attributes, defaultLabel);

      if (!orExpression.equals(""))
      {
        break;
      }
    }
    return orExpression;
  }

  // evaluates the innermost bracketed expressions first and substitutes their results
  private String calculateLabel(ObjectStateHolderVector objects, String function, HashMap truncs, Collection attributes, String defaultLabel)
  {
    int functionLength = function.length();
    if (functionLength <= 0)
      return "";
    // Only one outer pair is removed, and only when both ends are brackets; input from getLabel
    // always has them from clear.
    if ((function.charAt(0) == '(') && (function.charAt(functionLength - 1) == ')')) {
      function = function.substring(1, functionLength - 1);
    }
    // Characters 41 and 40 are ')' and '('; each pass takes the first ')' and its nearest
    // preceding '(', so the innermost group is replaced by its value, or a key holding it, before
    // outer ones.
    int endExp = function.indexOf(41);

    while (endExp >= 0)
    {
      int beginExp = function.lastIndexOf(40, endExp);
      String expression = function.substring(beginExp + 1, endExp);
      String calculatedExpression = calculateExpression(objects, truncs, expression, attributes, defaultLabel);

      String before = function.substring(0, beginExp);
      String after = function.substring(endExp + 1);
      // A group standing alone between operators is kept under a key; inside other text its
      // value is put in place.
      if ((before.length() == 0 || "(&|".indexOf(before.charAt(before.length() - 1)) >= 0)
          && (after.length() == 0 || ")&|".indexOf(after.charAt(0)) >= 0))
      {
        // Trace for '(a)|(b)': '(a)' has nothing before it and '|' after, so its value goes under
        // key '\n0'; then '(b)' becomes '\n1', leaving '\n0|\n1' for the final pass. The key uses
        // the map size, which grows by one with each stored group, so keys do not repeat within
        // one evaluation.
        String key = "\n" + truncs.size();
        truncs.put(key, new StringBuffer(calculatedExpression));
        calculatedExpression = key;
      }
      // A group embedded in other text, as in 'x(a)', is replaced by its value as plain text,
      // which the final pass then reads as part of a term.
      function = before + calculatedExpression + after;

      endExp = function.indexOf(41);
    }
    // The final pass evaluates what is left at the top level, by then only terms and keys joined
    // by '|' and '&'.
    return calculateExpression(objects, truncs, function, attributes, defaultLabel);
  }

  /**
   * Returns the attribute names the function refers to with any class prefix removed, so 'host.ip'
   * and 'ip' both give 'ip'; the result comes from a set, so it has no duplicates and no set
   * order.
   */
  public static String[] getAttributes(String labelFunction, Collection attributes)
  {
    String[] fullAttributes = getFullAttributes(labelFunction, attributes);
    HashSet attributesSet = new HashSet();
    for (int i = 0; i < fullAttributes.length; i++)
    {
      String attrName;
      String nextFullAttribute = fullAttributes[i];

      int index = nextFullAttribute.indexOf(46);
      if ((index <= 0) || (index >= nextFullAttribute.length()))
        attrName = nextFullAttribute;
      else {
        attrName = nextFullAttribute.substring(index + 1);
      }
      attributesSet.add(attrName);
    }
    return (String[])attributesSet.toArray(new String[attributesSet.size()]);
  }

  public static String[] getFullAttributes(String labelFunction, Collection attributes)
  {
    if ((labelFunction != null) && (attributes != null))
    {
      HashSet attributesSet = new HashSet();
      String delim = ",&|()[]";
      // Splitting on the operator and bracket characters breaks out every term; an index such as
      // '[0]' becomes its own token, kept only if it equals an attribute name.
      StringTokenizer tokenizer = new StringTokenizer(labelFunction, delim);
      while (tokenizer.hasMoreTokens())
      {
        String token = tokenizer.nextToken();
        int index = token.indexOf(46);
        // A token is kept in full, prefix included, only when its part after the first '.', or the
        // whole token when there is no prefix, names one of the given attributes; literal text and
        // unknown names are dropped.
        if ((index <= 0) || (index >= token.length()))
        {
          Iterator iterator = attributes.iterator();
          while (iterator.hasNext())
          {
            Object nextAttr = iterator.next();
            if (((CmdbAttribute)nextAttr).getName().equals(token))
            {
              attributesSet.add(token);

              break;
            }
          }
        }
        else
        {
          String attrName = token.substring(index + 1);
          Iterator iterator = attributes.iterator();
          while (iterator.hasNext())
          {
            Object nextAttr = iterator.next();
            if (((CmdbAttribute)nextAttr).getName().equals(attrName))
            {
              attributesSet.add(token);

              break;
            }
          }
        }
      }
      return (String[])attributesSet.toArray(new String[attributesSet.size()]);
    }
    // A null function or attribute collection gives an empty array.
    return new String[0];
  }

  public String getLabel(ObjectStateHolder object, String function, Collection attributes, String defaultLabel)
  {
    ObjectStateHolderVector objSHV = new ObjectStateHolderVector();

    // Wrapping the single object in a vector means class.attribute terms can only match this
    // object.
    objSHV.add(object);

    return getLabel(objSHV, function, attributes, defaultLabel);
  }

  /**
   * The steps run in this order because RegExp hiding needs balanced, bracketed text and
   * calculateLabel needs the RegExp arguments already out of the way.
   */
  public String getLabel(ObjectStateHolderVector objects, String function, Collection attributes, String defaultLabel)
  {
    if (function == null)
      return defaultLabel;
    String label = defaultLabel;
    try {
      function = clear(function);

      // Unbalanced brackets skip evaluation and leave the default label.
      if (isCorrected(function))
      {
        HashMap truncs = new HashMap();

        function = getTruncFunctions(function, truncs);

        label = calculateLabel(objects, function, truncs, attributes, defaultLabel);

        // An empty result, including a RegExp that matched nothing, falls back to the default
        // label.
        if (label.equals(""))
        {
          if (this.cat.isDebugEnabled())
            this.cat.debug("can not create label by function: " + function);
          label = defaultLabel;
        }
      } else if (this.cat.isDebugEnabled()) {
        this.cat.debug("LabelFunctionUtil.getLabel(ObjectStateHolderVector, ...). function is NOT correct: " + function);
      }
    }
    catch (Exception exception)
    {
      // Any exception, such as an unclosed RegExp call, is logged at info level and the default
      // label is returned.
      if (this.cat.isInfoEnabled())
        this.cat.info("LabelFunctionUtil.getLabel(ObjectStateHolderVector, ...). function: " + function, exception);
    }
    return label;
  }

  public static void main(String[] argc)
  {
    // Demonstration with no class model and no objects: every term is unknown, so this prints 'a'
    // and the second call prints the first alternative's terms joined, 'host.ghost.a[0]host.b[2]';
    // the null model is never consulted because there are no objects.
    String label = new LabelFunctionUtil(null).calculateLabel(new ObjectStateHolderVector(), "a", new HashMap(), new ArrayList(), "examplecorp");
    System.out.println(label);

    label = new LabelFunctionUtil(null).calculateLabel(new ObjectStateHolderVector(), "((host.g&host.a[0]&host.b[2])|(x&z))", new HashMap(), new ArrayList(), "examplecorp");

    System.out.println(label);
  }
}
