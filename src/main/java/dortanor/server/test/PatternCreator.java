/*
 * Builds a CMDB TQL pattern and registers it for a customer, either from a fixed two-node graph or
 * from an XML resource on the classpath. Both routes produce a modifiable pattern, ask a
 * ViewCmdbConverter bound to the customer for a default layout, attach it, and only then call
 * createTql. Each public entry point catches every exception, prints its stack trace and reports
 * failure as false. The class used for resource lookup is cached lazily in a static field through
 * loadClass.
 */
package dortanor.server.test;

import dortanor.framework.shared.base.MamConstants;
import dortanor.framework.shared.manage.customer.id.MamCustomerID;
import dortanor.server.mapserver.mapServerUtils.ViewCmdbConverter;

import com.mercury.topaz.cmdb.shared.tql.definition.ModifiablePattern;
import com.mercury.topaz.cmdb.shared.tql.definition.Pattern;
import com.mercury.topaz.cmdb.shared.tql.definition.PatternState;
import com.mercury.topaz.cmdb.shared.tql.definition.PatternXmlBuilder;
import com.mercury.topaz.cmdb.shared.tql.definition.Priority.PatternPriorityType;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.ModifiablePatternGraph;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.PatternLink;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.PatternNode;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.condition.ElementCondition;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.condition.ModifiableNodeLinksCondition;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.condition.impl.PatternConditionFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.impl.PatternGraphFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.group.PatternGroupId;
import com.mercury.topaz.cmdb.shared.tql.definition.id.PatternElementNumber;
import com.mercury.topaz.cmdb.shared.tql.definition.id.impl.PatternElementNumberFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.impl.PatternDefinitionFactory;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.URL;

/**
 *  This class creates a pattern. Currently, the pattern description
 *  is hardcoded and located in method <code>createPattern</code>
 */
public class PatternCreator {

    /**
     *   Creates a pattern named <code>tqlName</code> in the given customer.
     *  The pattern format is: one <code>host</code> contains several <code>ips</code>
     *  @param tqlName the pattern name.
     *  @return true if pattern created successfully. On exception returns false.
     */
    public static boolean createPattern(String tqlName,MamCustomerID mamCustomerID) {
        System.out.println("---------- start createPattern -----------");
        try {
            // create a tql pattern with two nodes and one link
            //
            //tql elements
            PatternElementNumber hostNumber =
                PatternElementNumberFactory.createElementNumber(1);
            PatternElementNumber ipNumber =
                PatternElementNumberFactory.createElementNumber(2);
            PatternElementNumber linkNumber =
                PatternElementNumberFactory.createElementNumber(3);
            // The element numbers 1, 2 and 3 identify the host node, the ip node and the link. The
            // link cardinality and createPatternLink below refer to the nodes only through these
            // numbers, so the three must stay distinct.
            ElementCondition hostNodeCondition =
                PatternConditionFactory.createElementCondition("host", true);
            ElementCondition ipNodeCondition =
                PatternConditionFactory.createElementCondition("ip", true);
            ElementCondition linkCondition =
                PatternConditionFactory.createElementCondition("contained", true);
            // One links condition object is built here and passed to both nodes, so the
            // cardinality added for link number 3 applies to the host node and the ip node alike.
            ModifiableNodeLinksCondition nodeLinksCondition =
                PatternConditionFactory.createNodeLinksCondition();
            nodeLinksCondition.addLinkCardinality(
                PatternConditionFactory.createLinkCardinality(linkNumber.getNumber(), 1, -1));
            PatternNode hostNode =
                PatternGraphFactory.createPatternNode(
                    hostNumber,
                    hostNodeCondition,
                    true,
                    nodeLinksCondition);
            PatternNode ipNode =
                PatternGraphFactory.createPatternNode(
                    ipNumber,
                    ipNodeCondition,
                    true,
                    nodeLinksCondition);
            // The link joins the two nodes by element number with the 'contained' condition, and
            // ipNumber is given before hostNumber.
            PatternLink host_ip =
                PatternGraphFactory.createPatternLink(
                    linkNumber,
                    ipNumber,
                    hostNumber,
                    linkCondition,
                    true,
                    false);

            // Both nodes are added before the link that references them by number.
            ModifiablePatternGraph patternGraph =
                PatternGraphFactory.createModifiableGraph();
            patternGraph.addNode(hostNode);
            patternGraph.addNode(ipNode);
            patternGraph.addLink(host_ip);
            PatternGroupId patternGroup = PatternGroupId.PATTERN_GROUP_VIEW;

            // The pattern takes tqlName as its name and the view group. getDefaultPatternLayout
            // reads this pattern, so the graph must be complete before the layout is computed.
            ModifiablePattern pattern =
                PatternDefinitionFactory.createPattern(
                    "",
                    tqlName,
                    patternGroup,
                    patternGraph);
            ViewCmdbConverter viewCmdbConverter = new ViewCmdbConverter(mamCustomerID);
            pattern.setDefaultLayout(
                viewCmdbConverter.getDefaultPatternLayout(pattern));
            // The state is set before createTql, so the pattern is stored with it. It uses the
            // express priority type.
            PatternState patternState =
                PatternDefinitionFactory.createPatternState(
                    true,
                    true,
                    PatternPriorityType.EXPRESS_PRIORITY,
                    false);
            pattern.setState(patternState);
            viewCmdbConverter.createTql(pattern);
            System.out.println("pattern name: "+pattern.getName());
            System.out.println("---------- finish createPattern -----------");
            return true;
        } catch (Exception e) {
            // Any failure from the factories, the converter or createTql ends up here and is
            // reported as false rather than thrown.
            System.out.println("---------- createPattern failed -----------");
            e.printStackTrace();
            return false;
        }
    }


    /** 
     * Creates a pattern from xml file.
     * The xml files should exist in the test folder
     * @param patternName pattern name. also used to create the file name.
     * 
     */
    public static boolean createPatternFromXml(String patternName,MamCustomerID mamCustomerID) throws IOException {
        try {
            // On first use the PatternCreator class is cached in patternCreatorClass, and its
            // class loader then looks up patternName plus '.xml', so 'hosts' looks for
            // 'hosts.xml'. A missing resource yields null, so getPath throws and the method
            // returns false.
            URL resource =
                ((patternCreatorClass == null)
                    ? (patternCreatorClass = loadClass("dortanor.server.test.PatternCreator"))
                    : patternCreatorClass)
                        .getClassLoader().getResource(patternName + ".xml");
            String path = resource.getPath();
            String patternXml = getFileContent(path);
            // The XML text is parsed into a Pattern, which is then copied into a modifiable
            // pattern under its own name and group id before the layout is set.
            Pattern pattern = PatternXmlBuilder.fromXml(patternXml);
            ModifiablePattern modifiableDefPattern =
                PatternDefinitionFactory.createFromPattern(
                    pattern.getName(),
                    pattern,
                    pattern.getGroupId());

            ViewCmdbConverter viewCmdbConverter = new ViewCmdbConverter(mamCustomerID);
            modifiableDefPattern.setDefaultLayout(
                viewCmdbConverter.getDefaultPatternLayout(modifiableDefPattern));
            viewCmdbConverter.createTql(modifiableDefPattern);
            return true;
        } catch (Exception e) {
            // IOException from reading the file is caught here as well, so this method reports
            // every failure by returning false.
            e.printStackTrace();
            return false;
        }
    }

    /**
     * get the content of a file and return as a string
     */
    private static String getFileContent(String fullFileName) throws IOException {
        // Lines are appended without separators, so a file holding 'ab' and 'cd' on two lines
        // yields 'abcd'.
        StringBuffer fileContent = new StringBuffer(1000);
        BufferedReader is = new BufferedReader(new FileReader(fullFileName));
        String line;
        while ((line = is.readLine()) != null)
            fileContent.append(line);
        return fileContent.toString();
    }

    /**
     * Creates a pattern named testTql for the default customer. The boolean result is ignored,
     * because createPattern already prints any failure.
     */
    public static void main(String args[]) {
        try {
          PatternCreator.createPattern("testTql",MamConstants.Customer.Default.ID);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Holds the PatternCreator class after loadClass has resolved it. It stays null until
     * createPatternFromXml first runs.
     */
    static Class patternCreatorClass;
    
    /**
     * Resolves a class by name and turns a ClassNotFoundException into a NoClassDefFoundError with
     * the same message.
     */
    static Class loadClass(String className) {
    	    try {
    	    	return Class.forName(className);
    	    } catch (ClassNotFoundException e) {
    	    	throw new NoClassDefFoundError(e.getMessage());
    	    }
    	}



}
