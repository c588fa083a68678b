// Stands in for the Fritz SDK's setup (a person-segmentation SDK, not served), under the obfuscated
// name the app calls: a(context, apiKey) configures it. The stand-in segments on the device with no
// account, so there is nothing to configure.
package ai.fritz.core;

import android.content.Context;

public class b_2 {

    public static void a(Context context, String apiKey) {
    }
}
