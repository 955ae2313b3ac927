/*
 * Universal Image Loader decoder that renders images whose key contains ".svg" with AndroidSVG.
 * Every other image goes to BaseImageDecoder. The SVG path reads size and EXIF data first, then
 * resets the stream, parses it and draws it onto a bitmap. The result is scaled and rotated like a
 * normal decode, and the base decoder is used when rendering yields nothing.
 */
package com.zalmefen.connect.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.decode.ImageDecodingInfo;
import com.nostra13.universalimageloader.utils.IoUtils;
import com.nostra13.universalimageloader.utils.L;

import java.io.IOException;
import java.io.InputStream;

public class SvgImageDecoder extends BaseImageDecoder {

    /**
     * @param loggingEnabled Whether debug logs will be written to LogCat.
     */
    public SvgImageDecoder(boolean loggingEnabled) {
        super(loggingEnabled);
    }

    @Override
    public Bitmap decode(ImageDecodingInfo decodingInfo) throws IOException {
        // Null decoding info, a null key or a key without ".svg" all go straight to the base
        // decoder.
        if (decodingInfo != null) {
            if (decodingInfo.getImageKey() == null)
                return super.decode(decodingInfo);
            else {
                if (!decodingInfo.getImageKey().contains(".svg"))
                    return super.decode(decodingInfo);
            }
        } else
            return super.decode(decodingInfo);


        InputStream imageStream = getImageStream(decodingInfo);
        SVG svg = null;
        Bitmap bitmap = null;
        ImageFileInfo imageInfo = null;
        try {
            // Reading the size and orientation consumes the stream, so it is reset before the SVG
            // parser reads it from the start.
            imageInfo = defineImageSizeAndRotation(imageStream, decodingInfo);
            imageStream = resetStream(imageStream, decodingInfo);
            try {
                // A parse error is printed and leaves svg null, which leads to the fallback below.
                svg = SVG.getFromInputStream(imageStream);
            } catch (SVGParseException e) {
                e.printStackTrace();
            }
            if (svg != null) {
                // The bitmap takes the document size truncated to whole pixels and uses ARGB_4444,
                // at two bytes per pixel.
                bitmap = Bitmap.createBitmap((int) svg.getDocumentWidth(), (int) svg.getDocumentHeight(), Bitmap.Config.ARGB_4444);
                Canvas bmpcanvas = new Canvas(bitmap);
                svg.renderToCanvas(bmpcanvas);
            }
        } finally {
            // The stream is closed whether parsing succeeded or threw.
            IoUtils.closeSilently(imageStream);
        }

        if (bitmap == null) {
            L.e("Image can't be decoded [%s]", decodingInfo.getImageKey());
        } else {
            // Applies the scale type and target size from the decoding info, along with the EXIF
            // rotation and flip found earlier.
            bitmap = considerExactScaleAndOrientatiton(bitmap, decodingInfo, imageInfo.exif.rotation, imageInfo.exif.flipHorizontal);
        }

        // When rendering failed, the base decoder opens the image again and decodes it as a
        // regular bitmap.
        if (bitmap == null)
            return super.decode(decodingInfo);
        else
            return bitmap;
    }
}
