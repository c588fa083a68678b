// Stands in for the Fritz SDK's person-segmentation model (not served), under the obfuscated name the
// app calls: the model that a_2.b.a(model, callback) makes ready.
package ai.fritz.b.d.a;

public class a_2 {
}
