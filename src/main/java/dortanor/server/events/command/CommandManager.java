/*
 * Keeps one lazily created instance that loads the "actiondefinition" records through the
 * inherited init. It indexes them by lower-cased name in a static table. Commands are selected by
 * a subsystem bit mask. Actions run by preparing their parameters against an object and
 * dispatching by name to PerformCommand for mail or user messages. The static table is filled only
 * during construction, so getCommandByKey returns null for every name until getInstance has
 * succeeded once.
 */
package dortanor.server.events.command;

import dortanor.common.system.exceptions.DortanorEventException;
import dortanor.common.system.types.ObjectLayout;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.action.Action;
import dortanor.common.system.types.action.ActionDefinition;
import dortanor.common.system.types.action.ParamDefinition;
import dortanor.common.system.types.vectors.ActionVector;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.common.system.types.vectors.ParamVector;
import dortanor.server.events.activeevent.EventRulesManager;
import dortanor.server.events.activeevent.EventRulesUtil;
import dortanor.server.utils.errors.ErrorMsgUtil;

import java.util.Hashtable;
import java.util.Vector;

import org.apache.log4j.Category;

public final class CommandManager extends EventRulesManager {
	private static final Category cat = Category
			.getInstance(CommandManager.class.getName());
	/**
	 * Volatile is required for the double-checked locking in getInstance, so other threads see a
	 * fully constructed instance.
	 */
	private static volatile CommandManager instance = null;
	/**
	 * Keys are lower-cased action names and values are ActionDefinition objects. The table is
	 * shared by all callers of the static lookups.
	 */
	private static final Hashtable commandHashtable = new Hashtable();
	private static final Object semaphore = new Object();
	private static final ObjectLayout guiCommandLayout = ActionDefinition
			.getLayout();

	/**
	 * loadActions reads the inherited activeRecordSHV, so it must run after init.
	 */
	protected CommandManager() throws DortanorEventException {
		init("actiondefinition", guiCommandLayout);
		loadActions();
	}

	/**
	 * @return the singleton instance of this class
	 */
	public static CommandManager getInstance() throws DortanorEventException {
		// If the constructor throws, instance stays null and the next call tries again.
		if (instance == null) {
			synchronized (semaphore) {
				if (instance == null) {
					instance = new CommandManager();
				}
			}
		}
		return instance;
	}

	public final ObjectStateHolderVector retrieveCommandsAndParams(
			int subsystem) throws DortanorEventException {
		ObjectStateHolderVector commandSHV = new ObjectStateHolderVector();

		try {
			for (int i = 0; i < activeRecordSHV.size(); i++) {
				ObjectStateHolder commandSH = (ObjectStateHolder) activeRecordSHV
						.get(i);
				int commandSubsystem = ((Integer) commandSH.getAttribute(
						"actiondefinition_subsystem").getValue()).intValue();
				// Bitwise match: subsystem 2 (binary 10) with command subsystem 6 (binary 110)
				// gives 2, which is included. Command subsystem 4 (binary 100) gives 0, which is
				// skipped.
				if ((subsystem & commandSubsystem) > 0) {
					// The result holds a clone rather than the cached holder itself.
					ObjectStateHolder cmdSH = (ObjectStateHolder) commandSH
							.clone();
					commandSHV.add(cmdSH);
				}
			}
		} catch (Exception ex) {
			if (cat.isDebugEnabled()) {
				cat.debug(
						"CommandManager.retrieveCommandsAndParams() Failed to retrieveCommandsAndParams",
						ex);
			}
			throw ErrorMsgUtil.getEventException("Failed to retrieveCommandsAndParams "
					+ ex, 40084);
		}
		return commandSHV;
	}

	private void loadActions() {
		try {
			// Clearing first keeps names from an earlier load out of the table.
			commandHashtable.clear();
			if (activeRecordSHV != null) {
				for (int i = 0; i < activeRecordSHV.size(); i++) {
					ObjectStateHolder objectSH = (ObjectStateHolder) activeRecordSHV
							.get(i);
					ActionDefinition actionDefinition = new ActionDefinition(
							objectSH);
					String commandNameKey = actionDefinition.getName();
					// Records without a name are skipped. Names differing only in case, such as
					// "Foo" and "foo", share one key, and the later record wins.
					if (commandNameKey != null) {
						commandNameKey = commandNameKey.toLowerCase();
						commandHashtable.put(commandNameKey, actionDefinition);
					}
				}
			}
		} catch (Exception ex) {
			// Errors are logged, not thrown, so the table may be left partly filled.
			cat.error("CommandManager.loadActions() failed", ex);
		}
	}

	public static final ActionDefinition getCommandByKey(String commandName) {
		ActionDefinition actionDefinition = null;
		if (commandName != null) {
			commandName = commandName.toLowerCase();
			actionDefinition = (ActionDefinition) commandHashtable
					.get(commandName);
		}
		return actionDefinition;
	}

	/**
	 * Returns the name of the first definition whose order equals the given order, or null if none
	 * matches.
	 */
	public static String getParamDefName(Vector paramDefinitionVector, int order) {
		String paramDefName = null;
		for (int i = 0; i < paramDefinitionVector.size(); i++) {
			ParamDefinition paramDefinition = (ParamDefinition) paramDefinitionVector
					.get(i);
			int vecOrder = paramDefinition.getOrder();
			if (vecOrder == order) {
				paramDefName = paramDefinition.getName();
				break;
			}
		}
		return paramDefName;
	}

	public static final void performActions(ActionVector actionVector,
			ObjectStateHolder objSH, String internalId)
			throws DortanorEventException {
		// A null vector does nothing. Actions run in vector order, and an exception from one stops
		// the rest.
		if (actionVector != null) {
			Action action;
			for (int i = 0; i < actionVector.size(); i++) {
				action = (Action) actionVector.get(i);
				performAction(action, objSH, internalId);
			}
		}
	}

	private static final void performAction(Action action,
			ObjectStateHolder objSH, String internalId)
			throws DortanorEventException {
		ParamVector paramVector = action.getParamVector();
		if (cat.isDebugEnabled()) {
			try {
				cat.debug("CommandManager.performAction() paramVector: "
						+ paramVector + ", objSH: "
						+ objSH.toXmlString());
			} catch (Exception ex) {
				cat.debug("CommandManager.performAction() paramVector: "
						+ paramVector + ", objSH: " + objSH);
			}
		}
		// Parameter values are prepared against objSH before the action is dispatched.
		ParamVector formatParamVector = EventRulesUtil.prepareParameters(null,
				null, null, objSH, paramVector, true);
		String actionName = action.getName();
		// Names are matched ignoring case. Any other name only logs a warning and does not throw.
		if (actionName.equalsIgnoreCase("sendMail")) {
			PerformCommand.sendMail(formatParamVector);
		} else if (actionName
				.equalsIgnoreCase("sendMessageToUser")) {
			PerformCommand.sendUserOrGroupEventAction(formatParamVector,
					internalId);
		} else {
			cat
					.warn("CommandManager.performAction() Action system doesn't support "
							+ actionName + "for this subsystem");
		}
		if (cat.isDebugEnabled()) {
			cat.debug("CommandManager.performAction() " + actionName + "!!!");
		}
	}
}
