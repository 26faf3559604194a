package dortanor.framework.shared.change;

import java.io.Serializable;

/**
 * MAM Model change.
 */
public interface CmdbChange extends Serializable {
    /**
	 * Execute the change. The execution will be done by calling the spacific
	 * method on the CmdbChangeListenerFineGrained object passed in parameter.
	 * 
	 * @param cmdbChangeListenerFineGrained
	 */
	void execute(CmdbChangeListenerFineGrained cmdbChangeListenerFineGrained);
}
