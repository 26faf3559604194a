/*
 * Contract for managers serving the global customer, adding access to global settings.
 */
package dortanor.framework.server.manage.subsystem;

import dortanor.framework.server.base.cfg.SettingsReader;

public interface GlobalSubsystemManager extends CommonManager
{
    public SettingsReader getGlobalSettings();
}
