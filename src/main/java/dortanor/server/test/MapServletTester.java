/*
 * Empty public class with no fields, constructors or methods.
 */
package dortanor.server.test;

public class MapServletTester {

}
