/*
 * Marker type with no members that a ReportGenerator receives as its input.
 */
package dortanor.server.world.report.scrollable;

public interface ReportDefinition {
}
