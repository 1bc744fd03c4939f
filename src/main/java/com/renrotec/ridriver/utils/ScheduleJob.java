/*
 * Registers a persisted, periodic job that runs LocationUpdateJobService on any network, with no
 * charging or idle requirement, and logs whether the system accepted it.
 */
package com.renrotec.ridriver.utils;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.util.Log;

import com.renrotec.ridriver.service.LocationUpdateJobService;

public class ScheduleJob {
    private static final String TAG = "ScheduleJob";

    public void buildJobScheduler(Context context) {
        ComponentName serviceName = new ComponentName(context, LocationUpdateJobService.class);
        // A fixed id means each call replaces the earlier job with the same id instead of adding
        // another one.
        int jobId = 123;
        JobInfo jobInfo = new JobInfo.Builder(jobId, serviceName)
                .setRequiresCharging(false)
                .setRequiresDeviceIdle(false)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setPeriodic(20000)
                .setPersisted(true) // Job Scheduler will remain even after device is rebooted
                .build();

        JobScheduler js = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The outcome is only logged and nothing is returned, so callers cannot tell whether
        // scheduling failed.
        if (js.schedule(jobInfo) == JobScheduler.RESULT_SUCCESS) {
            Log.d(TAG, "Job scheduled");
        } else {
            Log.d(TAG, "Job scheduling failed");
        }
    }
}
