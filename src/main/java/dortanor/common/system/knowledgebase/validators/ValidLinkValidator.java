package dortanor.common.system.knowledgebase.validators;

import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.system.knowledgebase.KnowledgeBaseModel;
import dortanor.common.system.knowledgebase.ValidLink;

public class ValidLinkValidator
{
  private static final String ERROR_PREFIX = "Illegal valid link: ";

  public static void check(ValidLink link)
      throws DortanorIllegalParameterException
  {
    // A null link passes. Only the three non-null checks below run when no knowledge base exists.
    if (link == null) return;
    /* Link class is defined */
    if (link.getLink() == null)
      throw new DortanorIllegalParameterException(ERROR_PREFIX
          + "link class expected");
    /* First end class is defined */
    if (link.getEndOne() == null)
      throw new DortanorIllegalParameterException(ERROR_PREFIX
          + "first end class expected");
    /* Second end class is defined */
    if (link.getEndTwo() == null)
      throw new DortanorIllegalParameterException(ERROR_PREFIX
          + "second end class expected");

    KnowledgeBaseModel kb = KnowledgeBaseModel.getInstance();
    // Order matters: each existence check must run before the isObject call on the same class, or
    // a missing class throws NullPointerException.
    if (kb != null)
    {
      /* All three classes should exist */
      if (kb.getClassInfo(link.getLink()) == null)
        throw new DortanorIllegalParameterException(ERROR_PREFIX
            + "unknown link class");
      /* Link should be link class */
      if (kb.getClassInfo(link.getLink()).isObject())
        throw new DortanorIllegalParameterException(ERROR_PREFIX
            + "link class is object");
      /* All three classes should exist */
      if (kb.getClassInfo(link.getEndOne()) == null)
        throw new DortanorIllegalParameterException(ERROR_PREFIX
            + "unknown first end class");
      /* First end should be an object */
      if (!kb.getClassInfo(link.getEndOne()).isObject())
        throw new DortanorIllegalParameterException(ERROR_PREFIX
            + "first end class is link");
      /* All three classes should exist */
      if (kb.getClassInfo(link.getEndTwo()) == null)
        throw new DortanorIllegalParameterException(ERROR_PREFIX
            + "unknown secon end class");
      /* Second end should be an object */
      if (!kb.getClassInfo(link.getEndTwo()).isObject())
        throw new DortanorIllegalParameterException(ERROR_PREFIX
            + "second end class is link");
    }
  }
}
