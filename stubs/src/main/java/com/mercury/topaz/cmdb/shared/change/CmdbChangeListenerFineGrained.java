// Stand-in for the outside CMDB API: a listener that gets each change of a publish between start and finish.
package com.mercury.topaz.cmdb.shared.change;

public interface CmdbChangeListenerFineGrained extends CmdbChangeListener {

	void onStartDeployment();

	void onFinishDeployment();
}
