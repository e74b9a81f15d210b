/*
 * Callback that gets the live MediaPlayer; MusicService calls it every 500 ms while playback runs.
 */
package app.welnelor.volumebooster.interfaces;

import android.media.MediaPlayer;

public interface OnMediaListener {public void onCurrentDuration(MediaPlayer mediaPlayer); }
