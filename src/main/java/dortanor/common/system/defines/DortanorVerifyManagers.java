/*
 * Holds two string constants whose values are verifier names.
 */
package dortanor.common.system.defines;

public class DortanorVerifyManagers {
	public static final String PQL_MANAGER = "pqlVerifier";
	public static final String KNOWLEDGBASE_MANAGER = "knowledgbaseVerifier";
}
