/*
 * Converts between a flat vector of folder holders, a Swing tree of DefaultMutableTreeNode objects
 * carrying Folder instances, and a Folder holding its own child list. makeTree on a vector hangs
 * each folder's node under the node of its parent id, and makeTree on a node copies that node
 * structure into Folder child lists. makePartialTree prunes a tree in place down to the folders
 * matched by name plus their ancestors. putUserObjectsOnTree gives every folder on a tree a new
 * user object that carries only its name.
 */
package dortanor.common.system.types.foldering;

import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.vectors.CmdbIdsVector;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.common.system.types.vectors.StringVector;

import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.log4j.Category;

public class FolderUtils {
	static Class folderUtilsClass;

	/**
	 * Logger named after this class; the class object is loaded once through loadClass and cached
	 * in folderUtilsClass.
	 */
	static Category cat = Category.getInstance((folderUtilsClass == null
												? (folderUtilsClass = loadClass("dortanor.common.system.types.foldering.FolderUtils"))
												: folderUtilsClass).getName());

	// Builds the folder tree from a flat vector of folders and returns its root node.
    public static DefaultMutableTreeNode makeTree(ObjectStateHolderVector vec)throws DortanorException{
        // The XML dump is built only when debug logging is on, since toXmlString serializes the
        // whole vector.
        if(cat.isDebugEnabled() && vec != null){
            cat.debug("FolderUtils.makeTree got: "+vec.toXmlString());
        }
             if(vec == null || vec.size() == 0){

                // A null or empty vector yields null rather than a tree.
                return null;
            }
            // Maps folder id to its tree node; a later folder whose id is already present replaces
            // the earlier one.
            Hashtable folders = new Hashtable();
                for(int i = 0; i < vec.size(); i++){
                   ObjectStateHolder curFolderOsh = vec.get(i);
                   Folder curFolder = new Folder(curFolderOsh);
                   DefaultMutableTreeNode curFolderNode = new DefaultMutableTreeNode(curFolder);
                   // Folders named empty_pql get no node and cannot act as parents, so a folder
                   // whose parent is one of them fails the lookup below; getName is dereferenced
                   // here, so a folder with a null name throws.
                   if(!curFolder.getName().equals("empty_pql")){
                    folders.put(curFolder.getId(), curFolderNode);
                   }
                }
           
             Enumeration ee= folders.elements();
               while(ee.hasMoreElements()){
                    DefaultMutableTreeNode curNode = (DefaultMutableTreeNode)ee.nextElement();
                    Folder cur = (Folder)curNode.getUserObject();


                // Folders without a parent stay unattached and act as roots. For example A with no
                // parent, B with parent A and C with parent B give A holding B holding C, whatever
                // order the table yields them in.
                if(cur.hasParent()){

                            CmdbObjectID parid = cur.getParentId();
			Object tmp = folders.get(parid);
			if(tmp != null){
				DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode)tmp;
			     parentNode.add(curNode);
			}else{
				// A parent id that names no stored folder is logged and aborts the whole build.
				cat.error("FolderUtils.makeTree cant find folder id "+parid+" parent of "+cur);
				throw new DortanorException("FolderUtils.makeTree faild");
                            }
                   }
               }
                   
            	   // Takes any stored node and climbs to its root; when every folder descends from
            	   // one parentless folder, that folder's node is returned.
            	   DefaultMutableTreeNode node= (DefaultMutableTreeNode)folders.elements().nextElement();


			DefaultMutableTreeNode root =(DefaultMutableTreeNode) node.getRoot();
            return root;

	}
        
        /**
         * Reuses the Folder objects held by the nodes and appends children to whatever each Folder
         * already holds, in node order.
         */
        public static Folder makeTree(DefaultMutableTreeNode root){
            Folder folder = (Folder)root.getUserObject();
            try{
            Enumeration e = root.children();
            while(e.hasMoreElements()){
                DefaultMutableTreeNode curChild = (DefaultMutableTreeNode)e.nextElement();
                folder.addChild(makeTree(curChild));
            }
            }catch(Exception e){
                // A failure is logged and the folder is returned with the children added so far.
                cat.error("FolderUtils.makeTree failed !", e);
            }
            return folder;
        }
        
        /**
         * Prunes the given tree in place and returns it. The ids of the named folders seed the
         * kept set, and addFolderId adds their ancestors.
         */
        public static DefaultMutableTreeNode makePartialTree(DefaultMutableTreeNode root, StringVector names){
            HashSet allNames = new HashSet(names.values());
            // Only folders whose name is listed and whose isWithUserObject flag is set seed the
            // kept ids.
            CmdbIdsVector foundIds = getFolderIds(root, allNames);
            
            HashSet allIds = new HashSet();
            for(int i = 0; i < foundIds.size(); i++){
                allIds.add(foundIds.get(i));
            }
            // With R above A above B and only B matched, addFolderId marks A and then R, so the
            // path R, A, B survives; B's own descendants are not marked and are removed with the
            // other folders.
            addFolderId(root , allIds);
           
            // The root passed in is never removed, only its descendants.
            deleteUnnecessaryFolders(root , allIds);
            return root;
        }
        
        private static CmdbIdsVector getFolderIds(DefaultMutableTreeNode root, HashSet names){
            CmdbIdsVector result = new CmdbIdsVector();
            Enumeration e = root.breadthFirstEnumeration();
            while(e.hasMoreElements()){
                DefaultMutableTreeNode cur = (DefaultMutableTreeNode)e.nextElement();
                Folder folder = (Folder)cur.getUserObject();
                if(names.contains(folder.getName()) && folder.isWithUserObject()){
                CmdbObjectID id = folder.getId();
                result.add(id);
            }
            }
            return result;
        }

        private static void deleteUnnecessaryFolders(DefaultMutableTreeNode father,  HashSet allIds){
           Enumeration e = father.children();
           // To make sure we don't get ConcurrentModificationException don't try to remove childs in this enumeration.
           // Instead, add them to a delete vector and remove them at the end.
           Vector toDelete = new Vector();
           while(e.hasMoreElements()){
               DefaultMutableTreeNode cur = (DefaultMutableTreeNode)e.nextElement();
               Folder curFodler = (Folder)cur.getUserObject();
               if(!allIds.contains(curFodler.getId())){
                   toDelete.add(cur);
               }
           }
           for(int i = 0; i < toDelete.size(); i++){
               DefaultMutableTreeNode curDelete = (DefaultMutableTreeNode)toDelete.get(i);
               father.remove(curDelete);
           }
           // Recursion runs only on the children that survived the removals above.
           Enumeration ee = father.children();
           while(ee.hasMoreElements()){
               DefaultMutableTreeNode curChild = (DefaultMutableTreeNode)ee.nextElement();
               deleteUnnecessaryFolders(curChild, allIds);
           }
        }

           
        /**
         * Returns true when cur or any descendant is already in the set, adding cur's id whenever
         * a child returns true. A matched folder is not searched further, and every child is still
         * visited after one returns true, so each matched branch marks its ancestors.
         */
        private static boolean addFolderId(DefaultMutableTreeNode cur, HashSet allNeededFolders){
            boolean toReturn = false;
            Folder folder = (Folder)cur.getUserObject();
            CmdbObjectID folderId = folder.getId();
            if (allNeededFolders.contains(folderId)){
                toReturn = true;
            }else{
            Enumeration childs = cur.children();
            while(childs.hasMoreElements()){
                DefaultMutableTreeNode curChild = (DefaultMutableTreeNode)childs.nextElement();
                if(addFolderId(curChild, allNeededFolders)){
                    
                    toReturn = true;
                        allNeededFolders.add(folderId);
                }
                }
            }
            return toReturn;
        }

       public static void putUserObjectsOnTree(DefaultMutableTreeNode root){
           // depthFirstEnumeration visits children before their parents; an exception stops the
           // walk and is logged, leaving the remaining folders unchanged.
           Enumeration e = root.depthFirstEnumeration();
           try{
               while(e.hasMoreElements()){
                   DefaultMutableTreeNode node = (DefaultMutableTreeNode)e.nextElement();
                   Folder curFolder = (Folder)node.getUserObject();
                   putUserObjectsOnTree(curFolder);
               }
           }catch(Exception e1){
               cat.error("FolderUtils.putUserObjectsOnTree failed !", e1);
           }
       }
       
       public static void putUserObjectsOnTree(Folder curFolder)throws Exception{  
           String className = "folder";
           // Each call builds a new holder of class folder carrying only folder_name and replaces
           // any user object the folder already had.
           ObjectStateHolder userObject = new ObjectStateHolder(className, 6);
           userObject.setAttribute(new AttributeStateHolder("folder_name", curFolder.getName()));
           curFolder.setUserObject(userObject);
           
       }
       

     /**
      * Turns a missing class into NoClassDefFoundError, raised while the static logger is
      * initialized.
      */
     static Class loadClass(String className) { try { return Class.forName(className);
     } catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e
					.getMessage());
		}
	}

}
