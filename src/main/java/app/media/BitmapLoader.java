/*
 * Decodes an image from a content Uri into a Bitmap reduced by a power-of-two sample size, then
 * turns it upright from its EXIF orientation tag. loadBitmap drives the steps: a bounds-only
 * decode, the sample size computation, a full decode, then an EXIF read through a FileSource from
 * UriPathResolver that yields a rotation Matrix applied by rotateBitmap. A failed decode makes
 * loadBitmap return null, a failed rotation returns the unrotated bitmap, and a failed EXIF read
 * leaves an identity matrix.
 */
package app.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import androidx.exifinterface.media.ExifInterface;

import java.io.IOException;
import java.io.InputStream;

public class BitmapLoader {
    /**
     * The result is at least as large as the requested size in one dimension, not scaled to it
     * exactly, and may be rotated so that width and height swap.
     */
    public static Bitmap loadBitmap(Context context, Uri imageUri, int desiredWidth, int desiredHeight) {
        Bitmap bitmap = null;
        try {
            bitmap = decodeSampledBitmap(context, imageUri, desiredWidth, desiredHeight);
        } catch (Throwable e) {
            logError(e);
            // The assignment never completed, so this always returns null.
            return bitmap;
        }
        // EXIF is read only after a decode that did not throw.
        return rotateBitmap(bitmap, getRotationMatrix(context, imageUri));
    }

    public static Matrix getRotationMatrix(Context context, Uri imageUri) {
        return readExifRotation(context, imageUri);
    }

    public static Bitmap decodeSampledBitmap(Context context, Uri imageUri, int desiredWidth, int desiredHeight) throws IOException {
        BitmapFactory.Options options;
        // The stream is opened twice because the bounds pass consumes it, and each try block
        // closes its own stream.
        try (InputStream stream = context.getContentResolver().openInputStream(imageUri)) {
            options = new BitmapFactory.Options();
            // Only outWidth and outHeight are filled; no pixel memory is allocated.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(stream, null, options);
        }
        // The same options object carries the measured bounds into the sample size and then drives
        // the real decode.
        options.inSampleSize = computeSampleSize(options, desiredWidth, desiredHeight);
        try (InputStream stream = context.getContentResolver().openInputStream(imageUri)) {
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeStream(stream, null, options);
        }
    }

    /**
     * Doubles from 1 until either halved side divided by the factor no longer exceeds its limit.
     * For example, 4000x3000 with a 1000x1000 limit gives halves of 2000x1500: factor 1 passes, 2
     * gives 1000, which is not above 1000, so the result is 2 and the decode is 2000x1500.
     */
    public static int computeSampleSize(BitmapFactory.Options options, int maxWidth, int maxHeight) {
        int imageHeight = options.outHeight;
        int imageWidth = options.outWidth;
        int inSampleSize = 1;

        if (imageHeight > maxHeight || imageWidth > maxWidth) {
            int halfHeight = imageHeight / 2;
            int halfWidth = imageWidth / 2;
            // Both sides must still be too large to double again, so neither decoded side drops
            // below its limit.
            while ((halfHeight / inSampleSize) > maxHeight && (halfWidth / inSampleSize) > maxWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    public static Matrix readExifRotation(Context context, Uri imageUri) {
        FileSource fileSource = readExif(context, imageUri);
        Matrix rotation = new Matrix();
        try {
            // A null ExifInterface, or a RuntimeException while reading it, leaves the identity
            // matrix.
            androidx.exifinterface.media.ExifInterface exif = fileSource.openStream(context);
            if (exif != null) {
                // Any other orientation, including a missing one, leaves the identity matrix.
                switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        rotation.postRotate(180.0f);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        rotation.postRotate(90.0f);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        rotation.postRotate(270.0f);
                        break;
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return rotation;
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, Matrix matrix) {
        try {
            // With filtering on, the rotated copy is smoothed. A null bitmap throws here, and the
            // catch returns it unchanged.
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (Throwable e) {
            try {
                logError(e);
                return bitmap;
            } catch (Throwable th) {
                logError(th);
                return bitmap;
            }
        }
    }

    public static FileSource readExif(Context context, Uri imageUri) {
        return UriPathResolver.INSTANCE.resolvePath(context, imageUri);
    }

    public static void logError(Throwable error) {
    }
}
