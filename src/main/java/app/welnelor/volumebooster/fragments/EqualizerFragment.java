/*
 * Drives a five-band Android Equalizer, a BassBoost and a PresetReverb on one audio session,
 * alongside a volume-boost page, a side drawer and a small player bar. onCreate builds the three
 * effects into static fields from Settings.equalizerModel. onCreateView wires the sliders, knobs
 * and preset dialog so that a change updates the effect, the shared Settings statics and the
 * "mypref" preferences, and sendEQ forwards the model to MusicService. Volume controls pass their
 * value to RaiseVolumeService and restart NotificationService. The service, bound in onResume,
 * calls back into listeners that setListeners creates first, and static views and handlers let the
 * visualizer methods run without an instance.
 */
package app.welnelor.volumebooster.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;
import android.media.audiofx.PresetReverb;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import app.welnelor.volumebooster.R;
import app.welnelor.volumebooster.Utility.AnalogController;
import app.welnelor.volumebooster.Utility.CircleSeekBar;
import app.welnelor.volumebooster.Utility.HelperResizer;
import app.welnelor.volumebooster.Utility.KnobImageViewUtils;
import app.welnelor.volumebooster.Utility.LedView;
import app.welnelor.volumebooster.Utility.MyUtils;
import app.welnelor.volumebooster.Utility.RaiseVolumeService;
import app.welnelor.volumebooster.Utility.RotaryKnob;
import app.welnelor.volumebooster.activities.MainHomeActivity;
import app.welnelor.volumebooster.activities.PlayerActivity;
import app.welnelor.volumebooster.activities.PrivacyPolicyActivity;
import app.welnelor.volumebooster.interfaces.IOnBackPressed;
import app.welnelor.volumebooster.interfaces.OnMediaListener;
import app.welnelor.volumebooster.interfaces.OnTrackListener;
import app.welnelor.volumebooster.model.AudioModel;
import app.welnelor.volumebooster.model.EqualizerModel;
import app.welnelor.volumebooster.model.Settings;
import app.welnelor.volumebooster.services.MusicService;
import app.welnelor.volumebooster.services.NotificationService;

import com.google.android.gms.ads.AdListener;

import java.util.ArrayList;
import java.util.Random;

/**
 * Implements IOnBackPressed so the host activity can offer it a back press first; onBackPressed
 * consumes the press only while the equalizer layer is visible, and otherwise returns false so the
 * host handles it.
 */
public class EqualizerFragment extends Fragment implements IOnBackPressed {

    /**
     * Set in onAttach and used by most listeners and by sendEQ instead of getContext(); the field
     * keeps its value after the fragment detaches, while getContext() would then return null.
     */
    Context mContext;
    /**
     * Reverb position on the 0..19 controller scale, not on the 0..6 preset scale; it is
     * recomputed from the preset when the view is built and overwritten by the reverb listeners.
     */
    int reverbProgress =0;
    public static final String ARG_AUDIO_SESSION_ID = "audio_session_id";
    /**
     * Holds the instance most recently made by newInstance; each call replaces it, so it only ever
     * points at the latest fragment.
     */
    static EqualizerFragment fragment;
    /**
     * Stays 0 when the arguments carry no session id, since it is only assigned when the key is
     * present.
     */
    private int audioSessionId;
    /**
     * The three effects are static, so all instances and the static helpers share one set;
     * onCreate replaces them each time a fragment is created, and the listeners always act on the
     * latest ones.
     */
    public static Equalizer mEqualizer;
    public static BassBoost bassBoost;
    public static PresetReverb presetReverb;

    /**
     * Accent colour applied to the bass and reverb controller paints in onCreateView;
     * Builder.setAccentColor overwrites it for every view built afterwards, in any instance.
     */
    public static int themeColor = Color.parseColor("#FFA036");
    static boolean showBackButton = true;
    LinearLayout mLinearLayout;
    View view;
    SeekBar seekBar,vol_seek;
    public static TextView textView;
    TextView tx_bass,tx_vir;
    short numberOfFrequencyBands;
    LinearLayout eq_layer,vol_layer,spect,spect1,spect2,spect3,spect4;
    DrawerLayout drawer_layout;
    ImageView eq_switch,backBtn,equalizerSwitch,seek_dot1,seek_dot2,seek_dot3,seek_dot4,seek_dot5,ic_vol,ic_eq;
    TextView txt_preset;
    ArrayAdapter<String> equalizerPresetSpinnerAdapter;
    ArrayList<String> equalizerPresetNames;
    private FrameLayout adContainerView;
    Paint paint;
    ImageView ic_vol_icon;
    RelativeLayout main_rel,fd_rel,sd_rel;
    /**
     * One entry per band holding its level as a seek-bar progress, that is the band level minus
     * the lowest level of the effect's range; it is refreshed whenever a band level is written.
     */
    float[] points;
    LinearLayout nrm_bg;

    /**
     * Opened as "mypref". The keys used here are "myswitch" (boolean), "vibrate" and "visu"
     * (strings "true"/"false"), "txt_preset" (preset name) and "presetpos" (preset position, 0 for
     * Custom).
     */
    SharedPreferences sharedPreferences;
    CircleSeekBar circular_vir,circular_bass;
    TextView virtu_pg, bass_pg;
    OnMediaListener onMediaListener;

    LinearLayout drawer,laytwo,layone,laythree,layfour,layfive;
    ImageView layone_off,laytwo_off;
    ImageView top_icon;
    ImageView ic_max,ic_onesevfive,ic_onetwentyfive,ic_onfifty,ic_hun,ic_vir,ic_normal_btn,ic_mute,ic_sixty_btn,main_round_btm,main_round_btm2;
    AnalogController circular,bassController,reverbController;
    ImageView ic_bass,ic_enable,ic_visulizer,ic_visu,ic_vibrate;
    /**
     * Whether the effects count as enabled; it starts from the "myswitch" preference and the
     * switch handler writes it back there after each toggle.
     */
    boolean enable_flag;
    ImageView firstimg;
    ImageView secondimg;
    ImageView thirdimg;
    LinearLayout main_bg;
    LinearLayout top_bar;
    /**
     * The five band bars in band order. The loop in onCreateView fills it, and setEqu reads it, so
     * setEqu must not run before that loop.
     */
    SeekBar[] seekBarFinal =new SeekBar[5];
    /**
     * Static so startVisualizer and stopVisualizer can change the icon without an instance; each
     * onCreateView replaces it with the newest view.
     */
    public static ImageView play;
    public static TextView song_txt;
    LinearLayout tap_layout;
    ImageView tap_icon;
    ImageView iv_next;
    /**
     * Set when the binding connects and used only to register the track and media listeners with
     * the service.
     */
    private MusicService myService;
    ImageView iv_previous;

    /**
     * Volume boost knob. Its angle is turned into an ear position, and while it turns the volume
     * becomes that position plus 8.
     */
    private RotaryKnob earsKnob = null;
    private RotaryKnob bass_rotaryKnobEars = null;
    private RotaryKnob vir_rotaryKnobEars = null;

    /**
     * Each handler drives one pair of LEDs. startVisualizer creates both, and stopVisualizer
     * removes their pending ticks.
     */
    public static Handler firstLedHandler;
    public static Handler secondLedHandler;

    /**
     * The LED views are static so the static visualizer methods reach the current page;
     * stopVisualizer checks them for null, startVisualizer does not.
     */
    public static LedView mLedLeft1;
    public static LedView led_right_1;

    public static LedView mLedLeft2;
    public static LedView led_right_2;
    /**
     * Hands both listeners to MusicService when the binding connects. setListeners runs at the end
     * of onCreateView, before onResume binds, so both fields are set by then. A disconnect only
     * logs, and myService keeps its old reference.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder binder) {
            Log.e("AAA","Binder Connected");
            MusicService.LocalBinder localBinder = (MusicService.LocalBinder) binder;
            myService = localBinder.getService();
            myService.setCallbacks(onTrackListener);
            myService.setMediaListener(onMediaListener);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Log.e("AAA","Binder Disconnected");
        }
    };

    /**
     * Stores the session id in the argument bundle rather than a field, so onCreate reads the same
     * value when the system recreates the fragment from its arguments.
     */
    public static EqualizerFragment newInstance(int audioSessionId) {
        Bundle args = new Bundle();
        args.putInt(ARG_AUDIO_SESSION_ID, audioSessionId);
        fragment = new EqualizerFragment();
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Builds the effects before any view exists, because onCreateView reads the band range and
     * levels from mEqualizer. The same construction is tried a second time if the first attempt
     * throws.
     */
    @Override
    public void onCreate( @Nullable Bundle bundle) {
        super.onCreate(bundle);
        Settings.isEditing = true;
        if (getArguments() != null && getArguments().containsKey(ARG_AUDIO_SESSION_ID)) {
            audioSessionId = getArguments().getInt(ARG_AUDIO_SESSION_ID);
        }
        // A default model is made only when none exists, so values left by an earlier instance
        // survive. Bass strength 52 is what the 0..19 bass controller produces for progress 1: 1 ×
        // 1000/19 = 52.6, truncated to 52.
        if(Settings.equalizerModel == null){
            Settings.equalizerModel = new EqualizerModel();
            Settings.equalizerModel.setReverbPreset((short) 0);
            Settings.equalizerModel.setBassStrength((short)52);
        }
        try {
            // If no argument was given, audioSessionId stays 0, which the audiofx API treats as the
            // global output mix. Each onCreate replaces the static effects shared by all
            // instances.
            mEqualizer = new Equalizer(0, audioSessionId);
            bassBoost = new BassBoost(0, audioSessionId);
            // Enabled state comes from the shared flag, so a freshly built effect starts on or off
            // as the user left it.
            bassBoost.setEnabled(Settings.isEqualizerEnabled);
            // BassBoost.Settings can be built from its toString() form. This copies the current
            // properties, and only the strength is replaced before they are written back.
            BassBoost.Settings bassBoostSettingTemp = bassBoost.getProperties();
            BassBoost.Settings bassBoostSetting = new BassBoost.Settings(
                    bassBoostSettingTemp.toString());
            bassBoostSetting.strength = Settings.equalizerModel.getBassStrength();
            bassBoost.setProperties(bassBoostSetting);

            presetReverb = new PresetReverb(0,audioSessionId);
            // The reverb preset is read from the shared model, so a new PresetReverb resumes the
            // last chosen preset.
            presetReverb.setPreset(Settings.equalizerModel.getReverbPreset());
            presetReverb.setEnabled(Settings.isEqualizerEnabled);
            mEqualizer.setEnabled(Settings.isEqualizerEnabled);
        }catch (Exception e){
            e.printStackTrace();
            try{
                mEqualizer = new Equalizer(0, audioSessionId);
                bassBoost = new BassBoost(0, audioSessionId);
                bassBoost.setEnabled(Settings.isEqualizerEnabled);
                BassBoost.Settings bassBoostSettingTemp = bassBoost.getProperties();
                BassBoost.Settings bassBoostSetting = new BassBoost.Settings(
                        bassBoostSettingTemp.toString());
                bassBoostSetting.strength = Settings.equalizerModel.getBassStrength();
                bassBoost.setProperties(bassBoostSetting);

                presetReverb = new PresetReverb(0,audioSessionId);
                presetReverb.setPreset(Settings.equalizerModel.getReverbPreset());
                presetReverb.setEnabled(Settings.isEqualizerEnabled);
                mEqualizer.setEnabled(Settings.isEqualizerEnabled);
            }catch (Exception e1){
                e1.printStackTrace();
            }

        }

    }
    /**
     * The context is stored here because onCreateView inflates through it and the listeners use it
     * after the view is built.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    /**
     * Inflates the page and wires all controls, then applies the saved preset. Order matters:
     * txt_preset and the dial views must be found before setEnableDisable runs in the switch and
     * band code. The band loop must fill seekBarFinal and points before setEqu. setListeners must
     * run before onResume binds the service.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater layoutInflater = LayoutInflater.from(this.mContext);
        view = layoutInflater.inflate(R.layout.fragment_main_home_layout, container, false);
        HelperResizer.getheightandwidth(getContext());
        // seek1 to seek5 are the same bars the band loop later stores in seekBarFinal. They are
        // kept separately for the dot colours and for the effects switch.
        seek1 = view.findViewById(R.id.seekBar1);
        seek2 = view.findViewById(R.id.seekBar2);
        seek3 = view.findViewById(R.id.seekBar3);
        seek4 = view.findViewById(R.id.seekBar4);
        seek5 = view.findViewById(R.id.seekBar5);
        laytwo_off =  view.findViewById(R.id.laytwo_off);
        layone_off =  view.findViewById(R.id.layone_off);
        tx_vir = view.findViewById(R.id.tx_vir);
        tx_bass = view.findViewById(R.id.tx_bass);
        virtu_pg = view.findViewById(R.id.virtu_pg);
        circular_vir = view.findViewById(R.id.circular_vir);
        ic_vir = view.findViewById(R.id.ic_vir);
        main_round_btm2 = view.findViewById(R.id.main_round_btm2);
        sd_rel = view.findViewById(R.id.sd_rel);

        bass_pg = view.findViewById(R.id.bass_pg);
        ic_bass =  view.findViewById(R.id.ic_bass);
        circular_bass = view.findViewById(R.id.circular_bass);
        main_round_btm = view.findViewById(R.id.main_round_btm);
        fd_rel = view.findViewById(R.id.fd_rel);
        main_rel = view.findViewById(R.id.main_rel);

        circular = view.findViewById(R.id.circular);
        ic_max =  view.findViewById(R.id.ic_max);
        ic_onesevfive =  view.findViewById(R.id.ic_onsix);
        ic_onetwentyfive =  view.findViewById(R.id.ic_onthree);
        ic_onfifty =  view.findViewById(R.id.ic_onfifty);
        ic_hun =  view.findViewById(R.id.ic_hun);
        ic_normal_btn =  view.findViewById(R.id.ic_normal_btn);
        ic_mute = view.findViewById(R.id.ic_mute);
        ic_sixty_btn =  view.findViewById(R.id.ic_sixty_btn);
        vol_seek = view.findViewById(R.id.vol_seek);
        eq_layer = view.findViewById(R.id.eq_layer);
        vol_layer =  view.findViewById(R.id.vol_layer);
        spect =  view.findViewById(R.id.spect);
        spect1 =  view.findViewById(R.id.spect1);
        spect2 =  view.findViewById(R.id.spect2);
        spect3 =  view.findViewById(R.id.spect3);
        spect4 =  view.findViewById(R.id.spect4);
        nrm_bg = view.findViewById(R.id.nrm_bg);
        ic_vol =  view.findViewById(R.id.ic_vol);
        ic_eq =  view.findViewById(R.id.ic_eq);
        drawer_layout =  view.findViewById(R.id.drawer_layout);
        top_icon =  view.findViewById(R.id.top_icon);
        drawer =  view.findViewById(R.id.drawer);
        ic_vibrate = view.findViewById(R.id.ic_vibrate);
        ic_enable = view.findViewById(R.id.ic_enable);
        ic_visu = view.findViewById(R.id.ic_visu);
        ic_visulizer = view.findViewById(R.id.ic_visulizer);
        layone = view.findViewById(R.id.layone);
        laytwo = view.findViewById(R.id.laytwo);
        laythree = view.findViewById(R.id.laythree);
        layfive = view.findViewById(R.id.layfive);
        layfour = view.findViewById(R.id.layfour);
        top_bar = view.findViewById(R.id.top_bar);
        backBtn = view.findViewById(R.id.equalizer_back_btn);
        eq_switch = view.findViewById(R.id.eq_switch);
        txt_preset = view.findViewById(R.id.txt_preset);
        iv_previous = view.findViewById(R.id.iv_previous);
        iv_next = view.findViewById(R.id.iv_next);
        play = view.findViewById(R.id.play);
        song_txt = view.findViewById(R.id.song_txt);
        firstimg = view.findViewById(R.id.firstimg);
        secondimg = view.findViewById(R.id.secondimg);
        thirdimg = view.findViewById(R.id.thirdimg);
        ic_vol_icon = view.findViewById(R.id.ic_vol_icon);
        tap_layout = view.findViewById(R.id.tap_layout);
        tap_icon = view.findViewById(R.id.tap_icon);
        main_bg = view.findViewById(R.id.main_bg);
        equalizerSwitch = view.findViewById(R.id.equalizer_switch);


        seek_dot1 = view.findViewById(R.id.seek_dot1);
        seek_dot2 = view.findViewById(R.id.seek_dot2);
        seek_dot3 = view.findViewById(R.id.seek_dot3);
        seek_dot4 = view.findViewById(R.id.seek_dot4);
        seek_dot5 = view.findViewById(R.id.seek_dot5);

        // Assigned to the static LED fields so the visualizer methods reach this page's views.
        mLedLeft1 = view.findViewById(R.id.led_left_1);
        led_right_1 = view.findViewById(R.id.led_right_1);

        mLedLeft2 = view.findViewById(R.id.led_left_2);
        led_right_2 = view.findViewById(R.id.led_right_2);

        earsKnob = view.findViewById(R.id.rotaryKnobEars);
        bass_rotaryKnobEars = view.findViewById(R.id.bass_rotaryKnobEars);
        vir_rotaryKnobEars = view.findViewById(R.id.vir_rotaryKnobEars);

        // A TextView must be selected for a marquee ellipsize to scroll, if the layout sets one.
        song_txt.setSelected(true);

        AudioManager audio = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        // Mode 0 is Context.MODE_PRIVATE.
        sharedPreferences = getContext().getSharedPreferences("mypref", 0);
        // Defaults to true, so on a first run the effects count as enabled.
        enable_flag = sharedPreferences.getBoolean("myswitch", true);

        // Toggles the three effects together. The new state is the opposite of the stored
        // "myswitch" value, not of enable_flag. Inside each try, the Settings flag is written
        // before the effect calls, so it changes even if an effect throws.
        eq_switch.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View view) {
                if(sharedPreferences.getBoolean("myswitch",true))
                {
                    enable_flag = false;
                    try{
                        Settings.isEqualizerEnabled = false;
                        Settings.equalizerModel.setEqualizerEnabled(false);
                        mEqualizer.setEnabled(false);
                        bassBoost.setEnabled(false);
                        presetReverb.setEnabled(false);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    eq_switch.setImageResource(R.drawable.toggle_off);

                }
                else {
                    enable_flag = true;
                    try{
                        Settings.isEqualizerEnabled = true;
                        Settings.equalizerModel.setEqualizerEnabled(true);
                        mEqualizer.setEnabled(true);
                        bassBoost.setEnabled(true);
                        presetReverb.setEnabled(true);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    eq_switch.setImageResource(R.drawable.toggle_on);
                }

                // The preference is saved before sendEQ. The model flag is set again outside the
                // try, so it is written even when the try block stopped early.
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("myswitch",enable_flag);
                editor.apply();
                Settings.equalizerModel.setEqualizerEnabled(enable_flag);
                sendEQ();
                // The preset label, the overlays and the dial looks follow the switch too.
                setEnableDisable(view, enable_flag, seek1, null);

                // setEnableDisable received only seek1; all five bars get their enabled state
                // here.
                if(enable_flag) {
                    seek1.setEnabled(true);
                    seek2.setEnabled(true);
                    seek3.setEnabled(true);
                    seek4.setEnabled(true);
                    seek5.setEnabled(true);

                }
                else{
                    seek1.setEnabled(false);
                    seek2.setEnabled(false);
                    seek3.setEnabled(false);
                    seek4.setEnabled(false);
                    seek5.setEnabled(false);

                }
            }
        });

        paint = new Paint();

        bassController =  view.findViewById(R.id.controllerBass);
        reverbController =  view.findViewById(R.id.controller3D);

        // AnalogController exposes its paints as fields. Recolouring them and calling invalidate
        // redraws the dial in the accent colour.
        bassController.circlePaint2.setColor(themeColor);
        bassController.linePaint.setColor(themeColor);
        bassController.invalidate();

        reverbController.circlePaint2.setColor(themeColor);
        reverbController.linePaint.setColor(themeColor);
        reverbController.invalidate();

        // On a first build the controller positions come from the live effects; after a reload
        // they come from the strength and preset kept in Settings. Strength 0..1000 is mapped to
        // 0..19 by ×19/1000 with integer division.
        if(!Settings.isEqualizerReloaded) {
            int p,k=0;
            if(bassBoost!=null) {
                try{
                    k = bassBoost.getRoundedStrength();
                    // Example: the default strength 52 gives 988/1000 = 0, which the check below
                    // turns into 1; strength 526 gives 9994/1000 = 9.
                    k = (k*19)/1000;
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            if(presetReverb!=null) {
                try{
                    p = presetReverb.getPreset();
                    // Reverb preset 0..6 scaled to the 0..19 controller. Preset 3 gives 57/6 = 9.
                    // The result goes to the field reverbProgress, not a local.
                    reverbProgress = (p * 19) / 6;
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            // A computed 0 is shown as 1, so neither controller starts at zero.
            if(k==0)
                bassController.setProgress(1);
            else
                bassController.setProgress(k);
            if(reverbProgress==0)
                reverbController.setProgress(1);
            else
                reverbController.setProgress(reverbProgress);
        }else{
            // The round trip loses a step: controller 10 is stored as 526 and reads back as 9.
            // Preset 6 reads back as 114/6 = 19.
            int k = (Settings.bassStrength*19)/1000;
            reverbProgress = (Settings.reverbPreset * 19) / 6;
            if(k==0)
                bassController.setProgress(1);
            else
                bassController.setProgress(k);
            if(reverbProgress==0)
                reverbController.setProgress(1);
            else
                reverbController.setProgress(reverbProgress);
        }

        // Scales 0..19 to strength 0..1000, so 19 gives 1000 and 1 gives 52. Settings.bassStrength
        // is written before the try, so it changes even if setStrength throws; the model is
        // updated only when it does not.
        bassController.setOnProgressChangedListener(new AnalogController.onProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress) {
                Settings.bassStrength = (short)(progress * (1000f/19f));
                try {
                    bassBoost.setStrength(Settings.bassStrength);
                    Settings.equalizerModel.setBassStrength(Settings.bassStrength);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        // Maps 0..19 to the 0..6 preset by integer division: 19 gives 6 and 9 gives 54/19 = 2. On
        // the next build preset 2 reads back as 38/6 = 6, so the controller can come back a few
        // steps away from where it was left.
        reverbController.setOnProgressChangedListener(new AnalogController.onProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress) {
                Settings.reverbPreset = (short)(progress * 6/19);
                Settings.equalizerModel.setReverbPreset(Settings.reverbPreset);
                try {
                    presetReverb.setPreset(Settings.reverbPreset);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                reverbProgress = progress;
            }
        });



        mLinearLayout =  view.findViewById(R.id.equalizerContainer);

        TextView audioSessionIdTextView = new TextView(getContext());
        audioSessionIdTextView.setText("Equalizer");
        audioSessionIdTextView.setTextSize(20);
        audioSessionIdTextView.setGravity(Gravity.CENTER_HORIZONTAL);

        // The count is fixed at five, matching seekBarFinal and the five bars in the layout,
        // rather than taken from getNumberOfBands().
        numberOfFrequencyBands = 5;
        points = new float[numberOfFrequencyBands];

        // Equalizer band levels are in millibels. The pair holds the lowest and highest level the
        // effect accepts for each band.
        final short lowerEqualizerBandLevel = mEqualizer.getBandLevelRange()[0];
        final short upperEqualizerBandLevel = mEqualizer.getBandLevelRange()[1];
        // For each band, the loop takes the matching bar and label from the layout, applies the
        // enabled look, sets the bar's span and starting progress, recolours the dots and attaches
        // the listener that writes the level back to the effect.
        for (short index = 0; index < numberOfFrequencyBands; index++) {
            TextView equalizerBandFrequencyTextView = new TextView(getContext());
            equalizerBandFrequencyTextView
                    .setLayoutParams(
                            new ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT));
            equalizerBandFrequencyTextView.setGravity(Gravity.CENTER_HORIZONTAL);
            equalizerBandFrequencyTextView.setTextColor(Color.parseColor("#FFFFFF"));
            equalizerBandFrequencyTextView
                    .setText(
                            (mEqualizer.getCenterFreq(index) / 1000)
                                    + "Hz");

            LinearLayout linearLayout = new LinearLayout(
                    getContext());
            linearLayout.setOrientation(LinearLayout.VERTICAL);

            TextView lowerEqualizerBandLevelTextView = new TextView(getContext());
            lowerEqualizerBandLevelTextView
                    .setLayoutParams(
                            new ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT));
            lowerEqualizerBandLevelTextView.setTextColor(Color.parseColor("#FFFFFF"));
            lowerEqualizerBandLevelTextView
                    .setText(lowerEqualizerBandLevel / 100
                            + "dB");

            TextView upperEqualizerBandLevelTextView = new TextView(
                    getContext());
            lowerEqualizerBandLevelTextView
                    .setLayoutParams(
                            new ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT));
            upperEqualizerBandLevelTextView.setTextColor(Color.parseColor("#FFFFFF"));
            upperEqualizerBandLevelTextView.setText(upperEqualizerBandLevel / 100
                    + "dB");

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.weight = 1.0f;
            seekBar = new SeekBar(getContext());

            // textView is static, so after the loop it holds the fifth band's label.
            textView = new TextView(getContext());

            switch (index){
                case 0:
                    seekBar = view.findViewById(R.id.seekBar1);
                    textView = view.findViewById(R.id.textView1);
                    break;

                case 1:
                    seekBar = view.findViewById(R.id.seekBar2);
                    textView = view.findViewById(R.id.textView2);
                    break;

                case 2:
                    seekBar = view.findViewById(R.id.seekBar3);
                    textView = view.findViewById(R.id.textView3);
                    break;

                case 3:
                    seekBar = view.findViewById(R.id.seekBar4);
                    textView = view.findViewById(R.id.textView4);
                    break;

                case 4:
                    seekBar = view.findViewById(R.id.seekBar5);
                    textView = view.findViewById(R.id.textView5);
                    break;
            }

            // Stored by band index so setEqu can move each bar later.
            seekBarFinal[index] = seekBar;
            setEnableDisable(view ,enable_flag, seekBarFinal[index], textView);

            // The view id is overwritten with the band index. The listener uses getId() as the
            // index into points and Settings.seekbarpos, so this bar can no longer be found by its
            // layout id.
            seekBar.setId(index);
            // Progress 0 stands for the lowest level. For example, a range of -1500..1500 mB gives
            // a maximum of 3000, and progress 1500 means 0 mB.
            seekBar.setMax(
                    upperEqualizerBandLevel
                            - lowerEqualizerBandLevel);

            // When Settings.isEqualizerReloaded is true, the stored level is shown, capped at
            // progress 2730; with a maximum of 3000 that is the listener's upper snap point, 3000
            // − 270. Otherwise the device level is read and stored, and the flag is raised. The
            // rest of this loop then takes the stored branch.
            if(Settings.isEqualizerReloaded){
                points[index] = Settings.seekbarpos[index] - lowerEqualizerBandLevel;
                if((Settings.seekbarpos[index] - lowerEqualizerBandLevel) >= 2730)
                    seekBar.setProgress(2730);
                else
                    seekBar.setProgress(Settings.seekbarpos[index] - lowerEqualizerBandLevel);
            }else {
                points[index] =
                        mEqualizer.getBandLevel(
                                index) - lowerEqualizerBandLevel;
                seekBar.setProgress(
                        mEqualizer.getBandLevel(
                                index) - lowerEqualizerBandLevel);
                Settings.seekbarpos[index] = mEqualizer.getBandLevel(
                        index);
                Settings.isEqualizerReloaded = true;
            }

            // A dot is red when its bar is at or below 240, the lowest position the listener lets
            // a band keep, and purple otherwise. All five dots are rechecked on each pass.
            if (seek1.getProgress() <= 240) {
                seek_dot1.setImageResource(R.drawable.red_dot);
            } else {
                seek_dot1.setImageResource(R.drawable.purple_dot);
            }
            if (seek2.getProgress() <= 240) {
                seek_dot2.setImageResource(R.drawable.red_dot);
            } else {
                seek_dot2.setImageResource(R.drawable.purple_dot);
            }
            if (seek3.getProgress() <= 240) {
                seek_dot3.setImageResource(R.drawable.red_dot);
            } else {
                seek_dot3.setImageResource(R.drawable.purple_dot);
            }
            if (seek4.getProgress() <= 240) {
                seek_dot4.setImageResource(R.drawable.red_dot);
            } else {
                seek_dot4.setImageResource(R.drawable.purple_dot);
            }
            if (seek5.getProgress() <= 240) {
                seek_dot5.setImageResource(R.drawable.red_dot);
            } else {
                seek_dot5.setImageResource(R.drawable.purple_dot);
            }
            // A final copy is needed so the anonymous listener can capture the band index.
            final short finalIndex = index;
            seekBar.setOnSeekBarChangeListener(
                    new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(
                                SeekBar seekBar,
                                int progress,
                                boolean fromUser) {
                            // Vibrates for 100 ms on every progress change, including programmatic
                            // ones from the snapping below and from setEqu, as long as "vibrate"
                            // reads "true" in any letter case. The preference is reread each time,
                            // so toggling it in the drawer takes effect at once.
                            String vibrate = getContext().getSharedPreferences("mypref", 0).getString("vibrate","true");
                            if(vibrate.equalsIgnoreCase("true")) {
                                Vibrator v = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                                // VibrationEffect exists from API 26, so older devices use the
                                // plain duration call.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    v.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
                                } else {
                                    //deprecated in API 26
                                    v.vibrate(100);
                                }
                            }
                            // Band levels are kept 240 away from either end of the range
                            int max = seekBar.getMax()-270;
                            // With a maximum of 3000, max is 2730, and any progress from 2490 up
                            // snaps to 2730 and is applied as lower + 2730. setProgress re-enters
                            // this listener with 2730, which takes this branch again. The second
                            // setProgress changes nothing, so the listener does not fire again.
                            if(seekBar.getProgress()>=max-240){
                                seekBar.setProgress(max);

                                mEqualizer
                                        .setBandLevel(
                                                finalIndex,
                                                (short) (lowerEqualizerBandLevel + (max)));
                                // points is read back from the effect. The two saved arrays take
                                // the computed level, which is the value sendEQ and
                                // saveEqualizerSettings later use.
                                points[seekBar.getId()] =
                                        mEqualizer.getBandLevel(
                                                finalIndex) - lowerEqualizerBandLevel;
                                Settings.seekbarpos[seekBar.getId()] = lowerEqualizerBandLevel + max;
                                Settings.equalizerModel.getSeekbarpos()[seekBar.getId()] = lowerEqualizerBandLevel + (max );
                            }else if(seekBar.getProgress()<=240){
                                seekBar.setProgress(240);
                                mEqualizer
                                        .setBandLevel(
                                                finalIndex,
                                                (short) (lowerEqualizerBandLevel+240));
                                points[seekBar.getId()] =
                                        mEqualizer.getBandLevel(
                                                finalIndex) - lowerEqualizerBandLevel;

                                Settings.seekbarpos[seekBar.getId()] = lowerEqualizerBandLevel + 240;
                                Settings.equalizerModel.getSeekbarpos()[seekBar.getId()] = lowerEqualizerBandLevel + (240);
                            }else{
                                mEqualizer
                                        .setBandLevel(
                                                finalIndex,
                                                (short) (lowerEqualizerBandLevel + progress));
                                points[seekBar.getId()] =
                                        mEqualizer.getBandLevel(
                                                finalIndex) - lowerEqualizerBandLevel;

                                Settings.seekbarpos[seekBar.getId()] = lowerEqualizerBandLevel + progress;
                                Settings.equalizerModel.getSeekbarpos()[seekBar.getId()] = lowerEqualizerBandLevel + (progress);
                            }

                        }
                        // Touching any band makes the preset Custom, position 0. setEqu treats
                        // position 0 as reapplying Settings.seekbarpos rather than loading a
                        // device preset.
                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                            txt_preset.setText("Custom");
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString("txt_preset","Custom");
                            editor.putInt("presetpos", 0);
                            editor.apply();
                            Settings.presetPos = 0;
                            Settings.equalizerModel.setPresetPos(0);
                        }

                        // Saving and sending to MusicService happen once, when a drag ends, not on
                        // every intermediate change. The dots are then recoloured from the final
                        // bar positions.
                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                            MainHomeActivity.saveEqualizerSettings(getContext());
                            sendEQ();
                            if (seek1.getProgress() <= 240) {
                                seek_dot1.setImageResource(R.drawable.red_dot);
                            } else {
                                seek_dot1.setImageResource(R.drawable.purple_dot);
                            }
                            if (seek2.getProgress() <= 240) {
                                seek_dot2.setImageResource(R.drawable.red_dot);
                            } else {
                                seek_dot2.setImageResource(R.drawable.purple_dot);
                            }
                            if (seek3.getProgress() <= 240) {
                                seek_dot3.setImageResource(R.drawable.red_dot);
                            } else {
                                seek_dot3.setImageResource(R.drawable.purple_dot);
                            }
                            if (seek4.getProgress() <= 240) {
                                seek_dot4.setImageResource(R.drawable.red_dot);
                            } else {
                                seek_dot4.setImageResource(R.drawable.purple_dot);
                            }
                            if (seek5.getProgress() <= 240) {
                                seek_dot5.setImageResource(R.drawable.red_dot);
                            } else {
                                seek_dot5.setImageResource(R.drawable.purple_dot);
                            }
                        }
                    });
        }

        // Opens the preset dialog, first showing an interstitial if one is loaded; in that case
        // the dialog waits until the ad is closed, and another ad is requested. setAdListener
        // replaces any earlier listener on the shared ad object.
        txt_preset.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                if (((MainHomeActivity) getActivity()).interstitialAd.isLoaded()){
                    ((MainHomeActivity) getActivity()).interstitialAd.setAdListener(new AdListener(){
                        @Override
                        public void onAdClosed() {
                            equalizeSound();
                            ((MainHomeActivity) getActivity()).loadInterstitial();

                        }
                    });
                    ((MainHomeActivity) getActivity()).interstitialAd.show();
                }else {
                    equalizeSound();
                }

            }
        });

        paint.setColor(Color.parseColor("#555555"));
        // The stroke width scales with Settings.ratio, so the line keeps its proportion across
        // screen densities.
        paint.setStrokeWidth((float) (1.1*Settings.ratio));

        Button btn = new Button(getContext());
        btn.setBackgroundColor(themeColor);
        btn.setTextColor(Color.WHITE);
        // Shows the last name saved by setEqu or by a Custom touch, and "Normal" when nothing is
        // stored yet.
        txt_preset.setText(sharedPreferences.getString("txt_preset","Normal"));

        // Toggles the start drawer instead of leaving the page.
        backBtn.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View view) {

                    if(!drawer_layout.isDrawerOpen(Gravity.START)){
                        drawer_layout.openDrawer(Gravity.START);
                    }
                    else{
                        drawer_layout.closeDrawer(Gravity.START);
                    }

            }
        });




        // Each drawer item shows a pressed background and starts its intent. 100 ms later, on the
        // current thread's looper, it closes the drawer and clears the background.
        laythree.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View v) {
                laythree.setBackground(getResources().getDrawable(R.drawable.button_press_bg));
                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                String shareBody = "https://play.google.com/store/apps/details?id=";
                share.putExtra(Intent.EXTRA_TEXT,"Hey check out my app at: "+ shareBody+getContext().getPackageName());
                share.setType("text/plain");
                startActivity(share);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        drawer_layout.closeDrawer(Gravity.START);
                        laythree.setBackgroundColor(0x00000000);
                    }
                },100);
            }
        });
        // The market scheme needs a store app. When no activity handles it,
        // ActivityNotFoundException sends the same details page to a browser instead.
        layfour.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View v) {
                layfour.setBackground(getResources().getDrawable(R.drawable.button_press_bg));
                Uri uri = Uri.parse("market://details?id=" + getContext().getPackageName());
                Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // NO_HISTORY keeps the store page off the back stack; MULTIPLE_TASK with
                // NEW_DOCUMENT opens it as its own task.
                myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                try {
                    startActivity(myAppLinkToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + getContext().getPackageName())));
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        drawer_layout.closeDrawer(Gravity.START);
                        layfour.setBackgroundColor(0x00000000);
                    }
                },100);

            }
        });
        // This item posts the drawer close before starting the privacy activity; the other two do
        // it after.
        layfive.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View v) {
                layfive.setBackground(getResources().getDrawable(R.drawable.button_press_bg));
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        drawer_layout.closeDrawer(Gravity.START);
                        layfive.setBackgroundColor(0x00000000);
                    }
                },100);
                Intent privacy = new Intent(getContext(), PrivacyPolicyActivity.class);
                startActivity(privacy);
            }
        });



        // The two tabs each show one of eq_layer and vol_layer and swap the tab icons.
        // onBackPressed performs the same switch back to the volume layer.
        ic_eq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eq_layer.setVisibility(View.VISIBLE);
                vol_layer.setVisibility(View.GONE);

                ic_eq.setImageResource(R.drawable.equalizer_pressed);
                ic_vol.setImageResource(R.drawable.volume_unpressed);
            }
        });
        ic_vol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eq_layer.setVisibility(View.GONE);
                vol_layer.setVisibility(View.VISIBLE);

                ic_vol.setImageResource(R.drawable.volume_pressed);
                ic_eq.setImageResource(R.drawable.equalizer_unpressed);
            }
        });

        // "vibrate" is stored as a string, "true" or "false", compared ignoring case; a missing
        // value counts as on.
        String vibrate = sharedPreferences.getString("vibrate","true");
        if(vibrate.equalsIgnoreCase("true")) {
            ic_enable.setImageResource(R.drawable.toggle_on);
        }
        else
        {
            ic_enable.setImageResource(R.drawable.toggle_off);
        }

        // Flips the string preference and its toggle image. No other state is needed, because each
        // haptic listener rereads the preference on every event.
        layone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String vibrate = sharedPreferences.getString("vibrate","true");
                SharedPreferences.Editor editor = sharedPreferences.edit();
                if(vibrate.equalsIgnoreCase("true"))
                {
                    editor.putString("vibrate","false");
                    editor.apply();
                    ic_enable.setImageResource(R.drawable.toggle_off);
                }
                else
                {
                    editor.putString("vibrate","true");
                    editor.apply();
                    ic_enable.setImageResource(R.drawable.toggle_on);
                }

            }
        });

        // Flips the "visu" preference and shows laytwo_off while it is off. When turned on with
        // "myswitch" true, the virtualizer dial gets its enabled look back. The overlay's touch
        // listener returns true, so it consumes every touch while visible and the views beneath
        // get none.
        laytwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String vibrate = sharedPreferences.getString("visu","true");
                SharedPreferences.Editor editor = sharedPreferences.edit();
                if(vibrate.equalsIgnoreCase("true"))
                {
                    editor.putString("visu","false");
                    editor.apply();
                    ic_visulizer.setImageResource(R.drawable.toggle_off);
                    laytwo_off.setVisibility(View.VISIBLE);
                }
                else
                {
                    editor.putString("visu","true");
                    editor.apply();
                    ic_visulizer.setImageResource(R.drawable.toggle_on);
                    laytwo_off.setVisibility(View.GONE);


                    if(sharedPreferences.getBoolean("myswitch",true)){
                        circular_vir.setThumbDrawable(getResources().getDrawable(R.drawable.custom_pointer));
                        circular_vir.setProgressColor(mContext, getResources().getColor(R.color.circular_enable));

                        ic_vir.setImageResource(R.drawable.virtualizer_icon);
                        main_round_btm2.setImageResource(R.drawable.main_round);
                    }


                }

                //Do not allow 2nd switch to change
                laytwo_off.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        Log.e("CCC", "onTouch: " );
                        return true;
                    }
                });

            }
        });


        // The stream volume and its maximum are read once. The volume handlers below capture
        // maxVolume from here.
        int level = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        int maxVolume = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        // The bar covers half the stream range: a maximum of 16 gives 0..8. A current level above
        // the bar's maximum is shown at the top.
        vol_seek.setMax(maxVolume / 2);
        vol_seek.setProgress(level);
        // The highlight follows the raw stream level, not the clamped bar: 0 is mute, 1..2 normal,
        // 3..5 and 6..8 the next two. Levels 9..16 also turn the knob in 58° steps from 58° to
        // 232°. Levels above 16 highlight nothing.
        if (level==0) {
            ic_mute.setImageResource(R.drawable.mute_pressed);
        } else if(level>0 && level<=2){
            ic_normal_btn.setImageResource(R.drawable.ic_normal_pressed);
        } else if(level>=3 && level<=5){
            ic_sixty_btn.setImageResource(R.drawable.sixty_press);
        } else if(level>=6 && level<=8){
            ic_hun.setImageResource(R.drawable.hun_pressed);
        } else if(level>=9 && level<=11){
            earsKnob.setAngle(58);
            ic_onetwentyfive.setImageResource(R.drawable.ontwentyfive_pressed);
        } else if(level>=12 && level<=14){
            earsKnob.setAngle(116);
            ic_onfifty.setImageResource(R.drawable.onefifty_pressed);
        } else if(level==15){
            earsKnob.setAngle(174);
            ic_onesevfive.setImageResource(R.drawable.onesevfive_pressed);
        } else if(level==16){
            earsKnob.setAngle(232);
            ic_max.setImageResource(R.drawable.max_pressed);
        }

        // Each change vibrates and sends a volume. With the bar at 8 or more and the knob at ear
        // position 11 or higher, 16 is sent. Otherwise the knob is reset to 0° and the bar value
        // is sent, so moving the bar below that point cancels a knob boost.
        vol_seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                String vibrate = getContext().getSharedPreferences("mypref", 0).getString("vibrate","true");
                if(vibrate.equalsIgnoreCase("true")) {
                    Vibrator v = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        v.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
                    } else {
                        //deprecated in API 26
                        v.vibrate(100);
                    }
                }

                KnobImageViewUtils.EarPosition earPosition = KnobImageViewUtils.EarPosition.fromAngle((int)earsKnob.getAngle());

                if(seekBar.getProgress()>=8 && earPosition.getPosition() >= 11){
                    RaiseVolumeService.setVolume(16,16,getContext());
                }else {
                    earsKnob.setAngle(0);
                    RaiseVolumeService.setVolume(i,i,getContext());
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // Only the highlight changes on release, because the volume was already sent during
            // the drag. The branches are tested in order, so progress 8 is caught by the 6..8
            // branch, and only progress above 8 reaches the knob-dependent branches.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                KnobImageViewUtils.EarPosition earPosition = KnobImageViewUtils.EarPosition.fromAngle((int)earsKnob.getAngle());

                if(seekBar.getProgress()==0) {
                    ic_mute.setImageResource(R.drawable.mute_pressed);
                    ic_normal_btn.setImageResource(R.drawable.ic_normal_unpressed);
                    ic_sixty_btn.setImageResource(R.drawable.sixty_unpress);
                    ic_hun.setImageResource(R.drawable.hun_unpressed);
                    ic_onetwentyfive.setImageResource(R.drawable.onetwentyfive_unpressed);
                    ic_onfifty.setImageResource(R.drawable.onefifty_unpressed);
                    ic_onesevfive.setImageResource(R.drawable.onsevfive_unpressed);
                    ic_max.setImageResource(R.drawable.max_unpressed);
                }
                else if(seekBar.getProgress() > 0 && seekBar.getProgress() <=2) {
                    ic_normal_btn.setImageResource(R.drawable.ic_normal_pressed);
                    ic_mute.setImageResource(R.drawable.mute_unpressed);
                    ic_sixty_btn.setImageResource(R.drawable.sixty_unpress);
                    ic_hun.setImageResource(R.drawable.hun_unpressed);
                    ic_onetwentyfive.setImageResource(R.drawable.onetwentyfive_unpressed);
                    ic_onfifty.setImageResource(R.drawable.onefifty_unpressed);
                    ic_onesevfive.setImageResource(R.drawable.onsevfive_unpressed);
                    ic_max.setImageResource(R.drawable.max_unpressed);
                }
                else if(seekBar.getProgress() >=3 && seekBar.getProgress() <=5) {
                    ic_sixty_btn.setImageResource(R.drawable.sixty_press);
                    ic_mute.setImageResource(R.drawable.mute_unpressed);
                    ic_normal_btn.setImageResource(R.drawable.ic_normal_unpressed);
                    ic_hun.setImageResource(R.drawable.hun_unpressed);
                    ic_onetwentyfive.setImageResource(R.drawable.onetwentyfive_unpressed);
                    ic_onfifty.setImageResource(R.drawable.onefifty_unpressed);
                    ic_onesevfive.setImageResource(R.drawable.onsevfive_unpressed);
                    ic_max.setImageResource(R.drawable.max_unpressed);
                }
                else if(seekBar.getProgress() >=6 && seekBar.getProgress() <=8) {
                    ic_hun.setImageResource(R.drawable.hun_pressed);
                    ic_mute.setImageResource(R.drawable.mute_unpressed);
                    ic_normal_btn.setImageResource(R.drawable.ic_normal_unpressed);
                    ic_sixty_btn.setImageResource(R.drawable.sixty_unpress);
                    ic_onetwentyfive.setImageResource(R.drawable.onetwentyfive_unpressed);
                    ic_onfifty.setImageResource(R.drawable.onefifty_unpressed);
                    ic_onesevfive.setImageResource(R.drawable.onsevfive_unpressed);
                    ic_max.setImageResource(R.drawable.max_unpressed);
                }
                else if(seekBar.getProgress() >=8 && earPosition.getPosition() <=10){
                    ic_mute.setImageResource(R.drawable.mute_unpressed);
                    ic_normal_btn.setImageResource(R.drawable.ic_normal_unpressed);
                    ic_sixty_btn.setImageResource(R.drawable.sixty_unpress);
                    ic_hun.setImageResource(R.drawable.hun_pressed);
                    ic_onetwentyfive.setImageResource(R.drawable.onetwentyfive_unpressed);
                    ic_onfifty.setImageResource(R.drawable.onefifty_unpressed);
                    ic_onesevfive.setImageResource(R.drawable.onsevfive_unpressed);
                    ic_max.setImageResource(R.drawable.max_unpressed);
                }
                else if(seekBar.getProgress() >=8 && earPosition.getPosition() <=1){
                    ic_mute.setImageResource(R.drawable.mute_unpressed);
                    ic_normal_btn.setImageResource(R.drawable.ic_normal_unpressed);
                    ic_sixty_btn.setImageResource(R.drawable.sixty_unpress);
                    ic_hun.setImageResource(R.drawable.hun_pressed);
                    ic_onetwentyfive.setImageResource(R.drawable.onetwentyfive_unpressed);
                    ic_onfifty.setImageResource(R.drawable.onefifty_unpressed);
                    ic_onesevfive.setImageResource(R.drawable.onsevfive_unpressed);
                    ic_max.setImageResource(R.drawable.max_unpressed);
                }
                else if(seekBar.getProgress() >=8 && earPosition.getPosition() >=11){
                    ic_mute.setImageResource(R.drawable.mute_unpressed);
                    ic_normal_btn.setImageResource(R.drawable.ic_normal_unpressed);
                    ic_sixty_btn.setImageResource(R.drawable.sixty_unpress);
                    ic_hun.setImageResource(R.drawable.hun_unpressed);
                    ic_onetwentyfive.setImageResource(R.drawable.onetwentyfive_unpressed);
                    ic_onfifty.setImageResource(R.drawable.onefifty_unpressed);
                    ic_onesevfive.setImageResource(R.drawable.onsevfive_unpressed);
                    ic_max.setImageResource(R.drawable.max_pressed);
                }
                else
                {
                    ic_mute.setImageResource(R.drawable.mute_unpressed);
                    ic_normal_btn.setImageResource(R.drawable.ic_normal_unpressed);
                    ic_sixty_btn.setImageResource(R.drawable.sixty_unpress);
                    ic_hun.setImageResource(R.drawable.hun_unpressed);
                    ic_onetwentyfive.setImageResource(R.drawable.onetwentyfive_unpressed);
                    ic_onfifty.setImageResource(R.drawable.onefifty_unpressed);
                    ic_onesevfive.setImageResource(R.drawable.onsevfive_unpressed);
                    ic_max.setImageResource(R.drawable.max_unpressed);
                }
            }
        });

        // While turning, the volume sent is ear position + 8: position 2 gives 10 and position 8
        // gives 16. The bar is not consulted here. All preset highlights are cleared until the
        // release handler picks one.
        earsKnob.setKnobListener(new RotaryKnob.RotaryKnobListener() {
            @Override
            public void onKnobChanged(int progress, int degree) {
                KnobImageViewUtils.EarPosition earPosition = KnobImageViewUtils.EarPosition.fromAngle(degree);

                int volume = earPosition.getPosition()+8;
                Log.e("CCC", "Knob released on " + degree + "°, ear position " + earPosition.toString());
                Log.e("CCC", "Knob released on so Volume will be "  + volume);
                String vibrate = mContext.getSharedPreferences("mypref", 0).getString("vibrate","true");
                if(vibrate.equalsIgnoreCase("true")) {
                    Vibrator v = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        v.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
                    } else {
                        //deprecated in API 26
                        v.vibrate(100);
                    }
                }
                RaiseVolumeService.setVolume(volume,volume,mContext);
                // NotificationService is restarted with "action_init" after each volume change
                // made on this page.
                NotificationService.start(mContext, "action_init");
                ic_mute.setImageResource(R.drawable.mute_unpressed);
                ic_normal_btn.setImageResource(R.drawable.ic_normal_unpressed);
                ic_sixty_btn.setImageResource(R.drawable.sixty_unpress);
                ic_hun.setImageResource(R.drawable.hun_unpressed);
                ic_onetwentyfive.setImageResource(R.drawable.onetwentyfive_unpressed);
                ic_onfifty.setImageResource(R.drawable.onefifty_unpressed);
                ic_onesevfive.setImageResource(R.drawable.onsevfive_unpressed);
                ic_max.setImageResource(R.drawable.max_unpressed);
            }

            // Picks a highlight from the final ear position, and only while the bar is at 8 or
            // more; below 8 nothing changes. Positions 2..3, 4..6, 7..10 and 0..1 select
            // ic_onetwentyfive, ic_onfifty, ic_onesevfive and ic_hun. Position 11 highlights
            // ic_max and passes maxVolume, the stream maximum, instead of position + 8.
            @Override
            public void onKnobReleased(int progress, int degree) {
                KnobImageViewUtils.EarPosition earPosition = KnobImageViewUtils.EarPosition.fromAngle(degree);
                if(earPosition.getPosition() == 11 && vol_seek.getProgress()>=8){
                    ic_mute.setImageResource(R.drawable.mute_unpressed);
                    ic_normal_btn.setImageResource(R.drawable.ic_normal_unpressed);
                    ic_sixty_btn.setImageResource(R.drawable.sixty_unpress);
                    ic_hun.setImageResource(R.drawable.hun_unpressed);
                    ic_onetwentyfive.setImageResource(R.drawable.onetwentyfive_unpressed);
                    ic_onfifty.setImageResource(R.drawable.onefifty_unpressed);
                    ic_onesevfive.setImageResource(R.drawable.onsevfive_unpressed);
                    ic_max.setImageResource(R.drawable.max_pressed);
                    RaiseVolumeService.setVolume(maxVolume,maxVolume,mContext);
                }else if (earPosition.getPosition() > 1 && earPosition.getPosition() <= 3 && vol_seek.getProgress()>=8){
                    ic_mute.setImageResource(R.drawable.mute_unpressed);
                    ic_normal_btn.setImageResource(R.drawable.ic_normal_unpressed);
                    ic_sixty_btn.setImageResource(R.drawable.sixty_unpress);
                    ic_hun.setImageResource(R.drawable.hun_unpressed);
                    ic_onetwentyfive.setImageResource(R.drawable.ontwentyfive_pressed);
                    ic_onfifty.setImageResource(R.drawable.onefifty_unpressed);
                    ic_onesevfive.setImageResource(R.drawable.onsevfive_unpressed);
                    ic_max.setImageResource(R.drawable.max_unpressed);
                }else if (earPosition.getPosition() >= 4 && earPosition.getPosition() <= 6 && vol_seek.getProgress()>=8){
                    ic_mute.setImageResource(R.drawable.mute_unpressed);
                    ic_normal_btn.setImageResource(R.drawable.ic_normal_unpressed);
                    ic_sixty_btn.setImageResource(R.drawable.sixty_unpress);
                    ic_hun.setImageResource(R.drawable.hun_unpressed);
                    ic_onetwentyfive.setImageResource(R.drawable.onetwentyfive_unpressed);
                    ic_onfifty.setImageResource(R.drawable.onefifty_pressed);
                    ic_onesevfive.setImageResource(R.drawable.onsevfive_unpressed);
                    ic_max.setImageResource(R.drawable.max_unpressed);
                }else if (earPosition.getPosition() >= 7 && earPosition.getPosition() <= 10&& vol_seek.getProgress()>=8){
                    ic_mute.setImageResource(R.drawable.mute_unpressed);
                    ic_normal_btn.setImageResource(R.drawable.ic_normal_unpressed);
                    ic_sixty_btn.setImageResource(R.drawable.sixty_unpress);
                    ic_hun.setImageResource(R.drawable.hun_unpressed);
                    ic_onetwentyfive.setImageResource(R.drawable.onetwentyfive_unpressed);
                    ic_onfifty.setImageResource(R.drawable.onefifty_unpressed);
                    ic_onesevfive.setImageResource(R.drawable.onesevfive_pressed);
                    ic_max.setImageResource(R.drawable.max_unpressed);
                }else if (earPosition.getPosition() >= 0 && earPosition.getPosition() <= 1&& vol_seek.getProgress()>=8){
                    ic_mute.setImageResource(R.drawable.mute_unpressed);
                    ic_normal_btn.setImageResource(R.drawable.ic_normal_unpressed);
                    ic_sixty_btn.setImageResource(R.drawable.sixty_unpress);
                    ic_hun.setImageResource(R.drawable.hun_pressed);
                    ic_onetwentyfive.setImageResource(R.drawable.onetwentyfive_unpressed);
                    ic_onfifty.setImageResource(R.drawable.onefifty_unpressed);
                    ic_onesevfive.setImageResource(R.drawable.onesevfive_unpressed);
                    ic_max.setImageResource(R.drawable.max_unpressed);
                }

            }
        });

        // Each volume button sets its highlight, then moves the bar, knob and dial, then sends the
        // volume and restarts NotificationService. setProgress can fire the bar listener, which
        // sends a volume based on the old knob angle. The explicit setVolume comes after it, so
        // its value is the last one sent. Mute puts everything at 0.
        ic_mute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ic_mute.setImageResource(R.drawable.mute_pressed);
                ic_normal_btn.setImageResource(R.drawable.ic_normal_unpressed);
                ic_sixty_btn.setImageResource(R.drawable.sixty_unpress);
                ic_hun.setImageResource(R.drawable.hun_unpressed);
                ic_onetwentyfive.setImageResource(R.drawable.onetwentyfive_unpressed);
                ic_onfifty.setImageResource(R.drawable.onefifty_unpressed);
                ic_onesevfive.setImageResource(R.drawable.onsevfive_unpressed);
                ic_max.setImageResource(R.drawable.max_unpressed);

                vol_seek.setProgress(0);
                earsKnob.setAngle(0);
                circular.setProgress(0);
                circular.invalidate();
                vol_seek.invalidate();
                RaiseVolumeService.setVolume(0,0,mContext);
                NotificationService.start(mContext, "action_init");

            }
        });

        // Bar 3, knob and dial at rest, volume 3.
        ic_normal_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ic_mute.setImageResource(R.drawable.mute_unpressed);
                ic_normal_btn.setImageResource(R.drawable.ic_normal_pressed);
                ic_sixty_btn.setImageResource(R.drawable.sixty_unpress);
                ic_hun.setImageResource(R.drawable.hun_unpressed);
                ic_onetwentyfive.setImageResource(R.drawable.onetwentyfive_unpressed);
                ic_onfifty.setImageResource(R.drawable.onefifty_unpressed);
                ic_onesevfive.setImageResource(R.drawable.onsevfive_unpressed);
                ic_max.setImageResource(R.drawable.max_unpressed);

                vol_seek.setProgress(3);
                earsKnob.setAngle(0);
                circular.setProgress(0);
                circular.invalidate();
                vol_seek.invalidate();
                RaiseVolumeService.setVolume(3,3,mContext);
                NotificationService.start(mContext, "action_init");

            }
        });
        // Bar 6, knob and dial at rest, volume 6.
        ic_sixty_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ic_mute.setImageResource(R.drawable.mute_unpressed);
                ic_normal_btn.setImageResource(R.drawable.ic_normal_unpressed);
                ic_sixty_btn.setImageResource(R.drawable.sixty_press);
                ic_hun.setImageResource(R.drawable.hun_unpressed);
                ic_onetwentyfive.setImageResource(R.drawable.onetwentyfive_unpressed);
                ic_onfifty.setImageResource(R.drawable.onefifty_unpressed);
                ic_onesevfive.setImageResource(R.drawable.onesevfive_unpressed);
                ic_max.setImageResource(R.drawable.max_unpressed);

                vol_seek.setProgress(6);
                earsKnob.setAngle(0);
                circular.setProgress(0);
                circular.invalidate();
                vol_seek.invalidate();
                RaiseVolumeService.setVolume(6,6,mContext);
                NotificationService.start(mContext, "action_init");

            }
        });
        // The bar goes to half the stream maximum, its top, while the volume sent is 8.
        ic_hun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ic_mute.setImageResource(R.drawable.mute_unpressed);
                ic_normal_btn.setImageResource(R.drawable.ic_normal_unpressed);
                ic_sixty_btn.setImageResource(R.drawable.sixty_unpress);
                ic_hun.setImageResource(R.drawable.hun_pressed);
                ic_onetwentyfive.setImageResource(R.drawable.onetwentyfive_unpressed);
                ic_onfifty.setImageResource(R.drawable.onefifty_unpressed);
                ic_onesevfive.setImageResource(R.drawable.onesevfive_unpressed);
                ic_max.setImageResource(R.drawable.max_unpressed);

                vol_seek.setProgress(maxVolume/2);
                earsKnob.setAngle(0);
                circular.setProgress(0);
                circular.invalidate();
                vol_seek.invalidate();
                RaiseVolumeService.setVolume(8,8,mContext);
                NotificationService.start(mContext, "action_init");
            }
        });
        // Each boost button puts the bar at 8 and the knob 58° further per step. Here the dial
        // goes to 5 and the volume to 10; the next three give dial 10, 15, 19 and volume 12, 14,
        // 16.
        ic_onetwentyfive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ic_mute.setImageResource(R.drawable.mute_unpressed);
                ic_normal_btn.setImageResource(R.drawable.ic_normal_unpressed);
                ic_sixty_btn.setImageResource(R.drawable.sixty_unpress);
                ic_hun.setImageResource(R.drawable.hun_unpressed);
                ic_onetwentyfive.setImageResource(R.drawable.ontwentyfive_pressed);
                ic_onfifty.setImageResource(R.drawable.onefifty_unpressed);
                ic_onesevfive.setImageResource(R.drawable.onesevfive_unpressed);
                ic_max.setImageResource(R.drawable.max_unpressed);

                vol_seek.setProgress(8);
                earsKnob.setAngle(58);
                circular.setProgress(5);
                circular.invalidate();
                vol_seek.invalidate();
                RaiseVolumeService.setVolume(10,10,mContext);
                NotificationService.start(mContext, "action_init");

            }
        });
        // Knob 116°, dial 10, volume 12.
        ic_onfifty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ic_mute.setImageResource(R.drawable.mute_unpressed);
                ic_normal_btn.setImageResource(R.drawable.ic_normal_unpressed);
                ic_sixty_btn.setImageResource(R.drawable.sixty_unpress);
                ic_hun.setImageResource(R.drawable.hun_unpressed);
                ic_onetwentyfive.setImageResource(R.drawable.onetwentyfive_unpressed);
                ic_onfifty.setImageResource(R.drawable.onefifty_pressed);
                ic_onesevfive.setImageResource(R.drawable.onesevfive_unpressed);
                ic_max.setImageResource(R.drawable.max_unpressed);

                vol_seek.setProgress(8);
                earsKnob.setAngle(116);
                circular.setProgress(10);
                circular.invalidate();
                vol_seek.invalidate();
                RaiseVolumeService.setVolume(12,12,mContext);
                NotificationService.start(mContext, "action_init");

            }
        });
        // Knob 174°, dial 15, volume 14.
        ic_onesevfive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ic_mute.setImageResource(R.drawable.mute_unpressed);
                ic_normal_btn.setImageResource(R.drawable.ic_normal_unpressed);
                ic_sixty_btn.setImageResource(R.drawable.sixty_unpress);
                ic_hun.setImageResource(R.drawable.hun_unpressed);
                ic_onetwentyfive.setImageResource(R.drawable.onetwentyfive_unpressed);
                ic_onfifty.setImageResource(R.drawable.onefifty_unpressed);
                ic_onesevfive.setImageResource(R.drawable.onesevfive_pressed);
                ic_max.setImageResource(R.drawable.max_unpressed);

                vol_seek.setProgress(8);
                earsKnob.setAngle(174);
                circular.setProgress(15);
                circular.invalidate();
                vol_seek.invalidate();
                RaiseVolumeService.setVolume(14,14,mContext);
                NotificationService.start(mContext, "action_init");

            }
        });
        // Knob 232°, dial 19, volume 16; with the bar at 8 this matches the bar listener's hold at
        // 16.
        ic_max.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ic_mute.setImageResource(R.drawable.mute_unpressed);
                ic_normal_btn.setImageResource(R.drawable.ic_normal_unpressed);
                ic_sixty_btn.setImageResource(R.drawable.sixty_unpress);
                ic_hun.setImageResource(R.drawable.hun_unpressed);
                ic_onetwentyfive.setImageResource(R.drawable.onetwentyfive_unpressed);
                ic_onfifty.setImageResource(R.drawable.onefifty_unpressed);
                ic_onesevfive.setImageResource(R.drawable.onesevfive_unpressed);
                ic_max.setImageResource(R.drawable.max_pressed);

                vol_seek.setProgress(8);
                earsKnob.setAngle(232);
                circular.setProgress(19);
                circular.invalidate();
                vol_seek.invalidate();
                RaiseVolumeService.setVolume(16,16,mContext);
                NotificationService.start(mContext, "action_init");

            }
        });


        // Dial progress times five becomes the volume, so progress 2 gives 10 and 3 gives 15.
        circular.setOnProgressChangedListener(new AnalogController.onProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress) {
                String vibrate = mContext.getSharedPreferences("mypref", 0).getString("vibrate","true");
                if(vibrate.equalsIgnoreCase("true")) {
                    Vibrator v = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        v.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
                    } else {
                        //deprecated in API 26
                        v.vibrate(100);
                    }
                }
                int k= progress*5;
                RaiseVolumeService.setVolume(k,k,mContext);
                NotificationService.start(mContext, "action_init");

            }

        });

        // Turning only vibrates; the strength is applied once the knob is released.
        bass_rotaryKnobEars.setKnobListener(new RotaryKnob.RotaryKnobListener() {
            @Override
            public void onKnobChanged(int progress, int degree) {
                String vibrate = getContext().getSharedPreferences("mypref", 0).getString("vibrate","true");
                if(vibrate.equalsIgnoreCase("true")) {
                    Vibrator v = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        v.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
                    } else {
                        //deprecated in API 26
                        v.vibrate(100);
                    }
                }
            }
            @Override
            public void onKnobReleased(int progress, int degree) {
                KnobImageViewUtils.EarPosition earPosition = KnobImageViewUtils.EarPosition.fromAngle(degree);
                // Ear position maps to a percentage 0, 10, 20, ... 100 (positions 0 and 1 → 0,
                // position 2 → 10). The strength is that share of 1000, so position 2 gives 100
                // and position 11 gives 1000.
                int percent = Math.max(0, earPosition.getPosition()*10-10);
                // Percent × 10 spreads 0..100 over the 0..1000 strength range, so percent 50 gives
                // 500.
                Settings.bassStrength = (short)(percent * (1000f/100f));
                try {
                    bassBoost.setStrength(Settings.bassStrength);
                    // Updating the model as well means the next sendEQ carries the new strength to
                    // MusicService.
                    Settings.equalizerModel.setBassStrength(Settings.bassStrength);
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });

        // The label follows the dial while it moves; the strength is applied only when the drag
        // ends.
        circular_bass.setSeekBarChangeListener(new CircleSeekBar.OnSeekBarChangedListener() {
            @Override
            public void onPointsChanged(CircleSeekBar circularBassSeekBar, int progress, boolean fromUser) {
                String vibrate = getContext().getSharedPreferences("mypref", 0).getString("vibrate","true");
                if(vibrate.equalsIgnoreCase("true")) {
                    Vibrator v = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        v.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
                    } else {
                        //deprecated in API 26
                        v.vibrate(100);
                    }
                }
                bass_pg.setText((int)circularBassSeekBar.getCurrentProgress() + "%");
            }

            @Override
            public void onStartTrackingTouch(CircleSeekBar circularBassSeekBar) {

            }

            @Override
            public void onStopTrackingTouch(CircleSeekBar circularBassSeekBar) {
                // Uses the same ×1000/19 scale as the bass controller, so a reading of 19 gives
                // 1000. Only Settings.bassStrength changes here, not Settings.equalizerModel.
                Settings.bassStrength = (short)(circularBassSeekBar.getCurrentProgress()*(1000f/19f));
                try {
                    bassBoost.setStrength(Settings.bassStrength);
                }catch (Exception e){
                    e.printStackTrace();
                }
                circular_bass.setProgressDisplayAndInvalidate((int)circularBassSeekBar.getCurrentProgress());
                circular_bass.invalidate();
            }
        });

        // Turning only vibrates; the preset is applied once the knob is released.
        vir_rotaryKnobEars.setKnobListener(new RotaryKnob.RotaryKnobListener() {
            @Override
            public void onKnobChanged(int progress, int degree) {
                String vibrate = getContext().getSharedPreferences("mypref", 0).getString("vibrate","true");
                if(vibrate.equalsIgnoreCase("true")) {
                    Vibrator v = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        v.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
                    } else {
                        //deprecated in API 26
                        v.vibrate(100);
                    }
                }
            }
            @Override
            public void onKnobReleased(int progress, int degree) {
                KnobImageViewUtils.EarPosition earPosition = KnobImageViewUtils.EarPosition.fromAngle(degree);
                int percent = Math.max(0, earPosition.getPosition()*10-10);
                // The same percentage as the bass knob, then reduced to a reverb preset 0..6 by
                // ×6/100 with integer division. Position 2 gives 10 → 60/100 = 0, position 11 gives 6.
                Settings.reverbPreset = (short) (percent  * 6/100);

                try {
                    // Only Settings.reverbPreset is written; the model's reverb preset keeps its
                    // earlier value.
                    presetReverb.setPreset(Settings.reverbPreset);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        // The label follows the dial while it moves; the preset is applied only when the drag
        // ends.
        circular_vir.setSeekBarChangeListener(new CircleSeekBar.OnSeekBarChangedListener() {
            @Override
            public void onPointsChanged(CircleSeekBar circularSeekBar, int progress, boolean fromUser) {
                String vibrate = getContext().getSharedPreferences("mypref", 0).getString("vibrate","true");
                if(vibrate.equalsIgnoreCase("true")) {
                    Vibrator v = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        v.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
                    } else {
                        //deprecated in API 26
                        v.vibrate(100);
                    }
                }
                virtu_pg.setText((int)circularSeekBar.getCurrentProgress() + "%");
            }

            @Override
            public void onStartTrackingTouch(CircleSeekBar circularSeekBar) {

            }

            @Override
            public void onStopTrackingTouch(CircleSeekBar circularSeekBar) {
                // Float math, then truncation: a reading of 10 gives 60/19 = 3.16, stored as 3; 19
                // gives 6.
                Settings.reverbPreset = (short)(circularSeekBar.getCurrentProgress() * 6f /19f);
                try {
                    presetReverb.setPreset(Settings.reverbPreset);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Keeps the dial's 0..19 reading, not the 0..6 preset.
                reverbProgress = (int)circularSeekBar.getCurrentProgress();
                circular_vir.setProgressDisplayAndInvalidate((int)circularSeekBar.getCurrentProgress());

                circular_vir.invalidate();
            }
        });

        // The switch image follows the state read from "myswitch" at the start of this method.
        if(enable_flag){
            eq_switch.setImageResource(R.drawable.toggle_on);
        }
        else{
            eq_switch.setImageResource(R.drawable.toggle_off);
        }

        // Started once here with the same action the volume handlers use after each change.
        NotificationService.start(getContext(), "action_init");

        // Applies the saved preset: position 1 ("Normal") when none is stored, or 0 for Custom,
        // which reapplies the stored band levels. This has to follow the band loop, since setEqu
        // writes through seekBarFinal and points.
        setEqu(sharedPreferences.getInt("presetpos", 1),sharedPreferences.getString("txt_preset","Normal"));

        // Both the switch icon and the song title open the player screen through next().
        equalizerSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });

        song_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();

            }
        });

        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // MyUtils is constructed with the context before its static pref is read.
                new MyUtils(mContext);
                String path = MyUtils.pref.getString("path", null);
                // The icon and LEDs change from the state before the toggle: a playing player gets
                // the play icon and stopped LEDs, a paused one gets the pause icon and running
                // LEDs.
                if (MusicService.mediaPlayer!=null && !TextUtils.isEmpty(path)) {
                    if (MusicService.mediaPlayer.isPlaying()) {
                        play.setImageResource(R.drawable.play_button);
                        stopVisualizer();
                    } else {
                        play.setImageResource(R.drawable.pause_button);
                        startVisualizer();
                    }
                }else {

                    Toast.makeText(mContext, "Please Select Music First", Toast.LENGTH_SHORT).show();
                }
                // TOGGLE is sent to MusicService every time, including when the toast reports that
                // no music is selected. Sending a PendingIntent from getService delivers the
                // intent to the service.
                Intent intent = new Intent(mContext, MusicService.class);
                intent.setAction("TOGGLE");
                try {
                    // The intent carries no extras, so no update flag matters here.
                    PendingIntent pendingIntent = PendingIntent.getService(mContext, 0, intent, 0);
                    pendingIntent.send();
                    return;
                } catch (PendingIntent.CanceledException e) {
                    e.printStackTrace();
                    return;
                }
            }
        });

        // Previous and next only send their action to MusicService. The icon and title change
        // later, through onTrackListener.
        iv_previous.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, MusicService.class);
                intent.setAction("PREV");
                try {
                    PendingIntent pendingIntent = PendingIntent.getService(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    pendingIntent.send();
                    return;
                } catch (PendingIntent.CanceledException e) {
                    e.printStackTrace();
                    return;
                }
            }
        });

        iv_next.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MusicService.class);
                intent.setAction("NEXT");
                try {
                    PendingIntent pendingIntent = PendingIntent.getService(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    pendingIntent.send();
                    return;
                } catch (PendingIntent.CanceledException e) {
                    e.printStackTrace();
                    return;
                }
            }
        });

        // setListeners must run before onResume binds, because onServiceConnected hands both
        // listeners to the service.
        setListeners();
        // Sizing runs last, once every view field has been found.
        resize();

        return view;
    }

    /**
     * Opens PlayerActivity, first showing an interstitial if one is loaded. In that case the
     * activity starts when the ad closes and a new ad is requested. getActivity() is called again
     * at that moment.
     */
    private void next() {

        if (((MainHomeActivity) getActivity()).interstitialAd.isLoaded()){
            ((MainHomeActivity) getActivity()).interstitialAd.setAdListener(new AdListener(){
                @Override
                public void onAdClosed() {
                    startActivity(new Intent(mContext, PlayerActivity.class));
                    ((MainHomeActivity) getActivity()).loadInterstitial();
                }
            });
            ((MainHomeActivity) getActivity()).interstitialAd.show();
        }else {
            startActivity(new Intent(mContext, PlayerActivity.class));
        }
    }

    /**
     * Creates a new LoudnessEnhancer on audio session 0 on each call and returns null if
     * construction throws. Nothing here keeps the returned effect, so the caller holds the only
     * reference. The class exists from API 19, hence the NewApi suppression.
     */
    @SuppressLint("NewApi")
    public static LoudnessEnhancer getLoudnessEnhancer() {
        try{

            return new LoudnessEnhancer(0);
        }
        catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }
    /**
     * Created in setListeners and given to MusicService when the binding connects.
     */
    OnTrackListener onTrackListener;

    /**
     * The media listener ignores duration updates. The track listener mirrors the play state and
     * track name reported by the service. Each callback casts its object to AudioModel, so the
     * service has to pass one.
     */
    private void setListeners()
    {
        onMediaListener = new OnMediaListener() {
            @Override
            public void onCurrentDuration(MediaPlayer mediaPlayer) {

            }
        };
        onTrackListener = new OnTrackListener() {
            @Override
            public void onToggle(Boolean playPause, Object obj) {
                AudioModel audio = (AudioModel) obj;

                // true means playing, so the pause icon is shown.
                if (playPause)
                    play.setImageResource(R.drawable.pause_button);
                else
                    play.setImageResource(R.drawable.play_button);

                song_txt.setText(audio.getName());

            }

            @Override
            public void onNext(Object obj) {
                // Skipping to another track always shows the pause icon, as playback is assumed to
                // continue.
                play.setImageResource(R.drawable.pause_button);

                AudioModel audio = (AudioModel) obj;
                song_txt.setText(audio.getName());
            }

            @Override
            public void onPre(Object obj) {
                play.setImageResource(R.drawable.pause_button);

                AudioModel audio = (AudioModel) obj;
                song_txt.setText(audio.getName());
            }

            @Override
            public void onSessionId(int sessionId) {

            }
        };

    }
    /**
     * Sends the whole model to MusicService as the "eq" extra under action "EQ".
     * FLAG_UPDATE_CURRENT makes an existing matching PendingIntent take the new extras, so the
     * service receives the latest model and not one from an earlier call.
     */
    @SuppressLint("WrongConstant")
    private void sendEQ(){
        Intent intent = new Intent(mContext, MusicService.class);
        intent.setAction("EQ");
        intent.putExtra("eq", Settings.equalizerModel);
        try {
            PendingIntent pendingIntent = PendingIntent.getService(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            pendingIntent.send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing unless all four LEDs and both handlers exist, that is, after a view was built
     * and startVisualizer ran; the play icons are reset only inside this check. postInvalidate can
     * be called from any thread, and removeCallbacksAndMessages(null) drops every pending tick.
     */
    public static void stopVisualizer(){
        if(mLedLeft1 != null && led_right_1 != null && mLedLeft2 != null  && led_right_2 !=null && firstLedHandler!=null && secondLedHandler!=null){
            mLedLeft1.level = 0;
            mLedLeft1.postInvalidate();
            led_right_1.level = 0;
            led_right_1.postInvalidate();
            mLedLeft2.level = 0;
            mLedLeft2.postInvalidate();
            led_right_2.level = 0;
            led_right_2.postInvalidate();
            firstLedHandler.removeCallbacksAndMessages(null);
            secondLedHandler.removeCallbacksAndMessages(null);
            if(play!=null)
                play.setImageResource(R.drawable.play_button);
            if(PlayerActivity.btnplay!=null)
                PlayerActivity.btnplay.setImageResource(R.drawable.ic_play);

        }

    }

    /**
     * Two independent loops on the main looper write a random level to one pair of LEDs each, then
     * repost themselves every 150 ms; the first tick runs after 10 ms. The LEDs are not
     * null-checked here, so a view must have been built. Each call replaces both handler fields
     * with new handlers.
     */
    public static void startVisualizer() {
        firstLedHandler = new Handler(Looper.getMainLooper());
        firstLedHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // nextInt(1412) + 88 gives 88..1499. 88/87.5 truncates to 1 and 1499/87.5 = 17.1
                // truncates to 17, so levels run from 1 to 17.
                int value = new Random().nextInt(1500 - 88) + 88;
                int amplitude = (int) (value / 87.5f);
                mLedLeft1.level = amplitude;
                mLedLeft1.postInvalidate();
                led_right_1.level = amplitude;
                led_right_1.postInvalidate();
                firstLedHandler.postDelayed(this, 150);
            }
        }, 10);
        secondLedHandler = new Handler(Looper.getMainLooper());
        secondLedHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int value = new Random().nextInt(1500 - 88) + 88;
                int amplitude = (int) (value / 87.5f);
                mLedLeft2.level = amplitude;
                mLedLeft2.postInvalidate();
                led_right_2.level = amplitude;
                led_right_2.postInvalidate();
                secondLedHandler.postDelayed(this, 150);
            }
        }, 10);

        if(play!=null)
            play.setImageResource(R.drawable.pause_button);
        if(PlayerActivity.btnplay!=null)
            PlayerActivity.btnplay.setImageResource(R.drawable.ic_pause);

    }

    /**
     * Gives one band bar and the shared controls the enabled or disabled look. Both branches give
     * the bar the same drawables, so only its enabled state differs. layone_off and laytwo_off
     * return true from onTouch, so they block touches to whatever lies beneath while visible; they
     * are shown when disabled. Only the enabled branch restores the bass and virtualizer dial
     * looks.
     */
    private void setEnableDisable(View view,boolean flag, SeekBar seek, TextView textview) {

        if(flag)
        {
            seek.setProgressDrawable(getResources().getDrawable(R.drawable.seek_progress_copy));
            seek.setThumb(getResources().getDrawable(R.drawable.untitled));
            tx_bass.setTextColor(Color.WHITE);
            tx_vir.setTextColor(Color.WHITE);
            seek.setEnabled(true);
            txt_preset.setEnabled(true);
            layone_off.setVisibility(View.GONE);
            laytwo_off.setVisibility(View.GONE);

            layone_off.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    Log.e("CCC", "onTouch: " );
                    return true;
                }
            });

            //Do not allow 2nd switch to change
            laytwo_off.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    Log.e("CCC", "onTouch: " );
                    return true;
                }
            });
            circular_bass.setThumbDrawable(getResources().getDrawable(R.drawable.custom_pointer));
            circular_bass.setProgressColor(mContext, getResources().getColor(R.color.circular_enable));
            circular_bass.invalidate();
            circular_vir.setThumbDrawable(getResources().getDrawable(R.drawable.custom_pointer));
            circular_vir.setProgressColor(mContext, getResources().getColor(R.color.circular_enable));
            circular_vir.invalidate();
            ic_bass.setImageResource(R.drawable.bass_icon);
            ic_vir.setImageResource(R.drawable.virtualizer_icon);
            main_round_btm.setImageResource(R.drawable.main_round);
            main_round_btm2.setImageResource(R.drawable.main_round);

        }
        else
        {
            seek.setProgressDrawable(getResources().getDrawable(R.drawable.seek_progress_copy));
            seek.setThumb(getResources().getDrawable(R.drawable.untitled));
            seek.setEnabled(false);
            txt_preset.setEnabled(false);
            layone_off.setVisibility(View.VISIBLE);
            laytwo_off.setVisibility(View.VISIBLE);

            layone_off.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    Log.e("CCC", "onTouch: " );
                    return true;
                }
            });

            //Do not allow 2nd switch to change
            laytwo_off.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    Log.e("CCC", "onTouch: " );
                    return true;
                }
            });
        }

    }

    /**
     * Sizes and margins are given in the layout's design units. getheightandwidth runs before the
     * setSize and setMargin calls, the same order used in onCreateView and equalizeSound.
     */
    private void resize() {

        HelperResizer.getheightandwidth(mContext);
        HelperResizer.setHeight(mContext,top_bar,140);
        HelperResizer.setSize(main_rel,640,612);
        HelperResizer.setSize(earsKnob,472,472,true);
        HelperResizer.setSize(fd_rel,442,442,true);
        HelperResizer.setSize(bass_rotaryKnobEars,330,330,true);
        HelperResizer.setSize(vir_rotaryKnobEars,330,330,true);
        HelperResizer.setSize(sd_rel,442,442,true);
        HelperResizer.setWidth(mContext, drawer,643);
        HelperResizer.setSize(backBtn,80,80,true);
        HelperResizer.setSize(equalizerSwitch,80,80,true);
        HelperResizer.setSize(circular, 440, 440, true);
        HelperResizer.setSize(circular_bass,440,440,true);
        HelperResizer.setSize(circular_vir,440,440,true);
        HelperResizer.setSize(main_round_btm,370,370,true);
        HelperResizer.setSize(main_round_btm2,370,370,true);
        HelperResizer.setSize(eq_switch,143,65);
        HelperResizer.setSize(ic_vol,404,104);
        HelperResizer.setSize(ic_eq,404,104);
        HelperResizer.setSize(ic_mute,200,100,true);
        HelperResizer.setSize(ic_normal_btn,200,100,true);
        HelperResizer.setSize(ic_sixty_btn,200,100,true);
        HelperResizer.setSize(ic_hun,200,100,true);
        HelperResizer.setSize(ic_onetwentyfive,200,100,true);
        HelperResizer.setSize(ic_onfifty,200,100,true);
        HelperResizer.setSize(ic_onesevfive,200,100,true);
        HelperResizer.setSize(ic_max,200,100,true);
        HelperResizer.setSize(nrm_bg,357,80);
        HelperResizer.setSize(main_bg,1000,670);
        HelperResizer.setSize(spect,75,447);
        HelperResizer.setSize(spect1,75,447);
        HelperResizer.setSize(spect2,75,447);
        HelperResizer.setSize(spect3,75,447);
        HelperResizer.setSize(spect4,75,447);
        HelperResizer.setSize(seek_dot1,12,12,true);
        HelperResizer.setSize(seek_dot2,12,12,true);
        HelperResizer.setSize(seek_dot3,12,12,true);
        HelperResizer.setSize(seek_dot4,12,12,true);
        HelperResizer.setSize(seek_dot5,12,12,true);
        HelperResizer.setSize(ic_bass,140,170);
        HelperResizer.setSize(ic_vir,140,170);
        HelperResizer.setSize(layone,643,100);
        HelperResizer.setSize(laytwo,643,100);
        HelperResizer.setSize(laythree,600,100);
        HelperResizer.setSize(layfour,600,100);
        HelperResizer.setSize(layfive,600,100);
        HelperResizer.setSize(ic_enable,125,56);
        HelperResizer.setSize(ic_visulizer,125,56);
        HelperResizer.setSize(firstimg,600,100);
        HelperResizer.setSize(secondimg,600,100);
        HelperResizer.setSize(thirdimg,600,100);
        HelperResizer.setSize(iv_next,80,80,true);
        HelperResizer.setSize(iv_previous,80,80,true);
        HelperResizer.setSize(play,120,120,true);
        HelperResizer.setSize(ic_visu,110,110,true);
        HelperResizer.setSize(ic_vibrate,110,110,true);

        HelperResizer.setSize(top_icon,600,350);
        HelperResizer.setSize(ic_vol_icon,116,116,true);
        HelperResizer.setSize(tap_layout,470,100);
        HelperResizer.setSize(tap_icon,50,50,true);
        HelperResizer.setMargin(tap_icon,35,0,0,0);

    }

    /**
     * Found at the start of onCreateView; the band loop stores the same five views in
     * seekBarFinal.
     */
    SeekBar seek1;
    SeekBar seek2;
    SeekBar seek3;
    SeekBar seek4;
    SeekBar seek5;

    /**
     * Shows the preset picker as a dialog with nine images. Picking one sets all dots purple,
     * applies the preset through setEqu with positions 1 to 9, saves the position and dismisses.
     * Back dismisses and then calls onBackPressed, which may also switch the page to the volume
     * layer.
     */
    public void equalizeSound() {
        final Dialog dialog = new Dialog(getContext(),R.style.CustomSwitch);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.activity_select_equ);
        ImageView back = dialog.findViewById(R.id.back);
        ImageView normal = dialog.findViewById(R.id.ic_normal);
        ImageView classical = dialog.findViewById(R.id.ic_classical);
        ImageView dance = dialog.findViewById(R.id.ic_dance);
        ImageView folk = dialog.findViewById(R.id.ic_folk);
        ImageView heavy = dialog.findViewById(R.id.ic_heavy);
        ImageView hip = dialog.findViewById(R.id.ic_hip);
        ImageView jazz = dialog.findViewById(R.id.ic_jazz);
        ImageView pop = dialog.findViewById(R.id.ic_pop);
        ImageView rock = dialog.findViewById(R.id.ic_rock);

        HelperResizer.getheightandwidth(mContext);

        HelperResizer.setSize(back,80,80,true);
        HelperResizer.setSize(normal,310,300);
        HelperResizer.setSize(classical,310,300);
        HelperResizer.setSize(dance,310,300);
        HelperResizer.setSize(folk,310,300);
        HelperResizer.setSize(heavy,310,300);
        HelperResizer.setSize(hip,310,300);
        HelperResizer.setSize(jazz,310,300);
        HelperResizer.setSize(pop,310,300);
        HelperResizer.setSize(rock,310,300);

        HelperResizer.setMargin(dialog.findViewById(R.id.sec_lay),0,30,0,0);
        HelperResizer.setMargin(dialog.findViewById(R.id.third_lay),0,30,0,0);

        // Defaults to 1, so "Normal" is highlighted when nothing is stored. Position 0 (Custom),
        // or any value outside 1..9, highlights no image.
        int presetPos = sharedPreferences.getInt("presetpos", 1);
        if(presetPos==1){
            normal.setImageResource(R.drawable.normal_pressed);
            classical.setImageResource(R.drawable.classical_unpressed);
            dance.setImageResource(R.drawable.dance_unpressed);
            folk.setImageResource(R.drawable.folk_unpressed);
            heavy.setImageResource(R.drawable.heavy_metal_unpresse);
            hip.setImageResource(R.drawable.hip_hop_unpressed);
            jazz.setImageResource(R.drawable.jazz_unpressed);
            pop.setImageResource(R.drawable.pop_unpressed);
            rock.setImageResource(R.drawable.rock_unpressed);
        }
        else if(presetPos==2){
            normal.setImageResource(R.drawable.normal_unpressed);
            classical.setImageResource(R.drawable.classical_pressed);
            dance.setImageResource(R.drawable.dance_unpressed);
            folk.setImageResource(R.drawable.folk_unpressed);
            heavy.setImageResource(R.drawable.heavy_metal_unpresse);
            hip.setImageResource(R.drawable.hip_hop_unpressed);
            jazz.setImageResource(R.drawable.jazz_unpressed);
            pop.setImageResource(R.drawable.pop_unpressed);
            rock.setImageResource(R.drawable.rock_unpressed);
        }
        else if(presetPos==3){
            normal.setImageResource(R.drawable.normal_unpressed);
            classical.setImageResource(R.drawable.classical_unpressed);
            dance.setImageResource(R.drawable.dance_pressed);
            folk.setImageResource(R.drawable.folk_unpressed);
            heavy.setImageResource(R.drawable.heavy_metal_unpresse);
            hip.setImageResource(R.drawable.hip_hop_unpressed);
            jazz.setImageResource(R.drawable.jazz_unpressed);
            pop.setImageResource(R.drawable.pop_unpressed);
            rock.setImageResource(R.drawable.rock_unpressed);
        }
        else if(presetPos==4){
            normal.setImageResource(R.drawable.normal_unpressed);
            classical.setImageResource(R.drawable.classical_unpressed);
            dance.setImageResource(R.drawable.dance_unpressed);
            folk.setImageResource(R.drawable.folk_pressed);
            heavy.setImageResource(R.drawable.heavy_metal_unpresse);
            hip.setImageResource(R.drawable.hip_hop_unpressed);
            jazz.setImageResource(R.drawable.jazz_unpressed);
            pop.setImageResource(R.drawable.pop_unpressed);
            rock.setImageResource(R.drawable.rock_unpressed);
        }
        else if(presetPos==5){
            normal.setImageResource(R.drawable.normal_unpressed);
            classical.setImageResource(R.drawable.classical_unpressed);
            dance.setImageResource(R.drawable.dance_unpressed);
            folk.setImageResource(R.drawable.folk_unpressed);
            heavy.setImageResource(R.drawable.heavy_metal_presse);
            hip.setImageResource(R.drawable.hip_hop_unpressed);
            jazz.setImageResource(R.drawable.jazz_unpressed);
            pop.setImageResource(R.drawable.pop_unpressed);
            rock.setImageResource(R.drawable.rock_unpressed);
        }
        else if(presetPos==6){
            normal.setImageResource(R.drawable.normal_unpressed);
            classical.setImageResource(R.drawable.classical_unpressed);
            dance.setImageResource(R.drawable.dance_unpressed);
            folk.setImageResource(R.drawable.folk_unpressed);
            heavy.setImageResource(R.drawable.heavy_metal_unpresse);
            hip.setImageResource(R.drawable.hip_hop_pressed);
            jazz.setImageResource(R.drawable.jazz_unpressed);
            pop.setImageResource(R.drawable.pop_unpressed);
            rock.setImageResource(R.drawable.rock_unpressed);
        }
        else if(presetPos==7){
            normal.setImageResource(R.drawable.normal_unpressed);
            classical.setImageResource(R.drawable.classical_unpressed);
            dance.setImageResource(R.drawable.dance_unpressed);
            folk.setImageResource(R.drawable.folk_unpressed);
            heavy.setImageResource(R.drawable.heavy_metal_unpresse);
            hip.setImageResource(R.drawable.hip_hop_unpressed);
            jazz.setImageResource(R.drawable.jazz_pressed);
            pop.setImageResource(R.drawable.pop_unpressed);
            rock.setImageResource(R.drawable.rock_unpressed);
        }
        else if(presetPos==8){
            normal.setImageResource(R.drawable.normal_unpressed);
            classical.setImageResource(R.drawable.classical_unpressed);
            dance.setImageResource(R.drawable.dance_unpressed);
            folk.setImageResource(R.drawable.folk_unpressed);
            heavy.setImageResource(R.drawable.heavy_metal_unpresse);
            hip.setImageResource(R.drawable.hip_hop_unpressed);
            jazz.setImageResource(R.drawable.jazz_unpressed);
            pop.setImageResource(R.drawable.pop_pressed);
            rock.setImageResource(R.drawable.rock_unpressed);
        }
        else if(presetPos==9){
            normal.setImageResource(R.drawable.normal_unpressed);
            classical.setImageResource(R.drawable.classical_unpressed);
            dance.setImageResource(R.drawable.dance_unpressed);
            folk.setImageResource(R.drawable.folk_unpressed);
            heavy.setImageResource(R.drawable.heavy_metal_unpresse);
            hip.setImageResource(R.drawable.hip_hop_unpressed);
            jazz.setImageResource(R.drawable.jazz_unpressed);
            pop.setImageResource(R.drawable.pop_unpressed);
            rock.setImageResource(R.drawable.rock_pressed);
        }
        else{
            normal.setImageResource(R.drawable.normal_unpressed);
            classical.setImageResource(R.drawable.classical_unpressed);
            dance.setImageResource(R.drawable.dance_unpressed);
            folk.setImageResource(R.drawable.folk_unpressed);
            heavy.setImageResource(R.drawable.heavy_metal_unpresse);
            hip.setImageResource(R.drawable.hip_hop_unpressed);
            jazz.setImageResource(R.drawable.jazz_unpressed);
            pop.setImageResource(R.drawable.pop_unpressed);
            rock.setImageResource(R.drawable.rock_unpressed);
        }

        // The dots are set purple before the new levels arrive and are not recomputed from the
        // bars afterwards.
        normal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                seek_dot1.setImageResource(R.drawable.purple_dot);
                seek_dot2.setImageResource(R.drawable.purple_dot);
                seek_dot3.setImageResource(R.drawable.purple_dot);
                seek_dot4.setImageResource(R.drawable.purple_dot);
                seek_dot5.setImageResource(R.drawable.purple_dot);

                setEqu(1,"Normal");
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt("presetpos", 1);
                editor.apply();
                dialog.dismiss();
            }
        });
        classical.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                seek_dot1.setImageResource(R.drawable.purple_dot);
                seek_dot2.setImageResource(R.drawable.purple_dot);
                seek_dot3.setImageResource(R.drawable.purple_dot);
                seek_dot4.setImageResource(R.drawable.purple_dot);
                seek_dot5.setImageResource(R.drawable.purple_dot);

                setEqu(2,"Classical");
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt("presetpos", 2);
                editor.apply();
                dialog.dismiss();
            }
        });

        dance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                seek_dot1.setImageResource(R.drawable.purple_dot);
                seek_dot2.setImageResource(R.drawable.purple_dot);
                seek_dot3.setImageResource(R.drawable.purple_dot);
                seek_dot4.setImageResource(R.drawable.purple_dot);
                seek_dot5.setImageResource(R.drawable.purple_dot);

                setEqu(3,"Dance");

                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt("presetpos", 3);
                editor.apply();
                dialog.dismiss();
            }
        });

        folk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                seek_dot1.setImageResource(R.drawable.purple_dot);
                seek_dot2.setImageResource(R.drawable.purple_dot);
                seek_dot3.setImageResource(R.drawable.purple_dot);
                seek_dot4.setImageResource(R.drawable.purple_dot);
                seek_dot5.setImageResource(R.drawable.purple_dot);

                setEqu(4,"Folk");

                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt("presetpos", 4);
                editor.apply();
                dialog.dismiss();
            }
        });

        heavy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                seek_dot1.setImageResource(R.drawable.purple_dot);
                seek_dot2.setImageResource(R.drawable.purple_dot);
                seek_dot3.setImageResource(R.drawable.purple_dot);
                seek_dot4.setImageResource(R.drawable.purple_dot);
                seek_dot5.setImageResource(R.drawable.purple_dot);

                setEqu(5,"Heavy Metal");

                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt("presetpos", 5);
                editor.apply();
                dialog.dismiss();
            }
        });
        hip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                seek_dot1.setImageResource(R.drawable.purple_dot);
                seek_dot2.setImageResource(R.drawable.purple_dot);
                seek_dot3.setImageResource(R.drawable.purple_dot);
                seek_dot4.setImageResource(R.drawable.purple_dot);
                seek_dot5.setImageResource(R.drawable.purple_dot);

                setEqu(6,"Hip Hop");

                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt("presetpos", 6);
                editor.apply();
                dialog.dismiss();
            }
        });
        jazz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                seek_dot1.setImageResource(R.drawable.purple_dot);
                seek_dot2.setImageResource(R.drawable.purple_dot);
                seek_dot3.setImageResource(R.drawable.purple_dot);
                seek_dot4.setImageResource(R.drawable.purple_dot);
                seek_dot5.setImageResource(R.drawable.purple_dot);

                setEqu(7,"Jazz");

                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt("presetpos", 7);
                editor.apply();
                dialog.dismiss();
            }
        });
        pop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                seek_dot1.setImageResource(R.drawable.purple_dot);
                seek_dot2.setImageResource(R.drawable.purple_dot);
                seek_dot3.setImageResource(R.drawable.purple_dot);
                seek_dot4.setImageResource(R.drawable.purple_dot);
                seek_dot5.setImageResource(R.drawable.purple_dot);

                setEqu(8,"Pop");
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt("presetpos", 8);
                editor.apply();
                dialog.dismiss();
            }
        });
        rock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                seek_dot1.setImageResource(R.drawable.purple_dot);
                seek_dot2.setImageResource(R.drawable.purple_dot);
                seek_dot3.setImageResource(R.drawable.purple_dot);
                seek_dot4.setImageResource(R.drawable.purple_dot);
                seek_dot5.setImageResource(R.drawable.purple_dot);

                setEqu(9,"Rock");

                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt("presetpos", 9);
                editor.apply();
                dialog.dismiss();
            }
        });
        // Closes the picker without changing the preset.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();
                onBackPressed();
            }
        });
        dialog.show();
    }

    /**
     * Positions 1 to 9 load device preset position − 1, so 1 ("Normal") is preset 0 and 9 is
     * preset 8; the bars, points and both level arrays then follow the effect. Position 0 writes
     * the saved levels back to the effect instead. Then the settings are saved, the model is sent
     * and the name and position are stored. An exception shows a toast and skips saving, but the
     * model's preset position is set either way.
     */
    public void setEqu(int selectedItemPosition, String presetName) {
        try {
            if (selectedItemPosition != 0) {
                mEqualizer.usePreset((short) (selectedItemPosition - 1));
                Settings.presetPos = selectedItemPosition;
                final short lowerEqualizerBandLevel =
                        mEqualizer.getBandLevelRange()[0];
                for (short equalizerBandIndex = 0;
                     equalizerBandIndex < 5;
                     equalizerBandIndex++) {
                    // setProgress fires each bar's listener, which may snap a level near either
                    // end and writes it to the effect; the two arrays below are then overwritten
                    // with the level read back from the effect.
                    seekBarFinal[equalizerBandIndex]
                            .setProgress(
                                    mEqualizer.getBandLevel(
                                            equalizerBandIndex) -lowerEqualizerBandLevel);
                    points[equalizerBandIndex] =
                            mEqualizer.getBandLevel(
                                    equalizerBandIndex) - lowerEqualizerBandLevel;
                    Settings.seekbarpos[equalizerBandIndex] = mEqualizer.getBandLevel(
                            equalizerBandIndex);
                    Settings.equalizerModel.getSeekbarpos()[equalizerBandIndex] = mEqualizer.getBandLevel(
                            equalizerBandIndex);

                }
            }else {
                // Custom: the loop runs over the effect's own band count and takes each level from
                // Settings.seekbarpos.
                for (short equalizerBandIndex = 0;
                     equalizerBandIndex < mEqualizer.getNumberOfBands();
                     equalizerBandIndex++) {
                    mEqualizer
                            .setBandLevel(
                                    equalizerBandIndex,
                                    (short)Settings.seekbarpos[equalizerBandIndex]);
                }

            }
            // Saved before sending, so the stored settings and the model MusicService receives
            // agree.
            MainHomeActivity.saveEqualizerSettings(getContext());
            sendEQ();

            txt_preset.setText(presetName);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("txt_preset",presetName);
            editor.putInt("presetpos", selectedItemPosition);
            editor.apply();

        } catch (Exception e) {
            Toast.makeText(mContext, "Error while updating Equalizer", Toast.LENGTH_SHORT).show();
        }
        Settings.equalizerModel.setPresetPos(selectedItemPosition);

    }

    /**
     * Unbinds with the same connection object that onResume binds with.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Settings.isEditing = true;
        getActivity().unbindService(serviceConnection);
    }


        /**
         * Consumes a back press only while the equalizer layer is visible, by showing the volume
         * layer and tab instead; otherwise returns false so the host handles it.
         */
        @Override
    public boolean onBackPressed() {
        if(eq_layer.getVisibility()==View.VISIBLE)
        {
            vol_layer.setVisibility(View.VISIBLE);
            eq_layer.setVisibility(View.GONE);

            ic_eq.setImageResource(R.drawable.equalizer_unpressed);
            ic_vol.setImageResource(R.drawable.volume_pressed);
            return true;
        }
        else
            return false;
    }

    /**
     * Refreshes the play icon from the shared player and leaves it as it is when no player exists
     * yet.
     */
    @SuppressLint("WrongConstant")
    @Override
    public void onResume() {
        super.onResume();
        if (MusicService.mediaPlayer!=null) {
            if (MusicService.mediaPlayer.isPlaying()) {
                play.setImageResource(R.drawable.pause_button);
            } else {
                play.setImageResource(R.drawable.play_button);
            }
        }

        // The service is bound on every resume; onDestroy unbinds it.
        getActivity().bindService(new Intent(mContext, MusicService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }
    @Override
    public void onPause() {
        Log.e("AAA","onpause player page");
        super.onPause();
    }
    /**
     * Collects options for newInstance. The session id stays in the builder, default -1, but the
     * accent colour and the back-button flag are written to static fields at once, so they affect
     * other instances even if build is never called.
     */
    public static class Builder {

        private int id = -1;

        public Builder setAudioSessionId(int id) {

            this.id = id;
            return this;
        }

        public Builder setAccentColor(@ColorInt int color) {

            themeColor = color;
            return this;
        }

        public Builder setShowBackButton(boolean showBackButton) {

            EqualizerFragment.showBackButton = showBackButton;
            return this;
        }

        /**
         * Passes the collected id to newInstance, which also stores the result in the static
         * fragment field.
         */
        public EqualizerFragment build() {
            return newInstance(id);
        }
    }

    public static Builder newBuilder() {

        return new Builder();
    }


}
