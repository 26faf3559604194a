/*
 * Top-level handler for a KNOWLEDGEBASE document that is also the shared knowledge base model.
 * getInstance lazily stores a single instance of this parser in the inherited _instance field.
 * addElement creates a parser for each CLASS, TYPE_DEF or VALIDLINK element and fills it from its
 * attributes. When that child is complete, addChild registers it in the model through the matching
 * create method.
 */
package dortanor.common.system.knowledgebase.xml.parsers;

import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.system.knowledgebase.KnowledgeBaseModel;
import dortanor.common.system.knowledgebase.client.KnowledgeBaseClient;
import dortanor.common.system.knowledgebase.xml.IParser;

import org.apache.log4j.Category;
import org.xml.sax.Attributes;

class KnowledgeBaseModelParser extends KnowledgeBaseClient implements IParser {

    static Category cat = Category.getInstance(KnowledgeBaseModelParser.class);


    public static KnowledgeBaseModel getInstance() {

        // The outer check skips locking once the instance exists. The inner check, made while
        // holding semaphore, stops two threads that both saw null from each creating an instance.
        if (_instance == null) {
            synchronized (semaphore) {
                if (_instance == null) {

                    // The shared model is created as this parser subclass, so callers of
                    // getInstance get an object that can also act as the root parser.
                    _instance = new KnowledgeBaseModelParser();
                }
            }
        }

        return _instance;
    }



    public IParser addElement(String elementName, Attributes attrs) throws DortanorIllegalParameterException {
        IParser childElem = null;
        if (elementName.equals("CLASS"))
          childElem = new ClassInfoParser();
        else if (elementName.equals("TYPE_DEF"))
          childElem = new TypeDefParser();
        else if (elementName.equals("VALIDLINK"))
          childElem = new ValidLinkParser();

        // For an unknown element name, childElem stays null, setAttrs is skipped and null is
        // returned.
        if (childElem != null)
          childElem.setAttrs(attrs);
        return childElem;
    }


    public void addValue(String elementName, String value) throws DortanorIllegalParameterException {
    }


    public void addChild(String childName, IParser child) throws DortanorIllegalParameterException {
        if (child instanceof TypeDefParser)
            createTypeDef((TypeDefParser)child);
        else if (child instanceof ClassInfoParser) {
            // The class is registered through createClassInfo before updateVisualType is called on
            // the same child. Children of other types are ignored.
            createClassInfo((ClassInfoParser)child);
            ((ClassInfoParser)child).updateVisualType();
        }
        else if (child instanceof ValidLinkParser)
            createValidLink((ValidLinkParser)child);
    }


    public void setAttrs(Attributes attrs) throws DortanorIllegalParameterException {
    }


    public String getRootElement() {
        return "KNOWLEDGEBASE";
    }


}
