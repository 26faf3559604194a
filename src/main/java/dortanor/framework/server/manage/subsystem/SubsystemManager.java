/*
 * Contract for per-customer subsystem managers, exposing the customer served, a class model and
 * that customer's local settings; AbstractSubsystemManager fills these from a LocalEnvironment.
 */
package dortanor.framework.server.manage.subsystem;

import dortanor.framework.server.base.cfg.SettingsReader;
import dortanor.framework.shared.manage.customer.id.MamCustomerID;

import com.mercury.topaz.cmdb.shared.classmodel.CmdbClassModel;

public interface SubsystemManager extends CommonManager
{
	public MamCustomerID getCustomerID();
	public CmdbClassModel getSynchronizedClassModel();
	public SettingsReader getLocalSettings();
}
