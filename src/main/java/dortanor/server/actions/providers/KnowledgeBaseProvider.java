/*
 * Reads the CMDB class model through CmdbFacade and answers with sorted name lists put into the
 * caller's parameter table. One action walks every class and collects its name. The other looks up
 * the class given as "Class Name", walks its attributes, skips hidden ones, and then strips fixed
 * system names and the per-category state attributes before sorting.
 */
package dortanor.server.actions.providers;

import dortanor.common.system.knowledgebase.CmdbFacade;
import dortanor.common.system.types.job.Param;
import dortanor.common.system.types.job.ParamHashTable;
import dortanor.common.system.types.vectors.StringVector;
import dortanor.common.utils.tools.CategoryTools;

import com.mercury.topaz.cmdb.shared.classmodel.CmdbClassModelQuery;
import com.mercury.topaz.cmdb.shared.classmodel.cmdbclass.CmdbClass;
import com.mercury.topaz.cmdb.shared.classmodel.cmdbclass.CmdbClasses;
import com.mercury.topaz.cmdb.shared.classmodel.cmdbclass.attribute.CmdbAttribute;
import com.mercury.topaz.cmdb.shared.classmodel.cmdbclass.attribute.CmdbAttributes;
import com.mercury.topaz.cmdb.shared.classmodel.cmdbclass.attribute.qualifier.definition.CmdbAttributeQualifierDefs;
import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIterator;

import org.apache.log4j.Category;

/**
 * Knowledge base facade will allow you to get information about the CMDB class model.
 * 
 */
public final class KnowledgeBaseProvider extends DortanorProvider
{

  private static final Category cat = Category.getInstance(KnowledgeBaseProvider.class.getName());

  /**
   * The method returns all the class names in the CMDB.
   */
  public static final ParamHashTable getClassNames(ParamHashTable params) throws Exception
  {
    CmdbClasses coll = CmdbFacade.getClassModel().getAllClasses();
    StringVector sv = new StringVector();
    ReadOnlyIterator iter = coll.getIterator();
    while(iter.hasNext())
    {
      CmdbClass classInfoSH = (CmdbClass)iter.next();
      sv.add(classInfoSH.getName());
    }
    sv.sort();
    Param p = new Param("Class Names");
    p.setValue(sv);
    params.put(p);
    return params;
  }

  /**
   * The method returns all the attribute names of the input class name.
   */
  public static final ParamHashTable getAttributeNamesByClassName(ParamHashTable params) throws Exception
  {
    Param p = params.getParamByName("Class Name");
    String cn = (String) p.getValue();
    // The class model is cast to CmdbClassModelQuery to look up a single class by name, and all
    // its attributes, not only those it declares itself, are read.
    CmdbAttributes coll = ((CmdbClassModelQuery)CmdbFacade.getClassModel()).getClass(cn).getAllAttributes();
    StringVector sv = new StringVector();
    ReadOnlyIterator iter = coll.getIterator();
    while(iter.hasNext())
    {
      CmdbAttribute attributeInfoSH = (CmdbAttribute)iter.next();
      // Attributes carrying the hidden qualifier are skipped before their names are collected.
      if (attributeInfoSH.getQualifiers().containsQualifier(CmdbAttributeQualifierDefs.HIDDEN_ATTRIBUTE.getName()))
        continue;
      sv.add(attributeInfoSH.getName());
    }
    // These four system attribute names are dropped from the result even when they are not marked
    // hidden.
    sv.remove("root_createtime");
    sv.remove("root_updatetime");
    sv.remove("data_source");
    sv.remove("data_adminstate");

    // For every known category, the operational state, correlation state and is-new attribute
    // names that CategoryTools derives from it are removed, so none of these category state
    // attributes appear in the returned list.
    StringVector catNames = CategoryTools.getAllCategoryNames();
    for (int i = 0; i < catNames.size(); i++)
    {
      String ctName = (String) catNames.get(i);

      String stateName = CategoryTools.getOperStateAttrNameByCategory(ctName);
      sv.remove(stateName);

      stateName = CategoryTools.getCorrStateAttrNameByCategory(ctName);
      sv.remove(stateName);

      stateName = CategoryTools.getIsNewAttrNameByCategory(ctName);
      sv.remove(stateName);
    }
    sv.sort();
    p = new Param("Attribute Names");
    p.setValue(sv);
    params.put(p);
    return params;
  }

}
