/*
 * Defines two fixed content-type constants, XSL and HTML, each wrapping its lowercase name; the
 * private constructor blocks other instances, and toString returns that name.
 */
package dortanor.server.utils.mail;

/**
 * Content type strong type enum.
 */
public class ContentType {
  private String contentType;
  private static String _XSL = "xsl";
  private static String _HTML = "html";

  public static final ContentType XSL = new ContentType(_XSL);
  public static final ContentType HTML = new ContentType(_HTML);

  private ContentType(String type) {
    contentType = type;
  }

  public boolean equals(Object other) {
    if ((other instanceof ContentType) && (other != null)) {
      // Equality compares the wrapped names, matching hashCode.
      return contentType.equals(((ContentType)other).contentType);
    }

    return false;
  }

  public int hashCode() {
    return contentType.hashCode();
  }

  public String toString() {
    return contentType;
  }
}
