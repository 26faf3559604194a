package dortanor.framework.shared.manage.operation;

/**
 * This marker interface for all the global MAM operations
 *
 *
 */
public interface MamGlobalOperation extends MamOperation
{
}
