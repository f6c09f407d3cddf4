package nl.daldeto.dinerapp.library;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream helper of the image loaders.
 */
public class Utils {

    /**
     * Copies everything from is to os; neither stream is closed.
     */
    public static void CopyStream(InputStream is, OutputStream os) throws IOException {
        final int bufferSize = 1024;
        byte[] bytes = new byte[bufferSize];
        int count;
        while ((count = is.read(bytes, 0, bufferSize)) != -1) {
            os.write(bytes, 0, count);
        }
    }
}
