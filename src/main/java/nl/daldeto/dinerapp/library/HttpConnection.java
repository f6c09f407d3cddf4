/*
 * Opens the URL, copies the whole response body into memory and decodes it as UTF-8. Any I/O
 * failure, an HTTP error status included, reaches the caller as IOException.
 */
package nl.daldeto.dinerapp.library;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads a whole web resource as text, used for the Google Directions answer.
 */
public class HttpConnection {

    public String readUrl(String mapsApiDirectionsUrl) throws IOException {
        HttpURLConnection urlConnection = null;
        InputStream iStream = null;
        try {
            urlConnection = (HttpURLConnection) new URL(mapsApiDirectionsUrl).openConnection();
            urlConnection.connect();
            iStream = urlConnection.getInputStream();
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            Utils.CopyStream(iStream, os);
            // UTF-8 is applied whatever charset the response declares.
            return os.toString("UTF-8");
        } finally {
            if (iStream != null) {
                iStream.close();
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }
}
