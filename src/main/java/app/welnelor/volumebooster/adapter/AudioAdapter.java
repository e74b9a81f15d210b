/*
 * Shows AudioModel tracks from a caller-supplied list, with name, artist and a duration read from
 * each track's file. Row taps and the "more" button are passed to an OnMyCommonItem callback
 * together with the position and item. getFilter lazily creates a single filter. That filter
 * searches PlayerActivity.allaudio by name prefix and then overwrites the adapter's own list with
 * the matches. Because the list is the caller's instance, the caller sees the filtered contents
 * and positions refer to them.
 */
package app.welnelor.volumebooster.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.welnelor.volumebooster.R;
import app.welnelor.volumebooster.Utility.HelperResizer;
import app.welnelor.volumebooster.Utility.MyUtils;
import app.welnelor.volumebooster.activities.PlayerActivity;
import app.welnelor.volumebooster.interfaces.OnMyCommonItem;
import app.welnelor.volumebooster.model.AudioModel;

import java.io.File;
import java.util.ArrayList;

public class AudioAdapter extends RecyclerView.Adapter<AudioAdapter.Holder> {
    Context mContext;
    /**
     * Holds the caller's list reference as passed to the constructor, so clear and addAll in
     * publishResults change the caller's list too.
     */
    ArrayList<AudioModel> myaudio;
    /**
     * Overwritten on every bind, so after binding it holds whichever item was bound last.
     */
    AudioModel audioModel;
    private Filter filter;
    OnMyCommonItem onMyCommonItem;

    public AudioAdapter(Context mContext, ArrayList<AudioModel> myaudio, OnMyCommonItem onMyCommonItem) {
        this.mContext = mContext;
        this.myaudio = myaudio;
        this.onMyCommonItem=onMyCommonItem;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(mContext).inflate(R.layout.audio_items_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, final int position) {
        // HelperResizer reads the screen dimensions first, then the row, thumbnail and more-button
        // sizes are applied, on every bind.
        HelperResizer.getheightandwidth(mContext);
        HelperResizer.setSize(holder.laymain,1000,160,true);
        HelperResizer.setSize(holder.setthumb,116,116,true);
        MyUtils.setsize(mContext,holder.btnmore,90,true);

        try {
            audioModel = myaudio.get(position);
            holder.setname.setText(audioModel.getName());
            holder.setartist.setText(audioModel.getArtist());

            // Duration is worked out from the file each time the row binds. An exception from a
            // bad path is only logged, and the row keeps any text set before the failure.
            String duration = MyUtils.getDuration(new File(audioModel.getPath()));
            holder.setduration.setText(duration);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        holder.laymain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the value captured at bind time. The item is fetched from myaudio
                // when the click happens, so it reflects the list as it is then.
                onMyCommonItem.onItemClick(position, myaudio.get(position));
            }
        });

        holder.btnmore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMyCommonItem.onMoreClick(position, myaudio.get(position));
            }
        });
    }

    public Filter getFilter() {
        // Created once on first use and reused afterwards.
        if (filter == null) {
            filter = new RecordFilter();
        }
        return filter;
    }

    @Override
    public int getItemCount() {
        return myaudio.size();
    }

    public class Holder extends RecyclerView.ViewHolder {
        LinearLayout laymain;
        ImageView setthumb, btnmore;
        TextView setname, setartist, setduration;

        public Holder(View itemView) {
            super(itemView);
            laymain = itemView.findViewById(R.id.laymain);
            setthumb = itemView.findViewById(R.id.sethumb);
            setname = itemView.findViewById(R.id.setname);
            setartist = itemView.findViewById(R.id.setartist);
            setduration = itemView.findViewById(R.id.setduratiom);
            btnmore = itemView.findViewById(R.id.btnmore);
        }
    }

    private class RecordFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            ArrayList<AudioModel> filterlist = new ArrayList<>();
            // The source is PlayerActivity.allaudio rather than myaudio, so a shorter query can
            // widen the results again after an earlier narrowing.
            if (PlayerActivity.allaudio != null) {
                // An empty query returns the full source list itself as the result.
                if (constraint == null || TextUtils.isEmpty(constraint)) {
                    results.count = PlayerActivity.allaudio.size();
                    results.values = PlayerActivity.allaudio;
                } else {
                    if (PlayerActivity.allaudio != null &&
                            PlayerActivity.allaudio.size() > 0) {
                        for (int i = 0; i < PlayerActivity.allaudio.size(); i++) {
                            // Case-insensitive prefix match on the name: "ro" matches "Rock.mp3"
                            // but not "Hard Rock.mp3".
                            if (PlayerActivity.allaudio.get(i).getName().toLowerCase().startsWith(constraint.toString().toLowerCase())) {
                                filterlist.add(PlayerActivity.allaudio.get(i));
                            }
                        }
                    }
                    results.values = filterlist;
                }
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Replaces the contents in place instead of swapping the reference, then redraws all
            // rows.
            myaudio.clear();
            myaudio.addAll((ArrayList<AudioModel>) results.values);
            notifyDataSetChanged();
        }
    }

}
