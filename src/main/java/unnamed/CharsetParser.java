/*
 * Pulls the charset parameter out of a Content-Type header, for decoding response bodies.
 */
package unnamed;

import java.util.Map;

public class CharsetParser {

    /**
     * The charset named in Content-Type, else UTF-8.
     */
    public static String parseCharset(Map<String, String> headers) {
        String contentType = headers.get("Content-Type");
        if (contentType != null) {
            for (String parameter : contentType.split(";")) {
                // The limit of 2 keeps any further "=" inside the value. For example, "
                // charset=UTF-8" trims and splits into "charset" and "UTF-8".
                String[] pair = parameter.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equalsIgnoreCase("charset")) {
                    return pair[1];
                }
            }
        }
        return "UTF-8";
    }
}
