/*
 * Every API class in the app sends its requests through post on this shared instance. Each call
 * opens a fresh connection and reads the base URL anew from preferences, so setBaseUrl takes
 * effect on the next request without a restart.
 */
package api;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import ru.taximaster.taxophone.TaxophoneApplication;

/**
 * The app's one HTTP client. Each call posts its parameters as one JSON object to a path under the
 * base URL and reads the JSON answer with Gson. The base URL is the setting "base_url" in the
 * preferences file "api", by default the payment server on this machine. An error answer
 * ({"error": code}) becomes an IOException whose message is the server's code.
 */
public class ApiClient {
    /**
     * Ends in a slash because post joins it to the path by plain concatenation, so paths carry no
     * leading slash.
     */
    private static final String DEFAULT_BASE_URL = "http://127.0.0.1:8099/";
    /**
     * Milliseconds, so 15 s. It is always the connect timeout, and it is also the read timeout of
     * the overload that takes none.
     */
    private static final int TIMEOUT = 15000;
    private static ApiClient instance;
    private final Gson gson = new Gson();

    /**
     * Synchronized lazy creation, so concurrent first callers share one instance.
     */
    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    private static SharedPreferences preferences() {
        return TaxophoneApplication.getApplication().getSharedPreferences("api", Context.MODE_PRIVATE);
    }

    /**
     * apply writes to disk later but updates the in-memory preferences at once, so the next post
     * already uses the new URL.
     */
    public static void setBaseUrl(String baseUrl) {
        preferences().edit().putString("base_url", baseUrl).apply();
    }

    /**
     * params are name, value, name, value, ...
     */
    public <T> T post(String path, Type answerType, Object... params) throws IOException {
        return post(path, TIMEOUT, answerType, params);
    }

    /**
     * Posts the name/value pairs as one JSON object and decodes the body into answerType; any
     * status of 400 or above becomes an IOException carrying the server's error code.
     */
    public <T> T post(String path, int timeout, Type answerType, Object... params) throws IOException {
        Map<String, Object> body = new HashMap<>();
        // params must alternate a String name and a value. An odd count throws
        // ArrayIndexOutOfBoundsException, a non-String name throws ClassCastException, and a
        // repeated name keeps its last value.
        for (int i = 0; i < params.length; i += 2) {
            body.put((String) params[i], params[i + 1]);
        }
        String baseUrl = preferences().getString("base_url", DEFAULT_BASE_URL);
        HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + path).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(timeout);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (Writer writer = new OutputStreamWriter(connection.getOutputStream(), StandardCharsets.UTF_8)) {
                gson.toJson(body, writer);
            }
            // A status below 400 counts as success; from 400 up the body is read from the error
            // stream instead.
            boolean ok = connection.getResponseCode() < 400;
            try (Reader reader = new InputStreamReader(ok ? connection.getInputStream() : connection.getErrorStream(),
                    StandardCharsets.UTF_8)) {
                if (!ok) {
                    // The error body must be a JSON object with an "error" member; its string
                    // becomes the exception message.
                    throw new IOException(gson.fromJson(reader, JsonObject.class).get("error").getAsString());
                }
                // A literal JSON null body decodes to null, which is the answer that CardApi's
                // bind calls document.
                return gson.fromJson(reader, answerType);
            }
        } finally {
            // Runs on success and on every exception path, so each call releases its connection.
            connection.disconnect();
        }
    }
}
