/*
 * Lists background images hosted on a remote server. For each BackgroundImageItem, getView builds
 * a URL from a fixed base, the folder given to the constructor and the item's file name, has Glide
 * load it into the row's image, and shows the file name beside it. Rows come from
 * item_list_bg_images and are recycled through a ViewHolder in the row tag.
 */
package com.galririo.photo.jodne.wala.app.listadapters;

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
import com.galririo.photo.jodne.wala.app.model.BackgroundImageItem;

import java.util.ArrayList;

public class RemoteImageAdapter extends BaseAdapter {

    Context context;
    ArrayList<BackgroundImageItem> items;
    String folder;


    public RemoteImageAdapter(Context context, ArrayList<BackgroundImageItem> items, String folder) {
        this.context = context;
        this.items = items;
        this.folder=folder;
    }
    /**
     * Reassigned on each getView call, so it keeps only the item bound last.
     */
    BackgroundImageItem currentItem;

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder = null;
        currentItem = items.get(position);
        if (row == null) {
            // Needs an Activity context for this cast to succeed.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(R.layout.item_list_bg_images, parent, false);
            holder = new ViewHolder();
            holder.imageView = row.findViewById(R.id.imageView);
            holder.nameView = row.findViewById(R.id.filename);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        try {
            // With folder "bg" and file name "a.jpg", the base path is followed by "bg/a.jpg"; an
            // exception here is printed and the row is still returned.
            Glide.with(context).load("http://assets.example/newnameart/" + folder + "/" + currentItem.getFileName()).into(holder.imageView);
            holder.nameView.setText(currentItem.getFileName());

        } catch (Exception e) {
            e.printStackTrace();
        }
        return row;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    static class ViewHolder {
        ImageView imageView;
        TextView nameView;
    }
}
