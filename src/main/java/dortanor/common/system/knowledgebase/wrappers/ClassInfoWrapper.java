/*
 * Builds editable class metadata on top of ClassInfo: the copy constructor pulls scalar
 * properties, attributes, methods and the menu from an existing ClassInfo, and the public setters
 * delegate to the superclass. Attribute replacement is handled here by removing any same-named
 * attribute before storing the new one. The copy constructor depends on order, since its menu
 * check compares against the name it sets first.
 */
package dortanor.common.system.knowledgebase.wrappers;

import dortanor.common.system.knowledgebase.ClassInfo;
import dortanor.common.system.knowledgebase.IconProperties;
import dortanor.common.system.knowledgebase.MenuItem;
import dortanor.common.system.knowledgebase.ShapeProperties;

import java.util.Collection;

public class ClassInfoWrapper extends ClassInfo {

    public ClassInfoWrapper() {
        super();
    }

    /**
     * Copies through this class's own setters; object references such as the ancestor, shape and
     * icon properties and the menu are passed on as they are, not rebuilt as wrappers.
     */
    public ClassInfoWrapper(ClassInfo another) {
        setName(another.getName());
        setObject(another.isObject());
        setAlias(another.getAlias());
        setAncestorName(another.getAncestorName());
        setAncestor(another.getAncestor());
        setDescription(another.getDescription());
        setSendEvent(another.isSendEvent());
        setInternal(another.isInternal());
        setTag(another.getTag());
        setLabelPattern(another.getLabelPattern());
        setShapeProperties(another.getShapeProperties());
        setDefaultShape(another.getDefaultShape());
        setIconProperties(another.getIconProperties());
        setDefaultIcon(another.getDefaultIcon());
        setTwoSided(another.isTwoSided());

        addPrivateAttributeAll(another.getPrivateAttributes());
        addOverloadedAttributeAll(another.getOverloadedAttributes());

        setMethods(another.getPrivateMethods());
        setMethods(another.getOverloadedMethods());

        if (another.getMenu() != null) {
            // Keeps the source menu only when its name equals this class's name, set from another
            // at the start; for a class named Pump, a menu named Pump is kept, while one named
            // Valve gives null.
            MenuItem thisMenu = (another.getMenu().getName().equals(this.getName())) ? another.getMenu() : null;
            setMenu(thisMenu);
        }
        else
            setMenu(null);
    }

    public void setName(String name) {
        super.setName(name);
    }

    public void setAlias(String alias) {
        super.setAlias(alias);
    }

    public void setAncestorName(String ancestorName) {
        super.setAncestorName(ancestorName);
    }

    public void setAncestor(ClassInfo ancestor) {
        super.setAncestor(ancestor);
    }

    public void setDescription(String description) {
        super.setDescription(description);
    }

    public void setSendEvent(boolean sendEvent) {
        super.setSendEvent(sendEvent);
    }

    public void setInternal(boolean internal) {
        super.setInternal(internal);
    }

    public void setDefaultIcon(String icon) {
        super.setDefaultIcon(icon);
    }

    public void setDefaultShape(String shape) {
        super.setDefaultShape(shape);
    }

    public void setTag(String tag) {
        super.setTag(tag);
    }

    public void setLabelPattern(String labelPattern) {
        super.setLabelPattern(labelPattern);
    }

    public void setShapeProperties(ShapeProperties shape) {
        super.setShapeProperties(shape);
    }

    public void setIconProperties(IconProperties icon) {
        super.setIconProperties(icon);
    }

    public void setTwoSided(boolean twoSided) {
        super.setTwoSided(twoSided);
    }

    /**
     * Replaces by name: an attribute already stored under attrInfo's name is removed first, so
     * setting Speed twice leaves the second definition in place of the first. attrInfo must not be
     * null, as its name is read before anything is stored.
     */
    public void setAttribute(AttributeInfoWrapper attrInfo) {
        if (getAttribute(attrInfo.getName()) != null) {
            removeAttribute(attrInfo.getName());
        }

        super.setAttribute(attrInfo);
    }

    public void removeAttribute(String attrName) {
        super.removeAttribute(attrName);
    }

    public void setAttributes(Collection attrs) {
        super.setAttributes(attrs);
    }

    public void setObject(boolean object) {
        super.setObject(object);
    }

    public void setMenu(MenuItem menu) {
        super.setMenu(menu);
    }

    public void setMethod(MethodInfoWrapper methodInfo) {
        super.setMethod(methodInfo);
    }

    public void removeMethod(String methodName) {
        super.removeMethod(methodName);
    }

    public void setMethods(Collection methods) {
        super.setMethods(methods);
    }
}
