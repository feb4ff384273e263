/*
 * Lets callers send push notifications, read and write per-user and per-world allow settings, and
 * schedule or cancel local notifications in net.zalvovan types, handing most calls to
 * com.zalvovan.Push. Each callback method wraps the caller's listener in an anonymous com.zalvovan
 * listener. When the result arrives, that listener wraps the delegate's Result in a new
 * net.zalvovan Result and rebuilds any enums or value objects. Enums cross between the packages by
 * constant name, and during conversion a null enum becomes NONE. The boolean-only
 * setUsePushNotification and getUsePushNotification answer at once with a fixed code and message
 * and never reach the other package. The local-notification calls run synchronously and return the
 * delegate's value unchanged.
 */
package net.zalvovan;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Facade over com.zalvovan.Push. Each method converts its arguments and results between the two
 * packages' types and passes the call on. A null listener never stops the underlying call; its
 * result is simply dropped.
 */
public class Push {
    private static int NOTICE_PUSH;

    /**
     * Receives the outcome of either sendPushNotification overload as a net.zalvovan Result built
     * from the delegate's result.
     */
    public interface SendPushNotificationListener {
        public void onSend(Result result);
    }

    /**
     * Message and keys are passed on as the same references, with no checks here. The listener
     * fires only when the delegate invokes its callback, so timing and thread follow
     * com.zalvovan.Push.
     */
    public static void sendPushNotification(String message, List<String> keys, final SendPushNotificationListener listener) {
        com.zalvovan.Push.sendPushNotification(message, keys, new com.zalvovan.Push.SendPushNotificationListener() {
            @Override
            public void onSend(com.zalvovan.Result result) {
                // The null check sits inside the callback, so the delegate always receives a
                // non-null listener even when the caller passed none.
                if (listener != null) {
                    listener.onSend(new Result(result));
                }
            }
        });
    }
    /**
     * Same as the overload above, but notificationID is also forwarded unchanged.
     */
    public static void sendPushNotification(String message, int notificationID, List<String> keys, final SendPushNotificationListener listener) {
        com.zalvovan.Push.sendPushNotification(message, notificationID, keys, new com.zalvovan.Push.SendPushNotificationListener() {
            @Override
            public void onSend(com.zalvovan.Result result) {
                if (listener != null) {
                    listener.onSend(new Result(result));
                }
            }
        });
    }

    public interface SetUsePushNotificationListener {
        public void onSet(Result result);
    }

    /**
     * Answers without calling com.zalvovan.Push, and use is never read. A non-null listener is
     * called synchronously, before this method returns, with the fixed code 196611 and its
     * message. With a null listener the call has no effect at all.
     */
    static public void setUsePushNotification(boolean use, final SetUsePushNotificationListener listener) {
        if (listener != null) {
            listener.onSet(new Result(196611, "Deprecated at 3.9.2"));
        }
    }

    /**
     * Goes to setUseLocalPushNotification, so the setting made here is keyed by notificationID;
     * both use and the ID are forwarded unchanged.
     */
    static public void setUsePushNotification(boolean use, int notificationID, final SetUsePushNotificationListener listener) {
        com.zalvovan.Push.setUseLocalPushNotification(use, notificationID, new com.zalvovan.Push.SetUsePushNotificationListener() {
            @Override
            public void onSet(com.zalvovan.Result result) {
                if (listener != null) {
                    listener.onSet(new Result(result));
                }
            }
        });
    }


    /**
     * use is always false in the fixed answer that getUsePushNotification gives.
     */
    public interface GetUsePushNotificationListener {
        public void onGet(Result result, boolean use);
    }

    /**
     * Like the boolean-only setter, this reports the fixed result with use = false synchronously,
     * without consulting the delegate. It does nothing for a null listener.
     */
    static public void getUsePushNotification(final GetUsePushNotificationListener listener) {
        if (listener != null) {
            listener.onGet(new Result(196611, "Deprecated at 3.9.2"), false);
        }
    }

    /**
     * Value pairing a notification ID with its on/off flag, as handed out by
     * getUsePushNotificationList; the no-argument form starts at ID 0 with use enabled.
     */
    public static class UsePush {
        private int notificationID;
        private boolean isUse;

        public UsePush() {
            this.notificationID = 0;
            this.isUse = true;
        }

        public UsePush(int notificationID, boolean isUse) {
            this.notificationID = notificationID;
            this.isUse = isUse;
        }

        public boolean isUse() {
            return isUse;
        }

        public void setUse(boolean use) {
            isUse = use;
        }

        public int getNotificationID() {
            return notificationID;
        }

        public void setNotificationID(int notificationID) {
            this.notificationID = notificationID;
        }

        @Override
        public String toString() {
            // Produces text such as UsePush{notificationID=3, isUse=false}.
            StringBuffer sb = new StringBuffer();
            sb.append("UsePush{");
            sb.append("notificationID=").append(notificationID);
            sb.append(", isUse=").append(isUse);
            sb.append("}");
            return sb.toString();
        }
    }

    public interface GetUsePushNotificationListListener {
        public void onGet(Result result, List<UsePush> useList);
    }

    /**
     * Reads through getUseLocalPushNotificationList. The list is rebuilt only when a listener is
     * present. Each entry becomes a new UsePush with the same ID and flag, in the delegate's
     * order, so changing the returned objects does not touch the delegate's ones.
     */
    static public void getUsePushNotificationList(final GetUsePushNotificationListListener listener) {
        com.zalvovan.Push.getUseLocalPushNotificationList(new com.zalvovan.Push.GetUsePushNotificationListListener() {
            @Override
            public void onGet(com.zalvovan.Result result, List<com.zalvovan.Push.UsePush> useList) {
                if (listener != null) {
                    List<UsePush> convertedList = new ArrayList<UsePush>();
                    for (com.zalvovan.Push.UsePush one : useList) {
                        convertedList.add(new UsePush(one.getNotificationID(), one.isUse()));
                    }

                    listener.onGet(new Result(result), convertedList);
                }
            }
        });
    }

    /**
     * The int returned by the delegate comes back unchanged, and notificationData is forwarded as
     * the same map reference.
     */
    static public int setLocalNotification(int seconds, String scheduleName, int notificationID, String schedulerMessage, Map<String, Object> notificationData) {
        return com.zalvovan.Push.setLocalNotification(seconds, scheduleName, notificationID, schedulerMessage, notificationData);
    }

    /**
     * Alias of cancelLocalNotification: it forwards the ID and returns the same boolean.
     */
    static public boolean cancleLocalNotification(int notificationID) {
        return cancelLocalNotification(notificationID);
    }

    static public boolean cancelLocalNotification(int notificationID) {
        return com.zalvovan.Push.cancelLocalNotification(notificationID);
    }

    static public void deleteAllNotification() {
        com.zalvovan.Push.deleteAllNotification();
    }

    /**
     * Values cross to and from com.zalvovan.Push.AllowPushNotification by name through valueOf. If
     * either enum has a constant whose name the other lacks, the conversion throws
     * IllegalArgumentException.
     */
    public static enum AllowPushNotification {
        NONE,
        ON,
        OFF;
    }

    public static interface GetAllowPushNotificationListener {
        public void onGet(Result result, AllowPushNotification notice, AllowPushNotification game, AllowPushNotification nightNotice);
    }
    public static interface SetAllowPushNotificationListener {
        public void onSet(Result result);
    }

    /**
     * Each of the three settings is converted separately, and a null argument is sent as NONE. For
     * example, (ON, null, OFF) goes out as ON, NONE, OFF. Conversion happens before the delegate
     * call, so a name mismatch throws here and nothing is sent.
     */
    public static void setAllowPushNotification(AllowPushNotification notice, AllowPushNotification game, AllowPushNotification nightNotice, final SetAllowPushNotificationListener listener) {
        com.zalvovan.Push.AllowPushNotification _notice = com.zalvovan.Push.AllowPushNotification.NONE;
        com.zalvovan.Push.AllowPushNotification _game = com.zalvovan.Push.AllowPushNotification.NONE;
        com.zalvovan.Push.AllowPushNotification _nightNotice = com.zalvovan.Push.AllowPushNotification.NONE;

        // Converted by constant name, for example ON becomes
        // com.zalvovan.Push.AllowPushNotification.ON.
        if (notice != null) {
            _notice = com.zalvovan.Push.AllowPushNotification.valueOf(notice.name());
        }
        if (game != null) {
            _game = com.zalvovan.Push.AllowPushNotification.valueOf(game.name());
        }
        if (nightNotice != null) {
            _nightNotice = com.zalvovan.Push.AllowPushNotification.valueOf(nightNotice.name());
        }
        com.zalvovan.Push.setAllowPushNotification(_notice, _game, _nightNotice, new com.zalvovan.Push.SetAllowPushNotificationListener() {
            @Override
            public void onSet(com.zalvovan.Result result) {
                if (listener != null) {
                    listener.onSet(new Result(result));
                }
            }
        });
    }

    /**
     * Each value from the delegate is mapped back by name, and null becomes NONE, so the listener
     * never receives a null enum. The mapping is skipped entirely when there is no listener.
     */
    public static void getAllowPushNotification(final GetAllowPushNotificationListener listener) {
        com.zalvovan.Push.getAllowPushNotification(new com.zalvovan.Push.GetAllowPushNotificationListener() {
            @Override
            public void onGet(com.zalvovan.Result result, com.zalvovan.Push.AllowPushNotification notice, com.zalvovan.Push.AllowPushNotification game, com.zalvovan.Push.AllowPushNotification nightNotice) {
                if (listener != null) {
                    AllowPushNotification _notice = AllowPushNotification.NONE;
                    AllowPushNotification _game = AllowPushNotification.NONE;
                    AllowPushNotification _nightNotice = AllowPushNotification.NONE;

                    if (notice != null) {
                        _notice = AllowPushNotification.valueOf(notice.name());
                    }

                    if (game != null) {
                        _game = AllowPushNotification.valueOf(game.name());
                    }

                    if (nightNotice != null) {
                        _nightNotice = AllowPushNotification.valueOf(nightNotice.name());
                    }

                    listener.onGet(new Result(result), _notice, _game, _nightNotice);
                }
            }
        });
    }

    /**
     * One world's three allow settings, keyed by worldID. It is used in both directions of the
     * worlds calls.
     */
    public static class WorldAllowPushNotification {
        private String worldID;
        private AllowPushNotification notice;
        private AllowPushNotification game;
        private AllowPushNotification nightNotice;

        /**
         * Stores the arguments as given, nulls included; setWorldsAllowPushNotification later
         * sends a null setting as NONE.
         */
        public WorldAllowPushNotification(String worldID, AllowPushNotification notice, AllowPushNotification game, AllowPushNotification nightNotice) {
            this.worldID = worldID;
            this.notice = notice;
            this.game = game;
            this.nightNotice = nightNotice;
        }

        /**
         * Converting copy from the delegate's type. For a null argument it returns early and
         * leaves worldID and all three settings null. Otherwise each null setting becomes NONE,
         * and worldID is copied as the same reference.
         */
        public WorldAllowPushNotification(com.zalvovan.Push.WorldAllowPushNotification worldAllow) {
            if (worldAllow == null) {
                return;
            }

            AllowPushNotification _notice = AllowPushNotification.NONE;
            AllowPushNotification _game = AllowPushNotification.NONE;
            AllowPushNotification _nightNotice = AllowPushNotification.NONE;

            com.zalvovan.Push.AllowPushNotification notice = worldAllow.getNotice();
            com.zalvovan.Push.AllowPushNotification game = worldAllow.getGame();
            com.zalvovan.Push.AllowPushNotification nightNotice = worldAllow.getNightNotice();

            if (notice != null) {
                _notice = AllowPushNotification.valueOf(notice.name());
            }

            if (game != null) {
                _game = AllowPushNotification.valueOf(game.name());
            }

            if (nightNotice != null) {
                _nightNotice = AllowPushNotification.valueOf(nightNotice.name());
            }

            // Fields are assigned only after all three conversions succeed, so a failing valueOf
            // leaves no partly built object behind.
            this.worldID = worldAllow.getWorldID();
            this.notice = _notice;
            this.game = _game;
            this.nightNotice = _nightNotice;
        }

        public String getWorldID() {
            return worldID;
        }

        public void setWorldID(String worldID) {
            this.worldID = worldID;
        }

        public AllowPushNotification getNotice() {
            return notice;
        }

        public void setNotice(AllowPushNotification notice) {
            this.notice = notice;
        }

        public AllowPushNotification getGame() {
            return game;
        }

        public void setGame(AllowPushNotification game) {
            this.game = game;
        }

        public AllowPushNotification getNightNotice() {
            return nightNotice;
        }

        public void setNightNotice(AllowPushNotification nightNotice) {
            this.nightNotice = nightNotice;
        }

        @Override
        public String toString() {
            // Any of the fields may be null and is then written as "null".
            StringBuffer sb = new StringBuffer();
            // Produces text such as WorldAllowPushNotification{worldID=w1, notice=ON, game=NONE,
            // nightNotice=OFF}.
            sb.append("WorldAllowPushNotification{");
            sb.append("worldID=").append(worldID);
            sb.append(", notice=").append(notice);
            sb.append(", game=").append(game);
            sb.append(", nightNotice=").append(nightNotice);
            sb.append("}");
            return sb.toString();
        }
    }

    public interface SetWorldsAllowPushNotificationListener {
        public void onSet(Result result);
    }

    /**
     * A null list is sent as an empty list, not null. Each entry is rebuilt as a delegate object
     * with its null settings sent as NONE, so (w1, ON, null, null) goes out as (w1, ON, NONE,
     * NONE). The new list is complete before the delegate call, so later changes to worldsAllow or
     * its entries are not seen by the delegate.
     */
    public static void setWorldsAllowPushNotification(List<WorldAllowPushNotification> worldsAllow, final SetWorldsAllowPushNotificationListener listener) {
        List<com.zalvovan.Push.WorldAllowPushNotification> worldsAllowPushNotification = new ArrayList<com.zalvovan.Push.WorldAllowPushNotification>();
        if (worldsAllow != null) {
            for (WorldAllowPushNotification one : worldsAllow) {
                com.zalvovan.Push.AllowPushNotification _notice = com.zalvovan.Push.AllowPushNotification.NONE;
                com.zalvovan.Push.AllowPushNotification _game = com.zalvovan.Push.AllowPushNotification.NONE;
                com.zalvovan.Push.AllowPushNotification _nightNotice = com.zalvovan.Push.AllowPushNotification.NONE;

                AllowPushNotification notice = one.getNotice();
                AllowPushNotification game = one.getGame();
                AllowPushNotification nightNotice = one.getNightNotice();

                if (notice != null) {
                    _notice = com.zalvovan.Push.AllowPushNotification.valueOf(notice.name());
                }

                if (game != null) {
                    _game = com.zalvovan.Push.AllowPushNotification.valueOf(game.name());
                }

                if (nightNotice != null) {
                    _nightNotice = com.zalvovan.Push.AllowPushNotification.valueOf(nightNotice.name());
                }

                worldsAllowPushNotification.add(new com.zalvovan.Push.WorldAllowPushNotification(one.getWorldID(), _notice, _game, _nightNotice));
            }
        }
        com.zalvovan.Push.setWorldsAllowPushNotification(worldsAllowPushNotification, new com.zalvovan.Push.SetWorldsAllowPushNotificationListener() {
            @Override
            public void onSet(com.zalvovan.Result result) {
                if (listener != null) {
                    listener.onSet(new Result(result));
                }
            }
        });
    }

    public interface GetWorldsAllowPushNotificationListener {
        public void onGet(Result result, List<WorldAllowPushNotification> worldsAllow);
    }

    /**
     * A null list from the delegate reaches the listener as an empty list. Each entry goes through
     * the converting WorldAllowPushNotification constructor, so a null entry becomes an object
     * with every field null.
     */
    public static void getWorldsAllowPushNotification(final GetWorldsAllowPushNotificationListener listener) {
        com.zalvovan.Push.getWorldsAllowPushNotification(new com.zalvovan.Push.GetWorldsAllowPushNotificationListener() {
            @Override
            public void onGet(com.zalvovan.Result result, List<com.zalvovan.Push.WorldAllowPushNotification> worldsAllowPushNotification) {
                if (listener != null) {
                    List<WorldAllowPushNotification> worldAllowPushNotifications = new ArrayList<WorldAllowPushNotification>();
                    if (worldsAllowPushNotification != null) {
                        for (com.zalvovan.Push.WorldAllowPushNotification one : worldsAllowPushNotification) {
                            worldAllowPushNotifications.add(new WorldAllowPushNotification(one));
                        }
                    }

                    listener.onGet(new Result(result), worldAllowPushNotifications);
                }
            }
        });
    }
}
