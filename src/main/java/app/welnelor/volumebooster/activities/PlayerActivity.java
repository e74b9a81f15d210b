/*
 * Full-screen player screen: it reads the device's audio files from MediaStore, passes them to
 * MusicService with a "CREATE" start intent, and shows MusicSelectionFragment in the frame above a
 * bottom panel with name, artist, thumbnail and play button. Each onResume binds to the service
 * and registers the track and media listeners, which redraw the panel as tracks change. onPause
 * clears those listeners and unbinds. The panel views and the audio list are public statics, and
 * the play state is read from the static MusicService.mediaPlayer, so other classes and the
 * service share this state with the screen.
 */
package app.welnelor.volumebooster.activities;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.welnelor.volumebooster.R;
import app.welnelor.volumebooster.Utility.HelperResizer;
import app.welnelor.volumebooster.Utility.MyUtils;
import app.welnelor.volumebooster.fragments.EqualizerFragment;
import app.welnelor.volumebooster.fragments.MusicSelectionFragment;
import app.welnelor.volumebooster.interfaces.IOnBackPressed;
import app.welnelor.volumebooster.interfaces.OnMediaListener;
import app.welnelor.volumebooster.interfaces.OnTrackListener;
import app.welnelor.volumebooster.model.AudioModel;
import app.welnelor.volumebooster.services.MusicService;

import java.io.File;
import java.util.ArrayList;

public class PlayerActivity extends AppCompatActivity {
    Context mContext;

    public static ImageView back;

    /**
     * Static and shared: each getallMp3 call clears and refills it, so it holds only the latest
     * query's rows.
     */
    public static ArrayList<AudioModel> allaudio = new ArrayList<>();

    FrameLayout frame;
    LinearLayout laypanel;

    /**
     * Static, so they keep pointing at the views of the most recently created instance of this
     * screen.
     */
    public static TextView setname, setartist;
    public static ImageView setthumb, btnplay;
    /**
     * Holds whatever player the service last reported through onCurrentDuration; it stays null
     * until then.
     */
    MediaPlayer mediaplayer = null;

    OnMediaListener onMediaListener;
    OnTrackListener onTrackListener;
    MusicService myService;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_player);
        mContext = PlayerActivity.this;
        // init must run before resize, which sizes the back, thumbnail and play views that init
        // looks up.
        init();
        resize();

        // The listeners must exist before onResume binds, because onServiceConnected hands these
        // exact objects to the service.
        setListeners();
        // The list is filled here, before the start intent below copies it into the "all" extra.
        getallMp3();

        // The instance is created before the static MyUtils.pref is read on the next line.
        MyUtils myUtils = new MyUtils(mContext);
        String lastsong = MyUtils.pref.getString("path", null);
        if (lastsong != null) {
            // Only the file path is stored, so the name is taken from the file name and the artist
            // is fixed: "/sdcard/Music/a.mp3" shows as "a.mp3" by "Unknown".
            showTrack(new File(lastsong).getName(), "Unknown", lastsong);

        }


        Intent musicservice = new Intent(mContext, MusicService.class);
        musicservice.setAction("CREATE");
        musicservice.putParcelableArrayListExtra("all", allaudio);
        // From Android O on, a service started this way must be started as a foreground service,
        // so that API is chosen by SDK level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(musicservice);
        } else {
            startService(musicservice);
        }


        // A recreated screen gets its list fragment back from the saved state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.frame, new MusicSelectionFragment(PlayerActivity.this))
                    .commit();
        }


    }

    private void resize() {
        HelperResizer.getheightandwidth(mContext);

        HelperResizer.setHeight(mContext, findViewById(R.id.top_bar), 150);
        HelperResizer.setSize(back, 80, 80, true);

        HelperResizer.setSize(setthumb, 116, 116, true);
        HelperResizer.setSize(btnplay, 90, 90, true);
        HelperResizer.setSize(laypanel, 1080, 160);


    }

    private void init() {
        back = findViewById(R.id.back);
        frame = findViewById(R.id.frame);
        laypanel = findViewById(R.id.laypanel);
        setname = findViewById(R.id.setname);
        setartist = findViewById(R.id.setartist);
        btnplay = findViewById(R.id.btnplay);
        setthumb = findViewById(R.id.setthumb);
        btnplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent musicservice = new Intent(mContext, MusicService.class);
                musicservice.setAction("TOGGLE");

                // Request code 0 with flags 0; the intent is sent at once rather than kept.
                PendingIntent pendingIntent = PendingIntent.getService(mContext, 0, musicservice, 0);
                try {
                    pendingIntent.send();
                } catch (PendingIntent.CanceledException e) {
                    e.printStackTrace();
                }

                // The icon follows the player state read right after the send: playing shows
                // ic_play and stops the visualizer, not playing shows ic_pause and starts it.
                // Nothing changes while the service has no player.
                if (MusicService.mediaPlayer != null) {
                    if (MusicService.mediaPlayer.isPlaying()) {
                        btnplay.setImageResource(R.drawable.ic_play);
                        EqualizerFragment.stopVisualizer();
                    }
                    else {
                        btnplay.setImageResource(R.drawable.ic_pause);
                        EqualizerFragment.startVisualizer();
                    }
                }


            }
        });

        laypanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });


        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    @SuppressLint("WrongConstant")
    private void getallMp3() {
        // Clearing first keeps a repeated onCreate from appending duplicate rows.
        allaudio.clear();
        String[] projection = new String[]{MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.AudioColumns.ALBUM, MediaStore.Audio.AudioColumns.ARTIST};
        Cursor cursor = mContext.getContentResolver()
                .query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, null, null,
                        MediaStore.MediaColumns.DATE_MODIFIED + " DESC");
        // An empty result makes moveToFirst false, so the loop is skipped and the list stays
        // empty.
        if (cursor.moveToFirst()) {
            do {

                // Indices 0 to 3 follow the projection order: path, display name, album, artist.
                String path = cursor.getString(0);
                String name = cursor.getString(1);
                String album = cursor.getString(2);
                String artist = cursor.getString(3);
                AudioModel audioModel = new AudioModel();
                audioModel.setPath(path);
                audioModel.setName(name);
                audioModel.setAlbum(album);
                audioModel.setArtist(artist);

                allaudio.add(audioModel);
                Log.e("AAA", "");
            } while (cursor.moveToNext());
        }
        cursor.close();
        Log.e("AAA", "");
    }


    private final ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.e("AAA", "Binder Connected");
            // The cast works only because the service returns its LocalBinder, an in-process
            // binder.
            MusicService.LocalBinder binder = (MusicService.LocalBinder) service;
            myService = binder.getService();
            // These listeners are what route the service's track and player events to this
            // screen's panel.
            myService.setCallbacks(onTrackListener);
            myService.setMediaListener(onMediaListener);

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.e("AAA", "Binder Disconnected");
        }
    };

    private void setListeners() {
        onMediaListener = new OnMediaListener() {
            @Override
            public void onCurrentDuration(MediaPlayer mediaPlayer) {
                // Keeps a reference to the service's player as reported by the callback.
                mediaplayer = mediaPlayer;
            }
        };
        onTrackListener = new OnTrackListener() {
            @Override
            public void onNext(Object track) {
                // A track change implies playback, so the button shows pause; onPre applies the
                // same update for the previous track.
                btnplay.setImageResource(R.drawable.ic_pause);
                AudioModel audioModel = (AudioModel) track;
                setname.setText(audioModel.getName());
                setartist.setText(audioModel.getArtist());
                Bitmap bitmap = MyUtils.getMp3Thumb(audioModel.getPath());
                if (bitmap != null) {
                    setthumb.setImageBitmap(bitmap);
                } else {
                    setthumb.setImageResource(R.drawable.music_icon);
                }
            }

            @Override
            public void onPre(Object track) {
                btnplay.setImageResource(R.drawable.ic_pause);
                AudioModel audioModel = (AudioModel) track;
                setname.setText(audioModel.getName());
                setartist.setText(audioModel.getArtist());
                Bitmap bitmap = MyUtils.getMp3Thumb(audioModel.getPath());
                if (bitmap != null) {
                    setthumb.setImageBitmap(bitmap);
                } else {
                    setthumb.setImageResource(R.drawable.music_icon);
                }
            }

            @Override
            public void onToggle(Boolean isToggle, Object track) {
                AudioModel audioModel = (AudioModel) track;
                // true means playback is now running, so the button offers pause; false offers
                // play.
                if (isToggle) {
                    btnplay.setImageResource(R.drawable.ic_pause);
                } else
                    btnplay.setImageResource(R.drawable.ic_play);

                showTrack(audioModel.getName(), audioModel.getArtist(), audioModel.getPath());


            }

            @Override
            public void onSessionId(int sessionId) {

            }
        };
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onResume() {
        super.onResume();
        // The same action and list extra as the start intent go into the bind intent;
        // BIND_AUTO_CREATE creates the service if it is not running.
        Intent musicservice = new Intent(mContext, MusicService.class);
        musicservice.setAction("CREATE");
        musicservice.putParcelableArrayListExtra("all", allaudio);
        bindService(musicservice,
                serviceConnection, Context.BIND_AUTO_CREATE);

        // Icons are synced from the player's current state; when there is no player, neither the
        // icon nor the delayed refresh runs.
        if (MusicService.mediaPlayer != null) {
            if (MusicService.mediaPlayer.isPlaying()) {
                btnplay.setImageResource(R.drawable.pause_button);
            } else {
                btnplay.setImageResource(R.drawable.play_button);
            }

            // After a 150 ms delay the panel is redrawn from the last saved path, in the same
            // name-from-file and "Unknown" artist form used in onCreate.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    String lastsong = MyUtils.pref.getString("path", null);
                    if (lastsong != null) {
                        showTrack(new File(lastsong).getName(), "Unknown", lastsong);

                    }

                }
            }, 150);


        }
    }

    @Override
    public void onPause() {

        Log.e("AAA", "OnPause");
        // Listeners are cleared before unbinding so the service stops calling into this screen
        // while it is paused; there are none before the binder has arrived.
        if (myService != null) {
            myService.setCallbacks(null);
            myService.setMediaListener(null);
        }
        unbindService(serviceConnection);
        super.onPause();

    }

    private void showTrack(String name, String artist, String path) {
        setname.setText(name);
        setartist.setText(artist);
        Bitmap bitmap = MyUtils.getMp3Thumb(path);
        if (bitmap != null) {
            setthumb.setImageBitmap(bitmap);
        } else {
            setthumb.setImageResource(R.drawable.music_icon);
        }
    }


    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frame);
        // A fragment that implements IOnBackPressed and returns true lets the default back
        // handling run; any other fragment, or false, finishes the screen outright.
        if (fragment instanceof IOnBackPressed && ((IOnBackPressed) fragment).onBackPressed()) {
            super.onBackPressed();
        } else {
            finish();
        }

    }


}
