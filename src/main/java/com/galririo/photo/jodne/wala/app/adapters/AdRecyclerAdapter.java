package com.galririo.photo.jodne.wala.app.adapters;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.galririo.photo.jodne.wala.app.R;
import com.galririo.photo.jodne.wala.app.model.AdItem;

import java.util.ArrayList;

public class AdRecyclerAdapter extends RecyclerView.Adapter {

    ArrayList<AdItem> ads;
    SparseBooleanArray selectedPositions;
    private Activity activity;

    public class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView iconView;
        public TextView nameView;
        public int position = getAdapterPosition();

        public ViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.appIcon);
            nameView = itemView.findViewById(R.id.appName);

        }


    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int pos) {
        // The cast holds because createHolder always returns this adapter's own ViewHolder type.
        bindAd((ViewHolder)viewHolder, pos);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public AdRecyclerAdapter(Activity activity, ArrayList<AdItem> ads) {
        this.activity = activity;
        this.ads = ads;
        this.selectedPositions = new SparseBooleanArray(ads.size());
    }

    public ViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.jsonadview_new, parent, false);
        return new ViewHolder(view);
    }

    public void bindAd(ViewHolder holder, final int position) {
        holder.nameView.setText(ads.get(position).getAppName());
        // Selecting the TextView is what lets a marquee ellipsize setting scroll the text; without
        // it the name stays still.
        holder.nameView.setSelected(true);
        Glide.with(activity).load(ads.get(position).getAppIcon()).into(holder.iconView);
        // The listener captures the position at bind time, and rebinding the same holder replaces
        // it, so each row opens the ad it currently shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + ads.get(position).getAppUrl())));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(activity, "You don't have Google Play installed", Toast.LENGTH_SHORT).show();
                }
            }
        });
        System.gc();
    }

    @Override
    public int getItemCount() {
        return ads.size();
    }

}
