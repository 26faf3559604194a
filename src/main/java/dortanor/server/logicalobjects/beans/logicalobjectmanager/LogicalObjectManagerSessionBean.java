/*
 * Finds a server data rule by name, sets its active flag and writes it back; also lists the names
 * of every server data rule. Both methods handle selector error 10001 themselves and let any other
 * data error pass.
 */
package dortanor.server.logicalobjects.beans.logicalobjectmanager;

import dortanor.common.system.defines.DortanorSQL;
import dortanor.common.system.exceptions.DortanorDataException;
import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectLayout;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.logicalobjects.ServerDataRule;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.common.system.types.vectors.StringVector;
import dortanor.server.model.beans.DortanorSessionModel;
import dortanor.server.world.manager.WorldManagerDAO;
import dortanor.server.world.manager.WorldSelectorDAO;

/**
 * Session bean of LogicalObjectManagerSession: the server data rules, objects of class
 * serverdatarules read by WorldSelectorDAO; a rule is activated through ServerDataRule and written
 * back by WorldManagerDAO. Error code 10001 of the selector means no rule was found.
 */
public class LogicalObjectManagerSessionBean extends DortanorSessionModel {

	public void activateRule(String ruleName, boolean isActive) throws DortanorException {
		// The condition holder names the class, and the next line adds the rule name it must
		// match.
		ObjectStateHolder condition = new ObjectStateHolder(DortanorSQL.SERVER_DATA_RULES_CLASS_NAME, 4);
		condition.setAttribute(new AttributeStateHolder(DortanorSQL.SERVER_DATA_RULES_NAME_ATTR, ruleName));
		ServerDataRule rule;
		try {
			rule = new ServerDataRule(WorldSelectorDAO.getInstance().getObjectLayout(condition, ObjectLayout.ALL_LAYERS));
		} catch (DortanorDataException e) {
			// Other data errors are rethrown unchanged; only 10001 becomes a DortanorException
			// that names the rule.
			if (e.getErrorCode() != 10001) {
				throw e;
			}
			throw new DortanorException("No server data rule <" + ruleName + ">");
		}
		// Only the active flag is changed here before the rule goes back through its holder form.
		rule.setIsActive(isActive);
		WorldManagerDAO.getInstance().updateObject(rule.toObjectStateHolder());
	}

	public StringVector retrieveServerDataRules() throws DortanorException {
		StringVector names = new StringVector();
		ObjectLayout layout = new ObjectLayout();
		// The layout asks for the name attribute only, the one value read from each row below.
		layout.add(DortanorSQL.SERVER_DATA_RULES_NAME_ATTR);
		try {
			ObjectStateHolderVector rules = WorldSelectorDAO.getInstance().getObjectList(
					new ObjectStateHolder(DortanorSQL.SERVER_DATA_RULES_CLASS_NAME, 4), layout);
			for (int i = 0; i < rules.size(); i++) {
				names.add((String) rules.get(i).getAttribute(DortanorSQL.SERVER_DATA_RULES_NAME_ATTR).getValue());
			}
		} catch (DortanorDataException e) {
			// Here 10001 is swallowed, so when no rule exists the method returns an empty vector
			// rather than failing.
			if (e.getErrorCode() != 10001) {
				throw e;
			}
		}
		return names;
	}
}
