/*
 * Sends error and warning reports to a shared Logger subclass only while the device has a network
 * transport; when offline, it writes a debug line that carries just the error code. Debug and info
 * calls always pass straight through. The private BaseLogger does the connectivity check and
 * overrides makeDefaultContext to build a context map from the current session and configuration.
 */
package com.zalvovan.kakao

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import com.zalvovan.core.ActivityManager
import com.zalvovan.core.ConfigurationImpl
import com.zalvovan.core.SessionImpl
import com.zalvovan.logger.LogConst
import com.zalvovan.logger.LogContext
import com.zalvovan.logger.Logger
import com.zalvovan.util.Utils
import kotlin.jvm.JvmStatic

object KakaoLogger {
    private const val KIT_NAME = "teltaRix"
    private const val LOGGER_TAG = "teltaRix"

    const val ERROR_LOG_IN = "KAKAO3_LOG_IN_ERROR"
    const val ERROR_SESSION_START = "KAKAO3_SESSION_START_ERROR"
    const val WARNING_FORBIDDEN = "KAKAO3_FORBIDDEN_WARNING"

    @JvmStatic
    fun e(message: String, errorCode: String, extra: HashMap<String, Any>? = null) {
        if (BaseLogger.isNetworkConnected()) {
            BaseLogger.e(message, errorCode, extra)
        } else {
            // When offline, the message and extra map are dropped, so only the error code survives
            // in the debug output.
            d("[Network disconnection] $errorCode")
        }
    }

    @JvmStatic
    fun w(message: String, errorCode: String, extra: HashMap<String, Any>? = null) {
        if (BaseLogger.isNetworkConnected()) {
            BaseLogger.w(message, errorCode, extra)
        } else {
            d("[Network disconnection] $errorCode")
        }
    }

    @JvmStatic
    fun d(message: String) = BaseLogger.d(message)

    @JvmStatic
    fun i(message: String) = BaseLogger.i(message)

    private object BaseLogger : Logger(
        LOGGER_TAG,
        LogContext(KIT_NAME, "4.8.0.1.3")
    ) {
        // Returns false when no application context exists, when the lookup or cast throws, or
        // when there is no active network or it has no capabilities.
        fun isNetworkConnected() = ActivityManager.getInstance().applicationContext?.run {
            try {
                val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                // Below API 23 the active network's connected flag decides; from M on, the active
                // network's capabilities are checked instead.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    cm.activeNetworkInfo?.isConnected ?: false
                } else {
                    cm.getNetworkCapabilities(cm.activeNetwork)?.run {
                        // Any one transport is enough: a Wi-Fi-only network returns true. Whether
                        // the network has validated internet access is not checked.
                        intArrayOf(
                            NetworkCapabilities.TRANSPORT_CELLULAR,
                            NetworkCapabilities.TRANSPORT_WIFI,
                            NetworkCapabilities.TRANSPORT_BLUETOOTH,
                            NetworkCapabilities.TRANSPORT_ETHERNET,
                            NetworkCapabilities.TRANSPORT_VPN
                        ).any {
                            hasTransport(it)
                        }
                    } ?: false
                }
            } catch (exception: Exception) {
                // Any exception here, such as a missing permission, counts as offline, so e and w
                // fall back to debug output.
                false
            }
        } ?: false

        override fun makeDefaultContext(): HashMap<String, Any> {
            val session = SessionImpl.getInstance()
            val config = ConfigurationImpl.getInstance()
            // Known zones are renamed for the log backend; any other zone passes through unchanged.
            val zone = when (val configZone = config.zone) {
                "dev" -> "cp-dev"
                "real" -> "prod"
                else -> configZone ?: ""
            }
            // Zone is the only value given a default here; the other session and configuration
            // values are placed in the map as read.
            return hashMapOf(
                LogConst.contextKey("playerId") to session.playerID,
                LogConst.contextKey("worldId") to session.world,
                LogConst.contextKey("region") to session.region,
                LogConst.contextKey("zone") to zone,
                LogConst.contextKey("language") to config.language,
                LogConst.contextKey("joinedCountryCode") to session.joinedCountryCode,
                LogConst.contextKey("countryCode") to session.countryCode,
                LogConst.contextKey("gameCode") to config.gameCode,
                LogConst.contextKey("udid") to Utils.getAndroidID(
                    ActivityManager.getInstance().applicationContext
                )
            )
        }
    }
}
