/*
 * Builds a CODE_128 barcode bitmap from a string off the calling thread and hands it to a
 * listener. The caller calls start(). doInBackground runs generateBitmap and then encodeBarcode.
 * The result arrives back in onPostExecute, and deliverResult passes it to the listener. A null
 * bitmap reaches the listener when encoding fails.
 */
package com.zalmefen.connect.utils;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

public class BarcodeTask extends AsyncTask<Void, Void, Bitmap> {

    public static interface BarcodeListener {
        public void onBitmapReady(Bitmap bitmap);
    }

    private BarcodeListener listener;
    private String content;

    public BarcodeTask(String content, BarcodeListener listener) {
        this.listener = listener;
        this.content = content;
    }

    /**
     * Encodes the content into a fixed 320x128 bit matrix, then copies it pixel by pixel into an
     * ARGB bitmap.
     */
    private Bitmap encodeBarcode() {
        try {
            MultiFormatWriter writer = new MultiFormatWriter();
            final int WIDTH = 320;
            final int HEIGHT = 128;
            // The content is percent-encoded with Uri.encode first, so characters outside the
            // unreserved set are written into the barcode as %XX sequences.
            BitMatrix result = writer.encode(
                    Uri.encode(content, "utf-8"),
                    BarcodeFormat.CODE_128,
                    WIDTH,
                    HEIGHT);
            Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
            for (int x = 0; x < WIDTH; ++x) {
                for (int y = 0; y < HEIGHT; ++y) {
                    // Set modules become opaque black and clear ones opaque white.
                    bitmap.setPixel(x, y, result.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
                }
            }

            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }

    protected Bitmap generateBitmap(Void... params) {
        return encodeBarcode();
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        return generateBitmap(params);
    }


    public void start() {
        // From Honeycomb on, this uses the thread pool executor, so several barcode tasks can run
        // in parallel instead of one after another.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            executeOnExecutor(THREAD_POOL_EXECUTOR, (Void[]) null);
        else
            execute((Void[]) null);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        deliverResult(bitmap);
    }

    /**
     * Exceptions thrown by the listener are caught and printed, so they do not propagate out of
     * onPostExecute.
     */
    protected void deliverResult(Bitmap bitmap) {
        try {
            if (listener != null) {
                listener.onBitmapReady(bitmap);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        super.onPostExecute(bitmap);
    }
}
