/*
 * Fetches tractate data from the server: the list of available daf names, sorted by tractate
 * order, a daf's timepoint JSON object, and an amud's JSON array. Each call does blocking network
 * I/O on the calling thread, and I/O or parse failures are printed and usually give null.
 * getInstance lazily creates one shared instance, though the public constructor also allows
 * others.
 */
package org.alvinia.common.singeltons;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.alvinia.common.entitys.Masechta;
import org.alvinia.common.utils.Logger;
import org.alvinia.common.utils.Utils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class DafHttpService {

    private static final String DEBUG_TAG = "DafHttpService";
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile DafHttpService instance;

    OkHttpClient mClient;

    /**
     * DAF_INFO takes one format argument and AMUD_INFO three, filled in the order masechta, daf,
     * amud.
     */
    private final String AVAILABLE_MASECHTAS = Utils.serverUrl("https://video-portal.example/api/availableMasechtas");
    private final String DAF_INFO = Utils.serverUrl("https://video-portal.example/api/dappim/%s");
    private final String AMUD_INFO = Utils.serverUrl("https://video-portal.example/dappim/%s/%s/%s.json");

    public DafHttpService() {
    }

    /**
     * The outer check skips locking once the instance exists; the inner check stops two threads
     * that both passed the outer check from each creating one.
     */
    public static DafHttpService getInstance() {

        if (instance == null) {

            synchronized (DafHttpService.class) {

                if (instance == null) {

                    instance = new DafHttpService();
                }
            }
        }

        return instance;
    }

    /**
     * Returns null if the stream is null or the body is not a JSON array; an IOException instead
     * returns whatever was collected, usually an empty vector, still sorted. Elements that
     * getString rejects are skipped.
     */
    public Vector<String> getAvailableDafs(Context context) {

        URL url;
        Vector<String> dafs = new Vector<>();
        JSONArray list;

        try {

            url = new URL(AVAILABLE_MASECHTAS);

            InputStream stream = url.openConnection().getInputStream();

            if(stream == null){

                return null;
            }

            list = inputStreamToJSON(stream);

            if (list == null)
                return null;

            for (int i = 0; i < list.length(); i++) {

                try {
                    dafs.add(list.getString(i));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        } catch (IOException e) {

            e.printStackTrace();
        }

        SortByMasechtaAndDaf(dafs);

        return dafs;
    }

    /**
     * Convert data in InputStream object to a {@link JSONArray} object
     */
    public JSONArray inputStreamToJSON(InputStream in) {

        // Reads the whole stream as UTF-8 line by line, ending each line with a newline, then
        // parses it as one JSON array; any read or parse error returns null.
        String line;
        String result;
        JSONArray outputJson = null;

        try {

            BufferedReader rd = new BufferedReader(new InputStreamReader(in, "UTF-8"));

            StringBuilder builder = new StringBuilder();
            while ((line = rd.readLine()) != null) {
                builder.append(line).append("\n");
            }

            result = builder.toString();

            JSONTokener jsonTokener = new JSONTokener(result);
            outputJson = new JSONArray(jsonTokener);

        } catch (JSONException e) {

            e.printStackTrace();
        } catch (IOException e) {

            e.printStackTrace();
        }

        return outputJson;

    }

    private void SortByMasechtaAndDaf(Vector<String> dafs) {

        // Collections.sort is stable, so names this comparator treats as equal keep the server's
        // order.
        Collections.sort(dafs, new Comparator<String>() {

            @Override
            public int compare(String daf1, String daf2) {

                try {
                    // Digits are found by deleting ASCII letters and underscores and letters by
                    // deleting that digit text, so "berachos2" splits into "2" and "berachos".
                    String daf1Digits = daf1.replaceAll("[a-zA-Z_]", "");
                    String daf2Digits = daf2.replaceAll("[a-zA-Z_]", "");

                    String daf1Letters = daf1.replace(daf1Digits, "");
                    String daf2Letters = daf2.replace(daf2Digits, "");

                    Masechta masechta1 = Masechta.fromString(daf1Letters);
                    Masechta masechta2 = Masechta.fromString(daf2Letters);

                    // Both recognised: ordered by tractate ordinal only, equal ordinals tie.
                    // Exactly one recognised: ordered by daf number. Neither: a tie.
                    if (masechta1 == null && masechta2 == null) {

                        return 0;

                    } else if (masechta1 != null && masechta2 != null) {
                        if (masechta1.ordinal() > masechta2.ordinal())
                            return 1;
                        else if (masechta2.ordinal() > masechta1.ordinal()) return -1;

                    } else {
                        if (Integer.parseInt(daf1Digits) > Integer.parseInt(daf2Digits))
                            return 1;
                        else if (Integer.parseInt(daf2Digits) > Integer.parseInt(daf1Digits)) return -1;
                    }

                    return 0;
                } catch (Exception e) {

                    // Any exception, such as parseInt on an empty digit string, falls back to
                    // plain string order.
                    return daf1.compareTo(daf2);
                }
            }
        });
    }


    /**
     * Sends a synchronous OkHttp request with a new client each call; a network IOException, or a
     * null body stream, returns null, and otherwise the body is parsed by
     * Utils.inputStreamToJsonObject.
     */
    public JSONObject getDafTimepointsInfo(String dafName) {

        Response response = null;

        // dafName is inserted into the URL path unencoded.
        String url = String.format(DAF_INFO, dafName);

        try {

            Logger.d(DEBUG_TAG, "getMasechtInfo:" + dafName + ", " + url);
            Request request = new Request.Builder().url(url).build();

            response = new OkHttpClient().newCall(request).execute();

            Logger.d(DEBUG_TAG, dafName + ", result - sucsses");

        } catch (final IOException e) {

            e.printStackTrace();
        }

        if (response != null) {

            try {
                InputStream in = response.body().byteStream();

                if(in == null) return null;

                return Utils.inputStreamToJsonObject(in);
            } catch (IllegalStateException e) {

                e.printStackTrace();

            }
        }

        return null;
    }

    public JSONArray getAmudInfo(String masechta, String daf, String amud) {

        Response response = null;

        // The three arguments fill AMUD_INFO in order; the body is then parsed as a JSON array by
        // Utils.inputStreamToJSON.
        String url = String.format(AMUD_INFO, masechta, daf, amud);

        try {
            Logger.d(DEBUG_TAG, "getAmudInfo: " + url);
            Request request = new Request.Builder().url(url).build();

            response = new OkHttpClient().newCall(request).execute();

        } catch (final IOException e) {

            e.printStackTrace();
        }

        if (response != null) {

            try {

                InputStream in = response.body().byteStream();

                if(in == null) return null;

                return Utils.inputStreamToJSON(in);

            } catch (IllegalStateException e) {

                e.printStackTrace();
            }

        }

        return null;
    }
}
