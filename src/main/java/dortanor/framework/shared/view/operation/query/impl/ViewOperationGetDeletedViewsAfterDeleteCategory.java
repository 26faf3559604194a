/*
 * Scans every cached view and collects the names of views whose state rule names exactly one
 * category, the given one. These are views that rely only on that category. The names are returned
 * as a StringVector, both in the response and in the field. updateQueryWithResponse restores the
 * vector from the response. Any failure is wrapped with the response id.
 */
package dortanor.framework.shared.view.operation.query.impl;

import dortanor.common.system.types.mapsymbols.GuiStateRule;
import dortanor.common.system.types.vectors.StringVector;
import dortanor.framework.server.view.manager.ViewQuerySubsystemManager;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.impl.MamResponseException;
import dortanor.server.mapserver.view.MapView;

import java.util.Enumeration;

import org.apache.log4j.Category;

public class ViewOperationGetDeletedViewsAfterDeleteCategory extends AbstractViewQuery {
   static Category cat = Category.getInstance(ViewOperationGetDeletedViewsAfterDeleteCategory.class.getName());

   private static final String RESULT_KEY = "GET_DELETED_VIEWS_AFTER_DELETE_CATEGORY_KEY";

	   private String categoryName;
	
       private StringVector result;
           public ViewOperationGetDeletedViewsAfterDeleteCategory( String categoryName) {
           this.categoryName = categoryName;
   }

   public void executeQuery(ViewQuerySubsystemManager manager , MamResponse response) throws MamResponseException {
       try {
           StringVector deletedViews = new StringVector();
           // Names come out in the order this enumeration yields the cached views.
           Enumeration ee = manager.getCacheManager().getAllViews().elements();
           while (ee.hasMoreElements()){
        	   MapView view = (MapView) ee.nextElement();
        	   GuiStateRule rule = view.getStateRule();
        	   StringVector categoriesNames = rule.getAllCategoryNames();
        	   // A view matches only on an exact single-category match. For example, with
        	   // categoryName "A", categories ["A"] match, while ["A","B"] and an empty list do
        	   // not.
        	   if(categoriesNames.size()==1 && categoriesNames.get(0).equals(categoryName)){
        		   deletedViews.add(view.getViewName()); 
        	   }

           }
           // The field is replaced only after the whole scan, so an exception leaves the previous
           // result untouched.
           result = deletedViews;
           response.addResult(RESULT_KEY,result);
       } catch (Exception e){
           throw new MamResponseException(e, response.getID());
       }
   }

   public void updateQueryWithResponse(MamResponse response) {
       result = (StringVector) response.getResult(RESULT_KEY);
   }

   public StringVector getResult() {
       return result;
   }

}
