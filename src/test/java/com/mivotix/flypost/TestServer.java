package com.mivotix.flypost;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.mivotix.flypost.Config.Config;
import com.mivotix.flypost.Utli.LoginPreferences;
import com.mivotix.flypost.Utli.Variables;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.function.BooleanSupplier;

import server.FlyPostServer;

/**
 * The stand-in API server for a test run, with Config.BASE_URL pointed at it before Config is read,
 * and the plumbing the tests share: idling the main looper, calling the server, signing a user in.
 */
public final class TestServer {

    /**
     * This field is not final because restart() replaces it. PORT stays fixed from the first bind.
     */
    public static FlyPostServer SERVER;
    public static final int PORT;

    static {
        try {
            // Port 0 lets the system pick a free port. The real port is only known from getPort()
            // after start.
            SERVER = new FlyPostServer(0, Config.API_USERNAME, Config.API_PASSWORD);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        SERVER.start();
        PORT = SERVER.getPort();
        // The app reads this property for its base URL, so it must be set before the app code
        // reads Config.
        System.setProperty("flypost.base_url", "http://127.0.0.1:" + PORT + "/");
    }

    private TestServer() {
    }

    /** A fresh server on the same port, after a test stopped SERVER to stand something else there. */
    public static void restart() throws IOException {
        // The URLs already built hold PORT, so the new server must bind that same port.
        SERVER = new FlyPostServer(PORT, Config.API_USERNAME, Config.API_PASSWORD);
        SERVER.start();
    }

    /** Runs the main looper, while the server answers on its own threads, until the condition holds. */
    public static boolean idleUntil(BooleanSupplier condition) {
        // This tries at most 300 rounds with a 20 ms sleep in each, about 6 s of real time, before
        // giving up.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // This restores the interrupt flag for the caller and gives up without a last
                // check.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        // This last check catches a condition that turned true during the final sleep.
        return condition.getAsBoolean();
    }

    /** POSTs the form fields (name, value, name, value, ...) to the API as the app does; the reply. */
    public static JSONObject call(String... fields) throws Exception {
        StringBuilder body = new StringBuilder();
        // Fields go in pairs, so ("a","b","c","d") gives "a=b&c=d". An odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < fields.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(URLEncoder.encode(fields[i], "UTF-8"))
                    .append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(Config.API_URL).openConnection();
        // Enabling output makes HttpURLConnection send the body as a POST.
        connection.setDoOutput(true);
        connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(
                (Config.API_USERNAME + ":" + Config.API_PASSWORD).getBytes(StandardCharsets.UTF_8)));
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        // getInputStream throws IOException on an HTTP error status, so an error reply fails the
        // call rather than being parsed.
        try (InputStream in = connection.getInputStream()) {
            in.transferTo(reply);
        }
        return new JSONObject(reply.toString("UTF-8"));
    }

    /** Signs the name in on the server and stores it as the app's sign-in does; the user's id. */
    public static String signIn(Context context, String name) throws Exception {
        // The first entry of FLYPOST_APP is the signed-in user.
        JSONObject user = call("signInUser", "signInUser", "userName", name).getJSONArray("FLYPOST_APP").getJSONObject(0);
        Variables.user_id = user.getString("id");
        Variables.user_name = name;
        // The id is kept both in Variables and in the stored preferences, the two places the app's
        // sign-in fills.
        LoginPreferences.getInstance(context).savePreferences("id", Variables.user_id);
        return Variables.user_id;
    }
}
