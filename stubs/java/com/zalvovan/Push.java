// Stand-in for the platform's push service: settings persist per player on the device, pushes are accepted, local notifications are real alarms.
package com.zalvovan;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Push {
    private static final String ALARM_RECEIVER = "com.ralnomex.sknights.AlarmReceiver";
    private static final String USE = ".use.";
    private static final String WORLD = ".world.";

    public enum AllowPushNotification {
        NONE,
        ON,
        OFF
    }

    public static class UsePush {
        private final int notificationID;
        private final boolean use;

        public UsePush(int notificationID, boolean use) {
            this.notificationID = notificationID;
            this.use = use;
        }

        public int getNotificationID() {
            return notificationID;
        }

        public boolean isUse() {
            return use;
        }
    }

    public static class WorldAllowPushNotification {
        private final String worldID;
        private final AllowPushNotification notice;
        private final AllowPushNotification game;
        private final AllowPushNotification nightNotice;

        public WorldAllowPushNotification(String worldID, AllowPushNotification notice, AllowPushNotification game, AllowPushNotification nightNotice) {
            this.worldID = worldID;
            this.notice = notice;
            this.game = game;
            this.nightNotice = nightNotice;
        }

        public String getWorldID() {
            return worldID;
        }

        public AllowPushNotification getNotice() {
            return notice;
        }

        public AllowPushNotification getGame() {
            return game;
        }

        public AllowPushNotification getNightNotice() {
            return nightNotice;
        }
    }

    public interface SendPushNotificationListener {
        void onSend(Result result);
    }

    public interface SetUsePushNotificationListener {
        void onSet(Result result);
    }

    public interface GetUsePushNotificationListListener {
        void onGet(Result result, List<UsePush> useList);
    }

    public interface SetAllowPushNotificationListener {
        void onSet(Result result);
    }

    public interface GetAllowPushNotificationListener {
        void onGet(Result result, AllowPushNotification notice, AllowPushNotification game, AllowPushNotification nightNotice);
    }

    public interface SetWorldsAllowPushNotificationListener {
        void onSet(Result result);
    }

    public interface GetWorldsAllowPushNotificationListener {
        void onGet(Result result, List<WorldAllowPushNotification> worldsAllow);
    }

    public static void sendPushNotification(String message, List<String> keys, SendPushNotificationListener listener) {
        sendPushNotification(message, 0, keys, listener);
    }

    /** No push server here: a push to at least one player key is accepted as sent. */
    public static void sendPushNotification(String message, int notificationID, List<String> keys, SendPushNotificationListener listener) {
        Result failure = StandInUser.check();
        Result result = failure == null && (keys == null || keys.isEmpty()) ? new Result(196610, "keys is empty") : StandInUser.or(failure);
        StandInUser.post(() -> listener.onSend(result));
    }

    public static void setUseLocalPushNotification(boolean use, int notificationID, SetUsePushNotificationListener listener) {
        Result failure = StandInUser.check();
        if (failure == null) {
            preferences().edit().putBoolean(StandInUser.playerID() + USE + notificationID, use).apply();
        }
        StandInUser.post(() -> listener.onSet(StandInUser.or(failure)));
    }

    public static void getUseLocalPushNotificationList(GetUsePushNotificationListListener listener) {
        List<UsePush> list = new ArrayList<UsePush>();
        Result failure = StandInUser.check();
        if (failure == null) {
            for (Map.Entry<String, String> one : playerEntries(USE).entrySet()) {
                list.add(new UsePush(Integer.parseInt(one.getKey()), Boolean.parseBoolean(one.getValue())));
            }
        }
        StandInUser.post(() -> listener.onGet(StandInUser.or(failure), list));
    }

    public static void setAllowPushNotification(AllowPushNotification notice, AllowPushNotification game, AllowPushNotification nightNotice, SetAllowPushNotificationListener listener) {
        Result failure = StandInUser.check();
        if (failure == null) {
            preferences().edit().putString(StandInUser.playerID() + ".allow", join(notice, game, nightNotice)).apply();
        }
        StandInUser.post(() -> listener.onSet(StandInUser.or(failure)));
    }

    public static void getAllowPushNotification(GetAllowPushNotificationListener listener) {
        Result failure = StandInUser.check();
        AllowPushNotification[] allow = split(failure == null ? preferences().getString(StandInUser.playerID() + ".allow", null) : null);
        StandInUser.post(() -> listener.onGet(StandInUser.or(failure), allow[0], allow[1], allow[2]));
    }

    /** Each world's setting replaces that world's earlier one; other worlds keep theirs. */
    public static void setWorldsAllowPushNotification(List<WorldAllowPushNotification> worldsAllow, SetWorldsAllowPushNotificationListener listener) {
        Result failure = StandInUser.check();
        if (failure == null) {
            SharedPreferences.Editor editor = preferences().edit();
            for (WorldAllowPushNotification one : worldsAllow) {
                editor.putString(StandInUser.playerID() + WORLD + one.getWorldID(), join(one.getNotice(), one.getGame(), one.getNightNotice()));
            }
            editor.apply();
        }
        StandInUser.post(() -> listener.onSet(StandInUser.or(failure)));
    }

    public static void getWorldsAllowPushNotification(GetWorldsAllowPushNotificationListener listener) {
        List<WorldAllowPushNotification> list = new ArrayList<WorldAllowPushNotification>();
        Result failure = StandInUser.check();
        if (failure == null) {
            for (Map.Entry<String, String> one : playerEntries(WORLD).entrySet()) {
                AllowPushNotification[] allow = split(one.getValue());
                list.add(new WorldAllowPushNotification(one.getKey(), allow[0], allow[1], allow[2]));
            }
        }
        StandInUser.post(() -> listener.onGet(StandInUser.or(failure), list));
    }

    /**
     * Sets an alarm that fires AlarmReceiver with the extras ID and MESSAGE in the given number of
     * seconds, replacing an earlier one of the same id. Answers the id, or -1 without an activity.
     */
    public static int setLocalNotification(int seconds, String scheduleName, int notificationID, String schedulerMessage, Map<String, Object> notificationData) {
        Context context = StandInUser.context();
        if (context == null) {
            return -1;
        }
        Intent intent = alarmIntent(context).putExtra("ID", notificationID).putExtra("MESSAGE", schedulerMessage);
        PendingIntent operation = PendingIntent.getBroadcast(context, notificationID, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        alarmManager(context).set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + seconds * 1000L, operation);
        return notificationID;
    }

    /** Answers false when no alarm of that id is set. */
    public static boolean cancelLocalNotification(int notificationID) {
        Context context = StandInUser.context();
        PendingIntent operation = context == null ? null
                : PendingIntent.getBroadcast(context, notificationID, alarmIntent(context), PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        if (operation == null) {
            return false;
        }
        alarmManager(context).cancel(operation);
        operation.cancel();
        return true;
    }

    public static void deleteAllNotification() {
        Context context = StandInUser.context();
        if (context != null) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        }
    }

    private static Intent alarmIntent(Context context) {
        return new Intent().setClassName(context, ALARM_RECEIVER);
    }

    private static AlarmManager alarmManager(Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    private static SharedPreferences preferences() {
        return StandInUser.context().getSharedPreferences("zalvovan_push", Context.MODE_PRIVATE);
    }

    /** The signed-in player's entries under one kind of key, by the rest of the key, in order. */
    private static TreeMap<String, String> playerEntries(String kind) {
        String prefix = StandInUser.playerID() + kind;
        TreeMap<String, String> entries = new TreeMap<String, String>();
        for (Map.Entry<String, ?> one : preferences().getAll().entrySet()) {
            if (one.getKey().startsWith(prefix)) {
                entries.put(one.getKey().substring(prefix.length()), String.valueOf(one.getValue()));
            }
        }
        return entries;
    }

    private static String join(AllowPushNotification notice, AllowPushNotification game, AllowPushNotification nightNotice) {
        return notice + "," + game + "," + nightNotice;
    }

    private static AllowPushNotification[] split(String stored) {
        String[] names = stored == null ? new String[] {"NONE", "NONE", "NONE"} : stored.split(",");
        AllowPushNotification[] allow = new AllowPushNotification[3];
        for (int i = 0; i < 3; i++) {
            allow[i] = AllowPushNotification.valueOf(names[i]);
        }
        return allow;
    }
}
