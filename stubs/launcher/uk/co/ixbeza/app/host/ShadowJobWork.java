package uk.co.ixbeza.app.host;

import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The device's job scheduler keeps the work enqueued for a job (a JobIntentService's intent), which
 * Robolectric's drops, so that AppHost.runJobs hands it to the job.
 */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class ShadowJobWork extends ShadowJobScheduler.ShadowJobSchedulerImpl {

    static final Map<Integer, Intent> WORK = new ConcurrentHashMap<>();

    @Implementation
    @Override
    public int enqueue(JobInfo job, JobWorkItem work) {
        // Keeps only the last intent per job id, while the device scheduler queues every enqueued
        // work item.
        WORK.put(job.getId(), work.getIntent());
        return super.enqueue(job, work);
    }
}
