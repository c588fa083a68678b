// Stands in for the Fritz SDK's person-segmentation predictor (not served), under the obfuscated name
// the app calls: a(image) segments a picture. The stand-in keeps the whole picture as the person.
package ai.fritz.b.d;

import ai.fritz.b.b_2;

public class a_2 {

    public SegmentationResult a(b_2 image) {
        return new SegmentationResult(image.getBitmap().getWidth(), image.getBitmap().getHeight());
    }
}
