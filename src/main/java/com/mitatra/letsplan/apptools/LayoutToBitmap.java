/*
 * Saves a snapshot of a view as a PNG file and reports the outcome through OnFileSaved. saveBitMap
 * first asks Dexter for write access to external storage. On a grant it draws the view on the UI
 * thread with getBitmapFromView, then hands the bitmap to SaveFile. SaveFile writes the file in
 * its background step, and its onPostExecute delivers either the file or the stored error message.
 * Drawing and writing are split, so only the disk work leaves the UI thread.
 */
package com.mitatra.letsplan.apptools;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Draws a view into a PNG under LetsPlan/Media on external storage, a path the FileProvider
 * (provider_paths.xml) covers, so the file can also be shared.
 */
public class LayoutToBitmap {

    public interface OnFileSaved {
        void onSaved(File file);
        void onError(String e);
    }

    /**
     * Both callbacks run on the UI thread. Without the storage permission onError is called.
     */
    public static void saveBitMap(final Activity activity, final View view, final OnFileSaved onFileSaved){
        Dexter.withActivity(activity)
                .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A large view can exhaust memory, since ARGB_8888 takes four
                                // bytes per pixel: 1080 by 1920 needs 8,294,400 bytes. The
                                // OutOfMemoryError is caught below so the caller still gets
                                // onError.
                                Bitmap bitmap;
                                try {
                                    bitmap = getBitmapFromView(view);
                                } catch (Exception | OutOfMemoryError e) {
                                    onFileSaved.onError("Could not create the image");
                                    return;
                                }
                                // The AsyncTask is started from this runnable, which runs on the
                                // UI thread.
                                new SaveFile(bitmap, onFileSaved).execute();
                            }
                        });
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onFileSaved.onError("Storage permission denied");
                            }
                        });
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                        token.continuePermissionRequest();
                    }
                }).check();
    }

    /**
     * Drawing must happen on the UI thread. A view that was never laid out is measured at its
     * wrapped size first. The white fill keeps transparent parts readable in viewers.
     */
    private static Bitmap getBitmapFromView(View view){
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            // In UNSPECIFIED mode the size 0 is ignored, and the view takes its natural size.
            int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.measure(spec, spec);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        // createBitmap rejects a zero width or height, so a view that still measures empty gives a
        // 1 by 1 white image instead.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return bitmap;
    }

    private static class SaveFile extends AsyncTask<Void, Void, File> {
        private Bitmap bitmap;
        private OnFileSaved onFileSaved;
        /**
         * Set on the background thread and read in onPostExecute, which AsyncTask runs after
         * doInBackground returns, so the message is visible there.
         */
        private String error;

        SaveFile(Bitmap b, OnFileSaved callBack){
            bitmap = b;
            onFileSaved = callBack;
        }

        @Override
        protected File doInBackground(Void... voids) {
            File dir = new File(Environment.getExternalStorageDirectory(), "LetsPlan/Media");
            // mkdirs is tried only when the folder is missing. Its false result means the folder
            // could not be made, and nothing is written.
            if (!dir.isDirectory() && !dir.mkdirs()) {
                error = "Could not create the folder " + dir.getPath();
                return null;
            }
            // The millisecond timestamp keeps the names of later saves distinct and ordered by
            // time.
            File file = new File(dir, "LetsPlan_" + System.currentTimeMillis() + ".png");
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(file);
                // PNG is lossless, so quality 100 has no effect. A false return means the image
                // was not written.
                if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                    error = "Could not save the image";
                    return null;
                }
                out.flush();
                return file;
            } catch (Exception e) {
                error = "Could not save the image";
                return null;
            } finally {
                try {
                    // Closing runs on every path, including the early return after a failed
                    // compress. A failed close is ignored because the result is already decided.
                    if (out != null) out.close();
                } catch (Exception e) {}
            }
        }

        @Override
        protected void onPostExecute(File file) {
            // Runs on the UI thread. A null file always comes with error set, since each of the
            // three failure paths in doInBackground sets it before returning null.
            if (file != null) onFileSaved.onSaved(file);
            else onFileSaved.onError(error);
        }
    }
}
