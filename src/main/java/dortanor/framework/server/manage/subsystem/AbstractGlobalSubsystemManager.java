/*
 * Base for managers that serve the global customer rather than one tenant: the customer ID is
 * fixed to the global constant, and the settings reader is taken from the global environment at
 * construction.
 */
package dortanor.framework.server.manage.subsystem;

import dortanor.framework.server.base.cfg.SettingsReader;
import dortanor.framework.server.manage.environment.GlobalEnvironment;
import dortanor.framework.shared.base.MamConstants;

public abstract class AbstractGlobalSubsystemManager extends AbstractCommonSubsystemManager
        implements GlobalSubsystemManager
{
    private SettingsReader _globalSettingsReader;

    public AbstractGlobalSubsystemManager(GlobalEnvironment globalEnvironment)
    {
        super(MamConstants.Customer.Global.ID);
        setGlobalSettingsReader(globalEnvironment.getSettingsReader());
    }

    public SettingsReader getGlobalSettings()
    {
        return _globalSettingsReader;
    }

    /**
     * Public, so the reader taken at construction can be replaced later; a null argument is stored
     * as is.
     */
    public void setGlobalSettingsReader(SettingsReader globalSettingsReader)
    {
        _globalSettingsReader = globalSettingsReader;
    }
}
