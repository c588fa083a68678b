/*
 * Previews font files in a list. Each item's string form is taken as a path to a font file, loaded
 * with Typeface.createFromFile and applied to the row's text view. Rows are recycled through a
 * ViewHolder stored as the row tag, and the preview view is tagged with the font path.
 */
package com.galririo.photo.jodne.wala.app.listadapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galririo.photo.jodne.wala.app.R;

import java.io.File;
import java.util.ArrayList;

public class FontPreviewAdapter extends ArrayAdapter {

    private Context context;
    private int layoutResId;
    private ArrayList fonts;
    AssetManager assets;
    String label;
    boolean showHint=false;

    public FontPreviewAdapter(Context context, int resource, ArrayList items, String text, boolean showHint) {
        super(context, resource, items);
        this.layoutResId = resource;
        this.context = context;
        this.fonts = items;
        this.assets=context.getAssets();
        this.label=text;
        this.showHint=showHint;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder = null;

        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(this.layoutResId, parent, false);
            holder = new ViewHolder();
            holder.previewView = row.findViewById(R.id.tv_preview);
            // When showHint is false, the sample text is set only when a row is first inflated;
            // otherwise the layout's own text is kept.
            if(!showHint){

                holder.previewView.setText("My Name");
            }
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();

        }

        // If creating the typeface throws, the error is printed and a recycled row keeps its
        // previous typeface and tag.
        try {
            holder.previewView.setTypeface(Typeface.createFromFile(new File(fonts.get(position).toString())));
            // Concatenating with an empty string turns the item into its String form, the same
            // path used to load the font above.
            holder.previewView.setTag(""+fonts.get(position));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return row;
    }
    static class ViewHolder {
        TextView previewView;
    }
}
