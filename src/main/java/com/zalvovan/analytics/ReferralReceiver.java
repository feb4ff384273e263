package com.zalvovan.analytics;

import android.net.Uri;

/** Referral tracking: links that install another game carry the promotion's ad key as referrer. */
public class ReferralReceiver {

    /** The url with "referrer=adKey%3D<adKey>" added to its query. */
    public static String makeReferralUrl(String url, int adKey) {
        return Uri.parse(url).buildUpon().appendQueryParameter("referrer", "adKey=" + adKey).build().toString();
    }
}
