/*
 * Tests the in-app notification screens against StubServer: DeciderActivity is started as a
 * notification tap would start it, and the intent it passes on is then started as its own
 * activity. Requests the screens send are read from StubServer.recorded() and split back into form
 * fields by posted(). The server starts once per class, so its record builds up across tests; each
 * test uses its own ids, such as fb-23 or cp-24, so a match cannot come from another test. Image
 * loads and posts run in the background, so the checks wait through waitFor.
 */
package com.galririo.photo.jodne.wala.app.houseutils;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galririo.photo.jodne.wala.app.R;
import com.galririo.photo.jodne.wala.app.SplashActivity;
import com.galririo.photo.jodne.wala.app.TestSupport;
import com.galririo.photo.jodne.wala.app.Utils.FileUtils;

import nl.dionsegijn.konfetti.KonfettiView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import stubserver.StubServer;

import static com.galririo.photo.jodne.wala.app.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * DeciderActivity and its router, FeedbackReply, DeepLinkActivity and FeedbackActivity, each started
 * with the intent the app sends, with the replacement server recording what they post.
 */
@RunWith(RobolectricTestRunner.class)
public class HouseScreensTest {

    /**
     * Checked against recorded entries by exact text, so they must match the URLs the screens use.
     */
    private static final String TRACKING = "http://assets.example/newnameart/pushtrack.php";
    private static final String FEEDBACK = "http://assets.example/newnameart/feedback.php";
    private static final String IMAGE = "http://assets.example/newnameart/icons/app1.png";

    private Application app;

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /** The message data as the notification's tap hands it to DeciderActivity; returns what the router started. */
    private Intent route(String... data) {
        // data holds key, value pairs in turn; an odd count would index past the end of the array.
        Intent tap = new Intent(app, DeciderActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        for (int i = 0; i < data.length; i += 2) tap.putExtra(data[i], data[i + 1]);
        Activity decider = Robolectric.buildActivity(DeciderActivity.class, tap).setup().get();
        // The decider only routes, so it must already be finishing after setup;
        // getNextStartedActivity gives null if it started nothing.
        assertTrue(decider.isFinishing());
        return shadowOf(decider).getNextStartedActivity();
    }

    /** Waits for a post to the url whose form fields hold all the given pairs; returns its fields or null. */
    private static Map<String, String> posted(String url, String... pairs) {
        Map<String, String> found = new HashMap<String, String>();
        waitFor(() -> {
            for (String entry : StubServer.recorded()) {
                if (!entry.startsWith("POST " + url + " ")) continue;
                Map<String, String> fields = new HashMap<String, String>();
                // An entry reads "POST <url> <body>"; the search for a space begins at index 5,
                // just past "POST ", so it finds the space after the url. For example,
                // "feedbackid=fb-23&click=1" becomes {feedbackid=fb-23, click=1}; the limit of 2
                // keeps any '=' inside a value, and a pair with no '=' maps to "".
                for (String pair : entry.substring(entry.indexOf(' ', 5) + 1).split("&")) {
                    String[] kv = pair.split("=", 2);
                    fields.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                            kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
                }
                boolean all = true;
                // A missing field gives null, which never equals the expected value, so that entry
                // is skipped.
                for (int i = 0; i < pairs.length; i += 2) all &= pairs[i + 1].equals(fields.get(pairs[i]));
                if (all) {
                    found.putAll(fields);
                    return true;
                }
            }
            return false;
        }, 5000);
        // Found stays empty when nothing matched within 5 seconds, and the caller then gets null.
        return found.isEmpty() ? null : found;
    }

    @Test
    public void deciderRoutesByTheMessageData() {
        // feedbackid routes to FeedbackReply, campaignid routes to DeepLinkActivity with click set
        // to "1", and data with neither goes to SplashActivity.
        Intent reply = route("feedbackid", "fb-r", "longreply", "Thanks");
        assertEquals(FeedbackReply.class.getName(), reply.getComponent().getClassName());
        assertEquals("fb-r", reply.getStringExtra("feedbackid"));
        assertEquals("Thanks", reply.getStringExtra("longreply"));

        Intent deepLink = route("campaignid", "cp-r", "deeppackagename", "com.example.other");
        assertEquals(DeepLinkActivity.class.getName(), deepLink.getComponent().getClassName());
        assertEquals("cp-r", deepLink.getStringExtra("campaignid"));
        assertEquals("com.example.other", deepLink.getStringExtra("deeppackagename"));
        assertEquals("1", deepLink.getStringExtra("click"));

        Intent splash = route("description", "Hello");
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
    }

    @Test
    public void deciderWithoutExtrasJustCloses() {
        Activity decider = Robolectric.buildActivity(DeciderActivity.class, new Intent(app, DeciderActivity.class))
                .setup().get();
        assertTrue(decider.isFinishing());
        // Checked on the application, so a start from any activity in the test would show up here.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void feedbackReplyShowsTextsTracksClicksAndOpensStore() {
        Intent intent = route("feedbackid", "fb-23", "description", "Where is my photo?",
                "longreply", "In the gallery.", "imageurl", IMAGE, "package", "com.example.promoted");
        FeedbackReply reply = Robolectric.buildActivity(FeedbackReply.class, intent).setup().get();

        assertEquals("Where is my photo?", ((TextView) reply.findViewById(R.id.tv_user_message)).getText().toString());
        assertEquals("In the gallery.", ((TextView) reply.findViewById(R.id.tv_reply_message)).getText().toString());
        // Opening the reply posts a click event; tapping the ad later posts adclick under the same
        // feedbackid.
        assertTrue(posted(TRACKING, "feedbackid", "fb-23", "click", "1") != null);
        ImageView ad = reply.findViewById(R.id.iv_ad_image);
        assertTrue(waitFor(() -> ad.getDrawable() != null, 5000));

        // The tap tracks the click, opens the store page for the package extra and closes the
        // reply.
        ad.performClick();
        assertTrue(posted(TRACKING, "feedbackid", "fb-23", "adclick", "1") != null);
        Intent store = shadowOf(reply).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.promoted", store.getDataString());
        assertTrue(reply.isFinishing());
    }

    @Test
    public void deepLinkShowsImagesAndConfettiTracksAndOpensSplashOrStore() {
        Intent intent = route("campaignid", "cp-24", "pushimage", IMAGE,
                "deepimageurl", "http://assets.example/newnameart/icons/app2.png", "deeppackagename", "com.example.deal");
        DeepLinkActivity first = Robolectric.buildActivity(DeepLinkActivity.class, intent).setup().get();
        ImageView push = first.findViewById(R.id.iv_push_image);
        ImageView deep = first.findViewById(R.id.iv_deep_image);
        assertTrue(waitFor(() -> push.getDrawable() != null && deep.getDrawable() != null, 5000));
        assertTrue(((KonfettiView) first.findViewById(R.id.viewKonfetti)).isActive());
        assertTrue(posted(TRACKING, "campaignid", "cp-24", "click", "1") != null);

        push.performClick();
        Intent splash = shadowOf(first).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        // The push image opens SplashActivity marked as coming from a notification and finishes
        // the screen.
        assertEquals("NOTIFICATION", splash.getStringExtra("SOURCE"));
        assertTrue(first.isFinishing());

        // A second instance is needed because the first one has already finished.
        DeepLinkActivity second = Robolectric.buildActivity(DeepLinkActivity.class, intent).setup().get();
        second.findViewById(R.id.iv_deep_image).performClick();
        assertTrue(posted(TRACKING, "campaignid", "cp-24", "adclick", "1") != null);
        Intent store = shadowOf(second).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.deal", store.getDataString());
        assertTrue(second.isFinishing());
    }

    // On a phone with no store app, the ad image of the deep link and of the feedback reply opens the store's web page.
    @Test
    public void adImageTapWithoutStoreAppOpensWebPage() throws Exception {
        // With no store app, the market link has no handler and the tap falls back to the https
        // page that the browser handles.
        TestSupport.noStoreApp();
        DeepLinkActivity deepLink = Robolectric.buildActivity(DeepLinkActivity.class,
                route("campaignid", "cp-web", "deeppackagename", "com.example.deal")).setup().get();
        deepLink.findViewById(R.id.iv_deep_image).performClick();
        assertEquals(TestSupport.WEB_STORE + "com.example.deal", shadowOf(deepLink).getNextStartedActivity().getDataString());

        FeedbackReply reply = Robolectric.buildActivity(FeedbackReply.class,
                route("feedbackid", "fb-web", "imageurl", IMAGE, "package", "com.example.promoted")).setup().get();
        reply.findViewById(R.id.iv_ad_image).performClick();
        assertEquals(TestSupport.WEB_STORE + "com.example.promoted", shadowOf(reply).getNextStartedActivity().getDataString());
    }

    /**
     * Fills the form and taps send; the form closes at once, before any answer from the server, so
     * the result shows only as a later toast.
     */
    private FeedbackActivity fillFeedback(String name, String message) {
        FeedbackActivity form = Robolectric.buildActivity(FeedbackActivity.class,
                new Intent(app, FeedbackActivity.class)).setup().get();
        ((EditText) form.findViewById(R.id.et_name)).setText(name);
        ((EditText) form.findViewById(R.id.et_email)).setText("asha@example.com");
        ((EditText) form.findViewById(R.id.et_whatsapp)).setText("+91 98765 43210");
        ((EditText) form.findViewById(R.id.et_message)).setText(message);
        form.findViewById(R.id.tv_send).performClick();
        assertTrue(form.isFinishing());
        return form;
    }

    @Test
    public void feedbackSendPostsTheFormAndShowsSent() {
        fillFeedback("Asha 25", "Please add more frames");
        // Matched on the name field, which differs from the one the refused test uses. The form's
        // message, WhatsApp and email fields are posted as feedback, phone and email.
        Map<String, String> fields = posted(FEEDBACK, "name", "Asha 25");
        assertTrue(fields != null);
        assertEquals("Please add more frames", fields.get("feedback"));
        assertEquals("asha@example.com", fields.get("email"));
        assertEquals("+91 98765 43210", fields.get("phone"));
        assertEquals(FileUtils.getDeviceId(app), fields.get("deviceid"));
        assertTrue(waitFor(() -> "Message sent.".equals(ShadowToast.getTextOfLatestToast()), 5000));
    }

    @Test
    public void feedbackRefusedByTheServerShowsFailed() {
        // The feedback endpoint refuses a post without a message (stubs/server/data/settings.properties).
        fillFeedback("Asha 25 refused", "");
        // The refusal comes back from the server after the form has closed, so the test waits for
        // the toast.
        assertTrue(waitFor(() -> "Message send failed.".equals(ShadowToast.getTextOfLatestToast()), 5000));
    }
}
