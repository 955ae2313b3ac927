/*
 * Runs one multipart upload through MultipartUploader on a background thread. The text fields are
 * added first, in list order, then the image bytes under the given field name, and the response
 * lines are joined into one string. The result comes back to the main thread in onPostExecute,
 * which turns it into a body and a status for the ValueCallback. Like any AsyncTask, an instance
 * runs only once.
 */
package com.zalmefen.connect.api;

import android.os.AsyncTask;

import com.zalmefen.connect.models.UrlConnectionFromField;

import java.net.HttpURLConnection;
import java.util.List;

/**
 * Posts the given form fields and image bytes as one multipart request off the main thread, and
 * hands the response body to the callback: null with status 0 when the upload failed.
 */
public class ImageUploadTask extends AsyncTask<Void, Void, String> {
    private final ValueCallback callback;
    private final String url;
    private final byte[] imageBytes;
    private final String fieldName;
    private final List<UrlConnectionFromField> fields;

    public ImageUploadTask(ValueCallback callback, String url, byte[] imageBytes, String fieldName,
                           List<UrlConnectionFromField> fields) {
        this.callback = callback;
        this.url = url;
        this.imageBytes = imageBytes;
        this.fieldName = fieldName;
        this.fields = fields;
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            MultipartUploader uploader = new MultipartUploader(url, "UTF-8");
            // A null field list sends only the image part.
            if (fields != null) {
                for (UrlConnectionFromField field : fields) {
                    uploader.addFormField(field.getName(), field.getValue());
                }
            }
            uploader.addFilePart(fieldName, imageBytes);
            StringBuilder body = new StringBuilder();
            // Lines are appended back to back with nothing added between them.
            for (String line : uploader.finishAndReadResponse()) {
                body.append(line);
            }
            return body.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including one while building the request, gives null, which
            // onPostExecute reports as status 0.
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (callback != null) {
            // The status depends only on whether a body came back: any body gives 200, and a
            // failure gives 0.
            callback.onResult(result, result != null ? HttpURLConnection.HTTP_OK : 0);
        }
    }
}
