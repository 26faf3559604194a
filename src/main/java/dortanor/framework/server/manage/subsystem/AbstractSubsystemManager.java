/*
 * Base for per-customer subsystem managers that get their customer ID, class model and local
 * settings from a LocalEnvironment. The environment's customer ID is passed up at construction.
 * Afterwards getCustomerID reads it from the environment again, overriding the copy stored in the
 * common base.
 */
package dortanor.framework.server.manage.subsystem;

import dortanor.framework.server.base.cfg.SettingsReader;
import dortanor.framework.server.manage.environment.LocalEnvironment;
import dortanor.framework.shared.manage.customer.id.MamCustomerID;

import com.mercury.topaz.cmdb.shared.classmodel.CmdbClassModel;

abstract public class AbstractSubsystemManager extends AbstractCommonSubsystemManager implements SubsystemManager
{

    private LocalEnvironment _localEnvironment;

    public AbstractSubsystemManager(LocalEnvironment localEnvironment)
    {
        super(localEnvironment.getCustomerID());
        setLocalEnvironment(localEnvironment);
    }

    /**
     * Both steps go to the environment. The result of the first call is not used, and the value
     * returned is the one getClassModel reads from the same environment.
     */
    public CmdbClassModel getSynchronizedClassModel()
    {
        getLocalEnvironment().getClassModel();
        return getClassModel();
    }

    protected LocalEnvironment getLocalEnvironment()
    {
        return _localEnvironment;
    }

    private void setLocalEnvironment(LocalEnvironment localEnvironment)
    {
        if (localEnvironment == null) throw new IllegalArgumentException(
                "Attempt to set 'null' localEnvironment");
        _localEnvironment = localEnvironment;
    }

    public MamCustomerID getCustomerID()
    {
        return getLocalEnvironment().getCustomerID();
    }

    public CmdbClassModel getClassModel()
    {
        return getLocalEnvironment().getClassModel();
    }

    public SettingsReader getLocalSettings()
    {
        return getLocalEnvironment().getSettingsReader();
    }
}
