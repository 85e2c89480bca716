package org.alvinia.common.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Utils {

    /**
     * Formats a byte count, e.g. 1500 becomes "1.5 kB" in SI units or "1.5 KiB" in binary ones.
     */
    public static String humanReadableByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) return bytes + " B";
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }

    /**
     * Reads the stream as a JSON object and closes it; null when it cannot be read or parsed.
     */
    public static JSONObject inputStreamToJsonObject(InputStream in) {
        try {
            return (JSONObject) new JSONTokener(readAll(in)).nextValue();
        } catch (IOException | JSONException | ClassCastException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads the stream as a JSON array and closes it; null when it cannot be read or parsed.
     */
    public static JSONArray inputStreamToJSON(InputStream in) {
        try {
            return new JSONArray(new JSONTokener(readAll(in)));
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String readAll(InputStream in) throws IOException {
        try (BufferedReader rd = new BufferedReader(new InputStreamReader(in, "UTF-8"))) {
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = rd.readLine()) != null) {
                builder.append(line).append("\n");
            }
            return builder.toString();
        }
    }

    /**
     * A server address of the code: as written, or, when the system property alvinia.server is set
     * (e.g. http://127.0.0.1:8080), with that scheme and host in place of its own; the path stays.
     */
    public static String serverUrl(String url) {
        String server = System.getProperty("alvinia.server");
        return server == null ? url : url.replaceFirst("^https?://[^/]+", server);
    }

    /**
     * Opens the user's mail app with a new message to the address.
     */
    public static void sendEmail(Context context, String address) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", address, null));
        context.startActivity(Intent.createChooser(intent, address));
    }

    /**
     * True where the system UI visibility calls exist (API 14 and later).
     */
    public static boolean isSystemUiAvailable() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }
}
