/*
 * Handles any broadcast it receives by scheduling the periodic location update job through a new
 * ScheduleJob.
 */
package com.renrotec.ridriver.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootScheduler extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ScheduleJob scheduleJob = new ScheduleJob();
        scheduleJob.buildJobScheduler(context);
    }
}
