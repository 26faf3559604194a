/*
 * Turns correlation-queue callbacks into queued workers. Each handler takes a pooled worker of the
 * matching type and fills it with an executable action, an action id or an update map. It then
 * sends the worker as an add-worker-to-queue command carrying the TQL name. The work itself runs
 * later, when the receiving queue executes that worker. The two-argument action callbacks, start,
 * stop and onCancelAll have empty bodies.
 */
package dortanor.framework.server.correlation.runtime.workers;

import dortanor.common.correlation.types.Actions;
import dortanor.common.correlation.types.CorrelationAction;
import dortanor.framework.client.manage.api.impl.MamApiFactory;
import dortanor.framework.server.base.dispatcher.QueuedWorker;
import dortanor.framework.server.base.dispatcher.command.CommandsFactory;
import dortanor.framework.server.correlation.runtime.CorrelationQueue;
import dortanor.framework.server.correlation.runtime.ExecutableCorrelationAction;
import dortanor.framework.server.correlation.runtime.ExecutableCorrelationActionContext;
import dortanor.framework.server.correlation.types.UpdateMap;
import dortanor.framework.shared.manage.MamContext;
import dortanor.framework.shared.manage.operation.command.MamCommand;

import com.mercury.topaz.cmdb.shared.tql.definition.id.CmdbPatternID;

public class CorrelationActionsAdapter implements CorrelationQueue {

	/**
	 * Passed to ExecutableCorrelationAction.Factory when onAddAction builds the executable action.
	 */
	private ExecutableCorrelationActionContext	actionsContext;

	/**
	 * Wraps the worker and TQL name in a command from the commands factory and runs it through a
	 * newly created API with the current context; the TQL name is the same value a
	 * DefaultCorrelationWorkerQueue reports as its key.
	 */
	private void sendOperation(String tqlName, QueuedWorker worker) {
		MamCommand command = getCommandsFactory().getAddWorker2QueueCommand(tqlName, worker);
		MamApiFactory.createAPI().executeOperation(command, getContext());
	}

	private CommandsFactory getCommandsFactory() {
		return null;
	}

	private MamContext getContext() {
		return null;
	}

	/**
	 * The action is converted to its executable form here, on the caller's thread, so the queue
	 * only has to register and start it.
	 */
	public void onAddAction(String tqlName, String ruleName, CorrelationAction action) {
		AddActionWorker worker = (AddActionWorker)getWorkerFactory().getWorker(AbstractWorker.ADD_ACTION);
		worker.setAction(ExecutableCorrelationAction.Factory
				.createAction(actionsContext, tqlName, ruleName, action));
		sendOperation(tqlName, worker);
	}

	private dortanor.framework.server.base.dispatcher.WorkersFactory getWorkerFactory() {
		return null;
	}

	public void onAddAction(String ruleName, CorrelationAction action) {
	}

	public void onRemoveAction(String tqlName, String ruleName, CorrelationAction action) {
		// Only an id built from the rule name and action travels to the queue, not the action
		// itself.
		CmdbPatternID id = ExecutableCorrelationAction.Factory.createActionId(ruleName, action);

		RemoveActionWorker worker = (RemoveActionWorker)getWorkerFactory().getWorker(
				AbstractWorker.REMOVE_ACTION);
		worker.setOjbectId(id);
		sendOperation(tqlName, worker);

	}

	public void onRemoveAction(String ruleName, CorrelationAction action) {
	}

	public void start(Actions action) {

	}

	public void stop() {
	}

	public void onCancelAll() {
	}

	public void onAddObject(UpdateMap objects) {
		AddObjectsWorker worker = (AddObjectsWorker)getWorkerFactory().getWorker(AbstractWorker.ADD_OBJECTS);
		onTqlEvent(objects, worker);
	}

	public void onUpdateObject(UpdateMap objects) {
		UpdateObjectsWorker worker = (UpdateObjectsWorker)getWorkerFactory().getWorker(AbstractWorker.UPDATE_OBJECTS);
		onTqlEvent(objects, worker);
	}

	public void onRemoveObject(UpdateMap objects) {
		RemoveObjectsWorker worker = (RemoveObjectsWorker)getWorkerFactory().getWorker(
				AbstractWorker.REMOVE_OBJECTS);
		onTqlEvent(objects, worker);
	}

	public void onRebuild(UpdateMap objects) {
		throw new UnsupportedOperationException("not implemented yet");

	}

	/**
	 * All three object callbacks share this path: the update map both fills the worker and
	 * supplies the TQL name sent with the command.
	 */
	private void onTqlEvent(UpdateMap objects, TqlEventWorker worker) {
		worker.setUpdateMap(objects);
		sendOperation(objects.getTqlName(), worker);
	}

}
