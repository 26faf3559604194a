// Stand-in for the outside CMDB API: the answer to an executed operation (results stay on the operation object).
package com.mercury.topaz.cmdb.shared.manage;

import java.io.Serializable;

public interface CmdbResponse extends Serializable {
}
