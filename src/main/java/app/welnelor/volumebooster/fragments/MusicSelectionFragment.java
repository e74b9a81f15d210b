/*
 * Loads the device's audio from MediaStore into a list and shows it through AudioAdapter, with a
 * search bar that can be toggled and filters by name. Tapping a track writes its name and artist
 * into PlayerActivity's static views and switches the play button to the pause icon. It then sends
 * a "PLAY" request to MusicService carrying the list and the tapped position. onCreateView runs
 * init, builds the adapter and then loads the tracks; loading notifies the adapter and sends a
 * "CREATE" request with the whole list to the same service.
 */
package app.welnelor.volumebooster.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.welnelor.volumebooster.R;
import app.welnelor.volumebooster.Utility.HelperResizer;
import app.welnelor.volumebooster.Utility.MyUtils;
import app.welnelor.volumebooster.activities.PlayerActivity;
import app.welnelor.volumebooster.adapter.AudioAdapter;
import app.welnelor.volumebooster.interfaces.IOnBackPressed;
import app.welnelor.volumebooster.interfaces.OnMyCommonItem;
import app.welnelor.volumebooster.model.AudioModel;
import app.welnelor.volumebooster.services.MusicService;

import java.util.ArrayList;

public class MusicSelectionFragment extends Fragment implements IOnBackPressed {
    ImageView iv_search, search_line,ic_close, back, search_ic;
    EditText search;
    LinearLayout lay_search;
    RecyclerView recyclerView;
    Activity activity;
    Context mContext;
    AudioAdapter audioAdapter;

    /**
     * This same instance is handed to AudioAdapter, so filtering rewrites it. The positions passed
     * to onItemClick therefore index the filtered list.
     */
    ArrayList<AudioModel> allaudio = new ArrayList<>();

    /**
     * The activity stored here is replaced by getActivity() in onCreateView.
     */
    public MusicSelectionFragment(PlayerActivity activity) {
        this.activity = activity;
    }

    /**
     * Used when the system recreates the fragment; onCreateView then takes its activity.
     */
    public MusicSelectionFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.music_selection_fragment_layout, container, false);
        // Both fields must be set before init, because init builds the layout manager from
        // mContext and the back button calls activity.
        mContext = getActivity();
        activity = getActivity();
        init(view);

        audioAdapter = new AudioAdapter(mContext, allaudio, new OnMyCommonItem() {
            @SuppressLint("WrongConstant")
            @Override
            public void onItemClick(int position, Object item) {
                // position indexes allaudio, which the adapter's filter rewrites in place, so
                // after a search it refers to the filtered list.
                PlayerActivity.setname.setText(allaudio.get(position).getName());
                PlayerActivity.setartist.setText(allaudio.get(position).getArtist());
                PlayerActivity.btnplay.setImageResource(R.drawable.ic_pause);
                Intent intent = new Intent(mContext, MusicService.class);
                intent.setAction("PLAY");
                // The whole current list, filtered or not, travels with the request, and pos
                // indexes into that same list.
                intent.putParcelableArrayListExtra("all", allaudio);
                intent.putExtra("pos", position);

                // Request code 0 with FLAG_UPDATE_CURRENT reuses a matching pending intent for
                // this action and replaces its extras, so each tap carries the latest list and
                // position. send() starts the service; if the intent was cancelled, a toast is
                // shown.
                PendingIntent pendingIntent = PendingIntent.getService(mContext,
                        0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                try {
                    pendingIntent.send();
                } catch (PendingIntent.CanceledException e) {
                    e.printStackTrace();
                    MyUtils.Toast(mContext, "Play False");
                }
            }

            @Override
            public void onMoreClick(int position, Object item) {

            }


        });
        recyclerView.setAdapter(audioAdapter);
        // Must run after the adapter exists, because getallMp3 notifies it. A null adapter would
        // throw inside its outer catch and skip the CREATE request.
        getallMp3();

        resize();
        return view;
    }

    private void resize() {
        // Screen dimensions are read before sizing the search bar, its icons and the toolbar
        // buttons.
        HelperResizer.getheightandwidth(mContext);
        HelperResizer.setSize(lay_search, 890, 90);
        HelperResizer.setSize(iv_search, 40, 40, true);
        HelperResizer.setSize(search_line, 2, 50);
        HelperResizer.setSize(back, 80, 80, true);
        HelperResizer.setSize(search_ic, 80, 80, true);
        HelperResizer.setSize(ic_close, 50, 50, true);
    }

    private void init(View view) {
        recyclerView = view.findViewById(R.id.recyclerView);
        lay_search = view.findViewById(R.id.lay_search);
        iv_search = view.findViewById(R.id.iv_search);
        search_line = view.findViewById(R.id.search_line);
        back = view.findViewById(R.id.back);
        search = view.findViewById(R.id.search);
        search_ic = view.findViewById(R.id.search_ic);
        ic_close = view.findViewById(R.id.ic_close);

        // Vertical list that is not reversed.
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    activity.onBackPressed();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        search_ic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search icon toggles the search bar between shown and gone.
                if (lay_search.getVisibility() == View.VISIBLE) {
                    lay_search.setVisibility(View.GONE);
                } else {
                    lay_search.setVisibility(View.VISIBLE);
                }
            }
        });

        ic_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged with an empty query, which makes the
                // filter restore the full PlayerActivity.allaudio list. The bar and keyboard are
                // then hidden, using the fragment's root view as the window token.
                search.setText("");
                audioAdapter.notifyDataSetChanged();
                lay_search.setVisibility(View.GONE);
                InputMethodManager inputMethod = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethod.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        });

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (allaudio != null && audioAdapter != null) {
                    try {
                        // Every edit filters again. The query is lowercased here, and the filter
                        // lowercases it once more before the prefix match.
                        audioAdapter.getFilter().filter(search.getText().toString().toLowerCase());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(mContext, "Empty List", Toast.LENGTH_LONG).show();
                }
            }
        });


    }

    @SuppressLint("WrongConstant")
    private void getallMp3() {

        try {
            allaudio.clear();
            String[] projection = {MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.DISPLAY_NAME,
                    MediaStore.Audio.Media.ALBUM,
                    MediaStore.Audio.Media.ARTIST};
            // The most recently modified files come first.
            String sortOrder = MediaStore.Audio.Media.DATE_MODIFIED + " DESC";
            Cursor cursor = mContext.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    projection,
                    null,
                    null,
                    sortOrder);
            // Columns are read by their position in the projection: 0 path, 1 display name, 2
            // album, 3 artist. A null cursor throws into the outer catch, so the list stays empty
            // and no CREATE request goes out.
            if (cursor.moveToFirst()) {
                do {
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
            // Notifies the adapter once after the whole list is filled, not once per row.
            audioAdapter.notifyDataSetChanged();

            // Sends the full unfiltered list to the service under the "CREATE" action. It uses the
            // same request code as "PLAY", but the different action keeps the two pending intents
            // separate.
            Intent intent = new Intent(mContext, MusicService.class);
            intent.setAction("CREATE");
            intent.putParcelableArrayListExtra("all", allaudio);
            PendingIntent pendingIntent = PendingIntent.getService(mContext,
                    0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            try {
                pendingIntent.send();
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e("AAA", "");
    }

    @Override
    public boolean onBackPressed() {
        // Resets the shared MyUtils.isFromScreen flag to 0 before returning true to the caller.
        MyUtils.isFromScreen=0;
        return true;
    }
}
