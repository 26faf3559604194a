// Stand-in for the outside CMDB API: skeleton
package com.mercury.topaz.cmdb.shared.classmodel.util;

public class DataFactoryCreator {
}
