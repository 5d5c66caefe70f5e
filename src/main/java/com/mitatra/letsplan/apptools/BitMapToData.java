/*
 * Compresses a Bitmap to JPEG at quality 75 and returns the bytes either as a Base64 string or
 * raw. Both methods print the stack trace and return null on any exception.
 */
package com.mitatra.letsplan.apptools;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class BitMapToData {

    public String imageToString(Bitmap bitmap) {
        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG,75, outputStream);
            byte[] imageBytes = outputStream.toByteArray();

            // Base64.DEFAULT inserts line breaks into long output, so the string is multi-line.
            String encodedImage = Base64.encodeToString(imageBytes,Base64.DEFAULT);
            outputStream.close();
            return encodedImage;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public byte[] imageToByteArray(Bitmap bitmap){
        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG,75, outputStream);
            byte[] imageBytes = outputStream.toByteArray();
            outputStream.close();
            return imageBytes;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
