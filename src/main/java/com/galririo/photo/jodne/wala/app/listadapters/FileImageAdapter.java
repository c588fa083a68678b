/*
 * Shows a list or grid of image files. The File array is handed to ArrayAdapter for counting and
 * item lookup. getView inflates the given layout once per recycled row, keeps its image view in a
 * ViewHolder tag, and has Glide load the File at that position.
 */
package com.galririo.photo.jodne.wala.app.listadapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.galririo.photo.jodne.wala.app.R;

import java.io.File;

public class FileImageAdapter extends ArrayAdapter {

    private Context context;
    private int layoutResId;
    File[] files;

    public FileImageAdapter(Context context, int resource,  File[] files) {
        super(context, resource, files);
        this.layoutResId = resource;
        this.context = context;
        this.files = files;
    }


    @Override
    public View getView(int position, View row, ViewGroup parent) {
        ViewHolder holder = null;

        if (row == null) {
            // The layout passed to the constructor must contain iv_myimages, and the context must
            // be an Activity for this cast to succeed.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(this.layoutResId, parent, false);
            holder = new ViewHolder();
            holder.imageView = row.findViewById(R.id.iv_myimages);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        Glide.with(context).load(files[position]).into(holder.imageView);
        return row;
    }
    static class ViewHolder {
        ImageView imageView;
    }
}
