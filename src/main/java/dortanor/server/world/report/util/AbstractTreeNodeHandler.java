package dortanor.server.world.report.util;

import dortanor.common.system.exceptions.DortanorDataException;
import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.system.knowledgebase.AttributeInfoVisitor;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectLayout;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.mapsymbols.SymbolBase;
import dortanor.common.system.types.mapsymbols.SymbolNode;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.server.common.cmdb.CmdbFacade;
import dortanor.server.common.cmdb.CmdbModelAdapter;
import dortanor.server.utils.LabelFunction;
import dortanor.server.world.manager.WorldSelectorDAO;

import com.mercury.topaz.cmdb.shared.classmodel.CmdbClassModelQuery;
import com.mercury.topaz.cmdb.shared.classmodel.cmdbclass.CmdbClass;
import com.mercury.topaz.cmdb.shared.classmodel.cmdbclass.attribute.CmdbAttribute;

import java.util.Collection;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.log4j.Category;

/** 
 * handles selected nodes from the view tree recursively and determines the objects
 * that make up the view object. objects are added to the result vector only if they keep
 * attributes after filtering, or if empty objects are not to be removed.
 * 
 */
public abstract class AbstractTreeNodeHandler implements TreeNodeHandler
{
    private static Category cat = Category.getInstance(AbstractTreeNodeHandler.class.getName());

    protected final AttributeInfoVisitor attrVisitor;

    public AbstractTreeNodeHandler(AttributeInfoVisitor visitor)
    {
        this.attrVisitor = visitor;
    }

    /**
     * creates the osh of the node's symbol and sets the handled children of the node
     * as its attributes, grouped by class.
     * 
     * @param factory
     *                factory providing the handlers for the child nodes
     * @param node
     *                the node to extract children from
     * @param removeIfEmpty
     *                whether objects left without attributes are dropped. this parameter is
     *                passed on to the child handlers
     * 
     * @return the osh created for the node
     */
    protected ObjectStateHolder getChildren(
            SymbolTreeNodeHandlerFactory factory,
            DefaultMutableTreeNode node,
            boolean removeIfEmpty)
            throws DortanorDataException, DortanorIllegalParameterException
    {
        // The user object must be a SymbolNode; any other symbol type fails this cast with a
        // ClassCastException.
        SymbolNode symbol = (SymbolNode) node.getUserObject();
        // The node's own object is fetched before its children, so a lookup failure here stops the
        // subtree from being walked at all.
        ObjectStateHolder me = getOsh(symbol);
        if (node.getChildCount() > 0) {
            ObjectStateHolderVector childs = new ObjectStateHolderVector();
            for (Enumeration en = node.children(); en.hasMoreElements(); ) {
                DefaultMutableTreeNode current = (DefaultMutableTreeNode) en.nextElement();
                TreeNodeHandler handler = factory.getHandler(current);
                // Each handler returns the vector to keep using, so the result is reassigned
                // rather than relying on in-place changes.
                childs = handler.handleNode(factory, childs, current, removeIfEmpty);
            }
            // If every child was dropped (empty and removeIfEmpty set), the object keeps whatever
            // attributes the lookup gave it and gets no grouped child attributes.
            if (childs.size() > 0) {
                Collection c = groupAttributes(childs);
                me.setAttributeAll(c);
            }
        }
        return me;
    }

    /**
     * get all objects(in <b>childs</b>) that have the same class together inside one attribute.
     * attributes names are actually class name, and values are vector of ObjectStateHolder
     * 
     * @return collection of attributes. the attribute name is the class name. the attribute value
     * is vector of objects whose class is the same as attribute name
     */
    private Collection groupAttributes(ObjectStateHolderVector childs)
            throws DortanorIllegalParameterException
    {
        // Keyed by class name, so children of the same class share one attribute; the order of the
        // returned attributes follows HashMap order, not child order.
        Map attrs = new HashMap();
        for (int i = 0; i < childs.size(); i++) {
            ObjectStateHolder osh = childs.get(i);
            AttributeStateHolder ash = (AttributeStateHolder) attrs.get(osh.getObjectClass());
            ObjectStateHolderVector vec;
            if (ash == null) {
                vec = new ObjectStateHolderVector();
                ash = new AttributeStateHolder(osh.getObjectClass(), vec);
                // The key is the attribute name, which is the class name passed in just above, so
                // later lookups by getObjectClass find this entry.
                attrs.put(ash.getName(), ash);
            } else {
                vec = (ObjectStateHolderVector) ash.getValue();
            }
            // The vector is held by reference inside the attribute, so adding here also updates
            // the attribute already stored in the map.
            vec.add(osh);
        }
        return attrs.values();
    }

    /**
     * creates osh from the symbolnode
     * 
     * @throws DortanorIllegalParameterException
     * @throws DortanorDataException
     */
    protected ObjectStateHolder getOsh(SymbolNode symbol)
            throws DortanorDataException, DortanorIllegalParameterException
    {
        ObjectStateHolder osh = new ObjectStateHolder();
        osh.setObjectClass(symbol.getClassName());
        osh.setCmdbObjectId(symbol.getObjectId());
        // The layout asks the DAO for the whole object layer; the returned object, not the local
        // one, is what callers get.
        ObjectLayout layout = new ObjectLayout();
        layout.add("WHOLE_LAYER");

        if (cat.isDebugEnabled()) {
            // This logs only the class and id set above, before the DAO fills in the rest.
            cat.debug("created new object:" + osh.toXmlString());
        }
        return WorldSelectorDAO.getInstance().getObject(osh, layout);
    }

    /**
     * compares objects by class name and id.
     * 
     */
    private static class ObjectComparator implements Comparator
    {
        /**
         * compare two objects depending on their class and id
         *  
         */
        public int compare(Object o1, Object o2)
        {
            return compareOsh((ObjectStateHolder) o1, (ObjectStateHolder) o2);
        }

        /**
         * compares two osh by class and their id
         * 
         * @param o1
         *                first osh
         * @param o2
         *                second osh
         * 
         * @return the compare result
         */
        private int compareOsh(ObjectStateHolder o1, ObjectStateHolder o2)
        {
            // Class names are compared first; ids are compared as strings only for equal classes,
            // so "10" sorts before "9".
            int i = o1.getObjectClass().compareTo(o2.getObjectClass());
            if (i == 0) {
                String id1 = o1.getCmdbId().toString();
                String id2 = o2.getCmdbId().toString();
                i = id1.compareTo(id2);
            }
            return i;
        }
    }

    /**
     * handles a group node: its children are processed recursively by their own handlers and
     * added to the parent vector; the group itself adds no object.
     *  
     */
    static class GroupSymbolTreeNodeHandler extends AbstractTreeNodeHandler
    {
        public GroupSymbolTreeNodeHandler(AttributeInfoVisitor attrVisitor)
        {
            super(attrVisitor);
        }

        /**
         * handles all the children of the group node.
         * 
         * @param factory
         *                handler factory
         * @param parentVector
         *                vector that will contain the objects found under the group
         * @param currentNode
         *                the group node
         * @param removeEmpty
         *                whether objects left without attributes are dropped
         * @return modified result vector
         */
        public ObjectStateHolderVector handleNode(
                SymbolTreeNodeHandlerFactory factory,
                ObjectStateHolderVector parentVector,
                DefaultMutableTreeNode currentNode,
                boolean removeEmpty)
                throws DortanorDataException, DortanorIllegalParameterException
        {
            // Group nodes contribute no object of their own; only their descendants reach the
            // vector.
            SymbolBase symbol = (SymbolBase) currentNode.getUserObject();

            // A group with no children leaves the vector unchanged.
            if (currentNode.getChildCount() > 0) {
                for (Enumeration en = currentNode.children(); en.hasMoreElements(); ) {
                    DefaultMutableTreeNode current = (DefaultMutableTreeNode) en.nextElement();
                    TreeNodeHandler handler = factory.getHandler(current);
                    parentVector = handler.handleNode(factory, parentVector, current, removeEmpty);
                }
            }
            return parentVector;
        }
    }

    /**
     * represents a none-object node
     *  
     */
    static class EmptySymbolTreeNodeHandler extends AbstractTreeNodeHandler
    {
        public EmptySymbolTreeNodeHandler(AttributeInfoVisitor attrVisitor)
        {
            super(attrVisitor);
        }

        public ObjectStateHolderVector handleNode(
                SymbolTreeNodeHandlerFactory factory,
                ObjectStateHolderVector parentVector,
                DefaultMutableTreeNode currentNode,
                boolean removeEmpty)
                throws DortanorDataException, DortanorIllegalParameterException
        {
            // Non-object nodes and their whole subtree are skipped; children are not visited.
            return parentVector;
        }
    }

    /**
     * represents a node with symbol
     *  
     */
    static class ObjectSymbolTreeNodeHandler extends AbstractTreeNodeHandler
    {
        public ObjectSymbolTreeNodeHandler(AttributeInfoVisitor attrVisitor)
        {
            super(attrVisitor);
        }

        /**
         * handles current node as object type(node with an existing osh - in cmdb)
         * 
         * @param factory
         *                handler factory
         * @param parentVector
         *                result vector
         * @param currentNode
         *                processed node
         * @return modified result vector
         * @throws DortanorDataException
         * @throws DortanorIllegalParameterException
         */
        public ObjectStateHolderVector handleNode(
                SymbolTreeNodeHandlerFactory factory,
                ObjectStateHolderVector parentVector,
                DefaultMutableTreeNode currentNode,
                boolean removeEmpty)
                throws DortanorDataException, DortanorIllegalParameterException
        {
            // Children are resolved and attached first, so the attribute filter below also sees
            // the grouped child attributes.
            ObjectStateHolder osh = getChildren(factory, currentNode, removeEmpty);
            return handleOshAttrs(parentVector, osh, removeEmpty);
        }

        /**
         * process osh's(from its node) attributes. an attribute defined in the class model is
         * kept if the attribute visitor accepts it; other attributes are kept if they hold an
         * object or a list. list attributes are never discarded.
         * 
         * if <b>removeEmpty</b> is true and no attributes are left, the object is not put inside
         * the result vector.
         * 
         * if <b>removeEmpty</b> is false, the object is always put inside the result vector.
         */
        protected ObjectStateHolderVector handleOshAttrs(
                ObjectStateHolderVector parentVector,
                ObjectStateHolder osh,
                boolean removeEmpty)
                throws DortanorIllegalParameterException
        {
            CmdbClassModelQuery model = (CmdbClassModelQuery) CmdbFacade.getClassModel();
            // The class must exist in the class model; a missing class makes the use of cls below
            // fail.
            CmdbClass cls = model.getClass(osh.getObjectClass());
            // The label is computed before filtering, so label patterns may use attributes that
            // are removed afterwards.
            String label = LabelFunction.getLabel(
                    osh,
                    CmdbModelAdapter.getLabelPattern(cls.getName()),
                    cls.getName());
            for (Iterator itr = osh.getAttributeAll().iterator(); itr.hasNext(); ) {
                AttributeStateHolder ash = (AttributeStateHolder) itr.next();
                CmdbAttribute ai = cls.getAllAttributes().getAttributeByName(ash.getName());
                Object val = ash.getValue();

                // This default applies only to attributes unknown to the class model, such as the
                // grouped child attributes, which hold lists.
                boolean accepted = ash.isList() || val != null && val instanceof ObjectStateHolder;
                if (ai != null) {
                    // For model attributes, the visitor's decision replaces the default; the list
                    // check below can still keep list attributes.
                    accepted = attrVisitor.isAccepted(ai);
                    ash.setAlias(ai.getDisplayName());
                }
                // Removal goes through the iterator so the attribute collection can be changed
                // safely while it is iterated.
                if (!(accepted || ash.isList())) {
                    itr.remove();
                }
            }
            // The emptiness check runs before the label is added, so the label alone never keeps
            // an object.
            if (osh.getAttributeAll().size() > 0 || !removeEmpty) {
                if (cat.isDebugEnabled()) {
                    cat.debug("added osh: " + osh.getCmdbId() + " classs: " + osh.getObjectClass());
                }
                // The label attribute is added after filtering so the visitor cannot remove it.
                osh.setAttribute(new AttributeStateHolder("mapnode_label", label));
                parentVector.add(osh);
            }
            return parentVector;
        }
    }
}
