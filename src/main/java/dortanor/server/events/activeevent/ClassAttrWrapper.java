/*
 * Holds a class name and attribute name as package-visible fields.
 */
package dortanor.server.events.activeevent;

class ClassAttrWrapper {
	String className;
	String attrName;
	
}
