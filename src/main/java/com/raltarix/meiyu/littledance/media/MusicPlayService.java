/*
 * Plays one audio URL at a time through a static VOD player, driven by start commands whose "type"
 * extra selects play, pause, stop or seek. A play command for a different resId stops the current
 * track first, and the isStop flag decides whether to start a new stream or resume a paused one.
 * Player events and commands send state broadcasts carrying the current url and resId, and keep an
 * ongoing notification in step. The notification's play/pause button sends a broadcast back to the
 * inner receiver. The static getters let other code read the track id, position and duration
 * without binding.
 */
package com.raltarix.meiyu.littledance.media;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.tencent.liteav.demo.superplayer.SuperPlayerGlobalConfig;
import com.tencent.rtmp.ITXVodPlayListener;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXVodPlayConfig;
import com.tencent.rtmp.TXVodPlayer;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.utils.Utils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class MusicPlayService extends Service {
    public static final String TAG = "MusicPlayService";
    public static final String ACTION_MUSIC_START = "com_raltarix_meiyu_littledance_media_play_start";
    public static final String ACTION_MUSIC_COMPLETE = "com_raltarix_meiyu_littledance_media_play_end";
    public static final String ACTION_MUSIC_STOP = "com_raltarix_meiyu_littledance_media_play_stop";
    public static final String ACTION_MUSIC_PAUSE = "com_raltarix_meiyu_littledance_media_pause";
    public static final int MUSIC_PLAY = 101;
    public static final int MUSIC_PAUSE = 102;
    public static final int MUSIC_STOP = 103;
    public static final int MUSIC_SEEK = 104;
    public static final int MUSIC_PLAY_END = 105;
    /**
     * Set to -1 when no track is loaded; stopPlay resets it. It is static so getCurResId can be
     * read without a service instance.
     */
    private static int mCurResId = -1;
    private static String mCurPlayingUrl;
    private static TXVodPlayer mVodPlayer;
    /**
     * Stays true from stopPlay until the player reports PLAY_BEGIN, so a play command issued in
     * that window calls startPlay again rather than resume.
     */
    private boolean isStop = true;
    private IntentFilter mIntentFilter;
    private AudioPlayBroadcastReceiver mAudioPlayBroadcastReceiver = new AudioPlayBroadcastReceiver();
    private static Notification notification;
    private static NotificationManager notificationManager;
    /**
     * The tag and id together name the single notification, so each notify replaces it and cancel
     * removes it.
     */
    private static int notifyId = 10101;
    /**
     * Reusing one request code with FLAG_UPDATE_CURRENT makes each update replace the button's
     * earlier PendingIntent extras instead of adding a second intent.
     */
    private static int requestCode = 10102;
    /**
     * Used as the button's broadcast action, the receiver's filter action, the notification tag
     * and the channel name.
     */
    private static String PALYER_TAG = "zxwMusicControler";
    private static String mCurMaterialLevel;
    private static String mCurMaterialName;
    TXVodPlayConfig mVodPlayConfig;

    public MusicPlayService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerBroadcastReceiver();
        initVodPlayer(Utils.getContext());
        initNotification();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        unregisterReceiver(mAudioPlayBroadcastReceiver);
        return super.onUnbind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A missing or unknown type yields -1 or an unmatched value, so no case runs and the
        // service only returns.
        int command = intent.getIntExtra("type", -1);
        switch (command) {
            case MUSIC_PLAY:
                int resId = intent.getIntExtra("resId", -1);
                mCurMaterialLevel = intent.getStringExtra("level");
                mCurMaterialName = intent.getStringExtra("name");
                // Example: resId 5 is playing and the command carries 7, so stopPlay sets isStop
                // and startPlay opens the new URL. With the same resId 5 while paused, isStop is
                // false and the player resumes.
                if (mCurResId > 0 && mCurResId != resId) {
                    stopPlay();
                }
                mCurPlayingUrl = intent.getStringExtra("url");
                mCurResId = resId;
                if (isStop) {
                    mVodPlayer.startPlay(mCurPlayingUrl);
                } else {
                    if (mVodPlayer != null && !mVodPlayer.isPlaying()) {
                        mVodPlayer.resume();
                    }
                }
                updateNotification(MUSIC_PLAY);
                break;
            case MUSIC_PAUSE:
                // The pause broadcast is sent only if the player was actually playing, but the
                // notification switches to its play icon either way.
                if (mVodPlayer != null && mVodPlayer.isPlaying()) {
                    mVodPlayer.pause();
                    sendStateBroadcast(ACTION_MUSIC_PAUSE);
                }
                updateNotification(MUSIC_PAUSE);
                break;
            case MUSIC_STOP:
                stopPlay();
                updateNotification(MUSIC_STOP);
                break;
            case MUSIC_SEEK:
                // The position is passed to seek unchanged, and the notification is not touched.
                int position = intent.getIntExtra("position", 0);
                if (mVodPlayer != null) {
                    mVodPlayer.seek(position);
                }
                break;
        }
        // START_NOT_STICKY: if the system kills the service, it is not recreated until another
        // start command arrives.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopPlay();
        updateNotification(MUSIC_STOP);
    }

    /**
     * Settings come from the shared global player config: cache item limit, render mode and
     * hardware decoding. Cached media goes to a music folder under the app's external files
     * directory, which is created if it is missing.
     */
    private void initVodPlayer(Context context) {
        mVodPlayer = new TXVodPlayer(context);
        SuperPlayerGlobalConfig mPlayerConfig = SuperPlayerGlobalConfig.getInstance();
        mVodPlayConfig = new TXVodPlayConfig();

        Map<String, String> headers = new HashMap<>();
        String referer = "";
        headers.put("Referer", referer);
        mVodPlayConfig.setHeaders(headers);

        File sdcardDir = context.getExternalFilesDir(null);
        String path = sdcardDir + File.separator + "zxw_cache/music";
        File coverDir = new File(path);
        if (!coverDir.exists()) {
            coverDir.mkdirs();
        }
        mVodPlayConfig.setCacheFolderPath(coverDir.getPath());
        mVodPlayConfig.setMaxCacheItems(mPlayerConfig.maxCacheItem);
        mVodPlayer.setConfig(mVodPlayConfig);
        mVodPlayer.setRenderMode(mPlayerConfig.renderMode);
        mVodPlayer.setVodListener(new ITXVodPlayListener() {
            @Override
            public void onPlayEvent(TXVodPlayer player, int event, Bundle param) {
                // PLAY_BEGIN is the only event that clears isStop and announces a start. PLAY_END
                // runs the full stop path, so the state resets and the notification is cancelled.
                switch (event) {
                    case TXLiveConstants.PLAY_EVT_VOD_PLAY_PREPARED:
                        Log.d("TAG", "received event PLAY_EVT_VOD_PLAY_PREPARED");
                        break;
                    case TXLiveConstants.PLAY_EVT_PLAY_BEGIN:
                        Log.d("TAG", "received event PLAY_EVT_PLAY_BEGIN");
                        sendStateBroadcast(ACTION_MUSIC_START);
                        isStop = false;
                        break;
                    case TXLiveConstants.PLAY_EVT_PLAY_END:
                        Log.d("TAG", "received event PLAY_EVT_PLAY_END");
                        stopPlay();
                        updateNotification(MUSIC_PLAY_END);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onNetStatus(TXVodPlayer player, Bundle status) {

            }
        });
        mVodPlayer.enableHardwareDecode(mPlayerConfig.enableHWAcceleration);

    }

    private void stopPlay() {
        // Does nothing when there is no player. The stop broadcast is sent before mCurResId and
        // mCurPlayingUrl are cleared, so its extras still name the track that stopped.
        if (mVodPlayer != null) {
            mVodPlayer.stopPlay(true);
            isStop = true;
            sendStateBroadcast(ACTION_MUSIC_STOP);
            mCurResId = -1;
            mCurPlayingUrl = "";
        }
    }

    public static int getCurResId() {
        return mCurResId;
    }

    public static boolean isPlaying() {
        if (mVodPlayer != null) {
            return mVodPlayer.isPlaying();
        }
        return false;
    }

    public static int getCurPosition() {
        if (mVodPlayer != null) {
            // The float is truncated toward zero, so 12.8 becomes 12.
            float playTime = mVodPlayer.getCurrentPlaybackTime();
            return (int) playTime;
        }
        return 0;
    }

    public static int getFileDuration() {
        if (mVodPlayer != null) {
            // The duration is truncated the same way as the position.
            return (int) mVodPlayer.getDuration();
        }
        return 0;
    }

    private void sendStateBroadcast(String action) {
        // The broadcast carries only an action plus the url and resId extras, with no target
        // component, so any registered receiver for that action gets it.
        Intent intent = new Intent();
        intent.putExtra("url", mCurPlayingUrl);
        intent.putExtra("resId", mCurResId);
        intent.setAction(action);
        sendBroadcast(intent);
    }

    /**
     * If notifications are disabled, this opens the app's notification settings page, or the app
     * details page if launching that activity throws. It then builds the ongoing notification from
     * the custom control layout.
     */
    private void initNotification() {
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(this);
        boolean isNotificationEnabled = notificationManagerCompat.areNotificationsEnabled();
        if (!isNotificationEnabled) {
            // Open the app's notification settings so the user can enable them
            try {
                Intent intent = new Intent();
                intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                intent.putExtra("android.provider.extra.APP_PACKAGE", getPackageName());
                intent.putExtra("android.intent.extra.CHANNEL_ID", getApplicationInfo().uid);
                intent.putExtra("app_package", getPackageName());
                intent.putExtra("app_uid", getApplicationInfo().uid);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", getPackageName(), null));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder notification2Builder = new NotificationCompat.Builder(this);
        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notification_control);
        // The tip text is the app's full name followed by a fixed suffix.
        contentView.setTextViewText(R.id.tv_tips, getResources().getString(R.string.app_full_name) + "正在后台播放中");
        notification2Builder.setContent(contentView)
                .setWhen(System.currentTimeMillis())
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(false)
                .setOngoing(true)
                .setSmallIcon(R.drawable.logo_launcher_small);

        // On Android O and later a notification must belong to a channel. The channel id is the
        // package name, at low importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel playNotificationChannel =
                    new NotificationChannel(getPackageName(), PALYER_TAG, NotificationManager.IMPORTANCE_LOW);
            notificationManagerCompat.createNotificationChannel(playNotificationChannel);
            notification2Builder.setChannelId(this.getPackageName());
        }
        notification = notification2Builder.build();
        // The assignment replaces the flags the builder produced with FLAG_NO_CLEAR.
        // FLAG_ONLY_ALERT_ONCE then keeps each re-post on play or pause from alerting again.
        notification.flags = Notification.FLAG_NO_CLEAR;
        notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
    }

    /**
     * A single Notification object is mutated and re-posted. In the playing state the button shows
     * the pause icon and sends "pause"; in the paused state it shows the play icon and sends
     * "play". A stop or a natural end cancels the notification.
     */
    private void updateNotification(int play) {
        if (notificationManager == null) {
            return;
        }
        Intent pendingIntent;
        switch (play) {
            case MUSIC_PLAY:
                // The level is concatenated with an empty string before being set as the text,
                // while the name is set as given.
                notification.contentView.setTextViewText(R.id.tv_level, "" + mCurMaterialLevel);
                notification.contentView.setTextViewText(R.id.tv_title, mCurMaterialName);
                notification.contentView.setImageViewResource(R.id.iv_play, R.drawable.pause2);
                pendingIntent = new Intent(PALYER_TAG);
                pendingIntent.putExtra("command", "pause");
                PendingIntent megrep = PendingIntent.getBroadcast(MusicPlayService.this, requestCode, pendingIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                notification.contentView.setOnClickPendingIntent(R.id.iv_play, megrep);
                notificationManager.notify(PALYER_TAG, notifyId, notification);
                break;
            case MUSIC_PLAY_END:
            case MUSIC_STOP:
                notificationManager.cancel(PALYER_TAG, notifyId);
                break;
            case MUSIC_PAUSE:
                notification.contentView.setImageViewResource(R.id.iv_play, R.drawable.play2);
                pendingIntent = new Intent(PALYER_TAG);
                pendingIntent.putExtra("command", "play");
                megrep = PendingIntent.getBroadcast(MusicPlayService.this, requestCode, pendingIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                notification.contentView.setOnClickPendingIntent(R.id.iv_play, megrep);
                notificationManager.notify(PALYER_TAG, notifyId, notification);
                break;
        }
    }

    /**
     * Listens for the same action the notification button broadcasts, so a tap reaches
     * AudioPlayBroadcastReceiver while the service is alive.
     */
    private void registerBroadcastReceiver() {
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(PALYER_TAG);
        registerReceiver(mAudioPlayBroadcastReceiver, mIntentFilter);
    }

    /**
     * Only handles "play" and "pause" from the notification. It resumes the player but never calls
     * startPlay, and any other command value is ignored.
     */
    class AudioPlayBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String command = intent.getStringExtra("command");
            if (command.equals("play")) {
                if (mVodPlayer != null && !mVodPlayer.isPlaying()) {
                    mVodPlayer.resume();
                }
                updateNotification(MUSIC_PLAY);
            } else if (command.equals("pause")) {
                if (mVodPlayer != null && mVodPlayer.isPlaying()) {
                    mVodPlayer.pause();
                    sendStateBroadcast(ACTION_MUSIC_PAUSE);
                }
                updateNotification(MUSIC_PAUSE);
            }
        }
    }
}
