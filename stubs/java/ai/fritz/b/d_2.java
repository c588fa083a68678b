// Stands in for the Fritz SDK's "model ready" callback (not served), under the obfuscated name the
// app calls: a(predictor) is handed the predictor once the model is ready.
package ai.fritz.b;

public interface d_2<T> {

    void a(T predictor);
}
