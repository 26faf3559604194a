/*
 * Builds one sample event state holder with string, integer, double, boolean, date and null
 * attributes, then tests Condition comparisons against it and prints whether the expected outcomes
 * held. getOSH creates the holder once, and main passes that same instance to every check in a
 * fixed order grouped by value type. Each check builds two or three Condition objects on named
 * attributes and sets comparison values. It requires the first to hold and the second not to, plus
 * a third to hold where present, then prints the operator label with " works" or " doesn't work".
 * An exception from any check ends the whole run in main.
 */
package dortanor.server.events.utils;

import dortanor.common.system.types.AttributeSHFactory;
import dortanor.common.system.types.Condition;
import dortanor.common.system.types.ObjectStateHolder;

import java.util.Date;

import org.apache.log4j.BasicConfigurator;

/**
 * Self-contained console harness run through main: it asserts nothing through a test framework, so
 * a failed expectation only shows up as a " doesn't work" line in the output.
 */
public final class ActionUnitTest {
	/**
	 * Shared timestamp set once at class load; getOSH stores it in both date attributes, and the
	 * date checks compare against this same object, so equality with it is exact.
	 */
	private static final Date d1 = new Date();
	
	static {
		// Moves the timestamp back 3600000 ms, one hour before class initialisation, so that a
		// fresh new Date() in the date checks always differs from it by about an hour.
		d1.setTime(System.currentTimeMillis()-3600000);
	}
	
	/**
	 * Returns a new holder on each call; main calls it once, so every check reads the attributes
	 * set here. Attributes the checks name but that are not set here (activeevent_replacecounter,
	 * eventbase_data6, eventbase_data10) are read as absent.
	 */
	private static ObjectStateHolder getOSH() throws Exception {
		// The holder is created under the name "activeevent", and its attributes are named with
		// both the eventbase_ and activeevent_ prefixes.
		ObjectStateHolder rawEventSH = new ObjectStateHolder("activeevent",6);
		rawEventSH.setAttribute(AttributeSHFactory.createAttributeStateHolder(
						"eventbase_classname","nt"));
		// eventbase_usertime and activeevent_systemtime receive the same Date instance, d1.
		rawEventSH.setAttribute(AttributeSHFactory.createAttributeStateHolder(
				"eventbase_usertime",d1));		
		rawEventSH.setAttribute(AttributeSHFactory.createAttributeStateHolder(
				"activeevent_systemtime",d1));		
		// Severity and counter both hold 5, so the integer checks can use one of them for the
		// passing case and the other for the failing case against a single reference number.
		rawEventSH.setAttribute(AttributeSHFactory.createAttributeStateHolder(
				"eventbase_severity" ,new Integer(5)));				
		rawEventSH.setAttribute(AttributeSHFactory.createAttributeStateHolder(
				"activeevent_counter",new Integer(5)));			
		rawEventSH.setAttribute(AttributeSHFactory.createAttributeStateHolder(
				"eventbase_data1" ,"data1 data2"));				
		// eventbase_data2 is stored with a null value, which is what the null, not-null and
		// not-equal string checks rely on.
		rawEventSH.setAttribute(AttributeSHFactory.createAttributeStateHolder(
				"eventbase_data2" ,null));				
		// data4 and data5 both hold TRUE; the boolean checks tell them apart only by the value
		// each condition compares with.
		rawEventSH.setAttribute(AttributeSHFactory.createAttributeStateHolder(
				"eventbase_data4",Boolean.TRUE));				
		rawEventSH.setAttribute(AttributeSHFactory.createAttributeStateHolder(
				"eventbase_data5",Boolean.TRUE));				
		// data8 and data9 both hold 5.5 and play the same paired roles for the double checks that
		// severity and counter play for integers.
		rawEventSH.setAttribute(AttributeSHFactory.createAttributeStateHolder(
				"eventbase_data8",new Double(5.5)));				
		rawEventSH.setAttribute(AttributeSHFactory.createAttributeStateHolder(
				"eventbase_data9",new Double(5.5)));				
		return rawEventSH;
	}
	
	/**
	 * Expects a match when the value equals the attribute text "data1 data2" exactly, and no match
	 * when the same two words are swapped, so word order counts.
	 */
	private static void checkEqStr(ObjectStateHolder osh) throws Exception {
		int oper = 1;
		// The label comes from OperatorParser for the numeric code; the same parser supplies the
		// labels in most checks below.
		String msg = dortanor.common.utils.parser.OperatorParser.toString(oper);
		Condition cond1 = new Condition("eventbase_data1",oper,"String");
		cond1.setValue("data1 data2");
		Condition cond2 = new Condition("eventbase_data1",oper,"String");
		cond2.setValue("data2 data1");
		// Because && short-circuits, cond2 is evaluated only if cond1 held. Any false result
		// produces the failure message, without saying which condition failed.
		if(cond1.isObayCondition(osh) && !cond2.isObayCondition(osh)) msg+=" works";
		else msg+=" doesn't work!!!!!!!!!!!!!!!!!!!";
		System.out.println(msg);
	}
	
	/**
	 * Expects the swapped text to satisfy the condition and the exact text not to.
	 */
	private static void checkNeStr(ObjectStateHolder osh) throws Exception {
		int oper = 2;
		String msg = dortanor.common.utils.parser.OperatorParser.toString(oper);
		Condition cond1 = new Condition("eventbase_data1",oper,"String");
		cond1.setValue("data2 data1");
		Condition cond2 = new Condition("eventbase_data1",oper,"String");
		cond2.setValue("data1 data2");
		// cond3 reads eventbase_data2, which holds null, and is expected to hold, so a null
		// attribute compared with a non-null string must count as satisfying this operator.
		Condition cond3 = new Condition("eventbase_data2",oper,"String");
		cond3.setValue("data1 data2");
		if(cond1.isObayCondition(osh) && !cond2.isObayCondition(osh) && cond3.isObayCondition(osh)) msg+=" works";
		else msg+=" doesn't work!!!!!!!!!!!!!!!!!!!";
		System.out.println(msg);
	}	
	
	/**
	 * Pattern values end in "%". "data1%" is expected to match "data1 data2" because the text
	 * begins with data1, and "data2%" is expected not to match because data2 appears only later in
	 * the text.
	 */
	private static void checkLikeStr(ObjectStateHolder osh) throws Exception {
		int oper = 7;
		String msg = dortanor.common.utils.parser.OperatorParser.toString(oper);
		Condition cond1 = new Condition("eventbase_data1",oper,"String");
		cond1.setValue("data1%");
		Condition cond2 = new Condition("eventbase_data1",oper,"String");
		cond2.setValue("data2%");
		if(cond1.isObayCondition(osh) && !cond2.isObayCondition(osh)) msg+=" works";
		else msg+=" doesn't work!!!!!!!!!!!!!!!!!!!";
		System.out.println(msg);
	}	
	
	/**
	 * Mirror of the previous check: "data2%" is expected to satisfy the condition and "data1%" not
	 * to.
	 */
	private static void checkNotLikeStr(ObjectStateHolder osh) throws Exception {
		int oper = 8;
		String msg =dortanor.common.utils.parser.OperatorParser.toString(oper);
		Condition cond1 = new Condition("eventbase_data1",oper,"String");
		cond1.setValue("data2%");
		Condition cond2 = new Condition("eventbase_data1",oper,"String");
		cond2.setValue("data1%");
		if(cond1.isObayCondition(osh) && !cond2.isObayCondition(osh)) msg+=" works";
		else msg+=" doesn't work!!!!!!!!!!!!!!!!!!!";
		System.out.println(msg);
	}		
		
	
	/**
	 * The value is a comma-separated list. The first list contains the exact attribute text as an
	 * element and is expected to match. The second contains only the swapped text and is expected
	 * not to, so items are compared whole and the space inside an item is kept.
	 */
	private static void checkInStr(ObjectStateHolder osh) throws Exception {
		int oper = 9;
		String msg =dortanor.common.utils.parser.OperatorParser.toString(oper);
		Condition cond1 = new Condition("eventbase_data1",oper,"String");
		cond1.setValue("data1 data2,data3 data4");
		Condition cond2 = new Condition("eventbase_data1",oper,"String");
		cond2.setValue("data2 data1,data3 data4");
		if(cond1.isObayCondition(osh) && !cond2.isObayCondition(osh)) msg+=" works";
		else msg+=" doesn't work!!!!!!!!!!!!!!!!!!!";
		System.out.println(msg);
	}	
	
	/**
	 * Same lists as the previous check with the expected outcomes reversed.
	 */
	private static void checkNotInStr(ObjectStateHolder osh) throws Exception {
		int oper = 10;
		String msg =dortanor.common.utils.parser.OperatorParser.toString(oper);
		Condition cond1 = new Condition("eventbase_data1",oper,"String");
		cond1.setValue("data2 data1,data3 data4");
		Condition cond2 = new Condition("eventbase_data1",oper,"String");
		cond2.setValue("data1 data2,data3 data4");
		if(cond1.isObayCondition(osh) && !cond2.isObayCondition(osh)) msg+=" works";
		else msg+=" doesn't work!!!!!!!!!!!!!!!!!!!";
		System.out.println(msg);
	}	

	/**
	 * No setValue call; cond1 targets the null-valued eventbase_data2 and is expected to hold,
	 * while cond2 targets the non-null eventbase_data1 and is expected not to.
	 */
	private static void checkIsNullStr(ObjectStateHolder osh) throws Exception {
		int oper = 12;
		String msg =dortanor.common.utils.parser.OperatorParser.toString(oper);
		Condition cond1 = new Condition("eventbase_data2",oper,"String");
		Condition cond2 = new Condition("eventbase_data1",oper,"String");
		if(cond1.isObayCondition(osh) && !cond2.isObayCondition(osh)) msg+=" works";
		else msg+=" doesn't work!!!!!!!!!!!!!!!!!!!";
		System.out.println(msg);
	}	
	
	/**
	 * Reverse of the null check: the populated data1 is expected to satisfy it and the null data2
	 * not to.
	 */
	private static void checkIsNotNullStr(ObjectStateHolder osh) throws Exception {
		int oper = 13;
		String msg =dortanor.common.utils.parser.OperatorParser.toString(oper);
		Condition cond1 = new Condition("eventbase_data1",oper,"String");
		Condition cond2 = new Condition("eventbase_data2",oper,"String");
		if(cond1.isObayCondition(osh) && !cond2.isObayCondition(osh)) msg+=" works";
		else msg+=" doesn't work!!!!!!!!!!!!!!!!!!!";
		System.out.println(msg);
	}	
	
	/**
	 * cond1 compares eventbase_classname, which holds "nt", with "host" and is expected to hold.
	 * cond2 has no value and is expected not to hold. main does not call this method.
	 */
	private static void checkDerivedStr(ObjectStateHolder osh) throws Exception {
		int oper = 11;
		String msg =dortanor.common.utils.parser.OperatorParser.toString(oper);
		Condition cond1 = new Condition("eventbase_classname",oper,"String");
		cond1.setValue("host");
		Condition cond2 = new Condition("eventbase_data1",oper,"String");
		if(cond1.isObayCondition(osh) && !cond2.isObayCondition(osh)) msg+=" works";
		else msg+=" doesn't work!!!!!!!!!!!!!!!!!!!";
		System.out.println(msg);
	}		
	
	/**
	 * The label comes from OperatorParserEvent rather than OperatorParser. "data1.*" is expected
	 * to match "data1 data2" and "data2.*" is expected not to, so the pattern must match from the
	 * start of the text.
	 */
	private static void checkRegExpStr(ObjectStateHolder osh) throws Exception {
		int oper = 91;
		String msg =dortanor.common.utils.parser.OperatorParserEvent.toString(oper);
		Condition cond1 = new Condition("eventbase_data1",oper,"String");
		cond1.setValue("data1.*");
		Condition cond2 = new Condition("eventbase_data1",oper,"String");
		cond2.setValue("data2.*");
		if(cond1.isObayCondition(osh) && !cond2.isObayCondition(osh)) msg+=" works";
		else msg+=" doesn't work!!!!!!!!!!!!!!!!!!!";
		System.out.println(msg);
	}			

	/**
	 * Severity 5 against 5 is expected to match, and counter 5 against 6 is expected not to.
	 */
	private static void checkEqInt(ObjectStateHolder osh) throws Exception {
		int oper = 1;
		String msg = dortanor.common.utils.parser.OperatorParser.toString(oper);
		Condition cond1 = new Condition("eventbase_severity",oper,"Integer");
		cond1.setValue(new Integer(5));
		Condition cond2 = new Condition("activeevent_counter",oper,"Integer");
		cond2.setValue(new Integer(6));
		if(cond1.isObayCondition(osh) && !cond2.isObayCondition(osh)) msg+=" works";
		else msg+=" doesn't work!!!!!!!!!!!!!!!!!!!";
		System.out.println(msg);
	}	
	
	/**
	 * Severity 5 against 6 is expected to hold, and counter 5 against 5 is expected not to.
	 */
	private static void checkNeInt(ObjectStateHolder osh) throws Exception {
		int oper = 2;
		String msg = dortanor.common.utils.parser.OperatorParser.toString(oper);
		Condition cond1 = new Condition("eventbase_severity",oper,"Integer");
		cond1.setValue(new Integer(6));
		Condition cond2 = new Condition("activeevent_counter",oper,"Integer");
		cond2.setValue(new Integer(5));
		// activeevent_replacecounter is never set in getOSH, so this expects an absent attribute
		// to satisfy the condition against 17.
		Condition cond3 = new Condition("activeevent_replacecounter",oper,"Integer");
		cond3.setValue(new Integer(17));
		if(cond1.isObayCondition(osh) && !cond2.isObayCondition(osh) && cond3.isObayCondition(osh)) msg+=" works";
		else msg+=" doesn't work!!!!!!!!!!!!!!!!!!!";
		System.out.println(msg);
	}	
	
	/**
	 * Declared with type "String" although the attributes hold Integer 5. "5,6" is expected to
	 * match severity, and "7,8,9" is expected not to match counter.
	 */
	private static void checkInInt(ObjectStateHolder osh) throws Exception {
		int oper = 9;
		String msg =dortanor.common.utils.parser.OperatorParser.toString(oper);
		Condition cond1 = new Condition("eventbase_severity",oper,"String");
		cond1.setValue("5,6");
		Condition cond2 = new Condition("activeevent_counter",oper,"String");
		cond2.setValue("7,8,9");
		if(cond1.isObayCondition(osh) && !cond2.isObayCondition(osh)) msg+=" works";
		else msg+=" doesn't work!!!!!!!!!!!!!!!!!!!";
		System.out.println(msg);
	}			
	
	/**
	 * "7,8,9" is expected to satisfy the condition for severity 5, and the single-element list "5"
	 * is expected not to for counter 5.
	 */
	private static void checkNotInInt(ObjectStateHolder osh) throws Exception {
		int oper = 10;
		String msg =dortanor.common.utils.parser.OperatorParser.toString(oper);
		Condition cond1 = new Condition("eventbase_severity",oper,"String");
		cond1.setValue("7,8,9");
		Condition cond2 = new Condition("activeevent_counter",oper,"String");
		cond2.setValue("5");
		if(cond1.isObayCondition(osh) && !cond2.isObayCondition(osh)) msg+=" works";
		else msg+=" doesn't work!!!!!!!!!!!!!!!!!!!";
		System.out.println(msg);
	}		
	
	/**
	 * Attribute 5 with value 4 is expected to hold, and 5 with 5 is expected not to, which tests
	 * the equal boundary.
	 */
	private static void checkGtInt(ObjectStateHolder osh) throws Exception {
		int oper = 3;
		String msg =dortanor.common.utils.parser.OperatorParser.toString(oper);
		Condition cond1 = new Condition("eventbase_severity",oper,"Integer");
		cond1.setValue(new Integer(4));
		Condition cond2 = new Condition("activeevent_counter",oper,"Integer");
		cond2.setValue(new Integer(5));
		if(cond1.isObayCondition(osh) && !cond2.isObayCondition(osh)) msg+=" works";
		else msg+=" doesn't work!!!!!!!!!!!!!!!!!!!";
		System.out.println(msg);
	}			
	
	/**
	 * 5 with 5 is expected to hold, and 5 with 6 is expected not to, so equality is included here.
	 */
	private static void checkGeInt(ObjectStateHolder osh) throws Exception {
		int oper = 4;
		String msg =dortanor.common.utils.parser.OperatorParser.toString(oper);
		Condition cond1 = new Condition("eventbase_severity",oper,"Integer");
		cond1.setValue(new Integer(5));
		Condition cond2 = new Condition("activeevent_counter",oper,"Integer");
		cond2.setValue(new Integer(6));
		if(cond1.isObayCondition(osh) && !cond2.isObayCondition(osh)) msg+=" works";
		else msg+=" doesn't work!!!!!!!!!!!!!!!!!!!";
		System.out.println(msg);
	}
	
	/**
	 * 5 with 6 is expected to hold and 5 with 5 not to, the mirror of the checks that use values 4
	 * and 5.
	 */
	private static void checkLtInt(ObjectStateHolder osh) throws Exception {
		int oper = 5;
		String msg =dortanor.common.utils.parser.OperatorParser.toString(oper);
		Condition cond1 = new Condition("eventbase_severity",oper,"Integer");
		cond1.setValue(new Integer(6));
		Condition cond2 = new Condition("activeevent_counter",oper,"Integer");
		cond2.setValue(new Integer(5));
		if(cond1.isObayCondition(osh) && !cond2.isObayCondition(osh)) msg+=" works";
		else msg+=" doesn't work!!!!!!!!!!!!!!!!!!!";
		System.out.println(msg);
	}		
	
	/**
	 * 5 with 5 is expected to hold and 5 with 4 not to.
	 */
	private static void checkLeInt(ObjectStateHolder osh) throws Exception {
		int oper = 6;
		String msg =dortanor.common.utils.parser.OperatorParser.toString(oper);
		Condition cond1 = new Condition("eventbase_severity",oper,"Integer");
		cond1.setValue(new Integer(5));
		Condition cond2 = new Condition("activeevent_counter",oper,"Integer");
		cond2.setValue(new Integer(4));
		if(cond1.isObayCondition(osh) && !cond2.isObayCondition(osh)) msg+=" works";
		else msg+=" doesn't work!!!!!!!!!!!!!!!!!!!";
		System.out.println(msg);
	}				
	
	/**
	 * data8 holds 5.5; the equal Double 5.5 is expected to match and 6.5 is expected not to.
	 */
	private static void checkEqDouble(ObjectStateHolder osh) throws Exception {
		int oper = 1;
		String msg = dortanor.common.utils.parser.OperatorParser.toString(oper);
		
		Condition cond1 = new Condition("eventbase_data8",oper,"Double");
		cond1.setValue(new Double(5.5));
		
		Condition cond2 = new Condition("eventbase_data8",oper,"Double");
		cond2.setValue(new Double(6.5));
		if(cond1.isObayCondition(osh) && !cond2.isObayCondition(osh)) msg+=" works";
		else msg+=" doesn't work!!!!!!!!!!!!!!!!!!!";
		System.out.println(msg);
	}	
	
	/**
	 * data8 5.5 against 6.5 is expected to hold, and data9 5.5 against 5.5 is expected not to.
	 */
	private static void checkNeDouble(ObjectStateHolder osh) throws Exception {
		int oper = 2;
		String msg = dortanor.common.utils.parser.OperatorParser.toString(oper);
		Condition cond1 = new Condition("eventbase_data8",oper,"Double");
		cond1.setValue(new Double(6.5));
		Condition cond2 = new Condition("eventbase_data9",oper,"Double");
		cond2.setValue(new Double(5.5));
		// eventbase_data10 is never set, so as with the integer case an absent attribute is
		// expected to satisfy the condition against 17.4.
		Condition cond3 = new Condition("eventbase_data10",oper,"Double");
		cond3.setValue(new Double(17.4));
		if(cond1.isObayCondition(osh) && !cond2.isObayCondition(osh) && cond3.isObayCondition(osh)) msg+=" works";
		else msg+=" doesn't work!!!!!!!!!!!!!!!!!!!";
		System.out.println(msg);
	}	
	
	/**
	 * The condition type is "Double" but the list is given as text. "5.5,6.5" is expected to
	 * contain data8's 5.5, and "7.5,8.5,9.5" is expected not to contain data9's 5.5.
	 */
	private static void checkInDouble(ObjectStateHolder osh) throws Exception {
		int oper = 9;
		String msg =dortanor.common.utils.parser.OperatorParser.toString(oper);
		Condition cond1 = new Condition("eventbase_data8",oper,"Double");
		cond1.setValue("5.5,6.5");
		Condition cond2 = new Condition("eventbase_data9",oper,"Double");
		cond2.setValue("7.5,8.5,9.5");
		if(cond1.isObayCondition(osh) && !cond2.isObayCondition(osh)) msg+=" works";
		else msg+=" doesn't work!!!!!!!!!!!!!!!!!!!";
		System.out.println(msg);
	}			
	
	/**
	 * The three-element list is expected to satisfy the condition for 5.5, and the list "5.5" is
	 * expected not to.
	 */
	private static void checkNotInDouble(ObjectStateHolder osh) throws Exception {
		int oper = 10;
		String msg =dortanor.common.utils.parser.OperatorParser.toString(oper);
		Condition cond1 = new Condition("eventbase_data8",oper,"Double");
		cond1.setValue("7.5,8.5,9.5");
		Condition cond2 = new Condition("eventbase_data9",oper,"Double");
		cond2.setValue("5.5");
		if(cond1.isObayCondition(osh) && !cond2.isObayCondition(osh)) msg+=" works";
		else msg+=" doesn't work!!!!!!!!!!!!!!!!!!!";
		System.out.println(msg);
	}		
	
	/**
	 * 5.5 with 4.5 is expected to hold, and 5.5 with 5.5 is expected not to, the same boundary
	 * pattern as the integer checks.
	 */
	private static void checkGtDouble(ObjectStateHolder osh) throws Exception {
		int oper = 3;
		String msg =dortanor.common.utils.parser.OperatorParser.toString(oper);
		Condition cond1 = new Condition("eventbase_data8",oper,"Double");
		cond1.setValue(new Double(4.5));
		Condition cond2 = new Condition("eventbase_data9",oper,"Double");
		cond2.setValue(new Double(5.5));
		if(cond1.isObayCondition(osh) && !cond2.isObayCondition(osh)) msg+=" works";
		else msg+=" doesn't work!!!!!!!!!!!!!!!!!!!";
		System.out.println(msg);
	}			
	
	/**
	 * 5.5 with 5.5 is expected to hold, and 5.5 with 6.5 is expected not to.
	 */
	private static void checkGeDouble(ObjectStateHolder osh) throws Exception {
		int oper = 4;
		String msg =dortanor.common.utils.parser.OperatorParser.toString(oper);
		Condition cond1 = new Condition("eventbase_data8",oper,"Double");
		cond1.setValue(new Double(5.5));
		Condition cond2 = new Condition("eventbase_data9",oper,"Double");
		cond2.setValue(new Double(6.5));
		if(cond1.isObayCondition(osh) && !cond2.isObayCondition(osh)) msg+=" works";
		else msg+=" doesn't work!!!!!!!!!!!!!!!!!!!";
		System.out.println(msg);
	}
	
	/**
	 * 5.5 with 6.5 is expected to hold, and 5.5 with 5.5 is expected not to.
	 */
	private static void checkLtDouble(ObjectStateHolder osh) throws Exception {
		int oper = 5;
		String msg =dortanor.common.utils.parser.OperatorParser.toString(oper);
		Condition cond1 = new Condition("eventbase_data8",oper,"Double");
		cond1.setValue(new Double(6.5));
		Condition cond2 = new Condition("eventbase_data9",oper,"Double");
		cond2.setValue(new Double(5.5));
		if(cond1.isObayCondition(osh) && !cond2.isObayCondition(osh)) msg+=" works";
		else msg+=" doesn't work!!!!!!!!!!!!!!!!!!!";
		System.out.println(msg);
	}		
	
	/**
	 * 5.5 with 5.5 is expected to hold, and 5.5 with 4.5 is expected not to.
	 */
	private static void checkLeDouble(ObjectStateHolder osh) throws Exception {
		int oper = 6;
		String msg =dortanor.common.utils.parser.OperatorParser.toString(oper);
		Condition cond1 = new Condition("eventbase_data8",oper,"Double");
		cond1.setValue(new Double(5.5));
		Condition cond2 = new Condition("eventbase_data9",oper,"Double");
		cond2.setValue(new Double(4.5));
		if(cond1.isObayCondition(osh) && !cond2.isObayCondition(osh)) msg+=" works";
		else msg+=" doesn't work!!!!!!!!!!!!!!!!!!!";
		System.out.println(msg);
	}				
	
	/**
	 * Both attributes hold TRUE, so only the compared values differ: TRUE on data4 is expected to
	 * match and FALSE on data5 is expected not to.
	 */
	private static void checkEqBoolean(ObjectStateHolder osh) throws Exception {
		int oper = 1;
		String msg = dortanor.common.utils.parser.OperatorParser.toString(oper);
		Condition cond1 = new Condition("eventbase_data4",oper,"Boolean");
		cond1.setValue(Boolean.TRUE);
		Condition cond2 = new Condition("eventbase_data5",oper,"Boolean");
		cond2.setValue(Boolean.FALSE);
		if(cond1.isObayCondition(osh) && !cond2.isObayCondition(osh)) msg+=" works";
		else msg+=" doesn't work!!!!!!!!!!!!!!!!!!!";
		System.out.println(msg);		
	}
	
	/**
	 * FALSE against data4's TRUE is expected to hold, and TRUE against data5's TRUE is expected
	 * not to.
	 */
	private static void checkNeBoolean(ObjectStateHolder osh) throws Exception {
		int oper = 2;
		String msg = dortanor.common.utils.parser.OperatorParser.toString(oper);
		Condition cond1 = new Condition("eventbase_data4",oper,"Boolean");
		cond1.setValue(Boolean.FALSE);
		Condition cond2 = new Condition("eventbase_data5",oper,"Boolean");
		cond2.setValue(Boolean.TRUE);
		// eventbase_data6 is not set in getOSH, so an absent boolean attribute is expected to
		// satisfy the condition.
		Condition cond3 = new Condition("eventbase_data6",oper,"Boolean");
		cond3.setValue(Boolean.TRUE);
		if(cond1.isObayCondition(osh) && !cond2.isObayCondition(osh) && cond3.isObayCondition(osh)) msg+=" works";
		else msg+=" doesn't work!!!!!!!!!!!!!!!!!!!";
		System.out.println(msg);		
	}
	
	/**
	 * cond1 compares usertime with the very object d1 it holds and is expected to match. cond2
	 * compares systemtime, which is also d1, with the current time, an hour later, and is expected
	 * not to match.
	 */
	private static void checkEqDate(ObjectStateHolder osh) throws Exception {
		int oper = 1;
		String msg = dortanor.common.utils.parser.OperatorParser.toString(oper);
		Condition cond1 = new Condition("eventbase_usertime",oper,"Date");
		cond1.setValue(d1);
		Condition cond2 = new Condition("activeevent_systemtime",oper,"Date");
		cond2.setValue(new Date());
		if(cond1.isObayCondition(osh) && !cond2.isObayCondition(osh)) msg+=" works";
		else msg+=" doesn't work!!!!!!!!!!!!!!!!!!!";
		System.out.println(msg);		
	}	
	
	/**
	 * The current time against usertime (d1) is expected to hold, d1 against systemtime (d1) is
	 * expected not to, and d1 against the unset eventbase_data6 is expected to hold.
	 */
	private static void checkNeDate(ObjectStateHolder osh) throws Exception {
		int oper = 2;
		String msg = dortanor.common.utils.parser.OperatorParser.toString(oper);
		Condition cond1 = new Condition("eventbase_usertime",oper,"Date");
		cond1.setValue(new Date());
		Condition cond2 = new Condition("activeevent_systemtime",oper,"Date");
		cond2.setValue(d1);
		Condition cond3 = new Condition("eventbase_data6",oper,"Date");
		cond3.setValue(d1);
		if(cond1.isObayCondition(osh) && !cond2.isObayCondition(osh) && cond3.isObayCondition(osh)) msg+=" works";
		else msg+=" doesn't work!!!!!!!!!!!!!!!!!!!";
		System.out.println(msg);		
	}	
	
	/**
	 * Both attributes hold the same d1, so the different expected outcomes come only from the
	 * Integer value. 30 on usertime is expected to hold and 90 on systemtime is expected not to.
	 * The label comes from OperatorParserEvent.
	 */
	private static void checkChangedDuringDate(ObjectStateHolder osh) throws Exception {
		int oper = 15;
		String msg = dortanor.common.utils.parser.OperatorParserEvent.toString(oper);
		Condition cond1 = new Condition("eventbase_usertime",oper,"Date");
		cond1.setValue(new Integer(30));
		Condition cond2 = new Condition("activeevent_systemtime",oper,"Date");
		cond2.setValue(new Integer(90));
		if(cond1.isObayCondition(osh) && !cond2.isObayCondition(osh)) msg+=" works";
		else msg+=" doesn't work!!!!!!!!!!!!!!!!!!!";
		System.out.println(msg);		
	}			
	
	/**
	 * Same attributes with the integers swapped: 90 on usertime is expected to hold and 30 on
	 * systemtime is expected not to, again with an OperatorParserEvent label.
	 */
	private static void checkUnchangedDuringDate(ObjectStateHolder osh) throws Exception {
		int oper = 92;
		String msg = dortanor.common.utils.parser.OperatorParserEvent.toString(oper);
		Condition cond1 = new Condition("eventbase_usertime",oper,"Date");
		cond1.setValue(new Integer(90));
		Condition cond2 = new Condition("activeevent_systemtime",oper,"Date");
		cond2.setValue(new Integer(30));
		if(cond1.isObayCondition(osh) && !cond2.isObayCondition(osh)) msg+=" works";
		else msg+=" doesn't work!!!!!!!!!!!!!!!!!!!";
		System.out.println(msg);		
	}				
	
	/**
	 * Runs the checks in a fixed order under a printed heading for each value type.
	 */
	public static void main(String args[]) {
		// Sets up a basic log4j console configuration before any code that may log runs.
		BasicConfigurator.configure();
		try {
			// The single holder is shared by every check that follows.
			ObjectStateHolder osh = getOSH();
			
			System.out.println("Check String operators:");
			checkEqStr(osh);
			checkNeStr(osh);
			checkLikeStr(osh);
			checkNotLikeStr(osh);
			checkInStr(osh);
			checkNotInStr(osh);
			checkIsNullStr(osh);
			checkIsNotNullStr(osh);
			checkRegExpStr(osh);
			
			System.out.println("\nCheck Integer operators:");
			checkEqInt(osh);
			checkNeInt(osh);
			checkInInt(osh);
			checkNotInInt(osh);
			checkGtInt(osh);
			checkGeInt(osh);
			checkLtInt(osh);
			checkLeInt(osh);
			
			System.out.println("\nCheck Double operators:");
			checkEqDouble(osh);
			checkNeDouble(osh);
			checkInDouble(osh);
			checkNotInDouble(osh);
			checkGtDouble(osh);
			checkGeDouble(osh);
			checkLtDouble(osh);
			checkLeDouble(osh);
			
			System.out.println("\nCheck Boolean operators:");
			checkEqBoolean(osh);
			checkNeBoolean(osh);
			
			System.out.println("\nCheck Date operators:");
			checkEqDate(osh);
			checkNeDate(osh);
			checkChangedDuringDate(osh);
			checkUnchangedDuringDate(osh);
		}catch(Exception ex) {
			// Any exception, from building the holder or from a check, stops the remaining checks;
			// only its stack trace is printed and main returns normally.
			ex.printStackTrace();
		}
	}
	
}
