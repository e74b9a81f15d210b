/*
 * Plays a queue of AudioModel tracks in a foreground service. It is driven by intent actions to
 * onStartCommand, some sent by its own notification buttons, and by bound clients that reach it
 * through LocalBinder. The static MediaPlayer, the queue and pos are shared by every action.
 * playMusic resets the player, loads the track at pos, starts it, and rebuilds the Equalizer,
 * BassBoost and PresetReverb on the new audio session, storing them in EqualizerFragment's static
 * fields. While playing, a handler loop passes the player to OnMediaListener every 500 ms, and
 * OnTrackListener receives play state, track changes and session ids.
 */
package app.welnelor.volumebooster.services;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.TaskStackBuilder;

import app.welnelor.volumebooster.R;
import app.welnelor.volumebooster.Utility.EqualizerSettings;
import app.welnelor.volumebooster.Utility.MyUtils;
import app.welnelor.volumebooster.activities.PlayerActivity;
import app.welnelor.volumebooster.fragments.EqualizerFragment;
import app.welnelor.volumebooster.interfaces.OnMediaListener;
import app.welnelor.volumebooster.interfaces.OnTrackListener;
import app.welnelor.volumebooster.model.AudioModel;
import app.welnelor.volumebooster.model.EqualizerModel;
import app.welnelor.volumebooster.model.Settings;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class MusicService extends Service {
    /**
     * The same id is used for startForeground and for every later notify, so each update replaces
     * the foreground notification.
     */
    private static final int NOTIF_ID = 1234;
    Handler handler;
    Runnable runnable;
    @SuppressLint("StaticFieldLeak")
    public static MediaPlayer mediaPlayer;
    /**
     * The queue; PLAY and CREATE replace it with the "all" extra, and pos indexes into it.
     */
    private ArrayList<AudioModel> allaudio = new ArrayList<>();
    private final IBinder binder = new LocalBinder();
    /**
     * Stays 0 until a track starts; musicResume and playMusic refresh it from the player.
     */
    int currentSessionId = 0;
    /**
     * True once a source has been prepared. TOGGLE uses it to choose between resuming in place and
     * loading pos from scratch. It is cleared on playback error and in onDestroy.
     */
    Boolean isSongAssigned = false;
    OnMediaListener onMediaListener = null;
    OnTrackListener onTrackListener = null;
    private RemoteViews mRemoteViews;
    private NotificationManager mNotificationManager;
    Notification.Builder mBuilder;
    private int pos = 0;
    /**
     * Delay in milliseconds between progress callbacks.
     */
    Long updateTimer =500L;

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs first, so the service is in the foreground at once and mRemoteViews and mBuilder
        // exist before playMusic or setNotiplayIcon use them.
        setUpNotification();
        Log.e("AAA", "oncreate");
        // A player left by an earlier instance of the service is released before it is replaced.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = new MediaPlayer();
        handler = new Handler();
        // Reposts itself after every run, so the loop continues until musicPause or onDestroy
        // removes it. With no listener set, the callback is skipped but the loop keeps going.
        runnable = new Runnable() {
            @Override
            public void run() {
                if(onMediaListener != null){
                    onMediaListener.onCurrentDuration(mediaPlayer);
                }
                handler.postDelayed(runnable,updateTimer);
            }
        };
    }


    /**
     * Keeps the callbacks (null clears them) and pushes the session id and play state to them once;
     * the push does nothing when the queue is empty.
     */
    public void setCallbacks(OnTrackListener callbacks){
        onTrackListener = callbacks;
        if(callbacks != null){
            if(allaudio.size()>0){
                if(mediaPlayer != null){
                    callbacks.onSessionId(currentSessionId);
                    callbacks.onToggle(mediaPlayer.isPlaying(),allaudio.get(pos));
                }else{
                    callbacks.onToggle(false,allaudio.get(pos));
                }
            }
        }
    }
    /**
     * Replaces the listener; null stops the callbacks but not the handler loop.
     */
    public void setMediaListener(OnMediaListener lstn){
        this.onMediaListener = lstn;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.e("AAA", "onBind");
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = null;
        // START_STICKY restarts can deliver a null intent. The exception is caught and action
        // stays null, so no branch below runs.
        try{
            action = intent.getAction();
        }catch (Exception e){
            e.printStackTrace();
        }
        // Actions are matched case-insensitively; the notification buttons send STOP, TOGGLE, PREV
        // and NEXT.
        if (action != null && action.equalsIgnoreCase("STOP")) {
            EqualizerFragment.stopVisualizer();
            // Resets the player and removes the notification through onDestroy, then lets the
            // system stop the service once nothing is bound to it.
            onDestroy();
            stopSelf();
        } else if (action != null && action.equalsIgnoreCase("TOGGLE")) {
            // Nothing queued yet: fall back to the last played file
            if(allaudio.size() == 0){
                AudioModel audioModel = new AudioModel();
                MyUtils myUtils = new MyUtils(MusicService.this);
                // "path" is the key playMusic writes for each track it loads.
                String trackName = myUtils.pref.getString("path", null);
                if(trackName != null){
                    File file = new File(trackName);
                    audioModel.setPath(trackName);
                    audioModel.setName(file.getName());
                    // Only the file path is stored, so artist and album get placeholders.
                    audioModel.setArtist("unKnown");
                    audioModel.setAlbum("unKnown");
                    allaudio.add(audioModel);
                    pos = 0;
                }
            }

            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    musicPause();
                    if(allaudio.size()>0){
                    if(onTrackListener != null){onTrackListener.onToggle(false,allaudio.get(pos));}}
                } else {
                    // After STOP or a playback error the player holds no prepared source, so
                    // playMusic reloads the track at pos. With an empty queue playMusic does
                    // nothing and no onToggle is sent.
                    if (isSongAssigned) {
                        musicResume();
                    } else {
                        playMusic(pos);
                    }
                    if(allaudio.size()>0){
                        if(onTrackListener != null){onTrackListener.onToggle(true,allaudio.get(pos));}
                    }
                }
                // Refreshes the play/pause icon and re-posts the notification after the state
                // change.
                setNotiplayIcon();
            }
        } else if (action != null && action.equalsIgnoreCase("PLAY")) {
            // Replaces the whole queue and starts at the "pos" extra, which defaults to 0.
            allaudio = intent.getParcelableArrayListExtra("all");
            pos = intent.getIntExtra("pos", 0);
            playMusic(pos);
            if(allaudio.size()>0){
                if(onTrackListener != null){onTrackListener.onToggle(true,allaudio.get(pos));}
            }
        } else if (action != null && action.equalsIgnoreCase("NEXT")) {
            // Wraps around the queue; listeners then receive the newly selected track.
            next();
            if(allaudio.size()>0){
                if(onTrackListener != null){onTrackListener.onNext(allaudio.get(pos));}
            }
        } else if (action != null && action.equalsIgnoreCase("PREV")) {
            prev();
            if(allaudio.size()>0){
                if(onTrackListener != null){onTrackListener.onPre(allaudio.get(pos));}
            }
        } else if (action != null && action.equalsIgnoreCase("CREATE")) {
            // Loads a queue without starting playback; pos keeps its old value.
            allaudio = intent.getParcelableArrayListExtra("all");
            Log.e("AAA", "");
        }else if (action != null && action.equalsIgnoreCase("EQ")) {
            // The model is stored even when no Equalizer exists yet; saved settings are only
            // reloaded once one has been created.
            Settings.equalizerModel = (EqualizerModel) intent.getSerializableExtra("eq");
            if(Settings.equalizerModel != null){
                if(EqualizerFragment.mEqualizer == null ){return  START_STICKY;}
                loadEqualizerSettings();
            }
            Log.e("AAA", "");
        }
        return START_STICKY;
    }
    /**
     * Reads the "equalizer" JSON from default preferences. The "{}" default parses to an
     * EqualizerSettings with no fields set from JSON. The values are copied into Settings, and
     * only the enabled flag is pushed to the live Equalizer.
     */
    private void loadEqualizerSettings() {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        String json = preferences.getString("equalizer", "{}");
        Gson gson = new Gson();
        EqualizerSettings settings = gson.fromJson(json, EqualizerSettings.class);
        // Load saved equalizer settings
        Settings.isEqualizerReloaded = true;
        Settings.bassStrength = settings.bassStrength;
        Settings.presetPos = settings.presetPos;
        Settings.reverbPreset = settings.reverbPreset;
        // The parsed array is shared by reference, not copied.
        Settings.seekbarpos = settings.seekbarpos;
        boolean isEqOn = Settings.isEqualizerEnabled;
        EqualizerFragment.mEqualizer.setEnabled(isEqOn);
    }


    /**
     * Used both to resume a paused track and to start a freshly prepared one. It updates the
     * visible song labels from the saved path, starts playback, records the session id, starts the
     * visualizer and starts the progress loop.
     */
    private void musicResume() {
        MyUtils myUtils = new MyUtils(MusicService.this);
        String trackName = myUtils.pref.getString("path", null);
        if(trackName != null && !TextUtils.isEmpty(trackName) ){
            // These static views are null-checked because those screens may not have created them.
            if(EqualizerFragment.song_txt != null){EqualizerFragment.song_txt.setText(new File(trackName).getName());}
            if(PlayerActivity.setname != null){PlayerActivity.setname.setText(new File(trackName).getName());}
        }
        mediaPlayer.start();
        currentSessionId = mediaPlayer.getAudioSessionId();
        // A visualizer failure is only logged, so playback still starts.
        try{EqualizerFragment.startVisualizer();}catch (Exception e){
            e.printStackTrace();
        }
        handler.postDelayed(runnable,updateTimer);
    }

    /**
     * Stops the visualizer and the progress loop along with the audio, so no position updates
     * arrive while paused.
     */
    private void musicPause() {
        mediaPlayer.pause();
        EqualizerFragment.stopVisualizer();
        handler.removeCallbacks(runnable);
    }

    /**
     * Broadcasts the given action with the current track as the "audio" extra; it needs a
     * non-empty queue, because get(pos) throws on an empty list.
     */
    private void callMainAct(String result) {
        Intent intent = new Intent();
        intent.setAction(result);
        intent.putExtra("audio", allaudio.get(pos));
        this.sendBroadcast(intent);
    }

    private void prev() {
        // Wraps to the last track: with 5 tracks, pos 0 becomes 4. On an empty queue pos ends at
        // -1 and playMusic does nothing.
        pos--;
        if (pos < 0) {
            pos = allaudio.size() - 1;
        }
        playMusic(pos);

    }

    private void next() {
        // Wraps to the first track: with 5 tracks, pos 4 becomes 0. On an empty queue pos ends at
        // 0.
        pos++;
        if (pos >= allaudio.size()) {
            pos = 0;
        }
        playMusic(pos);

    }

    /**
     * Does nothing on an empty queue. Otherwise it saves the path, updates the notification art
     * and title, reloads the player, starts it, rebuilds the effects on the new session and tells
     * listeners the session id. An IOException from loading shows a toast and leaves the player
     * unstarted.
     */
    private void playMusic(int position) {
        if (allaudio.size() > 0) {
            String path = allaudio.get(position).getPath();
            // Uses the file's embedded art when present, otherwise the default music icon.
            Bitmap image = MyUtils.getMp3Thumb(path);
            MyUtils myUtils = new MyUtils(MusicService.this);
            // Saved so that TOGGLE after a restart and musicResume's labels can find the current
            // track.
            myUtils.editor.putString("path", path);
            myUtils.editor.apply();
            if (image != null) {
                mRemoteViews.setImageViewBitmap(R.id.setthumb, image);
            } else {
                mRemoteViews.setImageViewResource(R.id.setthumb, R.drawable.music_icon);
            }
            try {
                mRemoteViews.setTextViewText(R.id.setname, allaudio.get(position).getName());
                // MediaPlayer only accepts setDataSource in the idle state, so the player is reset
                // before each new track.
                mediaPlayer.reset();
                // Completion advances with wraparound, so the queue loops endlessly.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        next();
                    }
                });
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        // Returning true keeps MediaPlayer from also invoking the completion
                        // listener, which would advance a second time.
                        isSongAssigned = false;
                        next();
                        return true;
                    }
                });
                mediaPlayer.setDataSource(path);
                // Synchronous prepare; the player is ready to start when it returns.
                mediaPlayer.prepare();
                isSongAssigned = true;
                musicResume();
                currentSessionId = mediaPlayer.getAudioSessionId();
                // Attach the audio effects to the new session, retrying once on failure
                try{
                    // Effects are tied to one audio session, so new instances are made for each
                    // track, at priority 0, and the previous session's are released.
                    for (AudioEffect effect : new AudioEffect[]{EqualizerFragment.mEqualizer, EqualizerFragment.bassBoost, EqualizerFragment.presetReverb}) {
                        if (effect != null) effect.release();
                    }
                    EqualizerFragment.mEqualizer = new Equalizer(0, currentSessionId);
                    EqualizerFragment.bassBoost = new BassBoost(0, currentSessionId);
                    EqualizerFragment.presetReverb = new PresetReverb(0, currentSessionId);
                }catch (Exception e){e.printStackTrace();
                   try{
                        EqualizerFragment.mEqualizer = new Equalizer(0, currentSessionId);
                        EqualizerFragment.bassBoost = new BassBoost(0, currentSessionId);
                        EqualizerFragment.presetReverb = new PresetReverb(0, currentSessionId);
                    }catch (Exception ec){ec.printStackTrace();}
                }
                if(allaudio.size()>0){
                    // Listeners get the new session id so they can attach to the audio that is now
                    // playing.
                    if(onTrackListener != null){onTrackListener.onSessionId(currentSessionId);
                    }
                }
                Log.e("AAA", "session id : " + currentSessionId);
                setNotiplayIcon();
            } catch (IOException e) {
                e.printStackTrace();
                MyUtils.Toast(MusicService.this, "MediaPlayer Issue");
            }
        }
    }

    /**
     * Chooses the icon from the player's current state, then re-posts the notification under
     * NOTIF_ID. If the player is null, it re-posts without changing the icon.
     */
    private void setNotiplayIcon() {
        if(mediaPlayer != null){
            if(mediaPlayer.isPlaying()){
                mRemoteViews.setImageViewResource(R.id.btnplay, R.drawable.pause_button);
            }else{
                mRemoteViews.setImageViewResource(R.id.btnplay, R.drawable.play_button);
            }
        }

        mNotificationManager.notify(NOTIF_ID, mBuilder.build());
    }

    @SuppressLint("WrongConstant")
    private void setUpNotification() {
        // Builds the custom notification view with four buttons, each wired to a PendingIntent
        // that starts this service with one action. It then builds a low-importance ongoing
        // notification and puts the service in the foreground.
        mNotificationManager =
                (NotificationManager) getSystemService
                        (Context.NOTIFICATION_SERVICE);
        mRemoteViews = new RemoteViews(this.getPackageName(), R.layout.notification_music_layout);
        mRemoteViews.setImageViewResource(R.id.setthumb, R.drawable.music_icon);
        Intent closeTouch = new Intent(MusicService.this, MusicService.class);
        closeTouch.setAction("STOP");
        // All four buttons use request code 0 but have different actions, so Android keeps them as
        // separate PendingIntents.
        PendingIntent pcloseTouch = PendingIntent.getService(MusicService.this, 0, closeTouch, 0);
        mRemoteViews.setOnClickPendingIntent(R.id.btnclose, pcloseTouch);
        Intent playTouch = new Intent(MusicService.this, MusicService.class);
        playTouch.setAction("TOGGLE");
        PendingIntent pplayTouch = PendingIntent.getService(MusicService.this, 0, playTouch, 0);
        mRemoteViews.setOnClickPendingIntent(R.id.btnplay, pplayTouch);
        Intent prevTouch = new Intent(MusicService.this, MusicService.class);
        prevTouch.setAction("PREV");
        PendingIntent pprevTouch = PendingIntent.getService(MusicService.this, 0, prevTouch, 0);
        mRemoteViews.setOnClickPendingIntent(R.id.btnprev, pprevTouch);
        Intent nextTouch = new Intent(MusicService.this, MusicService.class);
        nextTouch.setAction("NEXT");
        PendingIntent pnextTouch = PendingIntent.getService(MusicService.this, 0, nextTouch, 0);
        mRemoteViews.setOnClickPendingIntent(R.id.btnnext, pnextTouch);
        int importance = NotificationManager.IMPORTANCE_LOW;
        // Notification channels exist only from Android O onward; older versions use the
        // channel-less builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            @SuppressLint("WrongConstant")
            NotificationChannel mChannel =
                    new NotificationChannel("channelid", "channelname", importance);
            mChannel.setLightColor(Color.BLUE);
            mNotificationManager.createNotificationChannel(mChannel);
            mBuilder = new Notification.Builder(this, "channelid");
        }else {
            mBuilder = new Notification.Builder(this);
        }

        // Tapping the notification opens PlayerActivity with its parent stack rebuilt by
        // TaskStackBuilder.
        Intent playerIntent = new Intent(MusicService.this, PlayerActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(MusicService.this);
        stackBuilder.addNextIntentWithParentStack(playerIntent);
        PendingIntent contentIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        // Ongoing and not auto-cancelled, so the user cannot swipe away the notification while the
        // service runs.
        mBuilder.setSmallIcon(R.drawable.music_icon).setAutoCancel(false).setOngoing(true).setContentIntent(contentIntent).setContent(mRemoteViews)
                .setTicker(getResources().getString(R.string.app_name));
        startForeground(NOTIF_ID, mBuilder.build());
    }

    @Override
    public void onDestroy() {
        Log.e("AAA", "Ondestroy Service");
        // The player is reset, not released, so the static instance stays usable; onCreate
        // releases it when a new instance replaces it. Cleanup is skipped when it is null.
        if(mediaPlayer != null){
            mediaPlayer.reset();
            // TOGGLE reloads the track, since the reset player holds no source.
            isSongAssigned = false;
            handler.removeCallbacks(runnable);
            stopForeground(true);
            mNotificationManager.cancelAll();
        }
        super.onDestroy();
    }

    /**
     * Position in milliseconds; failures are logged and ignored.
     */
    public void seekMusic(int songSeek) {
        try{if(mediaPlayer != null){mediaPlayer.seekTo(songSeek);}}catch (Exception e){ Log.e("EEE", "Seek Error");
                }
    }

    /**
     * In-process binding only: it hands back the service instance itself.
     */
    public class LocalBinder extends Binder {
        public MusicService getService() {
            return MusicService.this;
        }
    }


}
