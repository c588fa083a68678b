/*
 * Single-method callback that receives a token string.
 */
package pushutils;

public interface TokenCallback {

    void onToken(String token);
}
