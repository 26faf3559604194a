// Stand-in for the outside CMDB API: class-model update that removes a valid link.
package com.mercury.topaz.cmdb.shared.classmodel.operation.update.impl.validlink;

import com.mercury.topaz.cmdb.shared.classmodel.impl.CmdbClassModelImpl;
import com.mercury.topaz.cmdb.shared.classmodel.operation.update.impl.AbstractClassModelUpdate;
import com.mercury.topaz.cmdb.shared.classmodel.validlink.CmdbValidLink;

public class ClassModelUpdateRemoveValidLink extends AbstractClassModelUpdate {

	private static final long serialVersionUID = 1L;

	private final CmdbValidLink validLink;

	public ClassModelUpdateRemoveValidLink(CmdbValidLink validLink) {
		this.validLink = validLink;
	}

	public void applyTo(CmdbClassModelImpl model) {
		model.removeValidLink(validLink);
	}

	public String toString() {
		return "removeValidLink " + validLink;
	}
}
