/*
 * Static media and UI helpers: reading a track's embedded art and its duration with
 * MediaMetadataRetriever, showing a short toast, and sizing a view as a square through
 * HelperResizer. The constructor assigns the static pref, so each new instance replaces the shared
 * handle, while editor belongs to that one instance.
 */
package app.welnelor.volumebooster.Utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.widget.Toast;

import java.io.File;

/**
 * Player helpers. Creating one opens the player's private preferences file, where MusicService
 * keeps the last played "path".
 */
public class MyUtils {
    public static SharedPreferences pref;
    public SharedPreferences.Editor editor;
    public static int isFromScreen;

    public MyUtils(Context context) {
        pref = context.getSharedPreferences("music", Context.MODE_PRIVATE);
        editor = pref.edit();
    }

    /**
     * The file's embedded picture, or null when it has none or can't be read.
     */
    public static Bitmap getMp3Thumb(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            byte[] art = retriever.getEmbeddedPicture();
            // Any failure in reading or decoding ends in null instead of an exception, and the
            // retriever is released on every path.
            return art == null ? null : BitmapFactory.decodeByteArray(art, 0, art.length);
        } catch (Exception e) {
            return null;
        } finally {
            // Release is guarded on its own so that an error there can't replace the result
            // already chosen.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * The file's duration as "mm:ss", e.g. 185000 ms gives "03:05".
     */
    public static String getDuration(File file) throws Exception {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            // Unlike getMp3Thumb, this lets errors reach the caller: an unreadable file fails
            // here, and a missing duration makes parseLong of null throw NumberFormatException.
            long millis = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            // Minutes are not wrapped into hours: 3,725,000 ms gives "62:05".
            return String.format("%02d:%02d", millis / 60000, millis / 1000 % 60);
        } finally {
            retriever.release();
        }
    }

    public static void Toast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void setsize(Context context, View view, int size, boolean sameRatio) {
        // Always calls the width-only overload with size for both sides, so the view becomes a
        // square scaled by the screen width.
        HelperResizer.setSize(view, size, size, true);
    }
}
