package dortanor.framework.shared.manage.operation;

/**
 * This marker interface for all the global operations executed by the CMDB
 * subsystem
 *
 *
 */
public interface CmdbGlobalOperation extends MamOperation
{
}
