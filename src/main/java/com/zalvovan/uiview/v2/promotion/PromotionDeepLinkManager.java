package com.zalvovan.uiview.v2.promotion;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.zalvovan.Log;
import com.zalvovan.core.ActivityManager;

/** Deep links that promotion pages open: into an app that handles the link, or a web-shop purchase. */
public class PromotionDeepLinkManager {

    private static final String TAG = PromotionDeepLinkManager.class.getName();

    public static void startDeepLink(Uri uri) {
        Activity activity = ActivityManager.getInstance().getActivity();
        if (null == activity) {
            Log.e(TAG, "startDeepLink: no activity");
            return;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "No activity for deep link " + uri);
        }
    }

    /** The web shop's purchase link for a product, tagged with the dialog's tracking id. */
    public static Uri getPurchaseUri(String trackingId, String productCode) {
        return new Uri.Builder().scheme(PromotionDialog.COMMONWEBSHOP_SCHEME).authority("purchase")
                .appendQueryParameter("productCode", productCode)
                .appendQueryParameter("trackingId", trackingId).build();
    }
}
