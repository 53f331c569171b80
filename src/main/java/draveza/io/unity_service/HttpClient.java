/*
 * Sends one multipart/form-data POST, and the calls must come in order: connectForMultipart opens
 * the connection and the request stream, then any number of addFormPart and addFilePart calls
 * write parts, then finishMultipart writes the closing delimiter and closes the stream, and only
 * then does getResponse read the reply. The connection and stream live in the con and os fields,
 * so calling an add method before connecting throws NullPointerException on the null stream.
 */
package draveza.io.unity_service;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A multipart/form-data POST over HttpURLConnection: connect, add the parts, finish, then read
 * the response.
 */
public class HttpClient {
    private static final String CRLF = "\r\n";

    private final String url;
    /**
     * Fixed for the instance's lifetime, because the same value must appear both in the
     * Content-Type header and in every part delimiter.
     */
    private final String boundary = "DravezaBoundary" + System.currentTimeMillis();
    private HttpURLConnection con;
    private OutputStream os;

    public HttpClient(String url) {
        this.url = url;
    }

    public void connectForMultipart() throws IOException {
        con = (HttpURLConnection) new URL(url).openConnection();
        con.setRequestMethod("POST");
        con.setDoInput(true);
        con.setDoOutput(true);
        // Request headers must be set before connect(), since they can't be changed once the
        // connection is open.
        con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        con.connect();
        os = con.getOutputStream();
    }

    public void addFormPart(String paramName, String value) throws IOException {
        writeHeader(paramName, "", "text/plain; charset=UTF-8");
        // The trailing CRLF ends the part's content; the next part or the final delimiter then
        // starts with "--" on a fresh line.
        os.write((value + CRLF).getBytes("UTF-8"));
    }

    public void addFilePart(String paramName, String fileName, byte[] data) throws IOException {
        // With fileName "af.dat" the header gets name="f"; filename="af.dat" when paramName is
        // "f".
        writeHeader(paramName, "; filename=\"" + fileName + "\"", "application/octet-stream");
        os.write(data);
        os.write(CRLF.getBytes("UTF-8"));
    }

    public void finishMultipart() throws IOException {
        // The closing delimiter has an extra "--" after the boundary and must be the last write;
        // closing the stream ends the request body.
        os.write(("--" + boundary + "--" + CRLF).getBytes("UTF-8"));
        os.close();
    }

    /**
     * Throws IOException for an error status, so the caller gets no body for a failed upload.
     */
    public String getResponse() throws IOException {
        InputStream is = con.getInputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        // Copies 4096 bytes at a time until read returns -1 at end of stream.
        while ((read = is.read(buffer)) != -1) {
            body.write(buffer, 0, read);
        }
        is.close();
        con.disconnect();
        // Bytes are decoded only after all have been read, so a multi-byte UTF-8 character split
        // across two reads still decodes correctly.
        return body.toString("UTF-8");
    }

    /**
     * For addFormPart("d", ...) this writes "--" plus the boundary, then a Content-Disposition
     * line with name="d", then the Content-Type line and a blank line that separates headers from
     * content.
     */
    private void writeHeader(String paramName, String fileNamePart, String contentType) throws IOException {
        os.write(("--" + boundary + CRLF
                + "Content-Disposition: form-data; name=\"" + paramName + "\"" + fileNamePart + CRLF
                + "Content-Type: " + contentType + CRLF + CRLF).getBytes("UTF-8"));
    }
}
