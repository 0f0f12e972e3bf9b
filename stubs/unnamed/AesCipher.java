/*
 * Stand-in for the app's string cipher, which hides the ad server's address in the code. It decodes
 * nothing: decrypt answers the ad server address set in the system property "ads.server", e.g.
 * -Dads.server=http://127.0.0.1:8080/ads for the ad server stand-in (adserver.AdServer).
 */
package unnamed;

public class AesCipher {

    public static String decrypt(String encoded) {
        return System.getProperty("ads.server");
    }
}
