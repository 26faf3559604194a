/*
 * Command-line exporter that configures log4j from a classpath properties file and optionally
 * takes the output directory from the first argument. It then loads the class model and, for a
 * fixed list of class names, fetches all objects through WorldSelectorDAO and writes each list as
 * XML to one file per class. A data error or a file error for one class is printed and the next
 * class still runs. An exception escaping testSelect skips the remaining classes. The process ends
 * through end().
 */
package dortanor.server.utils.db;

import dortanor.common.system.exceptions.DortanorDataException;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.server.common.cmdb.CmdbFacade;
import dortanor.server.knowledgebase.KnowledgebaseCmdbListenerCorseGrain;
import dortanor.server.world.manager.WorldSelectorDAO;
import dortanor.server.world.manager.beans.manager.WorldManagerSession;

import java.io.FileOutputStream;
import java.io.PrintWriter;

import org.apache.log4j.PropertyConfigurator;

public class SaveConfiguration {

	
	public static final int OPER_SET = 0;

	public static final int OPER_EQ = 1;

	public static final int OPER_NE = 2;

	public static final int OPER_GT = 3;

	public static final int OPER_GE = 4;

	public static final int OPER_LT = 5;

	public static final int OPER_LE = 6;

	public static final int OPER_LIKE = 7;
	
	public static final int OPER_NOT_LIKE = 8;

	public static final int OPER_IN = 9;
	
	public static final int OPER_NOT_IN = 10;
	
	private static WorldManagerSession worldManager = null;

	/**
	 * Prefix joined directly to the class name, so it must end with a path separator; replaced by
	 * args[0] when an argument is given.
	 */
	private static String XML_PATH = "D:\\appilog\\PathFinder\\";
	 
	public static void main(String[] args) {
		try {
			PropertyConfigurator
					.configure(SaveConfiguration.class
							.getResource("/mam4j-dbcreator.properties"));
			if(args.length>0){							
				XML_PATH = args[0];
			}
			// the class model, loaded from the CMDB as the server's knowledge base listener loads it
			new KnowledgebaseCmdbListenerCorseGrain(CmdbFacade.getCustomerID()).onChanges(null);
			long time=0;
			// Only the pattern export is narrowed, by this attribute condition; every other class
			// is exported with no attribute filter.
			AttributeStateHolder attrCondition = new AttributeStateHolder("pattern_group",new Integer(2),2);
			time = testSelect("pattern",XML_PATH,attrCondition);			
			time = testSelect("mapview",XML_PATH,null);
			time = testSelect("group",XML_PATH,null);
			time = testSelect("user",XML_PATH,null);
			time = testSelect("eventrules",XML_PATH,null);
			time = testSelect("eventtimerules",XML_PATH,null);
			time = testSelect("eventtopologyrules",XML_PATH,null);
			time = testSelect("serverdatarules",XML_PATH,null);
			time = testSelect("messagecatalog",XML_PATH,null);
			time = testSelect("report",XML_PATH,null);			
			System.out.println("*****************************************************");
			System.out.println("***************   finished successfully  ***********");
			System.out.println("*****************************************************");	
			System.out.println("***************   the files are in " + XML_PATH);		
			}catch (Exception e) {
				e.printStackTrace();
			}
		try{
			worldManager.remove();
		} catch(Exception ex){
			
		}
		end();
	}
		
	/**
	 * Returns the clock reading taken just before the query, not a duration, and main discards it.
	 */
	private static long testSelect(String className, String path, AttributeStateHolder attrCondition) throws Exception {
		WorldSelectorDAO worldManager = null;
		worldManager = WorldSelectorDAO.getInstance();
		// The holder's class name selects which objects are fetched, and the optional attribute
		// narrows the match.
		ObjectStateHolder condition = new ObjectStateHolder(className, 6);
		if (attrCondition != null) {
			condition.setAttribute(attrCondition);
		}
		long time = System.currentTimeMillis();
		try {
			ObjectStateHolderVector vec = worldManager.getObjectListLayout(
					condition, "ALL_LAYERS");
			if (vec != null) {
				/* reset the objects ids to sent in the XML */
				for (int i=0; i < vec.size(); i++) {
					vec.get(i).resetId();
				}		
				try {
					// The name is path plus class plus .xml, e.g. path out/ and class user give
					// out/user.xml; an existing file is overwritten.
					String fileName = path + className+".xml";
					FileOutputStream fout = new FileOutputStream(fileName);					
					PrintWriter out = new PrintWriter(fout);
					out.print(vec.toXmlString());				     
					out.flush();
					out.close();
					System.out.println("wrote "+vec.size()+" " + className+" to file: "+fileName);
				} catch (Exception exception) {
					System.out.println("create file ");
					exception.printStackTrace();
				}
			}
		} catch(DortanorDataException ade){
			// Error code 10001 is reported as a skipped class; any other data error only prints
			// its stack trace, and in both cases main goes on with the next class.
			if(ade.getErrorCode()==10001){
				System.out.println("no object for class: " + className +" skeepd this class ");	
			}else {
				ade.printStackTrace();
			}
		}			
		return time;
	}

	private static void end() {
		// Terminates the JVM with status 1 whatever happened before, including after a successful
		// export.
		System.exit(1);
	}
}
