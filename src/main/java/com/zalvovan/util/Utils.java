package com.zalvovan.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.File;

/**
 * Small helpers of the SDK core: class path, device, meta-data, resource and file look-ups.
 */
public class Utils {

	public interface AdvertisingIdCallback {
		void onReceived(String adId);
	}

	/** True when the class of that name is on the class path. */
	public static boolean containsClass(String className) {
		try {
			Class.forName(className);
			return true;
		} catch (Throwable e) {
			return false;
		}
	}

	public static String getAndroidID(Context context) {
		if (context == null) {
			return null;
		}
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/** The application's meta-data value of that name, or null. */
	public static String getMetaDataString(Context context, String name) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if (info.metaData == null || info.metaData.get(name) == null) {
				return null;
			}
			return String.valueOf(info.metaData.get(name));
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/** The advertising ID from Google Play services; the callback, if any, receives the same value. */
	public static String getAdvertisingId(Context context, AdvertisingIdCallback callback) {
		String adId = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
		if (callback != null) {
			callback.onReceived(adId);
		}
		return adId;
	}

	/** The text of the clipboard's first item, or "". */
	public static String getClipData(Activity activity) {
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		if (clipboard == null || !clipboard.hasPrimaryClip()) {
			return "";
		}
		ClipData clip = clipboard.getPrimaryClip();
		if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null) {
			return "";
		}
		return clip.getItemAt(0).getText().toString();
	}

	public static int dpToPixel(float dp, Context context) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}

	public static int getResourceId(Context context, String type, String name) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int getViewId(Context context, String name) {
		return getResourceId(context, "id", name);
	}

	/** True when the app's files folder holds a file of that name. */
	public static boolean isExistFile(Context context, String fileName) {
		return new File(context.getFilesDir(), fileName).exists();
	}
}
