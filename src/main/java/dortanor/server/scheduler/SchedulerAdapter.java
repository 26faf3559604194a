/*
 * Maps the application's SchedulerJob definitions onto a single shared Quartz scheduler. init must
 * run first: until the static scheduler is set, create, update, remove and next-fire queries do
 * nothing and return nothing. A job becomes a JobDetail that runs JobRunner with the job's actions
 * and owner, plus a trigger named after the job, either simple or cron depending on the trigger
 * type. The last fire time is read back from the JobDataMap that JobRunner writes. All jobs share
 * one Quartz group, so job names must be unique.
 */
package dortanor.server.scheduler;

import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.scheduler.SchedulerJob;
import dortanor.common.system.types.vectors.StringVector;

import java.io.FileInputStream;
import java.text.ParseException;
import java.util.Date;

import org.apache.log4j.Category;
import org.quartz.CronTrigger;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SchedulerFactory;
import org.quartz.SimpleTrigger;
import org.quartz.Trigger;
import org.quartz.impl.StdSchedulerFactory;

// adapter for integration with quartz API
class SchedulerAdapter {
    static Category cat = Category
        .getInstance(dortanor.server.scheduler.SchedulerAdapter.class.getName());
    /**
     * Every job and trigger goes into this one group, so the name alone identifies them.
     */
    private static final String GROUP = "dortanor";
    /**
     * Shared by all static methods; null means not started or already shut down.
     */
    private static Scheduler scheduler = null;

    // initialize quarts scheduler
    public static synchronized void init() throws DortanorException {

        // Repeated calls do nothing once started, so init is idempotent.
        if (! isInitialized()) {
            try {
                scheduler = getScheduler();
                scheduler.start();
                if (cat.isInfoEnabled())
                    cat.info("*** Scheduler has started ***");
            }
            catch (SchedulerException schEx) {
                schEx.printStackTrace();
                if (cat.isDebugEnabled())
                    cat.debug("Failed to start sceduler", schEx);
                // The scheduler field was already assigned before start failed, so isInitialized
                // reports true even though start threw.
                throw new DortanorException(schEx);
            }
        }
    }

    // shutdown quarzt scheduler quietly
    public static synchronized void shutDown() {
        // A call before init or after shutdown is ignored.
        if (isInitialized()) {
            try {
                if (cat.isInfoEnabled())
                    cat.info("Scheduler is shutting down...");
                // wait for all actions from jobs to complete
                scheduler.shutdown(true);

                if (cat.isInfoEnabled())
                    cat.info("Scheduler shutdown completed");
            }
            catch (SchedulerException ex) {
                cat.error("Failed to shutdown scheduler", ex);
            }

            // Cleared even when shutdown threw, so a later init creates a fresh scheduler.
            scheduler = null;
        }
    }

    // create dortanor job
    public static void createJob(SchedulerJob job) throws DortanorException {
        // Without an initialized scheduler the job is silently dropped, and no exception is
        // thrown.
        if (isInitialized()) {
            // a one-time simple trigger whose start time has passed is skipped
            if ((job.getTriggerType() == 0) && (job.getStartTime() != null) && new Date().after(job.getStartTime())) {
                if (cat.isDebugEnabled())
                    cat.debug("Job " + job.getName() + " is expired in will NOT be run");
            }
            else if (job.isActive()) {
                // Both objects are built before scheduling, so an unknown trigger type or a bad
                // cron expression throws before anything reaches Quartz.
                JobDetail jobDetail = createJobDetail(job);
                Trigger trigger = createTrigger(job);

                try {
                    scheduler.scheduleJob(jobDetail, trigger);
                    // check if job is active
                    setJobActive(job);
                }
                catch (SchedulerException ex) {
                    throw new DortanorException(ex);
                }
            }
        }
    }

    // update dortanor job
    public static void updateJob(SchedulerJob job) throws DortanorException {
        if (isInitialized()) {
            // Remove-then-create means a job switched to inactive stays removed, and one switched
            // to active is scheduled again with a fresh trigger.
            removeJob(job.getName());
            createJob(job);
        }
    }

    // remove dortanor job
    public static void removeJob(String jobName) {
        if (isInitialized()) {
            try {
                // Deleting a job in Quartz also removes its triggers; failures are only logged.
                scheduler.deleteJob(jobName, GROUP);
            }
            catch (SchedulerException ex) {
                cat.warn("Failed to remove job " + jobName, ex);
            }
        }
    }

    // sets job active according to its status
    public static void setJobActive(SchedulerJob job) {
        if (isInitialized()) {
            try {
                // Only the inactive case acts, by removing the job; an active job is left as
                // scheduled.
                if (! job.isActive())
                    removeJob(job.getName());
            }
            catch (Exception ex) {
                cat.warn("Failed to set job active " + job.isActive(), ex);
           }
        }
    }

    // get next fire time of job by its name
    public static Date getNextFireTime(String jobName) {
        Date fireTime = null;

        if (isInitialized()) {
            try {
                // The trigger is found by the derived name, so for job "backup" this looks up
                // "backup_trigger".
                Trigger trigger = scheduler.getTrigger(getTriggerName(jobName), GROUP);
                if (trigger != null)
                    fireTime = trigger.getNextFireTime();
            }
            catch (SchedulerException ex) {
               cat.warn("Failed to get next fire time for job " + jobName, ex);
           }
        }
        return fireTime;
    }

    // get last fire time. Value is taken from JobDataMap of JobDetail
    public static Date getLastFireTime(String jobName) {
        Date lastTime = null;

        try {
            // No isInitialized check is made: with a null scheduler the lookup throws, the catch
            // logs it, and null is returned.
            lastTime = (Date) getValueFromDatMap(jobName, GROUP, JobRunner.LAST_FIRE_TIME);
        }
        catch (Exception ex) {
            cat.warn("Failed to get last fire time for job" + jobName, ex);
        }
        return lastTime;
    }

    // action states are not read back; always returns null
    public static StringVector getActionStates(String jobName) {
        StringVector states = null;

        return states;
   }

    // extract value from JobDataMap of JobDetail
    private static Object getValueFromDatMap(String jobName, String jobGroup, String valueName) throws  Exception {
        Object value = null;

        // Null when the job is unknown, for example a one-time job Quartz removed after it fired.
        JobDetail jobDetail = scheduler.getJobDetail(jobName, jobGroup);
        if (jobDetail != null) {
            JobDataMap dataMap = jobDetail.getJobDataMap();
            if (dataMap != null)
                value = dataMap.get(valueName);
        }
        return value;
    }


    private static Scheduler getScheduler() throws SchedulerException {
        SchedulerFactory factory = new StdSchedulerFactory();
        return factory.getScheduler();
    }

    public static boolean isInitialized() {
        return (scheduler != null);
    }

    // create QUARTS JobDetail from Dortanor job
    private static JobDetail createJobDetail(SchedulerJob job) {
        // Quartz creates a JobRunner for each firing; all job-specific input travels in the data
        // map set below.
        JobDetail jobDetail = new JobDetail(job.getName(), GROUP, JobRunner.class);
        jobDetail.setJobDataMap(getJobDataMap(job));
        return jobDetail;
    }

    // create QUARTS Trigger from Dortanor job
    private static Trigger createTrigger(SchedulerJob job) throws DortanorException {
        Trigger trigger = null;

        // 0, 1: simple triggers; 2, 3, 4: cron triggers
        switch (job.getTriggerType()) {
            // Types 0 and 1 both use simple triggers; createSimpleTrigger tells them apart.
            case 0:
                trigger = createSimpleTrigger(job);
                break;
            case 1:
                trigger = createSimpleTrigger(job);
                break;
            case 2:
                trigger = createCronTrigger(job);
                break;
            case 3:
                trigger = createCronTrigger(job);
                break;
            case 4:
                trigger = createCronTrigger(job);
                break;
            default:
                // Any type outside 0 to 4 aborts createJob before scheduling.
                throw new DortanorException("Unknown trigger type " + job.getTriggerType());
        }

        return trigger;
    }

    // create QUARTS SimpleTrigger from Dortanor job
    private static SimpleTrigger createSimpleTrigger(SchedulerJob job) {
        SimpleTrigger trigger = null;

        switch (job.getTriggerType()) {
            case 0:
                // Type 0 fires once: a repeat count of 0 with no end time.
                trigger = new SimpleTrigger(getTriggerName(job), GROUP,
                    getStartTime(job), null, 0, 0L);
                break;
            case 1:
                // Type 1 repeats without a count limit until the optional end time, spaced by the
                // converted delay.
                trigger = new SimpleTrigger(getTriggerName(job), GROUP,
                    getStartTime(job), job.getEndTime(), SimpleTrigger.REPEAT_INDEFINITELY,
                    getMiliSeconds(job.getDelay(), job.getUnits()));
                 break;
        }
        return trigger;
    }

    // create QUARTS CronTrigger from Dortanor job
    private static CronTrigger createCronTrigger(SchedulerJob job) throws DortanorException {
        // The cron expression sets the schedule for types 2, 3 and 4; start and end times only
        // bound it.
        CronTrigger trigger = new CronTrigger(getTriggerName(job), GROUP);
        trigger.setStartTime(getStartTime(job));
        if (job.getEndTime() != null)
            trigger.setEndTime(job.getEndTime());

        try {
            trigger.setCronExpression(job.getCronExpression());
        }
        catch (ParseException ex) {
            // A malformed cron expression becomes an DortanorException and the job is not
            // scheduled.
            throw new DortanorException(ex);
        }
        return trigger;
    }

    // create unique trigger name
    private static String getTriggerName(SchedulerJob job) {
        return getTriggerName(job.getName());
    }

    // create unique trigger name from dortanor job name
    private static String getTriggerName(String jobName) {
        // For job "nightly" this yields "nightly_trigger", and getNextFireTime relies on the same
        // rule.
        return new StringBuffer()
               .append(jobName)
               .append("_trigger")
               .toString();
    }

    // convert time value to miliseconds
    private static long getMiliSeconds(int delay, int units) {
        // Widened to long before multiplying so that large delays do not overflow int arithmetic.
        long mSec = delay;

        // convert to milliseconds; units 4..0 are week, day, hour, minute, second
        switch (units) {
            // The cases fall through on purpose, so each unit collects the factors of all smaller
            // units: units 2 with delay 3 gives 3*60*60*1000 = 10,800,000 ms.
            case 4:
                mSec *= 7;
            case 3:
                mSec *= 24;
            case 2:
                mSec *= 60;
            case 1:
                mSec *= 60;
            case 0:
                mSec *= 1000;
                break;
            default:
                // An unknown unit yields 0 ms.
                mSec = 0;
                break;
        }

        return mSec;
    }

    // get start time of job: if time has passed then start immediately
    private static Date getStartTime(SchedulerJob job) {
        // A start time that is now or in the future is kept; a null or past start time becomes two
        // seconds from now, so a repeating job whose start passed an hour ago begins almost
        // immediately.
        if ((job.getStartTime() != null) && ! job.getStartTime().before(new Date()))
            return job.getStartTime();
        else
           return new Date(System.currentTimeMillis() + 2000);
    }

    // create JobDataMap from Dortanor job
    private static JobDataMap getJobDataMap(SchedulerJob job) {
        JobDataMap dataMap = new JobDataMap();
        // These two keys are exactly what JobRunner.execute reads back.
        dataMap.put(JobRunner.JOB_ACTION_LIST, job.getActions());
        dataMap.put(JobRunner.JOB_OWNER, job.getOwner());

        return dataMap;
    }

    public static void main(String [] args) {
        try {
            init();

            // Builds a job from an XML state description for a manual run of the scheduler.
            ObjectStateHolder osh = ObjectStateHolder.parseXml(new FileInputStream("c:\\public\\scheduler.xml"));
            SchedulerJob job = new SchedulerJob(osh);

            createJob(job);
            boolean active = true;

            // Each byte read from standard input flips the active flag and reapplies the job
            // through updateJob, printing the next fire time each round.
            while (true) {
                System.out.println("Next time: " +  getNextFireTime(job.getName()));
                System.in.read();
                active = ! active;
                job.setActive(active);
                updateJob(job);
            }

        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
