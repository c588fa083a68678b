// Stands in for the Fritz SDK's vision entry point (not served), under the obfuscated names the app
// calls: b.a(model, callback) makes the person-segmentation model ready and hands its predictor to
// the callback. The stand-in's model needs no download, so it is ready at once.
package ai.fritz.b;

public class a_2 {

    public static class b {

        public static void a(ai.fritz.b.d.a.a_2 model, d_2<ai.fritz.b.d.a_2> callback) {
            callback.a(new ai.fritz.b.d.a_2());
        }
    }
}
