/*
 * Posts a click record, one id field and one flag field, to a single endpoint as form parameters;
 * the four public methods differ only in the field names they pass. A new client is made per call,
 * and the answer and any failure are ignored.
 */
package pushutils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

/**
 * Sends the push screens' clicks to the tracking endpoint without waiting for the answer.
 */
public class TrackingHelper {

    private static final String trackingUrl = "http://assets.example/newnameart/pushtrack.php";

    public static void trackFeedbackClick(String feedbackId, String click) {
        track("feedbackid", feedbackId, "click", click);
    }

    public static void trackFeedbackAdClick(String feedbackId, String adClick) {
        track("feedbackid", feedbackId, "adclick", adClick);
    }

    public static void trackCampaignClick(String campaignId, String click) {
        track("campaignid", campaignId, "click", click);
    }

    public static void trackCampaignAdClick(String campaignId, String adClick) {
        track("campaignid", campaignId, "adclick", adClick);
    }

    /**
     * Example: trackCampaignClick("42", "1") posts campaignid=42 and click=1.
     */
    private static void track(String idName, String id, String flagName, String flag) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put(idName, id);
        params.put(flagName, flag);
        // The post is asynchronous, so this returns before the request runs; the empty handlers
        // drop both the answer and any error, and callers never learn the outcome.
        client.post(trackingUrl, params, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            }
        });
    }
}
