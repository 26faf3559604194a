// Stand-in for the outside CMDB API: class-model update that adds a valid link.
package com.mercury.topaz.cmdb.shared.classmodel.operation.update.impl.validlink;

import com.mercury.topaz.cmdb.shared.classmodel.impl.CmdbClassModelImpl;
import com.mercury.topaz.cmdb.shared.classmodel.operation.update.impl.AbstractClassModelUpdate;
import com.mercury.topaz.cmdb.shared.classmodel.validlink.CmdbValidLink;

public class ClassModelUpdateAddValidLink extends AbstractClassModelUpdate {

	private static final long serialVersionUID = 1L;

	private final CmdbValidLink validLink;

	public ClassModelUpdateAddValidLink(CmdbValidLink validLink) {
		this.validLink = validLink;
	}

	public void applyTo(CmdbClassModelImpl model) {
		model.addValidLink(validLink);
	}

	public String toString() {
		return "addValidLink " + validLink;
	}
}
