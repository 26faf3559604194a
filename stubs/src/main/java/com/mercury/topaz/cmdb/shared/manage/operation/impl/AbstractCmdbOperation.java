// Stand-in for the outside CMDB API: base of the operation objects.
package com.mercury.topaz.cmdb.shared.manage.operation.impl;

import com.mercury.topaz.cmdb.shared.manage.operation.CmdbOperation;

public abstract class AbstractCmdbOperation implements CmdbOperation {
}
