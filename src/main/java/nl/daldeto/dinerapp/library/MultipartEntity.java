/*
 * Builds a multipart/form-data body in one in-memory byte buffer. Each addPart appends a boundary
 * line, the part headers and the content. The getContentLength, getContent and writeTo methods
 * each close the body first, but the closing boundary is written only once. The random
 * 30-character boundary is fixed per instance and is repeated by getContentType, so the server can
 * split the body at the same marker the parts use.
 */
package nl.daldeto.dinerapp.library;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.message.BasicHeader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.Random;

/**
 * A multipart/form-data request body for the upload screens: text fields and files, built in
 * memory. The closing boundary is added when the body is first read, so all parts must be added
 * before the entity is sent.
 */
public class MultipartEntity implements HttpEntity {

    /**
     * 64 characters in all; each of the 30 boundary characters is drawn from these, giving 64^30
     * possible boundaries.
     */
    private static final char[] BOUNDARY_CHARS = "-_1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final String boundary;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    /**
     * Becomes true once the closing boundary is in out, so however many of the read methods are
     * called, it is appended just once.
     */
    private boolean isSetLast = false;

    public MultipartEntity() {
        StringBuilder sb = new StringBuilder();
        Random rand = new Random();
        for (int i = 0; i < 30; i++) {
            sb.append(BOUNDARY_CHARS[rand.nextInt(BOUNDARY_CHARS.length)]);
        }
        boundary = sb.toString();
    }

    /**
     * Adds a text field; a null value is sent empty.
     */
    public void addPart(String name, String value) {
        // Every part opens with "--" plus the boundary on its own line; the previous part's
        // trailing CRLF puts it at a line start.
        write("--" + boundary + "\r\n");
        write("Content-Disposition: form-data; name=\"" + name + "\"\r\n");
        write("Content-Type: text/plain; charset=UTF-8\r\n\r\n");
        write((value == null ? "" : value) + "\r\n");
    }

    /**
     * Adds a file field with the stream's whole content; the stream is read and closed here.
     */
    public void addPart(String name, String fileName, InputStream fin) {
        try {
            write("--" + boundary + "\r\n");
            write("Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + fileName + "\"\r\n");
            // Picks the type from the file extension, for example "photo.jpg" gives image/jpeg; an
            // unknown extension gives null, sent as application/octet-stream.
            String type = URLConnection.guessContentTypeFromName(fileName);
            write("Content-Type: " + (type == null ? "application/octet-stream" : type) + "\r\n");
            write("Content-Transfer-Encoding: binary\r\n\r\n");
            // The file bytes go straight into out, not through write, so binary content is not
            // re-encoded as text.
            Utils.CopyStream(fin, out);
            write("\r\n");
        } catch (IOException e) {
            // The exception is printed and not rethrown, so the caller returns normally; any bytes
            // copied before the failure stay in the body.
            e.printStackTrace();
        } finally {
            try {
                fin.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void write(String text) {
        // UTF-8 matches the charset announced for text parts, so accented names and values arrive
        // unchanged.
        byte[] bytes = text.getBytes(UTF8);
        out.write(bytes, 0, bytes.length);
    }

    private void writeLastBoundaryIfNeeded() {
        if (!isSetLast) {
            write("--" + boundary + "--\r\n");
            isSetLast = true;
        }
    }

    @Override
    public boolean isRepeatable() {
        return true;
    }

    @Override
    public boolean isChunked() {
        return false;
    }

    @Override
    public long getContentLength() {
        // The closing boundary is appended before measuring, so the length equals the bytes
        // writeTo and getContent later produce.
        writeLastBoundaryIfNeeded();
        return out.size();
    }

    @Override
    public Header getContentType() {
        return new BasicHeader("Content-Type", "multipart/form-data; boundary=" + boundary);
    }

    @Override
    public Header getContentEncoding() {
        return null;
    }

    @Override
    public InputStream getContent() throws IOException, UnsupportedOperationException {
        writeLastBoundaryIfNeeded();
        // A new stream over a copy of the buffer on each call, which is what lets isRepeatable
        // answer true.
        return new ByteArrayInputStream(out.toByteArray());
    }

    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        writeLastBoundaryIfNeeded();
        outstream.write(out.toByteArray());
    }

    @Override
    public boolean isStreaming() {
        return false;
    }

    @Override
    @Deprecated
    public void consumeContent() throws IOException, UnsupportedOperationException {
    }
}
