// Stand-in for the outside CMDB API: class-model update that removes each valid link of a set.
package com.mercury.topaz.cmdb.shared.classmodel.operation.update.impl.validlink;

import com.mercury.topaz.cmdb.shared.classmodel.impl.CmdbClassModelImpl;
import com.mercury.topaz.cmdb.shared.classmodel.operation.update.impl.AbstractClassModelUpdate;
import com.mercury.topaz.cmdb.shared.classmodel.validlink.CmdbValidLink;
import com.mercury.topaz.cmdb.shared.classmodel.validlink.CmdbValidLinks;
import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIterator;

public class ClassModelUpdateRemoveValidLinks extends AbstractClassModelUpdate {

	private static final long serialVersionUID = 1L;

	private final CmdbValidLinks validLinks;

	public ClassModelUpdateRemoveValidLinks(CmdbValidLinks validLinks) {
		this.validLinks = validLinks;
	}

	public void applyTo(CmdbClassModelImpl model) {
		for (ReadOnlyIterator it = validLinks.getIterator(); it.hasNext();) {
			model.removeValidLink((CmdbValidLink) it.next());
		}
	}

	public String toString() {
		return "removeValidLinks " + validLinks;
	}
}
