/*
 * Compresses a list of images on a background thread. doInBackground calls compressImage on each
 * content URI in order, and onPostExecute passes the list of output file paths to the callback.
 * The list holds null for any image that failed. compressImage reads only the bounds first and
 * fits them within 1280 by 1280 keeping the aspect ratio. It then decodes a subsampled bitmap
 * sized by calculateInSampleSize and draws it scaled into an RGB_565 bitmap of the target size.
 * Last, it rotates that bitmap by the EXIF orientation and writes it as JPEG quality 80 to a
 * timestamped file from getFilename.
 */
package com.mitatra.letsplan.apptools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Generic AsyncTask class to compress multiple Images
 */
public class ImageCompression extends AsyncTask<List<Uri>, Void, List<String>> {

    /**
     * The output fits inside a 1280 by 1280 box.
     */
    private static final float maxHeight = 1280.0f;
    private static final float maxWidth = 1280.0f;
    private Context context;
    public ImageResponse callBack = null;   // Callback receiving the compressed
    // Result list.

    public interface ImageResponse {
        void onCompressed(List<String> compressed);
    }

    public ImageCompression(ImageResponse callBack,Context ctx){
        this.callBack = callBack;
        context = ctx;
    }

    @Override
    protected List<String> doInBackground(List<Uri>... imageLists) {
        // An empty or missing list hands null, not an empty list, to the callback.
        if(imageLists.length == 0 || imageLists[0].size() == 0) return null;
        List<String> listCompressed = new ArrayList<>();
        for(int i=0;i< imageLists[0].size();i++)
            listCompressed.add(compressImage(imageLists[0].get(i)));
        return listCompressed;
    }

    @Override
    protected void onPostExecute(List<String> image) {
        // AsyncTask runs this on the main thread, so the callback can touch the UI.
        callBack.onCompressed(image);
    }

    public String compressImage(Uri imgUri) {
        Bitmap scaledBitmap;
        InputStream inS = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With this flag set, the first decode only fills outWidth and outHeight and returns no
        // bitmap.
        options.inJustDecodeBounds = true;
        try {
            inS = context.getContentResolver().openInputStream(imgUri);
        } catch (FileNotFoundException e1) {
            return null;
        }
        Bitmap bmpSrc = BitmapFactory.decodeStream(inS, null, options);
        int actualHeight = options.outHeight;
        int actualWidth = options.outWidth;

        float imgRatio = (float) actualWidth / (float) actualHeight;

        // Only images over 1280 on a side are shrunk, along the longer side. 4000x3000 becomes
        // 1280x960, 3000x4000 becomes 960x1280, and 2000x2000 becomes 1280x1280.
        if (actualHeight > maxHeight || actualWidth > maxWidth) {
            if (imgRatio < 1) {
                actualWidth = (int) (maxHeight / actualHeight * actualWidth);
                actualHeight = (int) maxHeight;
            } else if (imgRatio > 1) {
                actualHeight = (int) (maxWidth / actualWidth * actualHeight);
                actualWidth = (int) maxWidth;
            } else {
                actualHeight = (int) maxHeight;
                actualWidth = (int) maxWidth;
            }
        }
        options.inSampleSize = calculateInSampleSize(options, actualWidth, actualHeight);
        options.inJustDecodeBounds = false;
        options.inDither = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inTempStorage = new byte[16 * 1024];

        // The bounds pass consumed the stream, so it is reopened. If the decode runs out of
        // memory, bmpSrc stays null from the bounds pass and the method returns null.
        try {
            try {
                inS.close();
                inS = context.getContentResolver().openInputStream(imgUri);
            }catch(Exception excC){}
            bmpSrc = BitmapFactory.decodeStream(inS, null, options);
        } catch (OutOfMemoryError exception) {}
        try {
            inS.close();
        }catch(Exception excC){}
        try {
            scaledBitmap = Bitmap.createBitmap(actualWidth, actualHeight, Bitmap.Config.RGB_565);
        } catch (OutOfMemoryError exception) {scaledBitmap = null;exception.printStackTrace();}
        // A failed decode or a bitmap that could not be made gives no image: null.
        if (bmpSrc == null || scaledBitmap == null)
            return null;
        // After the real decode, outWidth and outHeight hold the sampled size. The decoder may
        // round the sample down to a power of two, so these ratios correct for whatever size came
        // back.
        float ratioX = actualWidth / (float) options.outWidth;
        float ratioY = actualHeight / (float) options.outHeight;
        float middleX = actualWidth / 2.0f;
        float middleY = actualHeight / 2.0f;

        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

        Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(scaleMatrix);
        // The source is drawn centred, and the matrix scales it about that centre to fill the
        // target bitmap.
        canvas.drawBitmap(bmpSrc, middleX - bmpSrc.getWidth() / 2, middleY - bmpSrc.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));

        if(bmpSrc!=null) {
            bmpSrc.recycle();
        }

        ExifInterface exif;
        try {
            // The decode consumed inS, so EXIF is read from a fresh stream.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                exif = new ExifInterface(inS = context.getContentResolver().openInputStream(imgUri));
            else
                exif = new ExifInterface(imgUri.getPath());

            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            Matrix matrix = new Matrix();
            // Any other orientation keeps the identity matrix.
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.postRotate(90);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.postRotate(270);
            }
            // For a 90 or 270 rotation the width and height swap. If the EXIF step throws, the
            // bitmap keeps its unrotated form.
            scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0,scaledBitmap.getWidth(),
                    scaledBitmap.getHeight(), matrix, true);
        } catch (Exception excP) {
        }
        try {
            inS.close();
        }catch(Exception excC){}

        String filename = getFilename();
        FileOutputStream out;
        try {
            out = new FileOutputStream(filename);
            // An IOException while writing returns null for this image.
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return filename;
    }

    /**
     * Starts from the smaller of the rounded height and width ratios, then raises the sample until
     * the sampled pixel count is at most twice the requested count. For 4000x3000 to 1280x960 both
     * ratios round to 3, and 12,000,000/9 is below 2,457,600, so the result is 3.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            inSampleSize = Math.round((float) height / (float) reqHeight);
            int widthSample = Math.round((float) width / (float) reqWidth);
            if (inSampleSize > widthSample) inSampleSize = widthSample;
        }
        float totalPixels = width * height;
        float totalReqPixelsCap = reqWidth * reqHeight * 2;

        while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) inSampleSize++;
        return inSampleSize;
    }

    /**
     * Creates the Compressed folder on external storage if it is missing, and names each file IMG_
     * plus the current milliseconds and .jpg.
     */
    public String getFilename() {
        File file = new File(Environment.getExternalStorageDirectory()+ File.separator+
                "LetsFind" + File.separator + "Media" + File.separator + "Compressed");
        if (!file.exists()) file.mkdirs();
        String uriSting = "IMG_" + String.valueOf(System.currentTimeMillis()) + ".jpg";
        return (file.getAbsolutePath() + "/" + uriSting);
    }
}
