package router;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galririo.photo.jodne.wala.app.SplashActivity;
import com.galririo.photo.jodne.wala.app.houseutils.DeepLinkActivity;
import com.galririo.photo.jodne.wala.app.houseutils.FeedbackReply;

/**
 * Opens the screen a push message's data names and hands its extras on: the feedback reply when
 * it carries a feedbackid, the campaign's deep link when it carries a campaignid, else the splash.
 */
public class DeciderRouter {

    public DeciderRouter(Activity activity, Intent intent) {
        Bundle extras = intent.getExtras();
        Intent target = new Intent(activity, SplashActivity.class);
        target.putExtras(extras);
        if (extras.containsKey("feedbackid")) {
            target.setClass(activity, FeedbackReply.class);
        } else if (extras.containsKey("campaignid")) {
            target.setClass(activity, DeepLinkActivity.class);
            // The notification tap is the campaign's click; DeepLinkActivity tracks this flag.
            target.putExtra("click", "1");
        }
        activity.startActivity(target);
    }
}
