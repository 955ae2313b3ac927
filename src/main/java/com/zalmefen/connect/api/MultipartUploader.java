package com.zalmefen.connect.api;

import com.zalmefen.connect.utils.CLibController;
import com.zalmefen.connect.utils.StringHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a multipart/form-data POST by hand. The order of calls is fixed: the constructor opens
 * the stream, parts are added, and finishAndReadResponse writes the closing boundary.
 */
class MultipartUploader {
    private final String boundary;
    private HttpURLConnection connection;
    private PrintWriter writer;
    private OutputStream outputStream;
    private String charset;

    MultipartUploader(String requestURL, String charset) throws IOException {
        this.charset = charset;
        final String uploadHost = new URL(requestURL).getHost();
        // Sets the JVM-wide default Authenticator, so it applies to every HttpURLConnection in the
        // process, not only this upload.
        Authenticator.setDefault(new Authenticator() {
            protected PasswordAuthentication getPasswordAuthentication() {
                if (!uploadHost.equalsIgnoreCase(getRequestingHost())) {
                    return null;
                }
                return new PasswordAuthentication(StringHelper.decode(CLibController.getInstance().getU("%^2sads&!@")),
                        StringHelper.decode(CLibController.getInstance().getUP("(*&%$#@!Wr")).toCharArray());
            }
        });
        // creates a unique boundary based on time stamp
        boundary = "===" + System.currentTimeMillis() + "===";

        URL url = new URL(requestURL);
        connection = (HttpURLConnection) url.openConnection();
        connection.setUseCaches(false);
        connection.setDoOutput(true);
        connection.setDoInput(true);
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        // Opening the output stream here connects, so every request property must be set before
        // this line.
        outputStream = connection.getOutputStream();
        // The writer and the raw outputStream share one stream; each writer section is flushed
        // before raw bytes are written so the order is kept.
        writer = new PrintWriter(new OutputStreamWriter(outputStream, charset),
                true);
    }

    /**
     * Adds a form field to the request
     *
     * @param name  field name
     * @param value field value
     */
    void addFormField(String name, String value) {
        writer.append("--" + boundary).append("\r\n");
        writer.append("Content-Disposition: form-data; name=\"" + name + "\"")
                .append("\r\n");
        writer.append("Content-Type: text/plain; charset=" + charset).append(
                "\r\n");
        writer.append("\r\n");
        writer.append(value).append("\r\n");
        writer.flush();
    }

    /**
     * Adds a upload file section to the request
     *
     * @param fieldName  name attribute in <input type="file" name="..." />
     * @param uploadFile the file bytes to be uploaded
     * @throws IOException
     */
    void addFilePart(String fieldName, byte[] uploadFile)
            throws IOException {
        // Every file part is labelled test.jpg with an image/jpg type, whatever bytes are actually
        // supplied.
        writer.append("--" + boundary).append("\r\n");
        writer.append(
                "Content-Disposition: form-data; name=\"" + fieldName
                        + "\"; filename=\"" + "test.jpg" + "\"").append(
                "\r\n");
        writer.append("Content-Type: image/jpg")
                .append("\r\n");
        writer.append("Content-Transfer-Encoding: binary").append("\r\n");
        writer.append("\r\n");
        writer.flush();

        outputStream.write(uploadFile);
        outputStream.flush();

        // The CRLF after the raw bytes ends the part before the next boundary.
        writer.append("\r\n");
        writer.flush();
    }

    /**
     * Completes the request and receives response from the server.
     *
     * @return a list of Strings as response in case the server returned
     * status OK, otherwise an exception is thrown.
     * @throws IOException
     */
    public List<String> finishAndReadResponse() throws IOException {
        List<String> response = new ArrayList<String>();

        writer.append("\r\n").flush();
        // The closing boundary carries a trailing "--"; without it the server cannot tell the body
        // has ended.
        writer.append("--" + boundary + "--").append("\r\n");
        writer.close();

        // checks server's status code first
        int status = connection.getResponseCode();
        // Any status other than 200, including other 2xx codes, throws. The connection is not
        // disconnected on that path.
        if (status == HttpURLConnection.HTTP_OK) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    connection.getInputStream()));
            String line = null;
            while ((line = reader.readLine()) != null) {
                response.add(line);
            }
            reader.close();
            connection.disconnect();
        } else {
            throw new IOException("Server returned non-OK status: " + status);
        }

        return response;
    }
}
