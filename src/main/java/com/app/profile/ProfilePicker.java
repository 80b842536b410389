package com.app.profile;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;

import com.app.client.net.UploadListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * This is used to select a picture from local storage, crop it to a square,
 * resize it to a fixed size, and either upload it or hand it to a callback.
 */
public final class ProfilePicker {

    /**
     * Receives the final cropped and scaled square; it is called directly from onActivityResult,
     * before that method returns.
     */
    public static abstract class ImageCallback {
        public abstract void onImageReady(Bitmap image);
    }

    /**
     * Creates the profile picker.
     * Either uploadKey or imageCallback must be passed.
     * If uploadKey is passed, the newly created profile picture will be
     * uploaded under that key.  Otherwise the picked image will just be
     * passed back to the imageCallback when it's ready.
     */
    public ProfilePicker(Activity activity, ImageCallback imageCallback) {
        mActivity = activity;
        mImageCallback = imageCallback;
        // Side length in pixels of the square that is produced.
        mTargetSize = 152;
    }

    /**
     * mImageCallback stays null here, so onActivityResult takes the compress-and-upload branch.
     */
    public ProfilePicker(Activity activity, String uploadKey) {
        mActivity = activity;
        mUploadKey = uploadKey;
        mTargetSize = 152;
    }

    /**
     * Returns a bitmap for the file at the passed in path, decoded with a
     * sample size that keeps its smaller side near maxSize, or null if the
     * file can't be opened.
     */
    private static Bitmap loadScaledBitmap(String path, int maxSize) {
        File file = new File(path);
        Bitmap bm = null;
        try {
            // determine how much to scale down the image
            // this only loads enough for Android to know the bitmap's bounds
            // the next call to decodeStream will actually load the scaled down
            // bitmap
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            // This bounds-only pass returns no bitmap and only fills outWidth and outHeight. The
            // stream it reads is used up, so the real decode opens a new one.
            FileInputStream in = new FileInputStream(file);
            BitmapFactory.decodeStream(in, null, o);
            in.close();

            int dim = Math.min(o.outWidth, o.outHeight);
            int inSampleSize = 1;
            // The sample size grows by one per halving. For example, a 1000-pixel smaller side
            // with maxSize 152 halves to 500, then 250, and stops at inSampleSize 3.
            while (dim / 2 > maxSize) {
                dim /= 2;
                ++inSampleSize;
            }

            o = new BitmapFactory.Options();
            o.inSampleSize = inSampleSize;
            in = new FileInputStream(file);
            bm = BitmapFactory.decodeStream(in, null, o);
            in.close();
        } catch (IOException e) {
        }
        return bm;
    }

    /**
     * Opens the image picker UI; the result is delivered to the calling
     * activity, which should pass its {@link Activity#onActivityResult}
     * to {@link #onActivityResult}.
     */
    public ProfilePicker pickImage() {

        // loading the image uses a lot of memory, so if this device is
        // low on memory, don't even try to pick an image.
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ((ActivityManager)mActivity.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(mi);

        // The threshold is 50 MB of available system memory, as reported by ActivityManager.
        if (mi.availMem < 50 * 1024 * 1024) {
            AppHost.getInstance().showMessage("Your device is low on memory.  Please restart your device before trying to select a profile picture.");

        } else {
            // this starts up the action for picking a picture from the media.
            // the result will be sent in onActivityResult with the
            // request code used here
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.INTERNAL_CONTENT_URI);
            intent.setType("image/*");
            mActivity.startActivityForResult(intent, ACTIVITY_RESULT_CODE);
        }

        return this;
    }

    /**
     * The hosting activity should pass this method onActivityResult to handle
     * any callbacks related to selecting a photo.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent returnedData) {

        boolean handled = false;

        // Only requests started with ACTIVITY_RESULT_CODE are claimed, and they count as handled
        // even when cancelled.
        if (requestCode == ACTIVITY_RESULT_CODE) {
            handled = true;

            if (resultCode == Activity.RESULT_OK) {
                // the selection is done and we should be able to fetch
                // the URI which will give us the image.
                Uri uri = returnedData.getData();

                // look up the file path and orientation of the picked image,
                // then load the image into a bitmap and scale it down.
                String[] filePathColumn = {MediaStore.Images.Media.DATA, MediaStore.Images.ImageColumns.ORIENTATION};
                String fileName = null;
                int orientation = 0;

                Cursor cursor = mActivity.getContentResolver().query(uri, filePathColumn, null, null, null);

                // The first row's DATA column is used as a file path and is opened directly as a
                // file.
                cursor.moveToFirst();
                fileName = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
                orientation = cursor.getInt(cursor.getColumnIndex(filePathColumn[1]));
                cursor.close();

                final int FINAL_SIZE = mTargetSize;
                int size = FINAL_SIZE;

                Bitmap bitmap = loadScaledBitmap(fileName, size);
                if (bitmap == null) {
                    AppHost.getInstance().showMessage("The picture could not be opened.  Please pick another one.");
                    return handled;
                }

                // scale it to the final size based on the smaller of the
                // height/width, since a square of that side is cropped out
                size = Math.min(bitmap.getWidth(), bitmap.getHeight());

                // For example, a 333x250 decoded bitmap gives size 250 and scale 152/250 = 0.608,
                // so the 250x250 crop comes out as 152x152.
                float scale = (float)FINAL_SIZE / size;

                Matrix matrix = new Matrix();
                matrix.postScale(scale, scale);
                // Rotation by the stored orientation in degrees is applied after scaling. A square
                // stays square for multiples of 90.
                matrix.postRotate(orientation);

                // crop a centered square out of the image
                int x = 0;
                int y = 0;
                int w = bitmap.getWidth();
                int h = bitmap.getHeight();

                // For example, a 400x300 image gives x = 50 and w = 300. A 300x400 image gives y =
                // 50 and h = 300.
                if (h > w) {
                    // this is a tall image, crop out an equal amount off
                    // the top and bottom edge to get a square
                    y = (h - w) / 2;
                    h = w;
                } else {
                    // same amount off left and right edges
                    x = (w - h) / 2;
                    w = h;
                }

                // The matrix is applied to the cropped region only, so the result is FINAL_SIZE on
                // each side, apart from rounding.
                Bitmap square = Bitmap.createBitmap(bitmap,
                        x, y, w, h, matrix, false);

                if (mImageCallback != null) {
                    mImageCallback.onImageReady(square);

                } else {
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality argument has no effect.
                    square.compress(Bitmap.CompressFormat.PNG, 100, stream);

                    AppHost.getInstance().uploadFile(mUploadKey, "profile.png", stream.toByteArray(), "image/png", new UploadListener() {
                        @Override
                        public final void onResponse(int statusCode, String response) {
                        }
                    });
                }
            }
        }

        return handled;
    }

    /**
     * This must differ from every other request code the hosting activity uses, or results get
     * claimed by the wrong handler.
     */
    private final static int ACTIVITY_RESULT_CODE = 10009;

    private Activity mActivity;
    private String mUploadKey;
    private int mTargetSize;
    private ImageCallback mImageCallback;
}
