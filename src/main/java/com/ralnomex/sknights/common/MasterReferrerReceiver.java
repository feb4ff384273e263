/*
 * Broadcast receiver that passes each received intent to two other receivers, Tracker and
 * ReferralCapture, creating a new instance of each per broadcast.
 */
package com.ralnomex.sknights.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.kochava.android.tracker.ReferralCapture;
import com.mobileapptracker.Tracker;

public class MasterReferrerReceiver extends BroadcastReceiver {

	
	@Override
	public void onReceive(Context context, Intent intent) {
		new Tracker().onReceive(context, intent);
		new ReferralCapture().onReceive(context, intent);
	}

}
