// Stand-in for the outside CMDB API: class-model update that adds each valid link of a set.
package com.mercury.topaz.cmdb.shared.classmodel.operation.update.impl.validlink;

import com.mercury.topaz.cmdb.shared.classmodel.impl.CmdbClassModelImpl;
import com.mercury.topaz.cmdb.shared.classmodel.operation.update.impl.AbstractClassModelUpdate;
import com.mercury.topaz.cmdb.shared.classmodel.validlink.CmdbValidLink;
import com.mercury.topaz.cmdb.shared.classmodel.validlink.CmdbValidLinks;
import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIterator;

public class ClassModelUpdateAddValidLinks extends AbstractClassModelUpdate {

	private static final long serialVersionUID = 1L;

	private final CmdbValidLinks validLinks;

	public ClassModelUpdateAddValidLinks(CmdbValidLinks validLinks) {
		this.validLinks = validLinks;
	}

	public void applyTo(CmdbClassModelImpl model) {
		for (ReadOnlyIterator it = validLinks.getIterator(); it.hasNext();) {
			model.addValidLink((CmdbValidLink) it.next());
		}
	}

	public String toString() {
		return "addValidLinks " + validLinks;
	}
}
