/*
 * Builds textual elements through the shared Factory, which tags each with a type code: 0 for a
 * fixed value, 1 for an attribute based value and 2 for a regular expression over another element.
 * Base equality and hashing use only that code, and the two subclasses extend them with their own
 * fields, so elements match only when kind and content agree. getContentAsString renders a plain
 * element as its text and a regular expression element as a nested call form.
 */
package dortanor.common.messagefunction;

import java.io.Serializable;
import java.util.Objects;

/*

This class implements textual MessageFunction elements: fixed values, attribute based values
and regular expressions applied to another element.

*/

public abstract class TextualMessageFunctionElement implements Serializable {

  public static TextualMessageFunctionElementFactory Factory = new TextualMessageFunctionElementFactory();

  private int type;

  protected TextualMessageFunctionElement(int type) {
    this.type = type;
  }

  public boolean equals(Object o) {

    if (o instanceof TextualMessageFunctionElement) {
      TextualMessageFunctionElement other = (TextualMessageFunctionElement) o;
      return (other.type == type);
    }

    return (false);
  }

  public int hashCode() {
    return (type);
  }

  public abstract String getContentAsString();

  private static class SimpleMessageFunctionElement extends TextualMessageFunctionElement {

    private String expression;

    protected SimpleMessageFunctionElement(int type, String expression) {
      super(type);
      this.expression = expression;
    }
    public String getContentAsString() { return(this.expression); }

    public boolean equals(Object o) {
      return (super.equals(o) && o instanceof SimpleMessageFunctionElement
          && Objects.equals(expression, ((SimpleMessageFunctionElement) o).expression));
    }

    public int hashCode() {
      return (31 * super.hashCode() + Objects.hashCode(expression));
    }
  }

  private static class RegExpMessageFunctionElement extends TextualMessageFunctionElement {

    private String regExpPattern;
    private TextualMessageFunctionElement expression;
    private int group;

    protected RegExpMessageFunctionElement(int type, TextualMessageFunctionElement theExpression, String regExpPattern, int group) {
      super(type);
      this.expression = theExpression;
      this.regExpPattern = regExpPattern;
      this.group = group;
    }

    public String getContentAsString() {
      // Nests the inner element's own rendering, so a fixed value abc with pattern a(b) and group
      // 1 gives RegExp(abc,a(b),1); the inner expression must not be null here.
      return(new StringBuffer().append("RegExp(").append(expression.getContentAsString()).append(",").append(regExpPattern).append(",").append(group).append(")").toString());
    }

    public boolean equals(Object o) {
      if (!super.equals(o) || !(o instanceof RegExpMessageFunctionElement)) {
        return (false);
      }
      RegExpMessageFunctionElement other = (RegExpMessageFunctionElement) o;
      // Objects.equals on the inner expression calls its equals, so nested regular expression
      // elements are compared recursively.
      return (group == other.group && Objects.equals(regExpPattern, other.regExpPattern) && Objects.equals(expression, other.expression));
    }

    public int hashCode() {
      // Folds type, pattern, inner element and group with the multiplier 31, using the same fields
      // as equals so equal elements hash alike.
      return ((31 * super.hashCode() + Objects.hashCode(regExpPattern)) * 31 + Objects.hashCode(expression)) * 31 + group;
    }

  }


  private static class TextualMessageFunctionElementFactory {

    public TextualMessageFunctionElement getFixedValueString(String value) {

      return(new SimpleMessageFunctionElement(0, value));
    }

    /**
     * Same class as a fixed value but with code 1, so a fixed element and an attribute based
     * element with equal text are not equal.
     */
    public TextualMessageFunctionElement getAttributeBasedValueString(String value) {

      return(new SimpleMessageFunctionElement(1, value));
    }

    public TextualMessageFunctionElement getRegExp(TextualMessageFunctionElement theExpression, String regExpPattern, int group) {

      return(new RegExpMessageFunctionElement(2, theExpression, regExpPattern, group));
    }

  }

}
