/*
 * Converts a folder between an ObjectStateHolder of class folder and a plain object that a tree
 * node can carry as its user object. The constructor reads the folder_ attributes one at a time
 * and rebuilds folder_childs recursively, passing every id through IDTransform with the same
 * server key. toObjectStateHolder writes the same attributes back, recursing into the children,
 * while toObjectStateHolderWeb writes a flat record with no user object and no children. Fields
 * start at NO_ID, zero, null or false, so an attribute that is absent or null leaves its default
 * in place.
 */
package dortanor.common.system.types.foldering;

import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.events.EventContainerId;
import dortanor.common.system.types.mapsymbols.IDTransform;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;

import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Vector;

import org.apache.log4j.Category;

/**
 * This class is used as an adapter between the tree model, where
 * folders are the user objects of tree nodes, and the CMDB model, where
 * folders are represented as ObjectStateHolder objects.
 *
 */
public class Folder {
	
     /**
      * Sentinel for "no id"; hasParent compares against it by value, so any parentId that does not
      * equal it counts as a real parent.
      */
     private static final CmdbObjectID NO_ID = EventContainerId.getObjectId(EventContainerId.OBJET_ID_UKNKOWN);
     /**
      * Cached Class object for this type; the initializer of cat fills it through loadClass on
      * first use, and later reads reuse it.
      */
     static Class folderClass;

     /**
      * Logger named after this class and shared by every instance; the constructors and conversion
      * methods log caught exceptions here instead of rethrowing them.
      */
     static Category cat = Category.getInstance((folderClass == null
							? (folderClass = loadClass("dortanor.common.system.types.foldering.Folder"))
							: folderClass).getName());
     
	/**
	 * Both ids default to NO_ID, so a folder built without a folder_parentId value reports
	 * hasParent as false.
	 */
	private CmdbObjectID id = NO_ID;
	private CmdbObjectID parentId = NO_ID;
	/**
	 * Stays 0 unless a folder_subSystem value is present.
	 */
	private int folderSubSystem; 
	private String name = null;
	private ObjectStateHolder userObject = null;
	private boolean isWithUserObject = false;
        /**
         * Created by the first addChild call; while it is null hasChilds is false, and getChilds
         * and getCollectionOfChilds read it directly, so callers check hasChilds first.
         */
        private Vector childs = null;
        /**
         * Read only by toObjectStateHolderWeb as mapnode_sonsNumber; stays 0 until
         * setChildsNumberForWeb is called.
         */
        private int sonsNumberForWeb;
     
	/**
	 * Leaves every field at its default; the caller fills them through the setters.
	 */
	public Folder(){
	       
	    }
	
	public Folder(ObjectStateHolder osh){
	      // Uses server key 0 for the id transformation.
	      this(osh, 0);
	    }
	
        public Folder(ObjectStateHolder osh, int serverKey){
            // The object id is read and transformed before any attribute, so it is set even if a
            // later attribute read throws.
            id = osh.getCmdbObjectId();
           id = IDTransform.transformID(id, serverKey);
            // A DortanorIllegalParameterException from any attribute read is logged below and
            // skips the remaining reads; fields read so far keep their values and the rest keep
            // their defaults.
            try{
                AttributeStateHolder parrentidAttr = osh.getAttribute("folder_parentId");
                if(parrentidAttr != null && parrentidAttr.getValue() != null){
                    parentId = (CmdbObjectID)parrentidAttr.getValue();
                   // The parent id goes through the same transformation as the folder's own id, so
                   // a lookup of the parent by id matches the parent folder's transformed id.
                   parentId = IDTransform.transformID(parentId, serverKey);
            }
                AttributeStateHolder folderSubSystemAttr = osh.getAttribute("folder_subSystem");
                if(folderSubSystemAttr != null && folderSubSystemAttr.getValue() != null){
                    folderSubSystem = folderSubSystemAttr.getIntegerValue();
            }
                AttributeStateHolder nameAttr = osh.getAttribute("folder_name");
                if(nameAttr != null && nameAttr.getValue() != null){
                name = nameAttr.getStringValue();
            }
                AttributeStateHolder userObjAttr = osh.getAttribute("folder_userObject");
                if(userObjAttr != null && userObjAttr.getValue() != null){
                userObject = (ObjectStateHolder)userObjAttr.getValue();
                }
                AttributeStateHolder isuserObjAttr = osh.getAttribute("folder_isUserObjectName");
                if(isuserObjAttr != null && isuserObjAttr.getValue() != null){
                isWithUserObject = isuserObjAttr.getBooleanValue();
                }
                AttributeStateHolder childsAttr = osh.getAttribute("folder_childs");
                if(childsAttr != null && childsAttr.getValue() != null){
                    ObjectStateHolderVector allChilds = (ObjectStateHolderVector)childsAttr.getValue();
                    for(int j = 0 ; j < allChilds.size(); j++){
                        ObjectStateHolder aChild = allChilds.get(j);
                        // Each child holder becomes a Folder built with the same serverKey, so the
                        // whole subtree is rebuilt depth first, in vector order.
                        addChild(new Folder(aChild, serverKey));
                    }
                }
            }catch(DortanorIllegalParameterException e){
                cat.error("Folder.Folder failed !", e);    
            }
        }	
	
        //making an element holding the info about a folder, in order to show it in the web
        public ObjectStateHolder toObjectStateHolderWeb(){
            // Flat record for display: only the folder's own fields and the child count taken from
            // sonsNumberForWeb, with no user object and no child holders.
            ObjectStateHolder osh = new ObjectStateHolder("folder", 6,id);
	       try{
                   	osh.setAttribute(new AttributeStateHolder("folder_parentId", getParentId()));
                       	osh.setAttribute(new AttributeStateHolder("folder_subSystem", new Integer(getFolderSubSystem())));
                       	osh.setAttribute(new AttributeStateHolder("folder_isUserObjectName",Boolean.valueOf(isWithUserObject())));
               	// folder_name and mapnode_label both come from the name, and both are left out
               	// when the name is null.
               	if(name != null){
                   	osh.setAttribute(new AttributeStateHolder("folder_name", getName()));
                   	osh.setAttribute(new AttributeStateHolder("mapnode_label", getName()));
               		}
                    	osh.setAttribute(new AttributeStateHolder("mapnode_sonsNumber", new Integer(sonsNumberForWeb)));

             }catch(Exception ex){
                 // A failure is logged and the partly filled holder is still returned.
                 cat.error("toObjectStateHolderWeb failed ",ex);
           }
            return osh;
         }	

	//makes an element holding all the information about a folder, including its childs recursively
	public ObjectStateHolder toObjectStateHolder(){
	       // Uses the id as held by this object, so it carries whatever transformation the
	       // constructor applied.
	       ObjectStateHolder osh = new ObjectStateHolder("folder",6, id);
	       try{
	           osh.setAttribute(new AttributeStateHolder("folder_parentId"   		,getParentId()));
	           osh.setAttribute(new AttributeStateHolder("folder_subSystem" 		,new Integer(getFolderSubSystem())));
	           osh.setAttribute(new AttributeStateHolder("folder_isUserObjectName"  ,Boolean.valueOf(isWithUserObject())));
	           if(name != null){
	               osh.setAttribute(new AttributeStateHolder("folder_name"   		,getName()));
	           }
	           if(userObject != null){
	               osh.setAttribute(new AttributeStateHolder("folder_userObject"  ,userObject));
	           }
	           // Children are converted recursively, so the returned holder carries the whole
	           // subtree in the folder_childs form the constructor reads back.
	           if(hasChilds()){
                        ObjectStateHolderVector allChilds = new ObjectStateHolderVector();
                        Enumeration all = getChilds();
                        while(all.hasMoreElements()){
                            Folder cur = (Folder)all.nextElement();
                            ObjectStateHolder curOSH = cur.toObjectStateHolder();
                            allChilds.add(curOSH);
                        }
                        osh.setAttribute(new AttributeStateHolder("folder_childs"  ,allChilds));
	           }
	       }catch(DortanorIllegalParameterException e){
	           cat.error("Folder.toObjectStateHolder failed !", e);
	       }
	       // After a DortanorIllegalParameterException the holder is returned with only the
	       // attributes set before it.
	       return osh;
	   }	
	public CmdbObjectID getId() {
            return id;
        }
	public void setId(CmdbObjectID id) {
            this.id = id;
        }
	public CmdbObjectID getParentId() {
            return parentId;
        }
	public void setParentId(CmdbObjectID parentId) {
            this.parentId = parentId;
        }
	public int getFolderSubSystem() {
            return folderSubSystem;
        }
	public void setFolderSubSystem(int folderSubSystem) {
            this.folderSubSystem = folderSubSystem;
        }
	public ObjectStateHolder getUserObject() {
            return userObject;
        }
	public void setUserObject(ObjectStateHolder userObject) {
            this.userObject = userObject;
        }
	public String getName() {
            return name;
        }
	public void setName(String userObjectName) {
            this.name = userObjectName;
        }
	public boolean isWithUserObject() {
            return isWithUserObject;
        }
	public void setIsWithUserObject(boolean isUserObject) {
            this.isWithUserObject = isUserObject;
        }
	/**
	 * Value comparison: a parent id read from an attribute that equals NO_ID counts as no parent.
	 */
	public boolean hasParent(){
            return !NO_ID.equals(parentId);
        }
	/**
	 * True once addChild has run at least once; nothing here removes children, so it never turns
	 * false again.
	 */
	public boolean hasChilds(){
            return (childs != null);
        }
	
	public void addChild(Folder child){
            if(childs == null){
                childs = new Vector();
            }
            childs.add(child);
        }
	public Enumeration getChilds(){
            return childs.elements();
        }
	/**
	 * Returns the live vector, or null when no child was added; changes made through it change
	 * this folder's children.
	 */
	public Collection getCollectionOfChilds(){
            return childs;
        }
       public String toString(){
           String s = "folder id="+id+" name="+name+" parent id="+parentId+" user object="+isWithUserObject;
           return s;
       }
       public void setChildsNumberForWeb(int size){
           sonsNumberForWeb = size;
       }

     /**
      * Resolves a class by name and turns a missing class into NoClassDefFoundError, so the
      * failure surfaces while the static logger is being initialized.
      */
     static Class loadClass(String className) { try { return Class.forName(className);
      } catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e
					.getMessage());
		}
	}
	
}
