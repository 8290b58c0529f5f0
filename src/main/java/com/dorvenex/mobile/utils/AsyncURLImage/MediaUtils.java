/*
 * Saves and reads pet pictures in a public external-storage folder named by REFS_DIR, which each
 * lookup creates if needed along with a .nomedia marker. getFilePath and saveBitmap resolve bare
 * file names against that folder, and removeImage and createTempImageFile work inside it directly.
 * rotateAndSaveBitmap calls getBitmapRotated to decode a picture subsampled to at most
 * PICTURE_SIZE_MAX per side and turned by its EXIF orientation, then passes it to saveBitmap as a
 * full-quality JPEG. Most failures are logged and reported as null or false instead of thrown.
 * createTempImageFile is the exception and passes its IOException on.
 */
package com.dorvenex.mobile.utils.AsyncURLImage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Saving and loading images in the application storage folder.
 * 
 */
public class MediaUtils {

    public static final String REFS_DIR = "pet/";
    private static final String NOMEDIA = ".nomedia";
    public static final String TEMPORARY_BITMAP_NAME = "TempBitmapName";
    private static final int COMPRESSION_QUALITY = 100;
    /**
     * Upper bound in pixels for both width and height that rotateAndSaveBitmap passes to
     * getBitmapRotated.
     */
    private final static int PICTURE_SIZE_MAX = 2000;

    /**
     * Return the full path of the given file inside the storage folder.
     */
    public static String getFilePath(String currentFile) {
        String destFolder = getStoragePath();
        String imagePath;
        // A path that already starts with the folder path is kept as it is, so calling this twice
        // does not double the prefix. Example: "a.jpg" becomes "<folder>/a.jpg".
        if (!currentFile.startsWith(destFolder)) {
            imagePath = destFolder + '/' + currentFile;
        } else {
            imagePath = currentFile;
        }
        return imagePath;
    }

    /**
     * Turns the EXIF orientation tag into a Matrix that rotates and/or mirrors the decoded pixels
     * upright.
     */
    private static Matrix getPictureMatrix(String imagePath) {
        int orientation = 0;
        ExifInterface ei = null;
        try {
            ei = new ExifInterface(imagePath);
        } catch (IOException e) {
            Crashlytics.logException(e);
        }
        // If the EXIF data cannot be read, orientation stays 0, which matches no case below, so an
        // identity matrix is returned.
        if (ei != null) {
            orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
        }
        Matrix matrix = new Matrix();
        switch (orientation) {
        case ExifInterface.ORIENTATION_NORMAL:
            break;
        case ExifInterface.ORIENTATION_ROTATE_90:
            matrix.setRotate(90);
            break;
        case ExifInterface.ORIENTATION_ROTATE_180:
            matrix.setRotate(180);
            break;
        case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
            matrix.setScale(-1, 1);
            break;
        case ExifInterface.ORIENTATION_FLIP_VERTICAL:
            matrix.setRotate(180);
            matrix.postScale(-1, 1);
            break;
        case ExifInterface.ORIENTATION_ROTATE_270:
            matrix.setRotate(-90);
            break;
        case ExifInterface.ORIENTATION_TRANSPOSE:
            matrix.setRotate(90);
            matrix.postScale(-1, 1);
            break;
        case ExifInterface.ORIENTATION_TRANSVERSE:
            matrix.setRotate(-90);
            matrix.postScale(-1, 1);
            break;
        }
        return matrix;
    }

    /**
     * Returns a power of two. Example with reqWidth and reqHeight of 2000: 4000x3000 gives 2,
     * because 1500 is not above 2000. 8000x6000 gives 4: at 2 both 3000 and 4000 exceed 2000, at 4
     * the height 1500 does not.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            // Start at half size and keep halving while both dimensions stay above the requested ones.
            inSampleSize = 2;
            // The loop stops once either dimension drops to the requested size, so the decoded
            // image never falls below the request on both sides.
            while ((height / inSampleSize) > reqHeight && (width / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Remove an image from the application storage folder.
     */
    public static void removeImage(String imageToRemove) {
        // Resolves the name inside the storage folder. A missing file is not reported, because
        // delete's result is ignored.
        File fileToRemove = new File(getStorageFolder(), imageToRemove);
        fileToRemove.delete();
    }

    public static File createTempImageFile() throws IOException {
        // Create an image file name
        return File.createTempFile(TEMPORARY_BITMAP_NAME, // prefix
                ".jpg", // suffix
                getStorageFolder() // directory
                );
    }
    
    /**
     * Copies in 1 KB chunks and returns fileOut on success, or null after logging any exception.
     */
    private static File copyFile(String filenameIn, File fileOut) {
        File bitmapFileOut = null;
        try {
            File bitmapFileIn = new File(filenameIn);
            InputStream in = new FileInputStream(bitmapFileIn);
            OutputStream out = new FileOutputStream(fileOut);
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            in.close();
            out.close();
            bitmapFileOut = fileOut;
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        return bitmapFileOut;
    }

    private static String getStoragePath() {
        return getStorageFolder().getAbsolutePath();
    }

    /**
     * Runs on every path lookup, so every call checks the folder and the marker on disk.
     */
    private static File getStorageFolder() {
        File storageDir = Environment.getExternalStoragePublicDirectory(REFS_DIR);
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }
        FilenameFilter mediaFn = new FilenameFilter() {
            public boolean accept(File dir, String filename) {
                return filename.equalsIgnoreCase(NOMEDIA);
            }
        };
        // Keep the pictures out of the media scanner.
        // The listing is null when the folder cannot be read (storage unavailable).
        File[] noMediaFiles = storageDir.listFiles(mediaFn);
        boolean exists = noMediaFiles != null && noMediaFiles.length > 0;
        if (!exists) {
            File noMediaFile = new File(storageDir, NOMEDIA);
            try {
                noMediaFile.createNewFile();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        return storageDir;
    }

    /**
     * Save bitmap to the application storage folder.
     * 
     * @return true in case of success otherwise false.
     */
    public static boolean saveBitmap(Bitmap bitmap, String filenameOut, Bitmap.CompressFormat format) {
        boolean isSaved = false;
        try {
            // getFilePath means callers may pass either a bare name or a full path inside the
            // folder.
            File itemFile = new File(getFilePath(filenameOut));
            OutputStream outStreamFile = new FileOutputStream(itemFile);
            BufferedOutputStream outStream = new BufferedOutputStream(outStreamFile);
            // The quality value only matters for lossy formats such as JPEG. The result is
            // whatever compress reports.
            isSaved = bitmap.compress(format, COMPRESSION_QUALITY, outStream);
            outStream.close();
        } catch (Exception e) {
            Log.e("MEDIA UTILS", "!!! BITMAP EXCEPTION ! Impossible to save  " + filenameOut + " & e = "
                    + e.getLocalizedMessage());
        }
        return isSaved;
    }

    /**
     * Rotate image according to its exif data and save it to the application storage folder.
     * 
     * @return true if image rotated and saved else false.
     */
    public static boolean rotateAndSaveBitmap(String imagePathIn, String imagePathOut, DisplayMetrics displayMetrics) {
        boolean isRotatedAndSaved = false;
        // The same limit is used for both sides, so a 4000x3000 source is decoded at 2000x1500
        // before rotation.
        Bitmap bitmap = getBitmapRotated(PICTURE_SIZE_MAX, PICTURE_SIZE_MAX, imagePathIn);
        if (bitmap != null) {
            isRotatedAndSaved = saveBitmap(bitmap, imagePathOut, Bitmap.CompressFormat.JPEG);
        }
        return isRotatedAndSaved;
    }

    /**
     * Decode the image subsampled to the requested size and rotate it according to its exif data.
     * 
     * @return the rotated bitmap, or null if the image has no size.
     */
    public static Bitmap getBitmapRotated(int width, int height, String imagePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first decode only fills outWidth and outHeight and allocates no pixels, so the
        // sample size can be chosen before the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        float iHeight = options.outHeight;
        float iWidth = options.outWidth;
        options.inSampleSize = calculateInSampleSize(options, width, height);
        options.inJustDecodeBounds = false;

        // Scales the recorded bounds down to match the sampled bitmap. When the image is within
        // the limits the sample size is 1, so nothing changes.
        if (iHeight > height || iWidth > width) {
            iWidth = iWidth / options.inSampleSize;
            iHeight = iHeight / options.inSampleSize;
        }

        Matrix matrix = getPictureMatrix(imagePath);

        final Bitmap source = BitmapFactory.decodeFile(imagePath, options);
        Bitmap rotatedBitmap = null;
        // Non-positive bounds make the method return null.
        if (iWidth > 0 && iHeight > 0) {
            // The crop covers the whole sampled bitmap, and the matrix applies the EXIF rotation
            // or mirroring. filter=true smooths the transform.
            rotatedBitmap = Bitmap.createBitmap(source, 0, 0, (int)iWidth, (int)iHeight, matrix, true);
        }
        return rotatedBitmap;
    }

}
