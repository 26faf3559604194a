/*
 * Maps state categories to attributes of the class-model class "data" and back. Category names
 * come from the list type definition "category_str". Each category c owns attributes named "data_"
 * + c + "state", "corrstate" or "isnew", and "adminstate" is handled as an extra category whose
 * attribute is data_adminstate. The listing methods walk the category list and look up each
 * category's state attribute to build names, type names or StateCategory objects, logging and
 * skipping categories whose lookup fails, while getStateCategory looks up one category and throws
 * instead. getCategoriesTypeDefs packs these into one ObjectStateHolder, and the last two methods
 * test enum type definitions for keys in the range 0 to size minus one.
 */
package dortanor.common.utils.tools;

import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.knowledgebase.CmdbFacade;
import dortanor.common.system.knowledgebase.CmdbModelAdapter;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.events.StateCategory;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.common.system.types.vectors.StringVector;

import com.mercury.topaz.cmdb.shared.classmodel.CmdbClassModelQuery;
import com.mercury.topaz.cmdb.shared.classmodel.cmdbclass.CmdbClass;
import com.mercury.topaz.cmdb.shared.classmodel.cmdbclass.attribute.CmdbAttribute;
import com.mercury.topaz.cmdb.shared.classmodel.type.typedef.CmdbTypeDef;
import com.mercury.topaz.cmdb.shared.classmodel.type.typedef.CmdbTypeDefs;
import com.mercury.topaz.cmdb.shared.classmodel.type.typedef.enum_.CmdbEnum;
import com.mercury.topaz.cmdb.shared.classmodel.type.typedef.enum_.CmdbEnumEntry;
import com.mercury.topaz.cmdb.shared.classmodel.type.typedef.list.CmdbList;
import com.mercury.topaz.cmdb.shared.classmodel.type.typedef.list.CmdbListEntry;
import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIterator;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import org.apache.log4j.Category;

public final class CategoryTools
{
    /**
     * Shared logger; the listing methods use it to warn about categories they skip instead of
     * failing the whole call.
     */
    protected static Category cat = Category.getInstance(CategoryTools.class.getName());

    public static final String OPER_STATE = "state";
    public static final String CORR_STATE = "corrstate";
    public static final String IS_NEW = "isnew";
    private static final String NAME_DELIMETER="_";
	/**
	 * Length of the "data_" prefix, which is 5; getCategoryByAttr cuts the category name starting
	 * at this offset.
	 */
	private static final int DATA_LENGTH = ("data"+NAME_DELIMETER).length();

	

    /**
     * For example, category "cpu" gives "data_cpustate". This name is also how the listing methods
     * and getStateCategory find a category's attribute on class "data".
     */
    public static String getOperStateAttrNameByCategory(String category)
    { return "data"+NAME_DELIMETER+category+OPER_STATE; }

    /**
     * For example, category "cpu" gives "data_cpucorrstate".
     */
    public static String getCorrStateAttrNameByCategory(String category)
    { return "data"+NAME_DELIMETER+category+CORR_STATE; }

    /**
     * For example, category "cpu" gives "data_cpuisnew".
     */
    public static String getIsNewAttrNameByCategory(String category)
    { return "data"+NAME_DELIMETER+category+IS_NEW; }

    /**
     * retrun a category name in case we get a an attribute name that 
     * is a correlation state category, operation state category, or
     * new 
     * @param attrName
     * @return
     */
    public static String getCategoryByAttr(String attrName)
    {
    	// Stays null when none of the three suffixes is found, so null is returned for an
    	// unrelated attribute name.
    	String category = null;
    	// An optional class prefix is accepted, as in "data.data_cpustate". Any prefix other than
    	// "data", matched case-insensitively, makes the method return null at once.
    	int classNamePos = attrName.indexOf(".");
    	if(classNamePos != -1)
    	{
    		String className = attrName.substring(0,classNamePos);
    		if(!className.equalsIgnoreCase("data"))
    		{
    			return null;
    		}
    		attrName = attrName.substring(classNamePos +1);
    	}
    	// The suffixes are tried in the order isnew, corrstate, state. "corrstate" contains
    	// "state", so testing "state" first would turn "data_cpucorrstate" into "cpucorr". Traced
    	// in this order: indexOf("isnew") is -1, indexOf("corrstate") is 8, and substring(5, 8)
    	// gives "cpu".
    	int statePos = attrName.indexOf(IS_NEW) ;
    	if(statePos != -1){
    		// The name is assumed to start with "data_". If a suffix is found before index 5, as
    		// in a bare "state", substring throws.
    		category =  attrName.substring(DATA_LENGTH,statePos);
    	}else{
    		statePos = attrName.indexOf(CORR_STATE);
    		if (statePos != -1){
    			category =  attrName.substring(DATA_LENGTH,statePos);
    		}else{
    			statePos = attrName.indexOf(OPER_STATE);
    			if (statePos != -1){
    				category =  attrName.substring(DATA_LENGTH,statePos);	
    			}
    		}
    	}
        return category;
    }


    public static StringVector getAllCategoryNames()
    {
        StringVector stringVector = new StringVector();

        // The cast assumes "category_str" is a list type definition. Names are returned in the
        // iterator's order, and no entry is skipped.
        CmdbList typedef = (CmdbList)CmdbFacade.getClassModel().getAllTypeDefs().getCmdbTypeDefByName("category_str");
        ReadOnlyIterator iter = typedef.getValuesIterator();

		// go over all ccategories
		while(iter.hasNext())
		{
			CmdbListEntry category = (CmdbListEntry)iter.next();
			stringVector.add(category.getListValue().toString());
		}

        return stringVector;
    }

    public static StringVector getAllCategoryNamesIncludeAdmin()
    {
	StringVector stringVector = getAllCategoryNames();
    // The admin category is appended last here, whereas getAllCategoriesIncludeAdmin puts it
    // first.
    stringVector.add("adminstate"); 

	return stringVector;
	}

    public static StringVector getAllCategoryTypes()
    {
        StringVector stringVector = new StringVector();

        CmdbList typedef = (CmdbList)CmdbFacade.getClassModel().getAllTypeDefs().getCmdbTypeDefByName("category_str");
		CmdbClass classInfo = ((CmdbClassModelQuery)CmdbFacade.getClassModel()).getClass("data");
        String category = null;

		ReadOnlyIterator iter = typedef.getValuesIterator();

		// go over all ccategories
		while(iter.hasNext())
		{
			// A failing category is logged and left out, so the result can be shorter than the
			// category list and is not index-aligned with getAllCategoryNames.
			try
			{
				category = ((CmdbListEntry)iter.next()).getListValue().toString();
				CmdbAttribute attributeInfo = classInfo.getAllAttributes().getAttributeByName(getOperStateAttrNameByCategory(category));
				// The value added is the type name of the category's state attribute.
				stringVector.add(CmdbModelAdapter.getType(attributeInfo));
            }
			catch(Exception ex)
			{
				cat.warn("category: "  + category, ex);
			}
        }

        return stringVector;
    }


    public static Vector getAllCategories()
    {
        Vector vector = new Vector();

        CmdbList typedef = (CmdbList)CmdbFacade.getClassModel().getAllTypeDefs().getCmdbTypeDefByName("category_str");
		CmdbClass classInfo = ((CmdbClassModelQuery)CmdbFacade.getClassModel()).getClass("data");
        String category = null;

		ReadOnlyIterator iter = typedef.getValuesIterator();

		// go over all ccategories
		while(iter.hasNext())
		{
			try
			{
				category = ((CmdbListEntry)iter.next()).getListValue().toString();
                CmdbAttribute attributeInfo = classInfo.getAllAttributes().getAttributeByName(getOperStateAttrNameByCategory(category));
                // Each StateCategory holds the category name plus the description and type name of
                // its state attribute.
                StateCategory stateCategory = new StateCategory(category, attributeInfo.getDescription(), CmdbModelAdapter.getType(attributeInfo));
                vector.add(stateCategory);
            }
			catch(Exception ex)
			{
				cat.warn("category: "  + category, ex);
			}
        }
        return vector;
    }

    public static Vector getAllCategoriesIncludeAdmin()
    {
        Vector vector = new Vector();

        CmdbList typedef = (CmdbList)CmdbFacade.getClassModel().getAllTypeDefs().getCmdbTypeDefByName("category_str");
		CmdbClass classInfo = ((CmdbClassModelQuery)CmdbFacade.getClassModel()).getClass("data");
        String category = null;
        // This lookup is outside any try block, so if data_adminstate cannot be read, the failure
        // reaches the caller instead of being skipped.
        CmdbAttribute attributeInfo = classInfo.getAllAttributes().getAttributeByName("data_adminstate");
        StateCategory stateCategory = new StateCategory("adminstate", attributeInfo.getDescription(), CmdbModelAdapter.getType(attributeInfo));
        vector.add(stateCategory);

		ReadOnlyIterator iter = typedef.getValuesIterator();

		// go over all ccategories
		while(iter.hasNext())
		{
			try
			{
				category = ((CmdbListEntry)iter.next()).getListValue().toString();
                attributeInfo = classInfo.getAllAttributes().getAttributeByName(getOperStateAttrNameByCategory(category));
                stateCategory = new StateCategory(category, attributeInfo.getDescription(), CmdbModelAdapter.getType(attributeInfo));
                vector.add(stateCategory);
			}
			catch(Exception ex)
			{
				cat.warn("category: "  + category, ex);
			}
        }
        return vector;
    }

	public static StateCategory getStateCategory(String category)
	throws DortanorException
	{

		String attrName;
		CmdbClass classInfo = ((CmdbClassModelQuery)CmdbFacade.getClassModel()).getClass("data");
    	// "adminstate" is the only name not built with the state suffix. A null category throws
    	// here, before the try block.
    	if ( category.equals("adminstate")){
			attrName = "data_adminstate";
    	}
    	else{
        	attrName = getOperStateAttrNameByCategory(category);
    	}
        
		CmdbAttribute attributeInfo = classInfo.getAllAttributes().getAttributeByName(attrName);
		// A missing attribute returns null and surfaces here as an exception on the null, which is
		// rethrown as DortanorException.
		try
		{
		    return new StateCategory(category, attributeInfo.getDescription(), CmdbModelAdapter.getType(attributeInfo));
        }
        catch(Exception ex)
		{
			if(cat.isDebugEnabled())
			{
				cat.debug("Failed to find attribute " + attrName + " in the kb", ex);
			}
			throw new DortanorException("Failed to find attribute " + attrName + " in the kb "+ ex);
		}
	}

	public static Collection getStateTypeDef()
	{
		Vector result = new Vector();

		// Walks every type definition in the class model, not only those used by categories.
		CmdbTypeDefs typedefs = CmdbFacade.getClassModel().getAllTypeDefs();
		CmdbTypeDef typeDef;

		ReadOnlyIterator iter = typedefs.getIterator();

		while(iter.hasNext())
		{
			typeDef = (CmdbTypeDef)iter.next();

			// Only enums whose keys all lie in the range 0 to size minus one are kept.
			if(isSubject2State(typeDef))
			{
				result.add(typeDef);
			}
		}
		return result;
	}

	// convert catergories type defenition of categories names to ObjectStateHolder.
    public static ObjectStateHolder getAllCategoriesTypeDefsIncludeAdmin()
	{
		StringVector names = CategoryTools.getAllCategoryNamesIncludeAdmin();

		// The set removes duplicate names, and its iteration order, not the list order, decides
		// the order of the output entries.
		HashSet categoryNames = new HashSet(names.values());
				
		return getCategoriesTypeDefs(categoryNames);
	}

	public static ObjectStateHolder getCategoriesTypeDefs(Set categoriesNames)
	{
    	// Result holder whose "categoryDefinitionData" attribute carries one child holder per
    	// category.
    	ObjectStateHolder osh = new ObjectStateHolder("categoryDefinition", 7);
		try
		{
    	    ObjectStateHolderVector oshv = new ObjectStateHolderVector();
    	    osh.setAttribute(new AttributeStateHolder("categoryDefinitionData", oshv));

			Iterator ii = categoriesNames.iterator();
			while(ii.hasNext())
			{
				String  categoryName = (String) ii.next();
				// Throws DortanorException for a category without its attribute. That ends the
				// loop at the catch below, so later categories get no entry, but the holder is
				// still returned.
				StateCategory category = CategoryTools.getStateCategory(categoryName);
                		// The typedef is looked up by the type name of the category's state
                		// attribute.
                		CmdbTypeDef def = CmdbFacade.getClassModel().getAllTypeDefs().getCmdbTypeDefByName(category.getType());

                		ObjectStateHolder tmp = new ObjectStateHolder("data", 7);
                		tmp.setAttribute(new AttributeStateHolder("mapCategory_name", categoryName));
                		ObjectStateHolder data;
                		// If the typedef is missing or cannot be converted, the entry still gets
                		// an empty "data" holder, so every category reached keeps a child.
                		if (def != null)
                		{
                        			try
                        			{
                            			data = CmdbModelAdapter.toTypeDefOSH(def.getName());
                        			}
                        			catch(Exception e)
                        			{
                            				cat.error("Failed convert CmdbTypeDef to ObjectStateHolder.", e);
                            				data = new ObjectStateHolder();
                       				 }
                		}

                		else
                		{
                    			cat.error("CategoryTools.getCategoriesTypeDefs: CmdbTypeDef not found. category: " + category);
                   				data = new ObjectStateHolder();
                		}

	
                		tmp.setAttribute(new AttributeStateHolder("data", data));
				oshv.add(tmp);

			}
		}
		catch(DortanorException ex)
		{
	    	CategoryTools.cat.error("getCategoriesTypeDefs failed", ex);
		}
		return osh;
	}



	/**
	 * True only for a CmdbEnum whose every key lies in the range 0 to size minus one. For example,
	 * size 3 with keys 0, 1 and 2 passes, while a key of 3 or -1 fails. An enum with no entries
	 * passes, and any other kind of typedef fails.
	 */
	private static boolean isSubject2State(CmdbTypeDef typeDef)
	{
		// check subject 2 state structure
		if(typeDef instanceof CmdbEnum)
		{
			ReadOnlyIterator iterator = ((CmdbEnum)typeDef).getEnumerators();
			int key;
			CmdbEnumEntry enumValue;
			int size = ((CmdbEnum)typeDef).getSize();


			while(iterator.hasNext())
			{
				enumValue = (CmdbEnumEntry)iterator.next();
				key = ((CmdbEnumEntry)enumValue).getEnumKey();
				if(key >= size || key < 0)
				{
					return false;
				}
			}
		}
		else
		{
			return false;
		}
		return true;
	}

	/**
	 * Returns true when the typedef's name is among the category types and the typedef fails
	 * isSubject2State. A null typedef gives false. Each call rebuilds the category type list
	 * through getAllCategoryTypes, which queries the class model again.
	 */
	public static boolean isUsedByCategoryAndSubject2State(CmdbTypeDef typeDef)
	{
		if(typeDef != null)
		{
			// check id it is used by categories
			if(!getAllCategoryTypes().contains(typeDef.getName()))
			{
				return false;
			}
			// check if id, subject or state
			return !isSubject2State(typeDef);

		}
		return false;
	}
}
