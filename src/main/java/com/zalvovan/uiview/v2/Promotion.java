/*
 * Shows promotion web-view dialogs as a single shared plug-in instance, and preloads their HTML
 * and images ahead of time. Session callbacks bump a per-player skip counter and start a
 * promotion-info request, whose result drives preLoading: HTML pages are fetched, their images are
 * saved to the app files directory, and the rewritten HTML is stored. show enters showWebView,
 * which passes several gates (retry checks, the busy flag, the MAIN skip count, session state and
 * popupStatus), queueing itself as a retry while data is pending. It then fetches fresh info and
 * opens a PromotionDialog on the UI thread. popupStatus, the retry queue, showUrlMap and
 * currentLocation are shared between these paths and the close-log helpers.
 */
package com.zalvovan.uiview.v2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.UIView;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.core.SessionStatus;
import com.zalvovan.log.ZalvovanLog;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.plugin.IUIView;
import com.zalvovan.uiview.v2.promotion.PromotionDataManager;
import com.zalvovan.uiview.v2.promotion.PromotionDialog;
import com.zalvovan.uiview.v2.promotion.PromotionLog;
import com.zalvovan.uiview.v2.promotion.PromotionNetwork;
import com.zalvovan.util.CookieHelper;
import com.zalvovan.util.ThreadPoolManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Promotion implements IUIView {

    private static final String TAG = Promotion.class.getName();
    private static final String VERSION = "1.3.0.4007.4";
    /**
     * Holder idiom: the instance is created when getInstance first touches this class, and JVM
     * class initialization runs that only once.
     */
    private static class PromotionHolder {
        static final Promotion instance = new Promotion();
    }

    /**
     * 0 means no info yet or the last request failed, 1 means an info request is in flight, and 2
     * means info arrived and preloading was started. It is volatile because HTTP callbacks write
     * it while callers read it.
     */
    private volatile int popupStatus;
    /**
     * Busy flag for showWebView. It is set once all gates pass, and cleared on dismiss, on each
     * failure path, on an empty dialog, or through setIsCalledPromotion.
     */
    private volatile boolean isCalledPromotion;
    /**
     * Deferred showWebView retries that wait for promotion info; the info listener in
     * requestPromotionViewInfoForLoadImage runs them. LinkedList is not synchronized.
     */
    private volatile Queue<Runnable> queue;
    @SuppressLint("UseSparseArrays")
    private Map<Integer, List<JSONObject>> showUrlMap;
    /**
     * Location of the most recently opened dialog, used as the key into showUrlMap.
     */
    private int currentLocation;
    private PromotionDialog promotionDialog;
    /**
     * Stays null until show or setViewConfiguration supplies a value.
     */
    private PromotionViewConfiguration configuration;

    /**
     * Location codes stay 0 until setLocation runs; showWebView compares against MAIN.
     */
    public static int PROMOTION_BASE;
    public static int PROMOTION_UPPER;

    public static int MAIN;
    public static int EVENT;
    public static int ETC;

    @Override
    public void setLocation(int base, int upper) {
        PROMOTION_BASE = base;
        MAIN = PROMOTION_BASE;
        EVENT = PROMOTION_BASE + 1;
        ETC = PROMOTION_BASE + 2;

        PROMOTION_UPPER = upper;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void show(int location, UIView.UIViewListener listener) {
        // A default configuration is built on the first show and reused afterwards unless
        // replaced.
        if (null == configuration) configuration = new PromotionViewConfiguration.Builder().build();
        // false marks an external call, so the duplicate-call check applies.
        showWebView(location, configuration, listener, false);
    }

    /**
     * Replaces the configuration used by later show calls; it may be called before any show.
     */
    public static void setViewConfiguration(PromotionViewConfiguration configuration) {
        Promotion.getInstance().configuration = configuration;
    }

    @Override
    public void close() {
        // Dismissing fires the dismiss listener set in showWebView, which clears the busy flag and
        // restores orientation.
        if(null != promotionDialog && promotionDialog.isShowing()) {
            promotionDialog.dismiss();
        }
    }

    @Override
    public void onCreatedSession() {
        // isNewVersion also stores the current version, so the log is sent only on the first
        // session after the stored version differs.
        if (true == isNewVersion(ActivityManager.getInstance().getApplicationContext())) {
            PromotionLog.sendNewVersion("Promotion_v2",VERSION, ConfigurationImpl.getInstance().getGameCode());
        }
    }

    @Override
    public void onInitializedSession() {
        // The state is replaced, not cleared. Retries still waiting in the previous queue run
        // first and, with popupStatus 0, end with onFailed.
        popupStatus = 0;
        isCalledPromotion = false;
        while (queue.peek() != null) queue.poll().run();
        queue = new LinkedList<>();
        showUrlMap = new HashMap<>();
        currentLocation = 0;
    }

    @Override
    public void onSignedSession() {
        // Each sign-in raises the stored skip count for the player by one, e.g. 3 becomes 4, which
        // passes the MAIN check when the threshold is 3. It then starts the info request that
        // feeds preloading.
        Context context = ActivityManager.getInstance().getApplicationContext();
        long skipCount = PromotionDataManager.getSkipCount(context,
                SessionImpl.getInstance().getPlayerID());
        PromotionDataManager.setSkipCount(context, SessionImpl.getInstance().getPlayerID(),
                ++skipCount);
        requestPromotionViewInfoForLoadImage();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onUpdatedSession(int status) {
        // Threshold parsing matches showWebView: the session value "skipCount", with default 3; an
        // unparsable or negative value falls back to 3.
        if (status == 4 || status == 3) {
            String skipCount = SessionImpl.getInstance().getUrl("skipCount");
            int count = 3;
            if (TextUtils.isEmpty(skipCount) == false) {
                try {
                    // On a parse failure count keeps its earlier value of 3.
                    count = Integer.parseInt(skipCount);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                if (count < 0) {
                    count = 3;
                }
            }
            Context context = ActivityManager.getInstance().getApplicationContext();
            long skipPromotionCount = PromotionDataManager.getSkipCount(context,
                    SessionImpl.getInstance().getPlayerID());
            long nextCount;
            // Sets the stored count to one above the larger of stored and threshold, so the next
            // MAIN show is not skipped. With threshold 3, stored 1 becomes 4 and stored 7 becomes
            // 8.
            if (skipPromotionCount > count) {
                nextCount = skipPromotionCount + 1;
            } else {
                nextCount = count + 1;
            }
            PromotionDataManager.setSkipCount(context, SessionImpl.getInstance().getPlayerID(), nextCount);
        }
        // Every status except 2 refetches promotion info, including 3 and 4 after the bump above.
        if (status != 2) {
            requestPromotionViewInfoForLoadImage();
        }
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
        // Dismisses without the isShowing check used by close.
        if (null != promotionDialog) promotionDialog.dismiss();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The new configuration is forwarded only when a dialog is visible.
        if (null != promotionDialog && promotionDialog.isShowing()) promotionDialog.onConfigurationChanged();
    }

    /**
     * Compares the stored version with VERSION. On a mismatch it overwrites the stored value, so
     * the next call returns false.
     */
    boolean isNewVersion(Context context) {
        if (false == (PromotionDataManager.getVersion(context).equals(VERSION))) {
            PromotionDataManager.setVersion(context, VERSION);
            return true;
        } else {
            return false;
        }
    }

    /**
     * 스트림을 열어 비트맵을 Save한다.
     */
    private boolean saveBitmapToFile(String imageUrl, File downloadImageFile, File tempImageFile) {
        // Downloads into tempImageFile and renames it to downloadImageFile afterwards. A partial
        // download therefore never appears under the final name, which saveBitmapFromUrl treats as
        // a cache hit.
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            URL url = new URL(imageUrl);
            inputStream = url.openStream();
            outputStream = new FileOutputStream(tempImageFile);

            int read;
            // Copies the stream in 2048-byte chunks until read returns -1.
            byte[] bytes = new byte[2048];

            while ((read = inputStream.read(bytes)) != -1) {
                outputStream.write(bytes, 0, read);
            }
            // Streams are closed before the rename. The finally block closes them again and
            // ignores any exception.
            inputStream.close();
            outputStream.close();

            // 다운로드 성공 시 파일명 변경 후 tempImageFile 제거
            if(null != tempImageFile && tempImageFile.canRead()) {
                if(tempImageFile.renameTo(downloadImageFile)) {
                    tempImageFile.delete();
                }
            }
        }
        catch (IOException e) {
            // Any IOException (bad URL, network or write failure) returns false, and the caller
            // then deletes the leftover temp file.
            return false;
        }
        finally {
            try {
                if(null != inputStream) inputStream.close();
            } catch (IOException e) { }
            try {
                if(null != outputStream) outputStream.close();
            } catch (IOException e) { }
        }
        return true;
    }

    /**
     * 웹뷰 팝업에서 필요한 이미지를 저장한 뒤, 이미지가 다운로드 되었는지 여부를 알려준다.
     */
    private boolean saveBitmapFromUrl(String imageUrl) {
        // The file name is the last path segment, e.g. a URL ending in a/b/pic.png gives "pic.png"
        // and the temp name "pic.pngtemp", both in getFilesDir().
        Context context = ActivityManager.getInstance().getApplicationContext();
        StringBuffer debugLog = new StringBuffer();

        debugLog.append("preLoading UiView imageUrl\n");
        debugLog.append(imageUrl);
        debugLog.append("\n");

        // URLs that end in the same segment map to the same local file.
        String[] imageFileName = imageUrl.split("/");
        String downloadImage = imageFileName[imageFileName.length - 1];
        String tempImage = downloadImage + "temp";
        File downloadFile = new File(context.getFilesDir(), downloadImage);
        File tempFile = new File(context.getFilesDir(), tempImage);

        // 이미 이미지가 있는지 확인한다.
        if(true == downloadFile.exists()) {
            debugLog.append("preLoading UiView image is already cached\n");
            debugLog.append("preLoading UiView End");
            Log.v(TAG, debugLog.toString());

            return true;
        }

        if(true == saveBitmapToFile(imageUrl, downloadFile, tempFile)) {
            debugLog.append("preLoading webViewPopUp image cache completed\n");
            Log.v(TAG, debugLog.toString());
            return true;
        } else {
            // Removes a partially written temp file so the next attempt starts clean.
            if(null != tempFile && tempFile.exists()) {
                tempFile.delete();
            }
        }

        Log.v(TAG, debugLog.toString());
        return false;
    }

    /**
     * 정상적으로 이미지가 다운로드 불 경우 DB에 html data를 저장한다.
     */
    private void getHTMLData(final String url) {
        // Returns without doing anything for a null or empty URL.
        if(true == TextUtils.isEmpty(url)) return;

        final Context context = ActivityManager.getInstance().getApplicationContext();

        // The last path segment becomes the key under which the rewritten HTML is stored.
        String[] webViews = url.split("/");
        final String webViewFileName = webViews[webViews.length - 1];

        HttpAsyncTask httpAsync = new HttpAsyncTask(url, "GET");
        // The GET runs asynchronously. Processing moves to a pool thread because each image
        // download blocks.
        httpAsync.execute(new HashMap<String, String>(), new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(final Result result, final String response) {
                Runnable runnable = new Runnable() {
                    // Set false by any failed image, which blocks storing the HTML.
                    boolean allImagesSaved = true;
                    @Override
                    public void run() {
                        if(true == result.isSuccess()) {
                            List<String> urls = new ArrayList<String>();
                            // The lookbehind captures only the value that directly follows the
                            // exact text <img src=" up to the next double quote.
                            Pattern p = Pattern.compile("(?<=<img src=\")[^\"]*");
                            Matcher m = p.matcher(response);

                            while (m.find()) {
                                urls.add(m.group());
                            }

                            String[] imageFileNameList = new String[urls.size()];
                            // Splitting on the same pattern removes each URL and keeps the text
                            // around it. For A<img src="x/p.png">B the URLs are [x/p.png] and the
                            // pieces are [A<img src=", ">B].
                            final String[] images = response.split("(?<=<img src=\")[^\"]*");
                            StringBuffer html = new StringBuffer();
                            // 여기서 파일이름도 각각 저장
                            StringBuffer downloadComplete = new StringBuffer();

                            for(int i=0; i < urls.size(); i++) {
                                String imageUrl = urls.get(i);
                                if(false == saveBitmapFromUrl(imageUrl)) {
                                    Log.v(TAG, "WebViewFileName : " + webViewFileName + " / " + (i + 1) + "'s Image Download FAIL.");
                                    allImagesSaved = false;
                                } else {
                                    Log.v(TAG, "WebViewFileName : " + webViewFileName + " / " + (i + 1) + "'s Image Download SUCCESS.");
                                }
                                String[] fileTemp = imageUrl.split("/");
                                imageFileNameList[i] = fileTemp[fileTemp.length - 1];
                            }

                            int i = 0;
                            while (i < images.length) {
                                html.append(images[i]);
                                // Same as i < imageFileNameList.length: a local path follows piece
                                // i only while there is an i-th image.
                                if(i + 1 <= imageFileNameList.length) {
                                    html.append("file://" + context.getFilesDir() + "/");
                                    html.append(imageFileNameList[i]);
                                    downloadComplete.append(imageFileNameList[i] + "/");
                                }
                                i++;
                            }

                            // The HTML is stored only when every image was saved; otherwise
                            // nothing is written under this file name.
                            if (allImagesSaved) {
                                Log.v(TAG, "WebViewFileName : " + webViewFileName + " / Image Download COMPLETE.");
                                PromotionDataManager.insertHtmlToDB(context, webViewFileName, html.toString());
                            }

                        }
                    }
                };
                ThreadPoolExecutor executor = ThreadPoolManager.getInstance().getThreadPool();
                // Falls back to a dedicated thread when the shared pool is unavailable.
                if(null == executor) {
                    // New thread
                    (new Thread(runnable)).start();
                } else {
                    executor.execute(runnable);
                }
            }
        });
    }

    /**
     * preLoading webViewPopUp data
     */
    private void preLoading(JSONArray webViews) {
        // Copies the array into a list. A JSONException stops the copy at the failing index and
        // keeps the entries before it.
        Context context = ActivityManager.getInstance().getApplicationContext();
        ArrayList<JSONObject> preLoadingWebViews = new ArrayList<JSONObject>();

        try {
            for(int i=0; i<webViews.length(); i++) {
                preLoadingWebViews.add(webViews.getJSONObject(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        for(int i=0; i < preLoadingWebViews.size(); i++) {
            String fileUrl = preLoadingWebViews.get(i).optString("fileUrl");

            // Load transactions
            String date = PromotionDataManager.loadTransactions(context, fileUrl);
            // Entries whose stored transaction date equals today's date in yyyyMMdd form are not
            // preloaded.
            if (true == date.equals((new SimpleDateFormat("yyyyMMdd", Locale.getDefault())).format(new Date()))) {
                continue;
            }

            String webViewTypeCd = preLoadingWebViews.get(i).optString("webViewTypeCd");
            StringBuffer debugLog = new StringBuffer();

            debugLog.append("preLoading UiView fileUrl\n");
            debugLog.append(fileUrl);
            debugLog.append("\n");

            // Only entries of type "0" are preloaded; other types are ignored.
            if(true == webViewTypeCd.equals("0")) {
                // 정상적으로 이미지가 다운로드 불 경우 DB에 html data를 저장한다.
                String[] fileUrls = fileUrl.split("/");
                String downloadFileName = fileUrls[fileUrls.length - 1];
                String htmlData = PromotionDataManager.getFileData(context, downloadFileName);
                // No stored data for this file name, so the HTML and its images are fetched.
                if(null == htmlData) {
                    Log.v(TAG, debugLog.toString());
                    getHTMLData(fileUrl);
                } else {
                    debugLog.append("preLoading UiView fileUrl is already cached");
                    Log.v(TAG, debugLog.toString());
                }
            }
        }
    }

    /**
     * Issues at most one info request at a time. The listener sets popupStatus to 2 on a parsed
     * response or 0 otherwise, then runs every queued showWebView retry so each sees the new
     * status.
     */
    private void requestPromotionViewInfoForLoadImage() {
        HttpAsyncTask.HttpAsyncTaskListener httpAsyncTaskListener = new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String response) {
                if (true == result.isSuccess()) {
                    try {
                        JSONObject responseJSONData = new JSONObject(response);
                        JSONArray webViews = responseJSONData.getJSONObject("webView").getJSONArray("webViews");

                        preLoading(webViews);
                        // Status 2 is set once preLoading returns, while its HTML and image
                        // downloads may still be running.
                        popupStatus = 2;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        popupStatus = 0;
                    }
                } else {
                    popupStatus = 0;
                }
                // Queued retries run on the listener's thread. Each one re-enters showWebView with
                // isRetryCall true, and fails there if the status stayed 0.
                while (queue.peek() != null) {
                    Log.d(TAG, "queue poll...");
                    queue.poll().run();
                }
            }
        };

        // A request is already in flight, so its listener will drain the queue.
        if (1 == popupStatus) {
            Log.v(TAG, "popupStatus : " + popupStatus);
            return;
        }

        SessionImpl session = SessionImpl.getInstance();
        PromotionNetwork.requestPromotionViewInfo(ActivityManager.getInstance().getApplicationContext(),
                SessionImpl.getInstance().getUrl("marblePopUrl"), session.getPlayerID(), httpAsyncTaskListener);
        // Marks the request in flight after it has been issued.
        popupStatus = 1;
    }

    /**
     * Same request, but popupStatus and the queue are untouched; showWebView uses it to get fresh
     * data for each display.
     */
    private void requestPromotionViewInfo(HttpAsyncTask.HttpAsyncTaskListener httpAsyncTaskListener) {
        SessionImpl session = SessionImpl.getInstance();
        PromotionNetwork.requestPromotionViewInfo(ActivityManager.getInstance().getApplicationContext(),
                SessionImpl.getInstance().getUrl("marblePopUrl"), session.getPlayerID(), httpAsyncTaskListener);
    }

    /**
     * Http response의 웹뷰 데이터 중 오늘 날짜로 기록된 항목을 제외하고 반환.
     */
    private ArrayList<JSONObject> parseResponse(String response) {
        // Keeps entries not recorded today. A bad response yields an empty list, and a JSON error
        // midway keeps the entries collected so far.
        ArrayList<JSONObject> webViewDatas = new ArrayList<JSONObject>();
        Context context = ActivityManager.getInstance().getApplicationContext();

        try {
            JSONObject responseJSONData = new JSONObject(response);
            JSONArray webViews = responseJSONData.getJSONObject("webView").getJSONArray("webViews");

            for(int i=0; i<webViews.length(); i++) {
                JSONObject preLoadingWebView = webViews.getJSONObject(i);

                String fileUrl = preLoadingWebView.optString("fileUrl");
                String date = PromotionDataManager.loadTransactions(context, fileUrl);
                if(false == date.equals((new SimpleDateFormat("yyyyMMdd", Locale.getDefault())).format(new Date()))) {
                    webViewDatas.add(webViews.getJSONObject(i));
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return webViewDatas;
    }

    public void showWebView(final int webViewLocation,
                            final PromotionViewConfiguration configuration,
                            final UIView.UIViewListener showViewListener,
                            boolean isRetryCall)
    {
        // Gates in order: failed retry, duplicate call, MAIN skip count, session state, then
        // popupStatus. Only after all of them does it fetch data and open the dialog.
        final SessionImpl sessionImpl = SessionImpl.getInstance();
        final SessionStatus sessionStatus = sessionImpl.getStatus();

        // A retry after waiting on the session fails when the session did not reach INITIALIZED.
        if (true == isRetryCall && sessionStatus.compare(SessionStatus.INITIALIZED) < 0) {
            Log.e(TAG, "Fail to get zalvovanS constants");
            if (null != showViewListener) showViewListener.onFailed();
            isCalledPromotion = false;
            return;
        }

        // A retry after waiting on popup info fails when the fetch ended with status 0.
        if (true == isRetryCall && 2 > popupStatus) {
            Log.e(TAG, "Fail to get popup Info");
            if (null != showViewListener) showViewListener.onFailed();
            isCalledPromotion = false;
            return;
        }

        // A second non-retry call while one is active is rejected. The flag stays set for the
        // active call.
        if (!isRetryCall && isCalledPromotion) {
            Log.e(TAG, "Already API called : showPromotionView");
            if (null != showViewListener) showViewListener.onFailed();
            return;
        }

        // A MAIN show is skipped while the stored count is at or below the threshold. With
        // threshold 3, a stored 3 is skipped and a stored 4 proceeds.
        if (webViewLocation == MAIN) {
            String skipCount = SessionImpl.getInstance().getUrl("skipCount");
            int count = 3;
            if (TextUtils.isEmpty(skipCount) == false) {
                try {
                    count = Integer.parseInt(skipCount);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                if (count < 0) {
                    count = 3;
                }
            }
            long skipPromotionCount = PromotionDataManager.getSkipCount(ActivityManager.getInstance().getApplicationContext(),
                    SessionImpl.getInstance().getPlayerID());
            if (skipPromotionCount <= count) {
                Log.i(TAG, "skipped Promotion. (" + skipPromotionCount + ")");
                if (null != showViewListener) showViewListener.onFailed();
                isCalledPromotion = false;
                return;
            }
        }

        // Set before any deferral, so a second external call made during a wait is rejected.
        isCalledPromotion = true;
        // The retry is added to the session's queue and initialization is started.
        if (SessionStatus.NONE == sessionStatus) {
            Log.d(TAG, "session not initialized. waiting...");
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    showWebView(webViewLocation, configuration, showViewListener, true);
                }
            };
            sessionImpl.getQueue().add(runnable);
            sessionImpl.initialize();
            return;

        }

        // The session is already initializing, so the retry is only queued.
        if (SessionStatus.INITIALIZING == sessionStatus) {
            Log.d(TAG, "session initialing.. waiting...");

            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    showWebView(webViewLocation, configuration, showViewListener, true);
                }
            };
            sessionImpl.getQueue().add(runnable);
            return;
        }

        // No info yet: the retry is queued locally, and the request started here drains that
        // queue.
        if (popupStatus == 0) {
            Log.d(TAG, "popup not initialized. waiting...");
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    showWebView(webViewLocation, configuration, showViewListener, true);
                }
            };
            queue.add(runnable);
            requestPromotionViewInfoForLoadImage();
            return;
        }

        // A request is already in flight, so its listener will run this retry.
        if (1 == popupStatus) {
            Log.d(TAG, "popup initialing.. waiting...");
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    showWebView(webViewLocation, configuration, showViewListener, true);
                }
            };
            queue.add(runnable);
            return;
        }

        // Switches to the UI thread, since the dialog and orientation changes need it.
        HttpAsyncTask.HttpAsyncTaskListener httpAsyncTaskListener = new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(final Result result, final String response) {
                ActivityManager.getInstance().getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(result.isSuccess()) {
                            final Activity curActivity = ActivityManager.getInstance().getActivity();

                            String playerId = sessionImpl.getPlayerID();
                            String gameInfoUrl = sessionImpl.getUrl("gameInfoUrl");

                            // parseResponse의 반환값을 Dialog 초기화 인자로 넘김
                            ArrayList<JSONObject> webViewDatas = parseResponse(response);
                            // Records the list for this location so sendClosePromotionViewLog can
                            // find entries by seq.
                            showUrlMap.put(webViewLocation, webViewDatas);
                            currentLocation = webViewLocation;

                            int theme = com.zalvovan.Configuration.UIVIEW_DEFAULT_THEME;
                            // Saved so it can be restored on dismiss or when there is nothing to
                            // show.
                            final int requestedOrientation = curActivity.getRequestedOrientation();

                            if (true == configuration.isUseRotation()) {
                                curActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                            }

                            // The dialog gets the listener, which is then not called by the gates
                            // here.
                            promotionDialog = new PromotionDialog(curActivity, webViewLocation, theme, webViewDatas, gameInfoUrl, playerId, configuration, showViewListener);
                            promotionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    Log.v(TAG, "webViewDialog onDismiss");
                                    isCalledPromotion = false;

                                    if (true == configuration.isUseRotation()) {
                                        curActivity.setRequestedOrientation(requestedOrientation);
                                    }
                                }
                            });

                            /*
                                PlayerID or Cookie 갱신하기
                             */
                            CookieHelper.setZalvovanCookies(curActivity, sessionImpl.getCookieForPromotionView());
                            CookieHelper.setZalvovanCookies(curActivity, sessionImpl.getCommonCookies());

                            // WebVIew 로딩 (Dialog Show)
                            if(promotionDialog.open().equals("There is no data to show WebView")) {
                                isCalledPromotion = false;

                                if (true == configuration.isUseRotation()) {
                                    curActivity.setRequestedOrientation(requestedOrientation);
                                }
                            }
                        } else {
                            // Failed info request: the caller is notified and the busy flag is
                            // released.
                            Log.e(TAG, "Fail to get promotion data");
                            if (null != showViewListener) showViewListener.onFailed();
                            isCalledPromotion = false;
                        }
                    }
                });


            }
        };
        requestPromotionViewInfo(httpAsyncTaskListener);
    }

    /**
     * @param flag    Dialog가 열려있는 상태 여부
     */
    public void setIsCalledPromotion(boolean flag) {
        // Lets the dialog side set or clear the busy flag that showWebView checks.
        isCalledPromotion = flag;
    }

    /**
     * 유저가 클릭하여 특정 명령을 실행해야하는 부분.
     *
     * @return     실행해야하는 명령어를 호출하는 url
     */
    public String getActionScript(String url) {
        // Matches two casings of the receiveRewardOk prefix. Everything after the first "action="
        // is returned, so a link ending in action=abc gives abc; any other URL gives null.
        if (url.startsWith("http://receiveRewardOk") || url.startsWith("http://receiverewardok")) {
            int pos = url.indexOf("action=");

            if (pos > -1) {
                String reloadURL = url.substring(pos + "action=".length());
                Log.v(TAG, "reload url : " + reloadURL);
                return reloadURL;
            }
        }

        return null;
    }

    /**
     * 해당 유저의 PlayerID를 포함한 URL을 생성하는 부분.
     *
     * @return     PlayerID가 포함된 URL
     */
    public String getUserIDUrl(String url) {
        Log.i(TAG, "USERID WINDOW");
        // Removes the marker's length from the front and appends the player ID with ? or &. For
        // the marker followed by page?x=1, the result is page?x=1&userId= plus the ID.
        if (url.contains("http://[userIdLink]")) {
            String playerId = SessionImpl.getInstance().getPlayerID();
            url = url.substring("http://[userIdLink]".length());
            if (url.contains("?") == true) {
                url += "&userId=" + playerId;
            } else {
                url += "?userId=" + playerId;
            }
            return url;
        }
        return null;
    }

    public String getCurrentWindowUrl(String url) {
        // Returns the text after the marker's length, or null when the marker is absent.
        if (url.contains("http://[selfLink]")) {
            return url.substring("http://[selfLink]".length());
        }
        return null;
    }

    /**
     * 웹뷰 팝업이 닫힐 때, 로그를 전송한다.
     *
     * @param seq: 닫히는 웹뷰 팝업의 SEQ정보를 받아온다.
     */
    public void sendClosePromotionViewLog(int seq) {
        // No log is sent when seq is not found among the current location's entries.
        JSONObject obj = getWebViewData(seq);
        if (null == obj) return;

        int sequence = obj.optInt("seq", 0);
        JSONObject segmentInfo = obj.optJSONObject("segmentInfo");
        // Segment IDs stay -1 when segmentInfo or a field is missing.
        int csId= -1;
        long hId= -1;
        long sId= -1;
        if (null != segmentInfo) {
            csId = segmentInfo.optInt("csId", -1);
            hId = segmentInfo.optLong("hId", -1);
            sId = segmentInfo.optLong("sId", -1);
        }
        ZalvovanLog.closePopupView(currentLocation, sequence, csId, hId, sId);

    }

    /**
     * Searches the list for the current location in order. An entry without an int seq throws and
     * ends the search with null.
     */
    private JSONObject getWebViewData(int seq) {
        if (false == this.showUrlMap.containsKey(this.currentLocation)) {
            return null;
        }
        try {
            for (JSONObject j : this.showUrlMap.get(this.currentLocation)) {
                if (seq == j.getInt("seq")) {
                    return j;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Private so that getInstance hands out the only instance; the starting state matches what
     * onInitializedSession sets.
     */
    private Promotion() {
        android.util.Log.i(TAG, "[Plug-in Version] Promotion : " + VERSION);
        popupStatus = 0;
        isCalledPromotion = false;
        queue = new LinkedList<Runnable>();

        showUrlMap = new HashMap<Integer, List<JSONObject>>();
        currentLocation = 0;
    }

    public static Promotion getInstance() {
        return PromotionHolder.instance;
    }
}
