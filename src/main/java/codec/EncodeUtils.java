package codec;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Transport encoding of event values and conversion data: Base64 of the UTF-8 text.
 */
public class EncodeUtils {

    /** null gives "". */
    public static String encode(String text) {
        if (text == null) {
            return "";
        }
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
