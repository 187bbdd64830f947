/*
 * Holds one shared Gson instance with default settings, for JSON conversion.
 */
package authenticator;

import com.google.gson.Gson;

public final class JsonMapper {
    public static final Gson gson = new Gson();
}
