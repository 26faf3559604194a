/*
 * A Quartz job that ViewCacheManager schedules when it is constructed. Each run logs its full job
 * name on entry and exit and purges expired view changes from the singleton cache.
 */
package dortanor.server.cache.viewcache;

import org.apache.log4j.Category;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class ViewCacheManagerExpiredCacheJob implements Job
{
    static Category cat = Category.getInstance(ViewCacheManagerExpiredCacheJob.class.getName());

    public void execute(JobExecutionContext context) throws JobExecutionException
    {
        cat.info(">>> " + context.getJobDetail().getFullName());
        ViewCacheManager.getInstance().removeExpiredCache();
        cat.info("<<< " + context.getJobDetail().getFullName());
    }

}
