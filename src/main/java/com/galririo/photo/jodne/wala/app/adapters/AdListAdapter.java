/*
 * Backs an AdapterView list of ads. A constructor chooses which ads to show, optionally capped at
 * a limit. getView inflates or recycles a row, caches its icon, name and URL views in a ViewHolder
 * stored as the row tag, and fills them from the AdItem at that position. Icons are loaded through
 * Glide from whatever getAppIcon returns.
 */
package com.galririo.photo.jodne.wala.app.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galririo.photo.jodne.wala.app.R;
import com.galririo.photo.jodne.wala.app.model.AdItem;

import java.util.ArrayList;

public class AdListAdapter extends BaseAdapter {

    ArrayList<AdItem> shownAds;

    Context context;
    int limit;
    ArrayList<AdItem> allAds;

    /**
     * A copy is made only when capping applies. With 10 ads and a limit of 4, shownAds becomes a
     * new list of the first 4. With 3 ads and a limit of 4, shownAds is the caller's own list, so
     * later changes to that list show up here.
     */
    public AdListAdapter(Context context,ArrayList<AdItem> jsonNewItems, int limit) {
        this.context = context;
        this.allAds = jsonNewItems;
        this.limit=limit;
        // Show at most "limit" ads
        if(allAds.size()>=this.limit){
            this.shownAds=new ArrayList(allAds.subList(0,this.limit));
        }else{
            this.shownAds=allAds;
        }

    }

    /**
     * Shows every given ad without copying the list; on this path limit stays 0 and allAds stays
     * null.
     */
    public AdListAdapter(Context context, ArrayList<AdItem> jsonNewItems) {
        this.context = context;
        this.shownAds = jsonNewItems;

    }



    /**
     * Overwritten on every getView call, so it holds only the ad of the row bound most recently.
     */
    AdItem currentAd;

    @Override
    public int getCount() {
        return shownAds.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View row = convertView;
        ViewHolder holder = null;

        currentAd = shownAds.get(position);

        if (row == null) {
            // Casts the context to Activity, so the adapter must be built with an Activity
            // context.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(R.layout.jsonadview_new, parent, false);
            holder = new ViewHolder();
            holder.iconView = row.findViewById(R.id.appIcon);
            holder.nameView = row.findViewById(R.id.appName);
            holder.urlView = row.findViewById(R.id.appURL);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        // A failure while binding is printed and the row is still returned, possibly showing
        // values left from a recycled ad.
        try {
            Glide.with(context).load(currentAd.getAppIcon()).into(holder.iconView);
            holder.nameView.setText(currentAd.getAppName());
            holder.urlView.setText(currentAd.getAppUrl());


        } catch (Exception e) {
            e.printStackTrace();
        }


        return row;
    }

    static class ViewHolder {
        ImageView iconView;
        TextView nameView;
        TextView urlView;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }
}
