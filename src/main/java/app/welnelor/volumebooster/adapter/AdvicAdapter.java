/*
 * Builds each row of a grid of app promotions from the current entry of SplashActivity.adPackages.
 * getView reuses rows through a ViewHolder kept in the view tag. It loads the entry's icon from a
 * remote folder with Glide, starts a zoom animation on it, shows the title cut out of the entry,
 * and lays one of three randomly chosen frame drawables over it. Tapping the row or its install
 * button opens a market details URI for the package part of the entry.
 */
package app.welnelor.volumebooster.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.welnelor.volumebooster.R;
import app.welnelor.volumebooster.activities.SplashActivity;

import com.bumptech.glide.Glide;

import java.util.Random;

/**
 * Grid adapter whose rows come from the static SplashActivity.adPackages list; each entry is read as
 * "<package>_<title>.<ext>".
 */
public class AdvicAdapter extends BaseAdapter {
    Activity context;
    int width = 0;
    public AdvicAdapter(Activity context) {
        this.context = context;
        // Integer third of the screen width in pixels, e.g. 1080 wide gives 360.
        this.width = context.getResources().getDisplayMetrics().widthPixels / 3;
    }
    public int getCount() {
        // The count and items are read from the static list on every call, so the adapter always
        // reflects that list's current contents rather than a snapshot.
        return SplashActivity.adPackages.size();
    }
    public Object getItem(int i) {
        return SplashActivity.adPackages.get(i);
    }
    public long getItemId(int i) {
        return i;
    }
    public View getView(final int i, View view, ViewGroup viewGroup) {

        // pick one of the frame drawables frm0..frm2 at random
        Random rand=new Random();
        // nextInt(3) yields 0, 1 or 2, and a new draw happens on every bind, so a recycled row can
        // show a different frame each time it is rebound.
        final int nextInt = rand.nextInt(3);
        String pkg_name=context.getPackageName();

        // Resolves the frame by name at runtime: with nextInt 2 this looks up the drawable named
        // frm2 in the app's own package.
        int imagetoset=context.getResources().getIdentifier(pkg_name+":drawable/frm"+nextInt,null,null);
        Bitmap bm1 = BitmapFactory.decodeResource(context.getResources(), imagetoset);

        ViewHolder holder;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated only when there is no recycled view; otherwise the cached child
        // views are taken from the tag instead of searching the layout again.
        if (view == null) {
            view = inflater.inflate(R.layout.row_ic_advertize, null);
            holder = new ViewHolder();
            holder.imageView = view.findViewById(R.id.icon);
            holder.img = view.findViewById(R.id.img);
            holder.tvTitle = view.findViewById(R.id.title);
            holder.btndownload = view.findViewById(R.id.btn_install);
            holder.ll_row= view.findViewById(R.id.ll_row);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        try {

            // Remote icon path is the base folder, then the icon_id_exitscreen string resource,
            // then the whole entry including its extension.
            String spath="http://ads-icons.example/AdsIcon/"+context.getResources().getString(R.string.icon_id_exitscreen)+"/"+ SplashActivity.adPackages.get(i);
            Animation zoomin = AnimationUtils.loadAnimation(context.getApplicationContext(), R.anim.animation);
            Glide.with(context).load(spath).into(holder.imageView);
            holder.imageView.startAnimation(zoomin);
            holder.tvTitle.setSelected(true);
            // Trace: entry "com.foo.bar_My App.png" splits on "_" to "My App.png", and cutting at
            // the last "." leaves "My App". An entry without "_" or "." throws here, and the empty
            // catch leaves the row's previous title in place.
            holder.tvTitle.setText(""+SplashActivity.adPackages.get(i).split("_")[1].substring(0,SplashActivity.adPackages.get(i).split("_")[1].lastIndexOf(".")));

        } catch (Exception e) {
        }
        // Set outside the try, so the frame is applied even when the icon or title step throws.
        holder.img.setImageBitmap(bm1);

        // The captured position i picks the entry at click time. The package is the text before
        // the first "_", e.g. "com.foo.bar", and is launched with request code 159. Any failure to
        // start the activity is swallowed by the catch.
        holder.btndownload.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    StringBuilder sb = new StringBuilder();
                    sb.append("market://details?id=");
                    sb.append(SplashActivity.adPackages.get(i).split("_")[0]);
                    intent.setData(Uri.parse(sb.toString()));
                    context.startActivityForResult(intent, 159);
                } catch (Exception e) {
                }
            }
        });

        // The whole row opens the same details URI as the install button.
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    StringBuilder sb = new StringBuilder();
                    sb.append("market://details?id=");
                    sb.append(SplashActivity.adPackages.get(i).split("_")[0]);
                    intent.setData(Uri.parse(sb.toString()));
                    context.startActivityForResult(intent, 159);
                } catch (Exception e) {
                }
            }
        });
        return view;
    }
    /**
     * Caches the row's child views so that rebinding avoids repeated findViewById calls.
     */
    private class ViewHolder {
        Button btndownload;
        ImageView img;
        ImageView imageView;
        LinearLayout ll_row;
        TextView tvTitle;

    }
}
