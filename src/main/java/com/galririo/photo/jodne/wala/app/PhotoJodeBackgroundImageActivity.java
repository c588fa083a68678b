/*
 * Shows a grid of remote background images for one category and returns the path of the tapped
 * image to the caller. onCreate reads CATEGORY, defaulting to "nature"; fetchImages requests a
 * JSON listing for that category, collects each entry's filename into imageItems and calls
 * showImages, which binds the grid. A tap returns "category/filename" under "imagefile" with
 * RESULT_OK.
 */
package com.galririo.photo.jodne.wala.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.galririo.photo.jodne.wala.app.listadapters.RemoteImageAdapter;
import com.galririo.photo.jodne.wala.app.config.AdConfig;
import com.galririo.photo.jodne.wala.app.model.BackgroundImageItem;

public class PhotoJodeBackgroundImageActivity extends AppCompatActivity implements View.OnClickListener{

    String responseText;
    JSONObject currentObject;
    JSONArray fileArray;
    GridView imageGrid;
    RemoteImageAdapter imageAdapter;
    ArrayList<BackgroundImageItem> imageItems;
    Bundle extras;
    String category;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_saree);
        extras = getIntent().getExtras();
        bindViews();

        // The default applies only when the key is absent; the extras bundle itself must exist.
        category = extras.getString("CATEGORY", "nature");

        fetchImages(category);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void bindViews() {
        imageGrid = findViewById(R.id.gridView);
    }

    @Override
    public void onClick(View view) {
        if(R.id.iv_back == view.getId()) {
            finish();
        }
    }

    public void fetchImages(final String folderName) {
        imageItems = new ArrayList<BackgroundImageItem>();
        // The shared counter goes up once per fetch.
        AdConfig.counter = AdConfig.counter + 1;
        AsyncHttpClient apiClient = new AsyncHttpClient();
        apiClient.get("http://images.example/newnameart/imageserver.php?d=" + folderName, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responsePayload) {
                // Expects a JSON object whose "files" array holds objects with a "filename". A
                // parse error is logged and showImages is skipped, so nothing is shown even if
                // some items were added.
                responseText = new String(responsePayload);
                {
                    try {
                        currentObject = new JSONObject(responseText);
                        fileArray = currentObject.getJSONArray("files");
                        for (int j = 0; j < fileArray.length(); j++) {
                             BackgroundImageItem theItem = new BackgroundImageItem("");
                            {
                                // currentObject is reused to hold each array entry in turn.
                                currentObject = fileArray.getJSONObject(j);
                                theItem.setFilename(currentObject.getString("filename"));
                                imageItems.add(theItem);
                            }
                        }
                        showImages(folderName);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorPayload, Throwable error) {

            }
        });
    }

    public void showImages(final String folder) {
        // An empty list leaves the grid with no adapter and no click listener.
        if(imageItems.size()>0) {
            imageAdapter = new RemoteImageAdapter(this,imageItems,folder);
            imageGrid.setAdapter(imageAdapter);
            imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // The name is read back from the cell's filename text, so the result is folder
                    // + "/" + that name, e.g. "nature/a.jpg".
                    TextView imageFile = view.findViewById(R.id.filename);
                    String filename = folder+"/"+imageFile.getText().toString();
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("imagefile", filename);
                    setResult(RESULT_OK,returnIntent);
                    finish();
                    
                }
            });
        }
    }
}
