package nl.daldeto.dinerapp.library;

import android.util.Log;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Calls a web service method and parses its answer as one JSON object. Every call in the app is a
 * GET with the parameters url-encoded in the query.
 */
public class JSONParser {

    private static final String TAG = "JSONParser";

    public JSONParser() {
    }

    /**
     * Sends the request and returns the parsed answer, or null on any failure (bad url, no
     * connection, HTTP error status, or a body that is not a JSON object). A null parameter value
     * is sent as an empty value.
     */
    public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params) {
        HttpURLConnection conn = null;
        try {
            String query = encodeParams(params);
            String requestUrl = url;
            if (query.length() > 0) {
                requestUrl += (url.contains("?") ? "&" : "?") + query;
            }

            conn = (HttpURLConnection) new URL(requestUrl).openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setRequestProperty("Accept", "application/json");

            InputStream is = conn.getInputStream();
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            Utils.CopyStream(is, os);
            is.close();

            return new JSONObject(os.toString("UTF-8"));
        } catch (Exception e) {
            Log.e(TAG, "Request to " + url + " failed: " + e.toString());
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Joins the parameters as name=value pairs with '&', both parts url-encoded in UTF-8.
     */
    private static String encodeParams(List<NameValuePair> params) throws Exception {
        StringBuilder sb = new StringBuilder();
        if (params == null) {
            return "";
        }
        for (NameValuePair pair : params) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            String value = pair.getValue() == null ? "" : pair.getValue();
            sb.append(URLEncoder.encode(pair.getName(), "UTF-8"));
            sb.append('=');
            sb.append(URLEncoder.encode(value, "UTF-8"));
        }
        return sb.toString();
    }
}
