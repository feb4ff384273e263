package com.zalvovan.uiview.v2.promotion;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalvovan.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The promotion plug-in's stored state: the skip count per player, the plug-in version last seen,
 * the day each promotion was last hidden for ("do not show today"), and the cached HTML of image
 * pages. The HTML lies in the files folder under its page's file name, beside its images, so that
 * deleting that file (as the dialog does when an image is gone) drops it from the cache.
 */
public class PromotionDataManager {

    private static final String TAG = PromotionDataManager.class.getName();
    private static final String PREFERENCES = "com.zalvovan.promotion";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static long getSkipCount(Context context, String playerId) {
        return preferences(context).getLong("skipCount." + playerId, 0);
    }

    public static void setSkipCount(Context context, String playerId, long skipCount) {
        preferences(context).edit().putLong("skipCount." + playerId, skipCount).apply();
    }

    /** The version last stored, or "" when none is. */
    public static String getVersion(Context context) {
        return preferences(context).getString("version", "");
    }

    public static void setVersion(Context context, String version) {
        preferences(context).edit().putString("version", version).apply();
    }

    /** The day (yyyyMMdd) the promotion at fileUrl was last hidden for, or "" when never. */
    public static String loadTransactions(Context context, String fileUrl) {
        return preferences(context).getString("date." + fileUrl, "");
    }

    /** Stores info's "date" for its "promotionUrl". */
    public static void saveTransaction(Context context, JSONObject info) {
        preferences(context).edit()
                .putString("date." + info.optString("promotionUrl"), info.optString("date")).apply();
    }

    /** Caches a page's HTML under its file name; written to a "temp" file first, then renamed. */
    public static void insertHtmlToDB(Context context, String fileName, String html) {
        File file = new File(context.getFilesDir(), fileName);
        File temp = new File(context.getFilesDir(), fileName + "temp");
        try (OutputStream out = new FileOutputStream(temp)) {
            out.write(html.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.e(TAG, "Fail to cache " + fileName + ": " + e);
            temp.delete();
            return;
        }
        if (!temp.renameTo(file)) temp.delete();
    }

    /** The cached HTML of the page with this file name, or null when it is not cached. */
    public static String getFileData(Context context, String fileName) {
        File file = new File(context.getFilesDir(), fileName);
        if (!file.isFile()) return null;
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int read; (read = in.read(buffer)) != -1; ) out.write(buffer, 0, read);
            return out.toString("UTF-8");
        } catch (IOException e) {
            Log.e(TAG, "Fail to read " + fileName + ": " + e);
            return null;
        }
    }
}
