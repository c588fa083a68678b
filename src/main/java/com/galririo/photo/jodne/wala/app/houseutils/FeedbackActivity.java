/*
 * Collects a name, WhatsApp number, email and message. It posts them as form parameters to
 * Config.endpointUrl through an asynchronous HTTP client, together with the device id and a fixed
 * package string. The send button queues the request and then finishes the activity straight away,
 * so only a toast reports the outcome. Cancel just finishes.
 */
package com.galririo.photo.jodne.wala.app.houseutils;

import deviceutils.DeviceHelper;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.galririo.photo.jodne.wala.app.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import appconfig.Config;

public class FeedbackActivity extends AppCompatActivity {

    EditText nameField;
    EditText whatsappField;
    EditText emailField;
    EditText messageField;
    TextView dataFieldView;
    TextView sendButton;
    TextView cancelButton;

    /**
     * Built in onCreate; the device id itself comes from the static DeviceHelper.getDeviceId.
     */
    DeviceHelper deviceHelper;

    /**
     * Returns at once. The POST runs in the background, and its handler shows a long toast on
     * success or failure. The mobile argument is sent under the key phone and feedback under
     * feedback.
     */
    public void sendFeedback(Context context, String deviceId, String packageName, String name, String mobile, String email, String feedback, String url) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("deviceid", deviceId);
        params.put("name", name);
        params.put("phone", mobile);
        params.put("email", email);
        params.put("feedback", feedback);
        params.put("package", packageName);
        // Parameters go as a form-encoded body. Each field is read as plain text at click time,
        // and empty strings are sent as well.
        client.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
                // This runs for network errors and for non-success status codes.
                Toast.makeText(context, "Message send failed.", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                Toast.makeText(context, "Message sent.", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        deviceHelper = new DeviceHelper(this);

        nameField = findViewById(R.id.et_name);
        emailField = findViewById(R.id.et_email);
        whatsappField = findViewById(R.id.et_whatsapp);
        messageField = findViewById(R.id.et_message);
        dataFieldView = findViewById(R.id.tv_data_field);
        sendButton = findViewById(R.id.tv_send);
        cancelButton = findViewById(R.id.tv_cancel);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                sendFeedback(
                        FeedbackActivity.this,
                        DeviceHelper.getDeviceId(),
                        "com.example.video.pe.photo.lagana.app",
                        nameField.getText().toString(),
                        whatsappField.getText().toString(),
                        emailField.getText().toString(),
                        messageField.getText().toString(),
                        Config.endpointUrl);
                // Runs right after the request is queued, not after it completes, so the screen
                // closes before any reply arrives.
                FeedbackActivity.this.finish();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FeedbackActivity.this.finish();
            }
        });
    }
}
