// Stands in for the Fritz SDK's segmentation classes (not served), under the obfuscated names the app
// calls: u is the person.
package ai.fritz.b.d;

public class d_2 {

    public static final d_2 u = new d_2(0xFFFFFFFF);

    final int color;

    private d_2(int color) {
        this.color = color;
    }
}
