/*
 * Holds a permission set made of four integer sets (enabled managers, managers allowed to create,
 * managers allowed to edit, and enabled menus) and converts it to and from an ObjectStateHolder,
 * which can be parsed from or written as XML. The create and edit sets depend on the manager set.
 * Their setters add an index only while its manager is enabled, disabling a manager clears both
 * flags, and the query methods check enablement again. For this reason, loading reads the manager
 * list before the create and edit lists, and writing emits flags only for enabled managers.
 */
package dortanor.common.system.types.userconfig;

import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.vectors.IntegerVector;

import java.io.InputStream;
import java.util.HashSet;

import org.apache.log4j.Category;
import org.jdom.Element;

public class AuthenticationDefinition implements Cloneable {

    static Category cat = Category.getInstance(dortanor.common.system.types.userconfig.AuthenticationDefinition.class.getName());
    /**
     * Sets of Integer; membership in managers decides what creating and editabled may keep.
     */
    private HashSet managers = new HashSet();
    private HashSet creating = new HashSet();
    private HashSet editabled = new HashSet();
    private HashSet menus = new HashSet();

    public AuthenticationDefinition() {
    }

    /**
     * A null osh leaves every set empty. The create and edit lists are read only when a manager
     * list exists, and only after those managers are enabled; otherwise every flag would be
     * rejected. Example: managers [1,2] and create list [2,5] give creating {2}, because manager 5
     * is not enabled. The menu list is read whether or not a manager list exists.
     */
    public AuthenticationDefinition(ObjectStateHolder osh) {
        IntegerVector vector;

        if (osh != null) {
            vector = getAttrValueAsIntegerVector(osh.getAttribute("acl_managerlist"));
            if (vector != null) {
                for (int i = 0; i < vector.size(); i++) {
                    setManagerEnabled(vector.get(i).intValue(), true);
                }
                // Setup creating flag for each manager
                vector = getAttrValueAsIntegerVector(osh.getAttribute("acl_createlist"));
                for (int i = 0; (vector != null) && (i < vector.size()); i++) {
                    setCreatingAllowed(vector.get(i).intValue(), true);
                }
                vector = getAttrValueAsIntegerVector(osh.getAttribute("acl_editlist"));
                for (int i = 0; (vector != null) && (i < vector.size()); i++) {
                    setManagerEditabled(((Integer) vector.get(i)).intValue(), true);
                }
            }
            vector = getAttrValueAsIntegerVector(osh.getAttribute("acl_menulist"));
            for (int i = 0; (vector != null) && (i < vector.size()); i++) {
                setMenuEnabled(vector.get(i).intValue(), true);
            }
        }
    }

    public AuthenticationDefinition(String xmlString) throws DortanorIllegalParameterException {
        this(ObjectStateHolder.parseXml(xmlString));
    }

    public AuthenticationDefinition(InputStream xmlStream) throws DortanorIllegalParameterException {
        this(ObjectStateHolder.parseXml(xmlStream));
    }

    /**
     * Returns null for a missing attribute or a null value. A single non-list value is wrapped in
     * a one-element vector, so callers loop the same way in both cases.
     */
    private IntegerVector getAttrValueAsIntegerVector(AttributeStateHolder attrSH) {
        IntegerVector intVec = null;

        if ((attrSH != null) && (attrSH.getValue() != null)) {
            if (attrSH.isList()) {
                intVec = (IntegerVector) attrSH.getValue();
            } else {
                intVec = new IntegerVector();
                intVec.add((Integer) attrSH.getValue());
            }
        }
        return intVec;
    }

    public Integer[] getEnabledManagers() {
        // The order follows HashSet iteration, not insertion or numeric order.
        return (Integer[]) managers.toArray(new Integer[managers.size()]);
    }

    public Integer[] getEnabledMenus() {
        return (Integer[]) menus.toArray(new Integer[menus.size()]);
    }

    public void setManagerEnabled(int managerIndex, boolean isEnabled) {
        Integer manager = new Integer(managerIndex);
        if (isEnabled) {
            managers.add(manager);
        } else {
            // Disabling a manager also clears its create and edit flags, so re-enabling it later
            // starts with neither.
            setCreatingAllowed(managerIndex, false);
            setManagerEditabled(managerIndex, false);
            managers.remove(manager);
        }
    }

    public void setMenuEnabled(int menuIndex, boolean isEnabled) {
        Integer menu = new Integer(menuIndex);
        if (isEnabled) {
            menus.add(menu);
        } else {
            menus.remove(menu);
        }
    }

    public void setManagerEditabled(int managerIndex, boolean isEditable) {
        Integer manager = new Integer(managerIndex);
        // Passing true for a disabled manager removes the index instead of adding it.
        if (isManagerEnabled(managerIndex) && isEditable) {
            editabled.add(manager);
        } else {
            editabled.remove(manager);
        }
    }

    public void setCreatingAllowed(int managerIndex, boolean isAllowed) {
        Integer manager = new Integer(managerIndex);
        if (isManagerEnabled(managerIndex) && isAllowed) {
            creating.add(manager);
        } else {
            creating.remove(manager);
        }
    }

    public boolean isManagerEnabled(int managerIndex) {
        return managers.contains(new Integer(managerIndex));
    }

    public boolean isMenuEnabled(int menuIndex) {
        return menus.contains(new Integer(menuIndex));
    }

    public boolean isCreatingAllowed(int managerIndex) {
        // Checks enablement as well, so a flag counts only while its manager is enabled.
        return isManagerEnabled(managerIndex) && creating.contains(new Integer(managerIndex));
    }

    public boolean isManagerEditabled(int managerIndex) {
        return isManagerEnabled(managerIndex) && editabled.contains(new Integer(managerIndex));
    }

    public String toString() {
        // Menus are not included in this text.
        return new StringBuffer().append("enable ").append(managers).append("\n new ").append(creating).append("\n edit ").append(editabled).toString();
    }

    public ObjectStateHolder toObjectStateHolder() {
        ObjectStateHolder me = new ObjectStateHolder("acl", (short) 6);
        IntegerVector managerVector = new IntegerVector(getEnabledManagers());
        IntegerVector createVector = new IntegerVector();
        IntegerVector editVector = new IntegerVector();
        IntegerVector menusVector = new IntegerVector(getEnabledMenus());
        int i;

        // Builds the create and edit lists only from enabled managers, by asking the query methods
        // for each one.
        for (i = 0; i < managerVector.size(); i++) {
            if (isCreatingAllowed(managerVector.get(i).intValue())) {
                createVector.add(managerVector.get(i));
            }
            if (isManagerEditabled(managerVector.get(i).intValue())) {
                editVector.add(managerVector.get(i));
            }
        }

        try {
            AttributeStateHolder attr;

            attr = new AttributeStateHolder("acl_managerlist", managerVector, 14);
            me.setAttribute(attr);
            attr = new AttributeStateHolder("acl_createlist", createVector, 14);
            me.setAttribute(attr);
            attr = new AttributeStateHolder("acl_editlist", editVector, 14);
            me.setAttribute(attr);
            attr = new AttributeStateHolder("acl_menulist", menusVector, 14);
            me.setAttribute(attr);
        } catch (DortanorIllegalParameterException ex) {
            cat.error("Failed to build ObjectStateHolder", ex);
        }
        return me;
    }

    public Element toXml() {
        // Each call builds a new holder from the current sets.
        return toObjectStateHolder().toXml();
    }

    public String toXmlString() {
        return toObjectStateHolder().toXmlString();
    }
}
