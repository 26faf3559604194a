package dortanor.common.collectors;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Category;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

/**
 * An ordered list of TaskResultInfo read from or written to a "results" XML root.
 */
public class TaskResults implements Serializable {
    
    protected static Category cat = Category.getInstance(TaskResults.class.getName());

    /**
     * A Collection of "TaskResultInfo" objects
     */
    private ArrayList results;

    private static XMLOutputter outputter = new XMLOutputter();

    /**
     * C'tor
     */
    public TaskResults() {
        results = new ArrayList();
    }

    /**
     * C'tor
     * @param results
     */
    public TaskResults(Element results) {
        this();
        buildFromXml(results);
    }

    /**
     * C'tor
     * @param xmlString - this is the xml paackage in form of a string
     */
    public TaskResults(String xmlString) {
        this();

        SAXBuilder builder = new SAXBuilder();
        // External entities and external DTD loading are turned off before parsing the string.
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

        try {
            // The string is parsed as characters, so no charset conversion is involved.
            Document xml = builder.build(new StringReader(xmlString));
            // A parse failure is logged, and the instance is left with an empty result list.
            buildFromXml(xml.getRootElement());
        } catch (JDOMException e) {
            cat.fatal("TaskResults.TaskResults failed !", e);
        } catch (IOException e) {
            cat.fatal("TaskResults.TaskResults failed !", e);
        }
    }

    /**
     * Only direct "resultInfo" children are read; other children are ignored.
     */
    private void buildFromXml(Element results) {
        List resultElements = results.getChildren("resultInfo");
        Element resultElement = null;
        TaskResultInfo result = null;
        for (Iterator iter = resultElements.iterator(); iter.hasNext(); ) {
            resultElement = (Element)iter.next();
            result = new TaskResultInfo(resultElement);

            this.results.add(result);
        }
    }

    /**
     * Add a new TaskResultInfo object
     * @param result
     */
    public void addResult(TaskResultInfo result) {
        results.add(result);
    }

    /**
     * A result whose toXml throws fails the call with a CollectorsException, so no entry is left
     * out of the output. Every result is unzipped by its toXml as a side effect.
     */
    public Element toXml() throws CollectorsException {

        Element root = new Element("results");
        TaskResultInfo result = null;
        Element resultElement = null;
        for (int i = 0; i < results.size(); i++) {
            result = (TaskResultInfo)results.get(i);
            try {
                resultElement = result.toXml();
                root.addContent(resultElement);
            } catch (Exception ex1) {
                throw new CollectorsException(ex1);
            }
        }
        return root;
    }

    /**
     * Return the results XML (produced using this.toXml())
     * @return String
     */
    public String toXmlString() throws CollectorsException {
        return (outputter.outputString(this.toXml()));
    }

    /**
     * Returns the live list, so changes made through it change this instance.
     */
    public List getResults() {
        return results;
    }
}
