package dortanor.common.system.knowledgebase.client;

import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.system.knowledgebase.ClassInfo;
import dortanor.common.system.knowledgebase.KnowledgeBaseModel;
import dortanor.common.system.knowledgebase.TypeDef;
import dortanor.common.system.knowledgebase.vectors.ValidLinkVector;
import dortanor.common.system.knowledgebase.xml.BaseParser;

import java.io.InputStream;

/**
 * Singleton knowledge base for the client side, stored in the inherited _instance field.
 */
public class KnowledgeBaseClient extends KnowledgeBaseModel
{
  /** Default constructor */
  protected KnowledgeBaseClient()
  {
  }

  public static KnowledgeBaseModel getInstance()
  {
    // Double-checked locking on semaphore, so concurrent first callers create only one instance.
    if (_instance == null)
    {
      synchronized (semaphore)
      {
        if (_instance == null)
          _instance = new KnowledgeBaseClient();
      }
    }
    return _instance;
  }

   /** 
   * Checks if the extended KnoledgeBase instance already been loaded
   * for use 
   * @return true if loaded  
   */
  public static boolean isLoaded()
  {
    return (_instance != null);
  }

   
  /**
   * Parse given XML stream and reconstruct KnowledgeBaseModel instance with
   * contained data. If an instance already exists it is returned unchanged.
   * <b>Important:</b> This function could be called only once for JVM.
   * 
   * @param xmlStream
   *          XML stream to parse
   * @param isZipped
   *          TRUE if stream is zipped
   * @return KnowledgeBaseClient
   * @throws DortanorIllegalParameterException
   */
  public static KnowledgeBaseClient parseXml(InputStream xmlStream, boolean isZipped)
      throws DortanorIllegalParameterException
  {
    // Once any instance exists, the stream is not read and the existing instance is returned
    // unchanged.
    if (_instance == null)
    {
      synchronized (semaphore)
      {
        if (_instance == null)
          _instance = (KnowledgeBaseClient) BaseParser.parseXml(xmlStream, isZipped);
      }
    }
    // If getInstance created the instance first, it is already a KnowledgeBaseClient, so this cast
    // holds.
    return (KnowledgeBaseClient) _instance;
  }

  /**
   * Parse given XML stream and reconstruct KnowledgeBaseModel instance with
   * contained data. If an instance already exists it is returned unchanged.
   * <b>Important:</b> This function could be called only once for JVM.
   * 
   * @param xmlStream
   *          XML stream to parse
   * @return KnowledgeBaseClient
   * @throws DortanorIllegalParameterException
   */
  public static KnowledgeBaseClient parseXml(InputStream xmlStream)
      throws DortanorIllegalParameterException
  {
    if (_instance == null)
    {
      synchronized (semaphore)
      {
        if (_instance == null)
          _instance = (KnowledgeBaseClient) BaseParser.parseXml(xmlStream);
      }
    }
    return (KnowledgeBaseClient) _instance;
  }

  /**
   * Parse given XML string and reconstruct KnowledgeBaseModel instance with
   * contained data. If an instance already exists it is returned unchanged.
   * <b>Important:</b> This function could be called only once for JVM.
   * 
   * @param xmlString
   *          XML string to parse.
   * @return KnowledgeBaseClient.
   * @throws DortanorIllegalParameterException
   */
  public static KnowledgeBaseClient parseXml(String xmlString)
      throws DortanorIllegalParameterException
  {
    if (_instance == null)
    {
      synchronized (semaphore)
      {
        if (_instance == null)
          _instance = (KnowledgeBaseClient) BaseParser.parseXml(xmlString);
      }
    }
    return (KnowledgeBaseClient) _instance;
  }

  public synchronized void setTypeDef(String typeDef)
      throws DortanorIllegalParameterException
  {
    // Parses the XML, then calls the inherited TypeDef overload.
    this.setTypeDef(TypeDef.parseXml(typeDef));
  }

  public synchronized void removeTypeDef(String typeName)
      throws DortanorIllegalParameterException
  {
    super.removeTypeDef(typeName);
  }

  public synchronized ClassInfo setClassInfo(String classInfo)
      throws DortanorIllegalParameterException
  {
    // Parses the XML, stores the class, and returns the stored entry looked up by name, which may
    // be a different object from c.
    ClassInfo c = ClassInfo.parseXml(classInfo);
    setClassInfo(c);
    return getClassInfo(c.getName());
  }

  protected synchronized void removeClassInfoByName(String className)
      throws DortanorIllegalParameterException
  {
    super.removeClassInfo(className);
  }
  
  public synchronized void removeClassInfo(String classInfo)
      throws DortanorIllegalParameterException
  {
    // Only the parsed class name is used; the rest of the XML is ignored.
    ClassInfo c = ClassInfo.parseXml(classInfo);
    super.removeClassInfo(c.getName());
  }

  public ValidLinkVector createValidLinks(String validLinkVector)
      throws DortanorIllegalParameterException
  {
    ValidLinkVector validLinkVec = ValidLinkVector.parseXml(validLinkVector);
    // Returns the parsed vector so the caller sees exactly which links were submitted.
    this.createValidLinks(validLinkVec);
    return validLinkVec;
  }

  public void removeValidLinks(String validLinkVector)
      throws DortanorIllegalParameterException
  {
    this.removeValidLinks(ValidLinkVector.parseXml(validLinkVector));
  }

  public void setAncestor(ClassInfo classInfo)
  {
    super.setAncestor(classInfo);
  }
}
