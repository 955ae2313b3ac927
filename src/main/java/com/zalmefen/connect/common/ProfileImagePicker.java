/*
 * Lets the user pick a profile picture from the gallery or the camera and delivers it to an
 * ImageReadyListener as a bitmap plus PNG bytes. show() opens a choice dialog, and onClick
 * launches either the camera, which writes into a cache file shared through a FileProvider, or the
 * gallery picker. The host must forward its onActivityResult here. There the result is decoded,
 * rotated from its stored orientation and scaled to 720 pixels wide; on API 21, gallery results
 * are first sent through a crop activity under request code 3134. The same instance must receive
 * the result, with setListener already called, because the listener lives in its fields.
 */
package com.zalmefen.connect.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.zalmefen.connect.analyticshandlers.AnalyticsEventJsonHandler;
import com.zalmefen.uaeexchange.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.List;

/**
 * This class is for choosing image from gallery and image capture from camera.
 *
 */
public class ProfileImagePicker implements View.OnClickListener {

    /**
     * These request codes tell the camera and gallery results apart in onActivityResult, while the
     * crop request uses the literal 3134.
     */
    private final int cameraRequestCode = 1112;
    private final int galleryRequestCode = 2221;
    /**
     * Target width in pixels; the height scales by the same factor.
     */
    private final int outputSize = 720;
    private Button galleryButton;
    private Button cameraButton;
    private Button cancelButton;
    private Activity activity = null;
    private Fragment fragment = null;
    /**
     * Taken from the fragment's activity at construction and used for dialogs, content queries,
     * file paths and analytics.
     */
    private Context context = null;
    private Dialog dialog;
    private ImageReadyListener listener;
    /**
     * Holds the last PNG encoding sent to the listener and is kept between calls.
     */
    private byte[] imageBytes;

    /**
     * Instantiates a new profile image picker.
     *
     * @param fragment the fragment
     */
    public ProfileImagePicker(Fragment fragment) {
        // context is read from getActivity() right away, so the fragment must already be attached;
        // otherwise context is null and show() fails.
        this.fragment = fragment;
        context = this.fragment.getActivity();
    }

    /**
     * Load Bitmap from given Uri.
     *
     * @param uri the uri
     * @return Bitmap
     */
    private Bitmap loadBitmapFromUri(Uri uri) {

        // Decodes at full size, finds a rotation in degrees, then rotates and scales to outputSize
        // wide. A decode failure, including OutOfMemoryError, returns null, while a failure in a
        // later step returns the bitmap as far as it got.
        Bitmap croppedImage = null;
        BitmapFactory.Options option = null;

        try {

            InputStream imageStream = null;
            if (fragment != null) {
                ContentResolver cr = fragment.getActivity().getBaseContext().getContentResolver();
                imageStream = cr.openInputStream(uri);
            } else if (activity != null) {
                ContentResolver cr = activity.getBaseContext().getContentResolver();
                imageStream = cr.openInputStream(uri);
            } else {
                return null;
            }

            option = new BitmapFactory.Options();
            croppedImage = BitmapFactory.decodeStream(imageStream, null, option);

        } catch (OutOfMemoryError ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Read orientation of the choosen image.
        int rotate = 0;

        if (croppedImage == null) {
            return croppedImage;
        }

        try {
            ContentResolver contentResolver = context.getContentResolver();
            // MediaStore reports the orientation already in degrees. When the query gives no
            // cursor, as with the file Uri used for camera captures, the file's EXIF tag at
            // uri.getPath() is mapped to 90, 180 or 270, and other values leave 0. Any error here
            // leaves rotate at 0.
            Cursor cursor = contentResolver.query(uri, new String[]{MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null);

            if (cursor != null) {
                cursor.moveToFirst();
                rotate = cursor.getInt(0);
                cursor.close();

            } else {
                ExifInterface exif = new ExifInterface(uri.getPath());
                String rotation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);

                int orientation = ExifInterface.ORIENTATION_NORMAL;
                if (rotation != null) {
                    orientation = Integer.parseInt(rotation);
                }

                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        rotate = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        rotate = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        rotate = 270;
                        break;
                    default:
                        break;
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            // Rotate and scaling image to outputSize defined
            Matrix matrix = new Matrix();
            // Rotation about the centre comes first, then scaling by outputSize over the original
            // width. For example, a 1440x1080 image turned 90 degrees becomes 1080x1440, and at
            // factor 0.5 it becomes 540x720, so after a quarter turn the width is not 720.
            matrix.setRotate(rotate, (float) croppedImage.getWidth() / 2, (float) croppedImage.getHeight() / 2);
            float scaleBy = (float) outputSize / croppedImage.getWidth();

            matrix.postScale(scaleBy, scaleBy);
            // option.outWidth and outHeight hold the decoded size, so the whole bitmap is
            // transformed, and filtering smooths the scaling.
            croppedImage = Bitmap.createBitmap(croppedImage, 0, 0, option.outWidth, option.outHeight, matrix, true);

        } catch (OutOfMemoryError ex) {
            // ignore
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return croppedImage;
    }

    /**
     * Notified listener about image transfer.
     *
     * @param croppedImage the cropped image
     */
    private void notifyListener(Bitmap croppedImage) {

        // PNG is lossless and ignores the quality value. A null bitmap throws NullPointerException
        // here; it is not caught locally and ends in onActivityResult's catch, so the listener is
        // not called.
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            croppedImage.compress(Bitmap.CompressFormat.PNG, 100, bos);
            imageBytes = bos.toByteArray();

        } catch (OutOfMemoryError ex) {
            //ignore
            ex.printStackTrace();
        }

        // After an OutOfMemoryError during encoding, the listener still runs with whatever
        // imageBytes held before, which is null on first use.
        listener.onImageReady(imageBytes, croppedImage);
    }

    /**
     * Crop given image for required profile picture format.
     *
     * @param data the data
     * @return true, if successful
     */
    private boolean startCrop(Intent data, int requestCode) {
        // Both branches use request code 3134, which onActivityResult treats as the crop result.
        // The method returns false when no activity handles the crop action.
        try {

            if (fragment != null) {
                fragment.startActivityForResult(buildCropIntent(data.getData()), 3134);
            } else if (activity != null) {
                activity.startActivityForResult(buildCropIntent(data.getData()), 3134);
            }

        } catch (ActivityNotFoundException e) {
            return false;
        }
        return true;
    }

    /**
     * Construct required crop intent
     *
     * @param data the data
     * @return Intent
     */
    private Intent buildCropIntent(Uri data) {
        // Asks a crop activity for a 720:512 selection and, through return-data, for the cropped
        // bitmap in the result's "data" extra, which onActivityResult reads.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(data, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 720);
        intent.putExtra("aspectY", 512);
        intent.putExtra("return-data", true);
        return intent;
    }

    /**
     * Rotate the give image and return with outputsize specified
     *
     * @param croppedImage the cropped image
     * @return Bitmap
     */
    private Bitmap rotateAndScale(Bitmap croppedImage) {

        try {
            // Rotate
            Matrix matrix = new Matrix();
            // The rotation is 0, so only scaling applies: a cropped 360x256 bitmap gets factor 2.0
            // and becomes 720x512. Errors return the input unchanged.
            matrix.setRotate(0, (float) croppedImage.getWidth() / 2, (float) croppedImage.getHeight() / 2);

            // Scale according to output size
            float scaleBy = (float) outputSize / croppedImage.getWidth();
            matrix.postScale(scaleBy, scaleBy);
            croppedImage = Bitmap.createBitmap(croppedImage, 0, 0, croppedImage.getWidth(), croppedImage.getHeight(), matrix, true);

        } catch (OutOfMemoryError ex) {
            // ignore
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return croppedImage;
    }

    /**
     * Returns the cache file used for the captured image.
     */
    private File getCacheImageFile() {
        // The file name is fixed in the app cache directory, so each capture overwrites the
        // previous one. onClick hands this file to the camera, and onActivityResult reads it back.
        return new File(context.getApplicationContext().getCacheDir().getAbsolutePath() + File.separator + "profile_image.jpg");
    }

    /**
     * Shows dialog to choose image from gallery/capture from camera.
     */
    public void show() {
        // The dialog is rebuilt on every call and the button fields are replaced each time,
        // because onClick compares the clicked view with them by identity.
        dialog = new Dialog(context, R.style.dialog_style_simple);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popup_image_choice);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        galleryButton = dialog.findViewById(R.id.btn_image_from_gallry);
        galleryButton.setOnClickListener(this);
        cameraButton = dialog.findViewById(R.id.btn_image_capture);
        cameraButton.setOnClickListener(this);
        cancelButton = dialog.findViewById(R.id.btn_cancel_image_choice_popup);
        cancelButton.setOnClickListener(this);

        // Hide remove image
        dialog.findViewById(R.id.btn_remove_image_popup).setVisibility(View.GONE);

        dialog.show();
    }

    /**
     * Must be called from onActivityResult of the fragment/activity where the result loaded from same provider.
     *
     * @param requestCode the request code
     * @param resultCode  the result code
     * @param data        the data
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        try {

            Bitmap image = null;
            // Gallery results need RESULT_OK and a data Uri. On API 21 they go to the crop
            // activity and this call returns, and the image arrives later under code 3134.
            if (requestCode == galleryRequestCode && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {

                if (Build.VERSION.SDK_INT == 21) {
                    startCrop(data, 3134);
                    return;
                } else {
                    Uri uri = data.getData();
                    image = loadBitmapFromUri(uri);
                }

            } else if (requestCode == cameraRequestCode && resultCode == Activity.RESULT_OK) {

                // Load file with orientation(if any)
                File file = getCacheImageFile();
                // Camera results carry no Uri here, so the image is read from the cache file that
                // onClick passed as EXTRA_OUTPUT.
                Uri uri = Uri.fromFile(file);
                image = loadBitmapFromUri(uri);

            } else if (requestCode == 3134 && resultCode == Activity.RESULT_OK) {

                Bitmap croppedImage = null;

                // The crop activity returns the bitmap inline in the "data" extra because
                // buildCropIntent requested return-data.
                Bundle extras = data.getExtras();
                croppedImage = (Bitmap) extras.get("data");

                // Post processing
                croppedImage = rotateAndScale(croppedImage);
                image = croppedImage;
            } else {
                // Any other request code, or a cancelled result, is ignored with no callback.
                return;
            }

            notifyListener(image);

        } catch (Exception ex) {
            // Any exception, including a missing listener or a null image, ends here after
            // printing, and nothing is delivered.
            ex.printStackTrace();
        }
    }

    /**
     * Sets the listener.
     *
     * @param listener the new listener
     */
    public void setListener(ImageReadyListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {

        // Dismiss dialog after choice.
        if (dialog != null) {
            // The dialog closes on every choice, cancel included, before anything is launched.
            dialog.dismiss();
        }

        if (v == cancelButton) {
            AnalyticsEventJsonHandler.logEvent(context, "My Profile", "click_cancel", true);
            return;
        }

        Intent intent;
        if (v == cameraButton) {

            AnalyticsEventJsonHandler.logEvent(context, "My Profile", "click_camera", true);

            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File file = getCacheImageFile();

            // The authority is this package name plus ".fileprovider". It must match a
            // FileProvider declared for the app, or getUriForFile throws IllegalArgumentException.
            Uri fileUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".fileprovider", file);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);

            // Granting the camera write access depends on the release. Before Jelly Bean, each app
            // that can handle the intent is granted directly. Jelly Bean through KitKat put the
            // Uri in ClipData so the flag covers it. From Lollipop only the flag is set, because
            // the platform copies EXTRA_OUTPUT into ClipData for this action.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

                    for (ResolveInfo resolveInfo : resInfoList) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        context.grantUriPermission(packageName, fileUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    }
                } else {
                    intent.setClipData(ClipData.newUri(context.getContentResolver(), null, fileUri));
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
            } else {
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }

            if (fragment != null) {
                fragment.startActivityForResult(intent, cameraRequestCode);
            } else if (activity != null) {
                activity.startActivityForResult(intent, cameraRequestCode);
            }

        } else if (v == galleryButton) {
            AnalyticsEventJsonHandler.logEvent(context, "My Profile", "click_gallery", true);

            intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");

            if (fragment != null) {
                fragment.startActivityForResult(intent, galleryRequestCode);
            } else if (activity != null) {
                activity.startActivityForResult(intent, galleryRequestCode);
            }
        }

    }

    /**
     * The Interface ImageReadyListener.
     * <p/>
     * This is to notify back chosen/captured image.
     */
    public interface ImageReadyListener {

        /**
         * Called when required image is ready to deliver
         *
         * @param availableBytes the available bytes
         * @param image          the image
         */
        public void onImageReady(byte[] availableBytes, Bitmap image);
    }
}
