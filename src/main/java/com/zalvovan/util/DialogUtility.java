/*
 * Asks the player, through an OK/Cancel dialog, to launch a game or to get it from its store.
 * showRunorInstallGame sends a GET with gameCode to gameInfoUrl and, when HttpAsyncTask answers,
 * continues on the activity's UI thread, where a failed request or unparsable JSON is only logged
 * and no dialog appears. show then picks between the package's launch intent and a VIEW intent on
 * the store URL, and builds the dialog. onDone runs only from the OK button.
 */
package com.zalvovan.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.analytics.ReferralReceiver;
import com.zalvovan.network.HttpAsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** Dialogs the SDK asks the player with. */
public class DialogUtility {

    private static final String TAG = DialogUtility.class.getName();

    /**
     * Looks the game up at gameInfoUrl ({"name", "packageName", "storeUrl"}) and offers to run it
     * when it is installed, else to install it from its store page (with the ad key as referrer).
     * onDone runs once the player has accepted.
     */
    public static void showRunorInstallGame(final Activity activity, String gameInfoUrl, String gameCode,
                                            final int adKey, final Runnable onDone) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("gameCode", gameCode);
        new HttpAsyncTask(gameInfoUrl, "GET").execute(params, new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(final Result result, final String response) {
                // Dialogs have to be built on the UI thread, so the result is handled there
                // whatever thread delivered it.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!result.isSuccess()) {
                            Log.e(TAG, "Fail to get game info: " + result);
                            return;
                        }
                        try {
                            // A JSONException from show is caught here too, so a missing
                            // packageName, or a missing storeUrl for an uninstalled game, is
                            // logged as bad game info and shows no dialog.
                            show(activity, new JSONObject(response), adKey, onDone);
                        } catch (JSONException e) {
                            Log.e(TAG, "Bad game info: " + e.getMessage());
                        }
                    }
                });
            }
        });
    }

    private static void show(final Activity activity, JSONObject game, int adKey, final Runnable onDone)
            throws JSONException {
        Intent launch = activity.getPackageManager().getLaunchIntentForPackage(game.getString("packageName"));
        // A null launch intent means the package is not installed or has no launcher activity. In
        // that case the install message is used, and storeUrl is read and passed through
        // ReferralReceiver.makeReferralUrl with adKey. An installed game never needs storeUrl.
        String message = null != launch ? "nm_promotion_v2_run_game" : "nm_promotion_v2_install_game";
        final Intent intent = null != launch ? launch : new Intent(Intent.ACTION_VIEW,
                Uri.parse(ReferralReceiver.makeReferralUrl(game.getString("storeUrl"), adKey)));
        new AlertDialog.Builder(activity)
                .setMessage(activity.getString(Utils.getResourceId(activity, "string", message), game.optString("name")))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            activity.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Log.e(TAG, "No activity for " + intent);
                        }
                        // onDone runs after OK whether or not the activity could be started.
                        // Cancel only closes the dialog, so onDone never runs for it.
                        if (null != onDone) onDone.run();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
