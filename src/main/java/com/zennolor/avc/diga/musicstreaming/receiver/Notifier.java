/*
 * Builds and posts the ongoing media-style notification for the playback service and keeps it in
 * step with the player. The constructor prepares a content intent that opens MainActivity and
 * three broadcast PendingIntents that route button taps to NotificationActionReceiver. notify
 * stores the title lines, speaker name, artwork and type, rebuilds the notification and calls
 * startForeground, so the service stays in the foreground. The one-argument notify redraws from
 * the stored state with new artwork, and cancel removes the notification. Below API 21 the
 * constructor and notify do nothing, so the fields stay null there.
 */
package com.zennolor.avc.diga.musicstreaming.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.zennolor.avc.diga.musicstreaming.R;
import com.zennolor.avc.diga.musicstreaming.ui.activity.MainActivity;

public class Notifier {

    /**
     * The same id goes to every startForeground call, so each update replaces the one notification
     * instead of adding another.
     */
    protected final static int NOTIFY_ID = 1;
    private static final String NOTIFICATION_CHANNEL_ID = "Playback";

    public static final int TYPE_PLAY = 1;
    public static final int TYPE_PAUSE = 2;
    public static final int TYPE_NONE = 3;
    public static final int TYPE_PRESET_PLAY = 4;
    public static final int TYPE_PRESET_PAUSE = 5;
    public static final int TYPE_RADIO_SKIP = 6;


    Service service;
    PendingIntent contentIntent, prevIntent, pauseIntent, nextIntent;
    String mLine1st = "", mLine2nd = "", mSpeakerName = "";
    Bitmap icon, mArtwork = null;
    /**
     * Holds one of the TYPE_ constants. The initial 0 matches none of them, so a redraw through
     * notify(Bitmap) before the first full notify gets no media style and no buttons.
     */
    int mType = 0x00;

    public static final String ACTION_STOP = "com.zennolor.avc.diga.musicstreaming.STOP";
    public static final String ACTION_PAUSE = "com.zennolor.avc.diga.musicstreaming.PAUSE";
    public static final String ACTION_NEXT = "com.zennolor.avc.diga.musicstreaming.NEXT";
    public static final String ACTION_PREV = "com.zennolor.avc.diga.musicstreaming.PREV";

    public Notifier(Service service) {
        if(Build.VERSION.SDK_INT>=21) {
            this.service = service;
            Intent i = new Intent(service, MainActivity.class);
            i.putExtra("ShowNowPlaying", 1);

            this.contentIntent = PendingIntent.getActivity(service, 0, i, 0);
            this.icon = BitmapFactory.decodeResource(service.getResources(), R.drawable.music_icon);
            // All three use request code 0 but differ in action, and PendingIntent matching
            // compares the action, so they stay three distinct intents.
            this.prevIntent = makePendingIntent(ACTION_PREV);
            this.pauseIntent =  makePendingIntent(ACTION_PAUSE);
            this.nextIntent =  makePendingIntent(ACTION_NEXT);
            // Default large image, used until a non-null artwork is passed to notify.
            this.mArtwork = BitmapFactory.decodeResource(service.getResources(), R.drawable.pms_m001_01_018_002_artwork_noartwork_h);
        }
    }

    private PendingIntent makePendingIntent(String action) {
        Intent intent = new Intent(service, NotificationActionReceiver.class);
        intent.setAction(action);
        return PendingIntent.getBroadcast(service, 0, intent, 0);
    }

    public void notify(String speakerName, String line1st, String line2nd, Bitmap artwork, int type) {

        if(Build.VERSION.SDK_INT>=21) {
            LollipopNotify(speakerName, line1st, line2nd, artwork, type);
        }
    }

    private void LollipopNotify(String speakerName, String line1st, String line2nd, Bitmap artwork, int type) {

        /* Oreo SDK 以上であれば通知チャンネルの登録処理をする */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            /* NotificationChannel はAPI26 以上から利用可能 */
            Object manager = service.getSystemService(Context.NOTIFICATION_SERVICE);
            // Creating a channel whose id already exists does not change its importance, so
            // registering on every update keeps the first registration's settings.
            if (manager instanceof NotificationManager) {
                NotificationManager notificationManager = (NotificationManager) manager;
                CharSequence channelName = service.getText(R.string.notification_channel);

                notificationManager.createNotificationChannel(
                        new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_LOW));
            }
        }

        // A null artwork keeps the previous bitmap, so the image survives updates that carry only
        // text or a new type.
        if(artwork!=null) {
            this.mArtwork = artwork;
        }

        // Stored so that notify(Bitmap) can rebuild the same notification with only the artwork
        // changed.
        this.mLine1st = line1st;
        this.mLine2nd = line2nd;
        this.mSpeakerName = speakerName;
        this.mType = type;

        Notification.Builder builder;
        if(Build.VERSION.SDK_INT>=26) {
            /* NotificationChannel はAPI26 以上から利用可能 */
            builder = new Notification.Builder(service, NOTIFICATION_CHANNEL_ID);
        } else {
            builder = new Notification.Builder(service);
        }

        builder.setContentTitle(line1st)
                .setContentText(line2nd)
                .setSubText(speakerName)
                .setContentIntent(contentIntent)
                .setSmallIcon(R.drawable.pms_m022_01_002_001_icon_h)
                .setLargeIcon(mArtwork)
                .setOngoing(true)
                .setWhen(0)
        .setVisibility(Notification.VISIBILITY_PUBLIC);

        // Compact-view indices refer to the order of the addAction calls: for TYPE_PLAY, 0, 1 and
        // 2 are Prev, Pause and Next. The Play and Pause buttons both fire pauseIntent, so only
        // the icon and label tell the two states apart. A type outside these cases gets no style
        // and no actions.
        switch (mType) {
            case TYPE_PLAY:
                builder.setStyle(new Notification.MediaStyle().setShowActionsInCompactView(0,1,2));
                builder.addAction(R.drawable.pms_m022_01_001_004_notification_bskip_h, "Prev", prevIntent);
                builder.addAction(R.drawable.pms_m022_01_001_002_notification_pause_h,
                        "Pause", pauseIntent);
                builder.addAction(R.drawable.pms_m022_01_001_003_notification_fskip_h, "Next", nextIntent);
                break;
            case TYPE_PAUSE:
                builder.setStyle(new Notification.MediaStyle().setShowActionsInCompactView(0,1,2));
                builder.addAction(R.drawable.pms_m022_01_001_004_notification_bskip_h, "Prev", prevIntent);
                builder.addAction(R.drawable.pms_m022_01_001_001_notification_play_h, "Play", pauseIntent);
                builder.addAction(R.drawable.pms_m022_01_001_003_notification_fskip_h, "Next", nextIntent);
                break;
            case TYPE_PRESET_PLAY:
                builder.setStyle(new Notification.MediaStyle().setShowActionsInCompactView(0));
                builder.addAction(R.drawable.pms_m022_01_001_002_notification_pause_h, "Pause", pauseIntent);
                break;
            case TYPE_PRESET_PAUSE:
                builder.setStyle(new Notification.MediaStyle().setShowActionsInCompactView(0));
                builder.addAction(R.drawable.pms_m022_01_001_001_notification_play_h, "Play", pauseIntent);
                break;
            case TYPE_RADIO_SKIP:
                builder.setStyle(new Notification.MediaStyle().setShowActionsInCompactView(0,1));
                builder.addAction(R.drawable.pms_m022_01_001_004_notification_bskip_h, "Prev", prevIntent);
                builder.addAction(R.drawable.pms_m022_01_001_003_notification_fskip_h, "Next", nextIntent);
                break;
            case TYPE_NONE:
                builder.setStyle(new Notification.MediaStyle());
                break;
        }

        service.startForeground(NOTIFY_ID, builder.build());
    }

    public void notify(Bitmap artwork) {
        notify(mSpeakerName, mLine1st, mLine2nd, artwork, mType);
    }

    /**
     * Putting the app icon back as the artwork means the next notify with null artwork shows that
     * icon rather than the no-artwork image. stopForeground(true) also removes the notification.
     */
    public void cancel() {
        if (service != null) {
            mArtwork = icon;
            service.stopForeground(true);
        }
    }
}
