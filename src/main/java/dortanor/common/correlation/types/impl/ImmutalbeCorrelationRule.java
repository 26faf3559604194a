package dortanor.common.correlation.types.impl;

import dortanor.common.correlation.types.Actions;
import dortanor.common.correlation.types.ActionsVectorMap;
import dortanor.common.correlation.types.CorrelationAction;
import dortanor.common.correlation.types.CorrelationRule;

import com.mercury.topaz.cmdb.shared.tql.definition.id.PatternElementNumber;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Objects;

/**
 * The template class ImmutalbeCorrelationRule holds the real implementaion of the CorrelationRule interface
 * 
 */
public class ImmutalbeCorrelationRule implements CorrelationRule, Serializable {

    /**
     * This value must stay the same while serialized forms of this class need to be read back.
     */
    private static final long serialVersionUID = -8973206389297227883L;

    private String name;

    private String tqlName;

    private String description;

    private boolean isActive;

    private ActionsVectorMap objectActions;

    private ActionsVectorMap linkActions;

    /**
	 * Creages an instance of ImmutalbeCorrelationRule with the specified name, tqlName, objectActions and linkActions
	 * and a <code>true</code> value for the isActive boolean field
	 * @param name the name of the rule
	 * @param tqlName the tql name
	 * @param objectActions the objectActions
	 * @param linkActions the linkActions
	 */
    public ImmutalbeCorrelationRule(String name, String tqlName, ActionsVectorMap objectActions, ActionsVectorMap linkActions) {
        // Defaults are an empty description and an active rule.
        init(name, tqlName, objectActions, linkActions, "", true);
    }

    /**
	 * Creages an instance of ImmutalbeCorrelationRule with the specified name, tqlName, objectActions and linkActions
	 * and a <code>true</code> value for the isActive boolean field
	 * @param name the name of the rule
	 * @param tqlName the tql name
	 * @param objectActions the objectActions
	 * @param linkActions the linkActions
	 */
    public ImmutalbeCorrelationRule(String name, String tqlName, Actions objectActions, Actions linkActions) {
        // These Actions lists are wrapped into new ActionsVectorMap instances by the Actions
        // overload of init.
        init(name, tqlName, objectActions, linkActions, "", true);
    }

    /**
	 * Creages an instance of ImmutalbeCorrelationRule with the specified name, tqlName, description and isActive flag
	 * @param name the name of the rule
	 * @param tqlName the tql name
	 * @param objectActions the objectActions
	 * @param linkActions the linkActions
	 * @param description the description of the rule
	 * @param isActive indicates if the rule is active or not
	 */
    public ImmutalbeCorrelationRule(String name, String tqlName, ActionsVectorMap objectActions, ActionsVectorMap linkActions, String description, boolean isActive) {
        init(name, tqlName, objectActions, linkActions, description, isActive);
    }

    /**
	 * Creages an instance of ImmutalbeCorrelationRule with the specified name, tqlName, description and isActive flag
	 * @param name the name of the rule
	 * @param tqlName the tql name
	 * @param objectActions the objectActions
	 * @param linkActions the linkActions
	 * @param description the description of the rule
	 * @param isActive indicates if the rule is active or not
	 */
    public ImmutalbeCorrelationRule(String name, String tqlName, Actions objectActions, Actions linkActions, String description, boolean isActive) {
        init(name, tqlName, objectActions, linkActions, description, isActive);
    }

    /**
	 * @param name the name of the rule
	 * @param tqlName the tql name
	 * @param objectActions the objectActions
	 * @param linkActions the linkActions
	 * @param description the description of the rule
	 * @param isActive indicates if the rule is active or not
	 */
    protected void init(String name, String tqlName, ActionsVectorMap objectActions, ActionsVectorMap linkActions, String description, boolean isActive) {
        this.name = name;
        this.tqlName = tqlName;
        this.objectActions = objectActions;
        this.linkActions = linkActions;
        this.description = description;
        this.isActive = isActive;
    }

    /**
	 * @param name the name of the rule
	 * @param tqlName the tql name
	 * @param objectActions the objectActions
	 * @param linkActions the linkActions
	 * @param description the description of the rule
	 * @param isActive indicates if the rule is active or not
	 */
    protected void init(String name, String tqlName, Actions objectActions, Actions linkActions, String description, boolean isActive) {
        // Wraps each Actions list in a new ActionsVectorMap and then uses the map overload, so
        // both constructor forms end with the same field state.
        init(name, tqlName, new ActionsVectorMap(objectActions), new ActionsVectorMap(linkActions), description, isActive);
    }

    /**
	 * @return the name of the rule
	 */
    public String getName() {
        return name;
    }

    /**
	 * @return the TqlName of the rule
	 */
    public String getTqlName() {
        return tqlName;
    }

    /**
	 * @param patternElement
	 * @return the actions for a specific PatternElementNumber
	 */
    public Actions getActions(PatternElementNumber patternElement) {
        // Object actions are looked up first. Link actions are consulted only when the object map
        // has no entry, so if both maps key the same element only the object actions are returned.
        // Returns null when neither map has it.
        Actions actions = objectActions.get(patternElement);
        if (actions == null) actions = linkActions.get(patternElement);
        return actions;
    }

    /**
	 * @return the description of the rule
	 */
    public String getDescription() {
        return description;
    }

    /**
	 * @return <code>true</code> if the rule is active <code>false</code> otherwise.
	 */
    public boolean isActive() {
        return isActive;
    }

    /**
	 * @return Actions of the objects
	 */
    public Actions getObjectActions() {
        // Builds a fresh flat list on each call, so changing it does not change the rule. The
        // order follows the map's values() iteration.
        return createList(objectActions);
    }

    /**
	 * @return Actions of the links
	 */
    public Actions getLinkActions() {
        return createList(linkActions);
    }

    /**
     * Concatenates the action lists of every map entry into one list. An empty map yields an empty
     * list.
     */
    private Actions createList(ActionsVectorMap map) {
        Actions actions = new Actions();
        Iterator itr = map.values().iterator();
        while (itr.hasNext()) {
            actions.addAll((Actions) itr.next());
        }
        return actions;
    }

    /**
	 * @return ActionsVectorMap with the objectActions
	 */
    protected ActionsVectorMap getObjectMap() {
        // Returns the live map, not a copy, so changes through it alter this rule directly.
        return objectActions;
    }

    /**
	 * @return ActionsVecoatMap with the linkActions
	 */
    protected ActionsVectorMap getLinkMap() {
        return linkActions;
    }

    /**
	 * @param isActive sets the flag isActive to the value specified by the argument
	 */
    protected void setActive(boolean isActive) {
        this.isActive = isActive;
    }

    /**
	 * @param description sets the description
	 */
    protected void setDescription(String description) {
        this.description = description;
    }

    /**
	 * Adds the specified action to the objectActions.
	 * @param action the CorrelationAction
	 */
    protected void addObjectAction(CorrelationAction action) {
        // The map's put takes only the action, so the key is found by ActionsVectorMap itself.
        getObjectMap().put(action);
    }

    /**
	 * Adds the specified action to the linkActions.
	 * @param action the CorrelationAction
	 */
    protected void addLinkAction(CorrelationAction action) {
        getLinkMap().put(action);
    }

    /**
	 * Removes the specified action from the objectActions
	 * @param action the CorrelationAction to be removed
	 */
    protected void removeObjectAction(CorrelationAction action) {
        getObjectMap().remove(action);
    }

    /**
	 * Removes the specified action from the linkActions
	 * @param action the CorrelationAction to be removed
	 */
    protected void removeLinkAction(CorrelationAction action) {
        getLinkMap().remove(action);
    }

    /**
	 * Sets the name of the rule
	 * @param name the new name of the rule
	 */
    protected void setName(String name) {
        this.name = name;
    }

    /**
	 * Sets the tqlName of the rule
	 * @param tqlName the new tqlName of the rule
	 */
    protected void setTqlName(String tqlName) {
        this.tqlName = tqlName;
    }

    /**
		 * @return <code>true</code> if the supplied object is equals to the ImmutalbeCorrelationRule, <code>false</code> otherwise
		 */
    public boolean equals(Object o) {
        // Requires the other object to be this class or a subclass, unlike the action equality,
        // which accepts any CorrelationAction. A null name, tqlName or description on this side
        // throws NullPointerException. hashCode uses a subset of the fields compared here.
        if (this == o) return true;
        if (!(o instanceof ImmutalbeCorrelationRule)) return false;
        ImmutalbeCorrelationRule tempRule = (ImmutalbeCorrelationRule) o;
        return (name.equals(tempRule.name) && tqlName.equals(tempRule.tqlName) && description.equals(tempRule.description) && isActive == tempRule.isActive && objectActions.equals(tempRule.objectActions) && linkActions.equals(tempRule.linkActions));
    }

    public int hashCode() {
        return Objects.hash(name, tqlName, description, Boolean.valueOf(isActive));
    }

    public String toString() {
        // Format is name(tqlName)[isActive] followed directly by the object map and then the link
        // map.
        return new StringBuffer().append(getName()).append("(").append(getTqlName()).append(")").append("[").append(isActive).append("]").append(getObjectMap()).append(getLinkMap()).toString();
    }
}
