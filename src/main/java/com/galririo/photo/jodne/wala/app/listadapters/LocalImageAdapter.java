package com.galririo.photo.jodne.wala.app.listadapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.galririo.photo.jodne.wala.app.R;

import java.util.ArrayList;

public class LocalImageAdapter extends ArrayAdapter {

    private Context context;
    private int layoutResId;
    private ArrayList items;
    AssetManager assets;
    String folder;

    public LocalImageAdapter(Context context, int resource, ArrayList items,String folder) {
        super(context, resource, items);
        this.layoutResId = resource;
        this.context = context;
        this.items = items;
        this.assets=context.getAssets();
        this.folder=folder;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder = null;

        if (row == null) {
            // Requires an Activity context, and the constructor's layout must contain an imageView
            // id.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(this.layoutResId, parent, false);
            holder = new ViewHolder();
            holder.imageView = row.findViewById(R.id.imageView);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        // Exceptions are printed and the row is returned as it stands.
        try {
            Glide.with(context).load("file:///" + items.get(position)).into(holder.imageView);
            holder.imageView.setTag(items.get(position));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return row;
    }
    static class ViewHolder {
        ImageView imageView;
    }
}
