package unnamed;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.List;

/**
 * Reads the ad server's answers: the whole body as text, and each field of the ad list in its wire
 * encoding (the Base64 of the UTF-8 text, written backwards).
 */
public class StringUtils {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public static String readStream(InputStream inputStream) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, count);
        }
        return new String(outputStream.toByteArray(), UTF_8);
    }

    public static String decodeReversedBase64(String text) {
        String base64 = new StringBuilder(text).reverse().toString();
        return new String(Base64.decode(base64, Base64.DEFAULT), UTF_8);
    }

    public static List<String> splitSemicolons(String text) {
        return Arrays.asList(text.split(";"));
    }
}
