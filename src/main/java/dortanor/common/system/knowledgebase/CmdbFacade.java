/*
 * Keeps one process-wide class model and a data factory built from it in static fields. Both
 * getters return null until init runs, and each init call replaces both together.
 */
package dortanor.common.system.knowledgebase;

import com.mercury.topaz.cmdb.shared.classmodel.CmdbClassModel;
import com.mercury.topaz.cmdb.shared.classmodel.util.DataFactory;
import com.mercury.topaz.cmdb.shared.classmodel.util.DataFactoryCreator;

import org.apache.log4j.Category;

public class CmdbFacade {

  private static Category cat = Category.getInstance(CmdbFacade.class);

  private static CmdbClassModel model;
  public static DataFactory dataFactory;

  public static CmdbClassModel getClassModel() {
    return model;
  }


  public static DataFactory getDataFactory() {
    return dataFactory;
  }

  public static void init(CmdbClassModel classModel) {
    CmdbFacade.model = classModel;
    dataFactory = DataFactoryCreator.create(classModel);
  }

}
