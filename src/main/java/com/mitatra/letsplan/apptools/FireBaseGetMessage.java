/*
 * Receives push data messages and turns each into a system notification whose tap opens an app
 * screen or a web link. It also keeps a session count of received notifications. onMessageReceived
 * reads the settings and session preferences into fields, checks the payload, picks the
 * notification kind from whichever marker key is present, builds the tap intent and calls
 * showNotification, which relies on those fields already being set. For post and plan kinds the
 * image is downloaded by getBitmapFromURL, then cut to a square and given rounded corners by
 * cropToSquare and getRoundedCornerBitmap.
 */
package com.mitatra.letsplan.apptools;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.mitatra.letsplan.PlanActivity;
import com.mitatra.letsplan.ProfileActivity;
import com.mitatra.letsplan.R;
import com.mitatra.letsplan.ShowActivity;
import com.mitatra.letsplan.dataclasses.URLPatterns;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;

import org.json.JSONObject;

public class FireBaseGetMessage extends FirebaseMessagingService {
    /**
     * Assigned at the start of each onMessageReceived call and read later by showNotification.
     */
    SettingsPrefs settingsPrefs;
    SessionPrefs sessionPrefs;
    /**
     * Kind codes passed as showNotification's type, where they choose the expanded style and large
     * icon.
     */
    private int PostNotification = 1;
    private int AppNotification = 2;
    private int UserNotification = 3;
    private int MessageNotification = 4;
    private int PlanNotification = 5;
    int counter = 0;

    /**
     * Each nested check must pass or the message is dropped: a non-empty data payload, the
     * show-notifications setting on, and both "message" and "moredata" present. "message" is a
     * JSON object with title, body and, for post and plan kinds, icon; "moredata" is the tap
     * target. Any exception, such as a missing JSON field, is swallowed, so a malformed message
     * produces no notification.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try{
            settingsPrefs = new SettingsPrefs(getApplicationContext());
            sessionPrefs = new SessionPrefs(getApplicationContext());
            if(remoteMessage.getData().size()>0) {
                if(settingsPrefs.GetBoolData(R.string.key_notification_show)) {
                    Map<String, String> notifyMap = remoteMessage.getData();

                    if (notifyMap.containsKey("message") && notifyMap.containsKey("moredata")) {
                        JSONObject notificationDataObject = new JSONObject(notifyMap.get("message"));
                        if (notificationDataObject.length() > 0) {
                            // The kind is taken from the first key present, in the order
                            // PostNotification, PlanNotification, AppNotification,
                            // PostResponseNotification; a payload with several keys takes the
                            // first match.
                            if (notifyMap.containsKey("PostNotification")) {
                                // The count is raised before the image download, so the message is
                                // counted even if a later step throws.
                                sessionPrefs.SetIntData("NOTIFICATIONS_COUNT", sessionPrefs.GetIntData("NOTIFICATIONS_COUNT") + 1);
                                Bitmap bitmap = getBitmapFromURL(notificationDataObject.getString("icon"));
                                PendingIntent pendingIntent;
                                Intent intent = null;
                                // For an app link, group 6 is compared with Profile, Show or Plan
                                // to choose the activity, and group 7 goes in as the id extra. Any
                                // other target is opened as a plain view link.
                                if (URLPatterns.isLetsPlanPattern(notifyMap.get("moredata"))) {
                                    Matcher matcher = URLPatterns.letsPlanMatcher(notifyMap.get("moredata"));
                                    if (matcher.group(6).equals("Profile")) {
                                        intent = new Intent(this, ProfileActivity.class)
                                                .putExtra("PID", matcher.group(7));

                                    } else if (matcher.group(6).equals("Show")) {
                                        intent = new Intent(this, ShowActivity.class)
                                                .putExtra("idOfPost", matcher.group(7));
                                    } else if (matcher.group(6).equals("Plan")) {
                                        intent = new Intent(this, PlanActivity.class)
                                                .putExtra("idOfPost", matcher.group(7));
                                    }
                                } else {
                                    intent = new Intent(Intent.ACTION_VIEW)
                                            .setData(Uri.parse(notifyMap.get("moredata")));
                                }
                                // Starting an activity from a service needs NEW_TASK; CLEAR_TASK
                                // also empties any existing task, so the opened screen stands
                                // alone.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                // The request code is 0 to 99. When two pending intents share a
                                // code and an equal intent, FLAG_UPDATE_CURRENT refreshes the
                                // earlier one's extras.
                                pendingIntent = PendingIntent.getActivity(this,
                                        (int) (Math.random() * 100), intent,
                                        PendingIntent.FLAG_UPDATE_CURRENT);
                                showNotification(pendingIntent, notificationDataObject.getString("title")
                                        , notificationDataObject.getString("body")
                                        , bitmap
                                        , PostNotification);
                            } else if (notifyMap.containsKey("PlanNotification")) {
                                Bitmap bitmap = getBitmapFromURL(notificationDataObject.getString("icon"));
                                PendingIntent pendingIntent;
                                Intent intent;
                                if (URLPatterns.isLetsPlanPattern(notifyMap.get("moredata"))) {
                                    Matcher matcher = URLPatterns.letsPlanMatcher(notifyMap.get("moredata"));
                                    // Plan notifications open an in-app screen only for Plan
                                    // links; other app links fall back to a view link.
                                    if (matcher.group(6).equals("Plan")) {
                                        intent = new Intent(this, PlanActivity.class)
                                                .putExtra("idOfPost", matcher.group(7));
                                    } else {
                                        intent = new Intent(Intent.ACTION_VIEW)
                                                .setData(Uri.parse(notifyMap.get("moredata")));
                                    }
                                } else {
                                    intent = new Intent(Intent.ACTION_VIEW)
                                            .setData(Uri.parse(notifyMap.get("moredata")));
                                }
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                pendingIntent = PendingIntent.getActivity(this,
                                        (int) (Math.random() * 100), intent,
                                        PendingIntent.FLAG_UPDATE_CURRENT);
                                showNotification(pendingIntent, notificationDataObject.getString("title")
                                        , notificationDataObject.getString("body")
                                        , bitmap
                                        , PlanNotification);
                            } else if (notifyMap.containsKey("AppNotification")) {
                                PendingIntent pendingIntent;


                                // App notifications always open moredata as a view link and carry
                                // no downloaded image.
                                Intent intent = new Intent(Intent.ACTION_VIEW)
                                        .setData(Uri.parse(notifyMap.get("moredata")));
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                pendingIntent = PendingIntent.getActivity(this,
                                        (int) (Math.random() * 100), intent,
                                        PendingIntent.FLAG_UPDATE_CURRENT);
                                showNotification(pendingIntent, notificationDataObject.getString("title")
                                        , notificationDataObject.getString("body")
                                        , null
                                        , AppNotification);
                            } else if (notifyMap.containsKey("PostResponseNotification")) {
                                // Response notifications only raise the count; nothing is shown.
                                sessionPrefs.SetIntData("NOTIFICATIONS_COUNT", sessionPrefs.GetIntData("NOTIFICATIONS_COUNT") + 1);
                            }
                        }
                    }
                }
            }
        }catch(Exception ignored){


        }
    }
    private void showNotification(PendingIntent pendingIntent
            , String textTitle
            , String textContent
            , Bitmap icon
            , int type) {
        NotificationCompat.Builder mBuilder = null;
        CharSequence name = "LetsFindNotification";
        // One setting drives both the pre-API 26 vibrate pattern on the builder and the API 26+
        // channel chosen below.
        boolean vibrate = settingsPrefs.GetBoolData(R.string.key_notification_vibrate);
        // On API 26+ vibration is the channel's, fixed once the channel exists, so each vibrate
        // setting has its own channel.
        String channelId = vibrate ? "NotificationChannel" : "NotificationChannelNoVibrate";
        // The channel id given to the constructor is replaced by setChannelId. The app icon set
        // here stays as the large icon only for app notifications. In a vibrate pattern {0, 500}
        // means start at once and vibrate 500 ms, while {0} means no vibration.
        mBuilder = new NotificationCompat.Builder(this, "LetsFindNotification")
                .setSmallIcon(R.drawable.ic_stat_name)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.app_icon))
                .setContentTitle(textTitle)
                .setContentText(textContent)
                .setColor(ContextCompat.getColor(getApplicationContext(),R.color.colorRed))
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                // Set the intent that will fire when the user taps the notification
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setChannelId(channelId)
                .setVibrate(vibrate ? new long[]{0, 500} : new long[]{0});

        // Runs on every notification. Creating a channel whose id already exists leaves its
        // importance and vibration as they were.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel;
            NotificationManager mNotificationManager;
            channel = new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setVibrationPattern(vibrate ? new long[]{0, 500} : null);
            mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.createNotificationChannel(channel);
        }
        mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        // Post notifications show the downloaded image both as large icon and as the expanded
        // picture, with the body as summary. If the download returned null, setLargeIcon(null)
        // removes the app icon set above.
        if (type == PostNotification) {
            mBuilder.setLargeIcon(icon)
                    .setStyle(new NotificationCompat.BigPictureStyle()
                            .bigPicture(icon)
                            .setSummaryText(textContent));
        } else if (type == PlanNotification) {
            mBuilder.setLargeIcon(icon)
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(textContent));
        } else if (type == AppNotification) {
            mBuilder.setStyle(new NotificationCompat.BigTextStyle()
                    .bigText(textContent));
        }
        Random random = new Random();
        // nextInt(999) + 1 gives 1 to 999, so separate messages usually stack; two that draw the
        // same id replace one another.
        int notificationId = random.nextInt(999) + 1;
        // From API 26 the platform manager is used directly; earlier versions go through the
        // compat manager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.notify(notificationId, mBuilder.build());
        } else {
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
            notificationManager.notify(notificationId, mBuilder.build());
        }
    }
    /**
     * Returns the downloaded image center-cropped to a square with rounded corners. Returns null
     * on an IO failure or when the content is not an image.
     */
    Bitmap getBitmapFromURL(String src) {
        try {
            URL url = new URL(src);
            // The download runs on the calling thread while onMessageReceived builds the
            // notification. Only IOException is caught here; other failures reach
            // onMessageReceived's catch.
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            // Content that is not an image decodes to null, which is returned as for an IO failure.
            return bitmap == null ? null : cropToSquare(bitmap);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Keeps the centred square whose side is the shorter dimension. For 400x300: newWidth 300,
     * newHeight 300, cropW 50, and cropH is (300-400)/2 = -50, clamped to 0, so the square spans x
     * 50 to 350.
     */
    Bitmap cropToSquare(Bitmap bitmap){
        int width  = bitmap.getWidth();
        int height = bitmap.getHeight();

        int newWidth = (height > width) ? width : height;
        // height - (height - width) is just width, so the crop is square in both branches.
        int newHeight = (height > width)? height - ( height - width) : height;
        int cropW = (width - height) / 2;
        cropW = (cropW < 0)? 0: cropW;
        int cropH = (height - width) / 2;
        cropH = (cropH < 0)? 0: cropH;
        Bitmap cropImg = Bitmap.createBitmap(bitmap, cropW, cropH, newWidth, newHeight);

        // The corner radius is a fixed 40 px whatever the image size.
        return getRoundedCornerBitmap(cropImg,40);
    }
    /**
     * Paints an opaque rounded rectangle first. SRC_IN then draws the source bitmap only where
     * that shape was painted, so the corners stay transparent in the ARGB_8888 output.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixels) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap
                .getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        final float roundPx = pixels;

        paint.setAntiAlias(true);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }
}
