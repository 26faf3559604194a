/*
 * Declares a public class that has no fields, constructors or methods.
 */
package dortanor.common.utils;

public class ServiceLocator {
}
