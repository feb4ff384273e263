package com.zalvovan.util;

import android.content.Context;
import android.webkit.CookieManager;

import com.zalvovan.Configuration;

import java.util.Map;

/** Cookies that the SDK's web views send: the session's, set for the pages' hosts. */
public class CookieHelper {

    /** Sets each cookie for the URL, or for http://domain when given a bare host. */
    public static void setCookies(Context context, String domain, Map<String, String> cookies) {
        if (null == domain || null == cookies) return;
        String url = domain.contains("://") ? domain : "http://" + domain;
        CookieManager cookieManager = CookieManager.getInstance();
        for (Map.Entry<String, String> cookie : cookies.entrySet()) {
            cookieManager.setCookie(url, cookie.getKey() + "=" + cookie.getValue());
        }
        cookieManager.flush();
    }

    /** Sets the cookies for the platform's server (Configuration.getGMC2Url()). */
    public static void setZalvovanCookies(Context context, Map<String, String> cookies) {
        setCookies(context, Configuration.getGMC2Url(), cookies);
    }
}
