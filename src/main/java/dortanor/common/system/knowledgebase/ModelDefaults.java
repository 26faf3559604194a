/*
 * Shared defaults: model attributes start as neither asset nor comparable.
 */
package dortanor.common.system.knowledgebase;

public interface ModelDefaults
{
	public static final boolean ATTR_ASSET = false;
	public static final boolean ATTR_COMPARABLE = false;
}
