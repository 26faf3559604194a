package dortanor.common.system.types.reporting;

import dortanor.common.system.types.vectors.StringVector;
import dortanor.common.utils.parser.DateParser;
import dortanor.common.utils.parser.XmlHelper;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

import org.apache.log4j.Category;
import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 *  Extends default table model
 */
public class ReportData extends DefaultTableModel {
  static Category cat = Category.getInstance(ReportData.class.getName());
  protected Vector columnClasses;
  protected Vector columnNames;

  private static final String XML_ELEMENT_REPORT = "report";
  private static final String XML_ELEMENT_COLUMN = "column";
  private static final String XML_ATTR_CLASS = "class";
  private static final String XML_ATTR_TITLE = "title";
  private static final String XML_ELEMENT_VALUE = "value";
  /**
   * The column classes of report values (DortanorTypes.getPrimitiveClass) that are read back
   * from their text
   */
  private static final List READABLE_COLUMN_CLASSES = Arrays.asList(new String[] {
      "java.lang.String", "java.lang.Integer", "java.lang.Long",
      "java.lang.Double", "java.lang.Boolean", "java.util.Date"});

  /**
   *  Consrucs new empty report data
   *
   * @param columnNames Vector of column names (strings)
   * @param columnClasses Vector of column classes (classes)
   */
  public ReportData(Vector columnNames, Vector columnClasses) {
    this(columnNames, columnClasses, new Vector(0));
  }

  /**
   *  Consrucs new report data with data in rows
   *
   * @param columnNames Vector of column names (strings)
   * @param columnClasses Vector of column classes (classes)
   * @param rows Vector of row data Vectors
   */
  public ReportData(Vector columnNames, Vector columnClasses, Vector rows) {
    super(rows, columnNames);
    this.columnClasses = columnClasses;
    this.columnNames = columnNames;
  }

  /**
   *  Constructs new ReportData object using provided xml string as input
   *
   * @param xmlString
   */
  public ReportData(String xmlString) {
    this(new ByteArrayInputStream(xmlString.getBytes()));
  }

  /**
   *  Constructs new ReportData object using data from input stream
   *
   * @param stream
   */
  public ReportData(InputStream stream) {
    try {
      byte[] buffer = new byte[1000];
      StringBuffer buf = new StringBuffer();
      for (int count; ( (count = stream.read(buffer)) > 0); ) {
        buf.append(new String(buffer, 0, count));
      }
      SAXBuilder builder = new SAXBuilder();
      // Do not resolve external entities or load external DTDs
      builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
      builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      Document doc = builder.build(new ByteArrayInputStream(buf.
          toString().getBytes()));
      Element element = doc.getRootElement();
      xmlParser(element);
    }
    catch (Exception ex) {
      cat.error("Failed to create document", ex);
    }
  }

  /**
   *  Constructs new ReportData object using provided xml element as input
   *
   * @param element
   */
  public ReportData(Element element) {
    xmlParser(element);
  }

  /**
   *  This constructor is using for conversion from StringVector[] to ReportData
   *
   * @param data First row is columnNames with Strings
   */
  public ReportData(StringVector[] data) {
    int maxcolumn = data[0].size();
    columnNames = new Vector();
    columnClasses = new Vector();
    for (int i = 0; i < maxcolumn; i++) {
      columnNames.add(data[0].get(i));
      columnClasses.add(String.class);
    }
    Vector valueVector = new Vector();
    for (int rowI = 1; rowI < data.length; rowI++) {
      Vector row = new Vector();
      int currentRowWidth = data[rowI].size();
      for (int colI = 0; colI < maxcolumn; colI++) {
        String currentData = "";
        if (colI < currentRowWidth) {
          currentData = data[rowI].get(colI);
        }
        row.add(currentData);
      }
      valueVector.add(row);
    }
    setDataVector(valueVector, columnNames);
  }

  /**
   *  Parses XML object into table cells
   *
   * @param root
   */
  private void xmlParser(Element root) {
    try {
      if (root == null) {
        throw (new Exception("Root element is null"));
      }
      if (!root.getName().equals(XML_ELEMENT_REPORT)) {
        throw (new Exception("Wrong root element name: " + root.getName()));
      }
      Class columnClass;
      Vector classVector = null;
      Vector titleVector = null;
      Vector valueVector = null;
      Attribute attr;
      List colomnList = root.getChildren(XML_ELEMENT_COLUMN);
      List valueList;
      if (!colomnList.isEmpty()) {
        classVector = new Vector();
        titleVector = new Vector();
        valueVector = new Vector();
        for (int columnI = 0; columnI < colomnList.size(); columnI++) {
          Element column = (Element) colomnList.get(columnI);
          //Reading column class
          attr = column.getAttribute(XML_ATTR_CLASS);
          columnClass = null;
          if (attr != null) {
            if (!READABLE_COLUMN_CLASSES.contains(attr.getValue())) {
              throw (new Exception("Wrong column class: " + attr.getValue()));
            }
            columnClass = Class.forName(attr.getValue());
          }
          else {
            throw (new Exception("Column class expected"));
          }
          classVector.add(columnClass);
          //Reading column title
          attr = column.getAttribute(XML_ATTR_TITLE);
          if (attr != null) {
            titleVector.add(attr.getValue());
          }
          else {
            titleVector.add("");
          }
          //Reading column values
          valueList = column.getChildren(XML_ELEMENT_VALUE);
          if (valueVector.isEmpty()) {
            for (int i = 0; i < valueList.size(); i++) {
              valueVector.add(new Vector());
            }
          }
          if (columnClass.isAssignableFrom(Date.class)) {
            for (int valueI = 0; valueI < valueList.size(); valueI++) {
              String value = ( (Element) valueList.get(valueI)).getText();
              if (value.length() > 0) {
                ( (Vector) valueVector.get(valueI)).add(DateParser.parse(value));
              }
              else {
                ( (Vector) valueVector.get(valueI)).add(null);
              }
            }
          }
          else {
            Constructor constructor = columnClass.getConstructor(String.class);
            for (int valueI = 0; valueI < valueList.size(); valueI++) {
              String value = ( (Element) valueList.get(valueI)).getText();
              if (value.length() > 0) {
                ( (Vector) valueVector.get(valueI)).add(constructor.newInstance(
                    (Object[]) new String[] {value}));
              }
              else {
                ( (Vector) valueVector.get(valueI)).add(null);
              }
            }
          }
        }
      }
      columnClasses = classVector;
      columnNames = titleVector;
      setDataVector(valueVector, titleVector);
    }
    catch (Exception ex) {
      cat.error("Failed to parse XML element", ex);
    }
  }

  /**
   *  Returns xml element (object) representing this ReportData
   *
   * @return resulting element
   */
  public Element toXml() {
    Element root = new Element(XML_ELEMENT_REPORT);
    Element column;
    Element valueElement;
    Class columnClass;
    int columnCount = getColumnCount();
    for (int columnI = 0; columnI < columnCount; columnI++) {
      column = new Element(XML_ELEMENT_COLUMN);
      root.addContent(column);
      columnClass = getColumnClass(columnI);
      column.setAttribute(XML_ATTR_CLASS, columnClass.getName());
      column.setAttribute(XML_ATTR_TITLE, super.getColumnName(columnI));
      if (Date.class.isAssignableFrom(columnClass)) {
        for (int rowI = 0; rowI < super.getRowCount(); rowI++) {
          valueElement = new Element(XML_ELEMENT_VALUE);
          Date value = (Date) ( (Vector) getRow(rowI)).get(columnI);
          if (value != null) {
            valueElement.setText(DateParser.parse(value));
          }
          column.addContent(valueElement);
        }
      }
      else {
        for (int rowI = 0; rowI < super.getRowCount(); rowI++) {
          valueElement = new Element(XML_ELEMENT_VALUE);
          Object value = ( (Vector) getRow(rowI)).get(columnI);
          if (value != null) {
            valueElement.setText(value.toString());
          }
          column.addContent(valueElement);
        }
      }
    }
    return root;
  }

  /**
   *  Returns xml string object representing this ReportData
   *
   * @return resulting xml string
   */
  public String toXmlString() {
    return XmlHelper.toXmlString(toXml());
  }

  /**
   *  Returns class of column identified by index
   *
   * @param columnIndex Index of column
   * @return resulting class
   * @see #getColumnIndex(String)
   */
  public Class getColumnClass(int columnIndex) {
    if (columnIndex > -1 && columnIndex < columnClasses.size()) {
      return (Class) columnClasses.get(columnIndex);
    }
    return Object.class;
  }

  /**
   *  Returns class of column identified by name
   *
   * @param columnName Title of column
   * @return resulting class
   */
  public Class getColumnClass(String columnName) {
    return getColumnClass(getColumnIndex(columnName));
  }

  /**
   *  Returns index of column with provided name
   *
   * @param columnName Colunm name (i.e. its title)
   * @return resulting index
   */
  public int getColumnIndex(String columnName) {
    int columnCount = getColumnCount();
    for (int i = 0; i < columnCount; i++) {
      if (getColumnName(i).equals(columnName)) {
        return i;
      }
    }
    return -1;
  }

  /**
   *  Returns all column names
   *
   * @return resulting Vector
   */
  public Vector getColumnNames() {
    return columnNames;
  }

  /**
   *  Returns all column classes
   *
   * @return resulting Vector
   */
  public Vector getColumnClasses() {
    return columnClasses;
  }

  /**
   *  Returns row identified by index
   *
   * @param rowIndex Index of row to return
   * @return resulting Vector
   */
  public Vector getRow(int rowIndex) {
    Vector row = new Vector();
    int columnCount = getColumnCount();
    for (int i = 0; i < columnCount; i++) {
      row.add(getValueAt(rowIndex, i));
    }
    return row;
  }

  /**
   *  Clears ReportData object (makes it empty)
   */
  public void clear() {
    int row = getRowCount();
    for (int i = 0; i < row; i++) {
      removeRow(0);
    }
  }

}
