/*
 * Holds a job's TaskParameters and a pattern name, and converts both to and from a pmData XML
 * document holding a parameters element and a patternName element; toXML writes the layout that
 * the Document constructor reads.
 */
package dortanor.common.system.types.collectors;

import org.jdom.Document;
import org.jdom.Element;

public class PmData {
    protected TaskParameters parameters;

    protected String patternName = "";

    public PmData() {
        parameters = new TaskParameters();
    }

    public PmData(Document data) {
        Element root = data.getRootElement();
        Element parametersElement = root.getChild("parameters");
        // The element is cloned because JDOM will not make an element that already has a parent
        // the root of another Document.
        parameters = new TaskParameters(new Document((Element) parametersElement
                .clone()));
        // Trimmed text; null if the patternName child is absent.
        patternName = root.getChildTextTrim("patternName");
    }

    public Document toXML() {
        Element root = new Element("pmData");
        Document doc = new Document(root);
        Document parametersDocument = parameters.toXml();
        // Cloned so it can leave its own document and join root.
        Element parametersElement = (Element) parametersDocument
                .getRootElement().clone();
        root.addContent(parametersElement);
        Element patternNameElement = new Element("patternName");
        patternNameElement.setText(patternName);
        root.addContent(patternNameElement);
        return doc;
    }

    public String getPatternName() {
        return patternName;
    }

    public void setPatternName(String patternName) {
        this.patternName = patternName;
    }

    public TaskParameters getParameters() {
        return parameters;
    }

    public void setParameters(TaskParameters parameters) {
        this.parameters = parameters;
    }

    public void setParameters(Element parametersElement) {
        // The element must have no parent, since it becomes a new Document's root.
        Document doc = new Document(parametersElement);
        parameters = new TaskParameters(doc);
    }
}
