package nl.daldeto.dinerapp.library;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Reads the routes of a Google Directions answer. Each route becomes a list of points, each point
 * a map with "lat" and "lng" as strings.
 */
public class PathJSONParser {

    /**
     * Joins the decoded polylines of all steps of all legs of each route. A route without steps
     * falls back to its overview polyline. Malformed JSON gives the routes read so far.
     */
    public List<List<HashMap<String, String>>> parse(JSONObject jObject) {
        List<List<HashMap<String, String>>> routes = new ArrayList<List<HashMap<String, String>>>();
        try {
            JSONArray jRoutes = jObject.getJSONArray("routes");
            for (int i = 0; i < jRoutes.length(); i++) {
                JSONObject jRoute = jRoutes.getJSONObject(i);
                List<HashMap<String, String>> path = new ArrayList<HashMap<String, String>>();
                JSONArray jLegs = jRoute.optJSONArray("legs");
                if (jLegs != null) {
                    for (int j = 0; j < jLegs.length(); j++) {
                        JSONArray jSteps = jLegs.getJSONObject(j).optJSONArray("steps");
                        if (jSteps == null) {
                            continue;
                        }
                        for (int k = 0; k < jSteps.length(); k++) {
                            String polyline = jSteps.getJSONObject(k).getJSONObject("polyline").getString("points");
                            path.addAll(decodePoly(polyline));
                        }
                    }
                }
                if (path.isEmpty() && jRoute.has("overview_polyline")) {
                    path.addAll(decodePoly(jRoute.getJSONObject("overview_polyline").getString("points")));
                }
                routes.add(path);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return routes;
    }

    /**
     * Decodes Google's encoded polyline format: each coordinate is the difference to the previous
     * one in 1e-5 degrees, zigzag-signed and written in 5-bit chunks offset by 63, low chunk first,
     * with 0x20 marking that another chunk follows.
     */
    private List<HashMap<String, String>> decodePoly(String encoded) {
        List<HashMap<String, String>> poly = new ArrayList<HashMap<String, String>>();
        int index = 0;
        int len = encoded.length();
        int lat = 0;
        int lng = 0;

        while (index < len) {
            int b;
            int shift = 0;
            int result = 0;
            do {
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            lat += ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));

            shift = 0;
            result = 0;
            do {
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            lng += ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));

            HashMap<String, String> point = new HashMap<String, String>();
            point.put("lat", Double.toString(lat / 1E5));
            point.put("lng", Double.toString(lng / 1E5));
            poly.add(point);
        }
        return poly;
    }
}
