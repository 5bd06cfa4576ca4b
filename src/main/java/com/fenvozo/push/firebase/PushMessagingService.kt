/*
 * Receives FCM data messages, URL-decodes every value, and routes each message by its type field.
 * Platform messages are logged, handed to the registered listener on the UI thread and, when
 * allowed, posted as a system notification. Game messages are only logged and handed to the
 * listener. To build a notification, the code reads icons and the foreground switch from the app's
 * manifest meta-data, downloads optional images synchronously with a timeout, and takes a rolling
 * id from private SharedPreferences. Each notification gets two PendingIntents from
 * createPendingIntent: a tap relaunches the app with pid, link and extra, and a dismiss starts
 * PushEvent with the pid.
 */
package com.fenvozo.push.firebase

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.widget.ImageView
import android.widget.RemoteViews
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import com.android.volley.toolbox.ImageRequest
import com.android.volley.toolbox.RequestFuture
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.fenvozo.base.helper.ThreadHelper
import com.fenvozo.base.json.putIgnoreException
import com.fenvozo.base.log.Logger
import com.fenvozo.base.network.Network
import com.fenvozo.base.util.Utils
import com.fenvozo.log.Log
import com.fenvozo.log.LogEvent
import org.json.JSONException
import org.json.JSONObject
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

/**
 * FCM 메시지 핸들러.
 *
 * 수신된 데이터의 값은 URL 디코딩 후 사용하며, 디코딩에 실패한 값은 빈 문자열로 처리.
 */
class PushMessagingService : FirebaseMessagingService() {

    /**
     * The keys are the short field names read from the decoded data map, and the meta-data keys
     * are read from the application manifest.
     */
    companion object {
        /**
         * 푸시 ChannelId
         */
        const val ChannelId = "Stove"

        /**
         * 알림 아이디를 저장하는 SharedPreference 키
         */
        const val NotificationIdKey = "notificationId"

        /**
         * TypeKey names the field, while StoveType and GameType are the values compared against it
         * in onMessageReceived. A missing field counts as StoveType.
         */
        const val TypeKey = "P" // push type key
        const val StoveType = "P" // platform push type
        const val GameType = "G" // game push type

        /**
         * fcm pid key
         */
        const val PidKey = "pid"

        /**
         * fcm 메시지 본문 key
         */
        const val MessageKey = "M" // meesage key

        /**
         * fcm 타이틀 key
         */
        const val TitleKey = "T" // 제목

        /**
         * fcm 큼직한 이미지 url key
         */
        const val ExpandImageUrlKey = "expandImage"

        /**
         * fcm 작은 이미지 url key
         */
        const val ImageUrlKey = "I" // 작은 이미지

        /**
         * fcm 링크 url key
         */
        const val LinkUrlKey = "L" // 링크

        /**
         * fcm extra key
         */
        const val ExtraKey = "E" // extra

        /**
         * fcm 이미지 다운로드 timeout (초).
         */
        const val PictureTimeoutSec = 7

        /**
         * fcm 작은 아이콘 metadata 키 값.
         */
        const val SmallIconKey = "com.fenvozo.push.small_icon"

        /**
         * fcm 큰 아이콘 metadata 키 값
         */
        const val LargeIconKey = "com.fenvozo.push.large_icon"

        /**
         * fcm 포그라운드일 때 노티 표시할지 여부.
         */
        const val ForegroundNotificationEnabledKey = "com.fenvozo.push.foreground_notification_enabled"
    }

    /**
     * Prefix for trace labels, giving for example FirebasePushMessagingService.onMessageReceived.
     */
    private val logTag: String
        get() = "FirebasePushMessagingService"

    /**
     * 푸시 노티 선언된 pendingIntent 생성 메서드
     * @param type 타입 "dismiss"인 경우 알림이 삭제되었을 때 pid 전송.
     * @param requestCode 요청 코드
     * @param pid 사용자가 클릭된 노티의 pid
     * @param link 사용자가 클릭된 노티의 link
     * @param extra 서버에서 전송된 키 밸류
     */
    fun createPendingIntent(type: String, requestCode: Int, pid: String, link: String?, extra: String?): PendingIntent {
        // Both branches use FLAG_UPDATE_CURRENT, so only the requestCode keeps one notification's
        // intents apart from another's. onMessageReceived passes id+1 for the tap and id+2 for the
        // dismiss, because reusing a code would overwrite the extras of an earlier notification's
        // intent.
        val context: Context = applicationContext
        val pendingIntent: PendingIntent
        // Any type other than dismiss builds the launch intent, and onMessageReceived passes
        // click.
        if (type == "dismiss") {
            // The dismiss intent targets the PushEvent service, which is why it is wrapped with
            // getService rather than getActivity.
            val intent = Intent(context, PushEvent::class.java)
            intent.putExtra("type", type)
            intent.putExtra("pid", pid)
            pendingIntent = PendingIntent.getService(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        } else {
            // Reopens the app's own launcher activity, carrying pid, link and the raw extra string
            // as intent extras.
            val launchIntent: Intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
            launchIntent.putExtra("pid", pid)
            if (link != null) {
                launchIntent.putExtra(LinkUrlKey, link)
            }
            if (extra != null) {
                launchIntent.putExtra(ExtraKey, extra)
                // If extra parses as a JSON object with a link field, that string becomes the
                // intent's data URI. Malformed JSON or a missing link throws JSONException, which
                // is swallowed, so the intent is still built without data.
                try {
                    val extraJson = JSONObject(extra)
                    val linkUri: String? = extraJson.getString("link")
                    if (linkUri != null) {
                        launchIntent.data = Uri.parse(linkUri)
                    }
                } catch (ignored: JSONException) {
                }
            }
            pendingIntent = PendingIntent.getActivity(context, requestCode, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        }
        return pendingIntent
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // Each value is URL-decoded as UTF-8, and '+' also becomes a space, so "a%20b+c" turns
        // into "a b c". A failed decode keeps the key but sets its value to an empty string.
        val encodedDataMap: Map<String, String> = remoteMessage.data
        val decodedMap: MutableMap<String, String> = encodedDataMap.mapValues {
            try {
                URLDecoder.decode(it.value, "UTF-8")
            } catch (e: UnsupportedEncodingException) {
                ""
            } catch (e: IllegalArgumentException) {
                ""
            }
        }.toMutableMap()

        // This read-only copy is what goes to the logger and to the listener.
        val safeMap = decodedMap.toMap()

        Logger.trace(null, "$logTag.onMessageReceived", null, safeMap, null)

        // A message without a type field is treated as the platform type. Any other unknown value
        // matches neither branch and is ignored completely.
        val type = safeMap[TypeKey] ?: StoveType

        if (type == StoveType) {
            // 포그라운드 상태인지
            val isForeground: Boolean = Utils.isForeground(applicationContext)
            // 포그라운드 상태에서 표시할지
            val isForegroundNotificationEnable: Boolean =
                when {
                    // In the foreground a notification appears only if the meta-data switch is
                    // true, and a missing entry (null) counts as false. In the background this
                    // check always passes.
                    isForeground -> Utils.getBooleanFromMetaData(applicationContext, ForegroundNotificationEnabledKey) == true
                    else -> true
                }
            // The user's system setting also applies: when notifications are off nothing is
            // posted, but the message is still logged and delivered to the listener.
            val isNotificationEnabled: Boolean =
                NotificationManagerCompat.from(applicationContext).areNotificationsEnabled()
            // 최종적으로 표시할지
            val showNotification: Boolean =
                isForegroundNotificationEnable && isNotificationEnabled

            // Only pid defaults to an empty string. The other fields stay null when absent, and
            // the builder then receives a null title or text.
            val pid = safeMap[PidKey] ?: ""
            val message = safeMap[MessageKey]
            val title = safeMap[TitleKey]
            val imgUrl = safeMap[ImageUrlKey]
            val expandImgUrl = safeMap[ExpandImageUrlKey]
            val link = safeMap[LinkUrlKey]

            // log the received message
            val receivedMessage = JSONObject().apply {
                putIgnoreException("pid", pid)
                putIgnoreException("notification", showNotification)
            }
            // The logged event records whether a notification will be shown, and it is written
            // before any image download can delay it.
            Log.add(applicationContext, LogEvent("Push.received", receivedMessage))

            // The listener gets the decoded map on the UI thread whether or not a notification
            // follows, and before one is built.
            ThreadHelper.runOnUiThread {
                Firebase.messageListener?.invoke(safeMap)
            }

            if (showNotification) {
                // Each notification consumes three consecutive integers: id for notify, id+1 and
                // id+2 as request codes, with id+3 saved as the next id.
                val prefs = applicationContext.getSharedPreferences("com.fenvozo.push.firebase", Context.MODE_PRIVATE)
                var id = prefs.getInt(NotificationIdKey, 1)

                // The counter wraps past 1000000. For example, a stored 1000002 becomes 1, so the
                // notification uses 1, the request codes are 2 and 3, and 4 is saved.
                if (id > 1000000) {
                    id = 1
                }

                // A missing or zero meta-data value falls back to the application icon, because a
                // notification must have a small icon.
                val smallIcon = Utils.getIntFromMetaData(applicationContext, SmallIconKey)
                    ?.takeUnless { it == 0 }
                    ?: applicationInfo.icon

                // The large icon is optional: a missing or zero resource id, or a drawable that
                // does not resolve, leaves it null.
                val largeIconId = Utils.getIntFromMetaData(applicationContext, LargeIconKey)
                val largeIcon = if (largeIconId != null && largeIconId != 0) {
                    ContextCompat.getDrawable(applicationContext, largeIconId)?.toBitmap()
                } else {
                    null
                }

                // 작은 이미지
                val smallImage = if (imgUrl != null) {
                    // Volley fetches the image while the future blocks this thread for up to
                    // PictureTimeoutSec seconds. A width and height of 0 keep the decoded size.
                    // Interruption, timeout or a failed request leaves the image null, and the
                    // notification is still posted.
                    try {
                        val future = RequestFuture.newFuture<Bitmap>()
                        val resp = ImageRequest(imgUrl, future, 0, 0, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.RGB_565, future)
                        Network.requestQueue.add(resp)
                        future.get(PictureTimeoutSec.toLong(), TimeUnit.SECONDS)
                    } catch (ignore: InterruptedException) {
                        null
                    } catch (ignore: TimeoutException) {
                        null
                    } catch (ignore: ExecutionException) {
                        null
                    }
                } else {
                    null
                }

                // 큰 이미지
                val bigImage = if (expandImgUrl != null) {
                    // This is the same blocking download, run after the small one, so with both
                    // URLs present the wait can reach 14 seconds.
                    try {
                        val future = RequestFuture.newFuture<Bitmap>()
                        val resp = ImageRequest(expandImgUrl, future, 0, 0, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.RGB_565, future)
                        Network.requestQueue.add(resp)
                        future.get(PictureTimeoutSec.toLong(), TimeUnit.SECONDS)
                    } catch (ignore: InterruptedException) {
                        null
                    } catch (ignore: TimeoutException) {
                        null
                    } catch (ignore: ExecutionException) {
                        null
                    }
                } else {
                    null
                }

                // A downloaded expanded image selects the picture style, with the message as its
                // summary. Otherwise the big-text style shows the full message.
                val style: NotificationCompat.Style = if (bigImage == null) {
                    NotificationCompat.BigTextStyle().setBigContentTitle(title).bigText(message)
                } else {
                    NotificationCompat.BigPictureStyle().setBigContentTitle(title).setSummaryText(message).bigLargeIcon(bigImage).bigPicture(bigImage)
                }

                val notification = NotificationCompat.Builder(applicationContext, ChannelId).apply {
                    setSmallIcon(smallIcon)

                    // The expanded image also serves as the large icon and takes precedence over
                    // the meta-data icon.
                    if (bigImage != null) {
                        setLargeIcon(bigImage)
                    } else if (largeIcon != null) {
                        setLargeIcon(largeIcon)
                    }

                    // A small image replaces the collapsed view with a custom layout that shows
                    // only that bitmap in pushImage.
                    if (smallImage != null) {
                        val collapsedCustomContentView = RemoteViews(packageName, R.layout.stove_push_custom_noticiation_collapsed)
                        collapsedCustomContentView.setImageViewBitmap(R.id.pushImage, smallImage)
                        setCustomContentView(collapsedCustomContentView)
                    }

                    // DEFAULT_ALL turns on the default sound, vibration and lights.
                    setDefaults(NotificationCompat.DEFAULT_ALL)
                    setContentTitle(title)
                    setContentText(message)
                    setTicker(title)
                    setAutoCancel(true)
                    setStyle(style)
                    // The tap intent receives the decoded extra string, so its link can become the
                    // launch URI. The dismiss intent carries only the pid.
                    setContentIntent(createPendingIntent("click", id + 1, pid, link, safeMap[ExtraKey]))
                    setDeleteIntent(createPendingIntent("dismiss", id + 2, pid, null, null))
                }

                // id+3 is stored before posting, so the next message never reuses these three
                // values.
                prefs.edit().putInt(NotificationIdKey, id + 3).apply()

                NotificationManagerCompat.from(applicationContext).createNotificationChannel(NotificationChannelCompat.Builder(ChannelId, NotificationManagerCompat.IMPORTANCE_DEFAULT).setName(ChannelId).build())
                // Posting with an id that is already showing replaces that notification, which can
                // only happen after the counter wraps.
                NotificationManagerCompat.from(applicationContext).notify(id, notification.build())
            }
        } else if (type == GameType) {
            // Game messages never produce a notification, so the logged flag is always false.
            val pid = safeMap[PidKey] ?: ""

            // log the received message
            val receivedMessage = JSONObject().apply {
                putIgnoreException("pid", pid)
                putIgnoreException("notification", false)
            }
            Log.add(applicationContext, LogEvent("Push.received", receivedMessage))

            ThreadHelper.runOnUiThread {
                Firebase.messageListener?.invoke(safeMap)
            }
        }
    }

    /**
     * This only traces the refreshed token and registers nothing.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)

        Logger.trace(null, "$logTag.onNewToken", null, mapOf("token" to token), null)
    }
}
