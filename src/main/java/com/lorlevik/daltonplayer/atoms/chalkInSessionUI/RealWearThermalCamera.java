/*
 * Takes one photo through an external camera activity that is asked for thermal mode, and hands
 * the result back as a Bitmap through a CompletableFuture. takePhoto creates an empty JPEG entry
 * under DCIM in MediaStore, registers a result launcher and launches it with that entry's Uri.
 * handleTakePhotoResult unregisters the launcher, then either loads the saved image and deletes
 * the entry, or deletes the entry and fails the future when nothing was saved. toBytes flattens a
 * Bitmap into packed RGB bytes for sending.
 */
package com.lorlevik.daltonplayer.atoms.chalkInSessionUI;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;

import androidx.activity.result.contract.ActivityResultContracts;

import java9.util.concurrent.CompletableFuture;

public class RealWearThermalCamera {
    private final ComponentActivity mActivity;
    /**
     * The same key is used for every capture; the launcher registered under it is unregistered in
     * the result callback.
     */
    private final String ACTIVITY_RESULT_REGISTRATION_KEY = RealWearThermalCamera.class.getSimpleName();

    /**
     * Replaced on each takePhoto call. The registry registration is not tied to a lifecycle, so it
     * is released only by the unregister in handleTakePhotoResult.
     */
    private ActivityResultLauncher<Uri> mTakePhotoLauncher;

    RealWearThermalCamera(ComponentActivity activity) {
        mActivity = activity;
    }

    private static Uri generateThermalPhotoUri(Activity activity) {
        ContentValues imageMetadata = new ContentValues();
        imageMetadata.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        imageMetadata.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM);
        // The display name carries the System.currentTimeMillis value at the time of the call, so
        // captures taken at different milliseconds get different names.
        imageMetadata.put(MediaStore.MediaColumns.DISPLAY_NAME, String.format("thermal_photo_%d.jpg", System.currentTimeMillis()));
        return activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageMetadata);
    }

    private void handleTakePhotoResult(CompletableFuture<Bitmap> future, Uri imageUri, Boolean saveImageSuccess) {
        // Unregistering comes first, so the launcher is released whether or not the capture saved
        // anything.
        mTakePhotoLauncher.unregister();
        if (!saveImageSuccess) {
            // The empty entry made for the photo is deleted, as no photo was saved into it.
            mActivity.getContentResolver().delete(imageUri, null, null);
            future.completeExceptionally(new Throwable("Failed: no thermal photo saved to uri."));
            return;
        }
        try {
            // The entry is deleted only after the bitmap is decoded and the future has completed;
            // if decoding throws, that exception becomes the future's failure.
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(mActivity.getContentResolver(), imageUri);
            future.complete(bitmap);
            mActivity.getContentResolver().delete(imageUri, null, null);
        } catch (Exception e) {
            future.completeExceptionally(e);
        }
    }

    /**
     * Drops alpha and writes red, green and blue for each pixel in row order. A 2x1 bitmap yields
     * 6 bytes, and a pixel 0xFF102030 becomes 0x10, 0x20, 0x30.
     */
    public static byte[] toBytes(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        byte[] data = new byte[width * height * 3];
        for (int x = 0; x < width * height; x++) {
            int pixel = pixels[x];
            int r = Color.red(pixel);
            int g = Color.green(pixel);
            int b = Color.blue(pixel);
            data[3 * x] = (byte) r;
            data[3 * x + 1] = (byte) g;
            data[3 * x + 2] = (byte) b;
        }
        return data;
    }

    /**
     * Returns at once; the future completes later, from the result callback.
     */
    public CompletableFuture<Bitmap> takePhoto() {
        CompletableFuture<Bitmap> future = new CompletableFuture<>();

        Uri imageUri = generateThermalPhotoUri(mActivity);
        mTakePhotoLauncher = mActivity.getActivityResultRegistry().register(
                /* key= */ ACTIVITY_RESULT_REGISTRATION_KEY,
                /* contract= */ new TakeThermalPictureActivityResultContract(),
                /* callback= */ (Boolean saveImageSuccess) -> handleTakePhotoResult(future, imageUri, saveImageSuccess));
        mTakePhotoLauncher.launch(imageUri);
        return future;
    }

    private class TakeThermalPictureActivityResultContract extends ActivityResultContracts.TakePicture {
        /** Builds the standard capture intent and asks the camera for thermal mode via an extra. **/
        @Override
        public Intent createIntent(Context context, Uri input) {
            Intent intent = super.createIntent(context, input);
            intent.putExtra("rw_camera_mode", "thermal");
            return intent;
        }
    }
}
