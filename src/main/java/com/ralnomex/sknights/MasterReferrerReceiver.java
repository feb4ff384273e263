/*
 * Passes each received referral broadcast, unchanged, to two tracking libraries' receivers in a
 * fixed order, creating fresh instances for every broadcast.
 */
package com.ralnomex.sknights;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.kochava.android.tracker.ReferralCapture;
import com.mobileapptracker.Tracker;

public class MasterReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) { 

        Tracker tracker = new Tracker();
        tracker.onReceive(context, intent);

        ReferralCapture referralCapture = new ReferralCapture();
        referralCapture.onReceive(context, intent);

    }
}
