/*
 * Runs one scheduled job for Quartz by reading the owner and the action list from the job's data
 * map and invoking each action through ActionManager in the list's iteration order. Each action is
 * tagged with the job name, owner and a running order number before it runs, and the worker thread
 * is renamed to show the current action. One failing action is logged and recorded without
 * stopping the others. After the loop the job stores the failure messages and a last-fire
 * timestamp back into the data map, which SchedulerAdapter reads.
 */
package dortanor.server.scheduler;

import dortanor.common.system.types.job.ActionInvocationData;
import dortanor.common.system.types.vectors.ActionInvocationDataVector;
import dortanor.common.system.types.vectors.StringVector;
import dortanor.server.actions.ActionManager;

import java.util.Date;
import java.util.Iterator;

import org.apache.log4j.Category;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.StatefulJob;

// a quarts stateful job
public class JobRunner implements StatefulJob {
    static Category cat = Category
        .getInstance(dortanor.server.scheduler.JobRunner.class.getName());

    public static final String LAST_FIRE_TIME = "last fire time";
    public static final String ACTION_STATE_VECTOR = "actions' states";
    public static final String JOB_ACTION_LIST = "action list";
    public static final String JOB_OWNER = "job owner";

    public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {

        // Saved so the finally block can restore the name on the worker thread, which Quartz
        // reuses.
        String threadName = Thread.currentThread().getName();

        try {
            JobDetail jobDetail = jobExecutionContext.getJobDetail();

            if (cat.isDebugEnabled())
                cat.debug("Begin job " + jobDetail.getFullName());

            String jobName = jobDetail.getName();
            Thread.currentThread().setName(jobName);
            String jobOwner = (String) jobDetail.getJobDataMap().get(JOB_OWNER);
            // Null when no action list was stored; then nothing runs and the previous state vector
            // is left in place.
            ActionInvocationDataVector actions = (ActionInvocationDataVector) jobDetail.getJobDataMap().get(JOB_ACTION_LIST);

            // execute actions
            if (actions != null) {
                StringVector actionStates = new StringVector();
                Iterator iter = actions.values().iterator();
                // Starts at 1 and increments for every action, failed ones included; with three
                // actions where the second fails, the orders are still 1, 2 and 3.
                int order = 1;
                while (iter.hasNext()) {
                    // execute action
                    ActionInvocationData action = (ActionInvocationData) iter.next();
                    try {
                        // add some parameters so can be tracked who is acting and why
                        action.addParam("job name", jobName);
                        action.addParam("job owner", jobOwner);
                        action.addParam("order", new Integer(order++));
                        // The name shows "job -> action" so log lines from the action can be
                        // traced to it.
                        Thread.currentThread().setName(jobName + " -> " + action.getActionKey().getName());
                        ActionManager.getInstance().invokeAction(action);
                    }
                    catch (Exception ex) {
                        cat.warn("Failed to execute action: " + action, ex);
                        // Only failures add entries, so a position in the vector does not match a
                        // position in the action list, and an exception without a message adds
                        // null.
                        actionStates.add(ex.getMessage());
                    }
                }
                // As a StatefulJob, changes to the data map are kept for the next run, and this
                // replaces the previous run's vector.
                jobDetail.getJobDataMap().put(ACTION_STATE_VECTOR, actionStates);
            }

            if (cat.isDebugEnabled())
                cat.debug("Finished job " + jobDetail.getFullName());

            // Reached only when no exception escaped; per-action failures are caught inside the
            // loop and do not block this timestamp.
            jobDetail.getJobDataMap().put(LAST_FIRE_TIME, new Date());
        }
        catch (Exception ex) {
            cat.warn("Job " + jobExecutionContext.getJobDetail() + " failed", ex);
            ex.printStackTrace();
            // The false flag tells Quartz not to refire the job immediately.
            throw new JobExecutionException(ex, false);
        }
        finally {
            Thread.currentThread().setName(threadName);
        }
    }
}
