/*
 * Downloads, transforms and serializes avatar images. Images come from HTTP into a cache temp file
 * or into one private internal file named avatar_filename, or from a content descriptor; they are
 * then downsampled, cropped to a square, optionally rotated and stored as PNG. That internal file
 * is shared state: deleteFile, rotateImage and rotateFileDescriptor overwrite it, createTempFile
 * and captureBitmap read it, and cleanup deletes it. A cache Uri from createImageUri holds a plain
 * file path, which is what copyToUri, readExifMatrix and rotateImage read through getPath. Temp
 * cache files are removed in bulk by clearCache.
 */
package com.valrovel.helpers;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Base64;

import com.google.inject.Inject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import lombok.SneakyThrows;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.CloseableHttpClient;

public class AvatarFileManager implements ImageHelper {

    /**
     * Injected by Guice; every storage location is resolved through its application context.
     */
    @Inject
    private Context mContext;

    @Override
    public Uri createImageUri() throws IOException {
        // The random name still contains the prefix that clearCache matches on, so every file made
        // here is removed by clearCache.
        File img = File.createTempFile("avatar_filename_temp", ".jpg", mContext.getApplicationContext().getExternalCacheDir());
        Uri uri = Uri.fromFile(img);
        return uri;
    }

    @Override
    @SneakyThrows
    public void copyToUri(String fileUri, Uri uri) {
        CloseableHttpResponse response = null;
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        CloseableHttpClient httpClient = null;
        try {
            // Create a new HttpClient
            httpClient = ApiClient.createHttpClient();
            // Converting through URL then URI rejects a malformed string with an exception before
            // any request is made.
            HttpGet httpGet = new HttpGet(new URL(fileUri).toURI());

            //make GET request to the given URL
            response = httpClient.execute(httpGet);

            // receive response as inputStream
            if (response.getStatusLine().getStatusCode() == 200) {
                // Any non-200 status skips this block and leaves the destination file as it was,
                // with no error reported.
                BufferedHttpEntity entity = new BufferedHttpEntity(response.getEntity());
                inputStream = entity.getContent();
                // The file is truncated and rewritten, not appended to.
                fileOutputStream = new FileOutputStream(uri.getPath());
                byte[] buffer = new byte[1024];
                int length;
                while ((length = inputStream.read(buffer)) != -1) {
                    fileOutputStream.write(buffer, 0, length);
                }
            }
        } finally {
            // Each close sits in its own try so one failure cannot skip the rest. The catch also
            // swallows the NullPointerException raised when a stream was never opened, as after a
            // non-200 reply.
            try {
                inputStream.close();
            } catch (Exception e) {
                // Nop
            }

            try {
                fileOutputStream.close();
            } catch (Exception e) {
                // Nop
            }

            try {
                response.close();
            } catch (Exception e) {
                // Nop
            }

            try {
                httpClient.close();
            } catch (Exception e) {
                // Nop
            }
        }
    }

    /**
     * Clear the cache from the temp images
     */
    @Override
    public void clearCache() {
        File externalCacheDir = mContext.getApplicationContext().getExternalCacheDir();
        String[] filesToEnumerate = externalCacheDir.list();
        for (String file : filesToEnumerate) {
            // Matches by substring, so any cache file whose name contains the prefix is deleted,
            // not only files created by createImageUri.
            if (file.contains("avatar_filename_temp")) {
                new File(externalCacheDir, file).delete();
            }
        }
    }

    /**
     * Download the given URL into the internal avatar file
     */
    @Override
    @SneakyThrows
    public void deleteFile(String fileUri) {
        CloseableHttpResponse response = null;

        // A null or empty string returns at once, with no client created and the stored avatar
        // left untouched.
        if (fileUri == null || fileUri.equals("")) {
            return;
        }
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        CloseableHttpClient httpClient = null;
        try {
            // Create a new HttpClient
            httpClient = ApiClient.createHttpClient();
            HttpGet httpGet = new HttpGet(new URL(fileUri).toURI());

            //make GET request to the given URL
            response = httpClient.execute(httpGet);

            // receive response as inputStream
            if (response.getStatusLine().getStatusCode() == 200) {
                BufferedHttpEntity entity = new BufferedHttpEntity(response.getEntity());
                inputStream = entity.getContent();
                // MODE_PRIVATE replaces any existing avatar_filename, so a successful download
                // overwrites the avatar produced by either rotate method.
                fileOutputStream = mContext.getApplicationContext()
                        .openFileOutput("avatar_filename", Context.MODE_PRIVATE);
                byte[] buffer = new byte[1024];
                int length;
                while ((length = inputStream.read(buffer)) != -1) {
                    fileOutputStream.write(buffer, 0, length);
                }
            }
        } finally {
            try {
                inputStream.close();
            } catch (Exception e) {
                // Nop
            }

            try {
                fileOutputStream.close();
            } catch (Exception e) {
                // Nop
            }

            try {
                response.close();
            } catch (Exception e) {
                // Nop
            }

            try {
                httpClient.close();
            } catch (Exception e) {
                // Nop
            }
        }
    }

    @Override
    public File createTempFile() {
        // Only builds the path and creates nothing on disk; callers check exists() themselves.
        return new File(mContext.getApplicationContext().getFilesDir(), "avatar_filename");
    }

    @Override
    public Bitmap captureBitmap() {
        File tempFile = createTempFile();
        Bitmap capturedImage = null;

        if (tempFile != null && tempFile.exists()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Turning off density scaling and dithering decodes the stored pixels at their true
            // size. The result is null if the file is missing or cannot be decoded.
            options.inScaled = false;
            options.inDither = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            capturedImage = BitmapFactory.decodeFile(tempFile.getPath(), options);
        }

        return capturedImage;
    }

    @Override
    public void rotateImage(Uri imageUri, int requiredSize, Matrix rotationMatrix) throws IOException {
        Bitmap decodedBitmap, croppedBitmap;

        if (imageUri != null) {
            FileOutputStream outputStream;

            // Decode image
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass only fills outWidth and outHeight, so a large image is measured
            // without allocating its pixels.
            options.inJustDecodeBounds = true;
            options.inScaled = false;
            options.inDither = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            BitmapFactory.decodeFile(imageUri.getPath(), options);

            // Example: a 3000x2000 image with requiredSize 500 gives ratios 4 and 6, and the
            // larger value, 6, becomes the sample size, so neither side stays far above the limit.
            int heightRatio = options.outHeight;
            int widthRatio = options.outWidth;

            // Can we buffer only a piece of the image?
            if (heightRatio > requiredSize || widthRatio > requiredSize) {

                // Calculate buffer ratios
                heightRatio = Math.round((float) heightRatio / (float) requiredSize);
                widthRatio = Math.round((float) widthRatio / (float) requiredSize);

                options.inSampleSize = Math.max(heightRatio, widthRatio);
            }

            options.inJustDecodeBounds = false;
            // The same options are reused, so the second decode applies the sample size and keeps
            // the ARGB_8888 and no-scaling settings.
            decodedBitmap = BitmapFactory.decodeFile(imageUri.getPath(), options);

            // The crop starts at the top-left corner, not the centre. A 500x333 decode keeps its
            // 333x333 top-left square.
            int smallestSize = Math.min(decodedBitmap.getWidth(), decodedBitmap.getHeight());
            // Rotate
            if (rotationMatrix != null) {
                // The matrix is applied to the cropped square. Filtering is on to smooth the
                // rotated pixels.
                croppedBitmap = Bitmap.createBitmap(decodedBitmap, 0, 0, smallestSize, smallestSize, rotationMatrix, true);
            } else {
                croppedBitmap = Bitmap.createBitmap(decodedBitmap, 0, 0, smallestSize, smallestSize);
            }

            // Save to internal storage
            outputStream = mContext.getApplicationContext().openFileOutput("avatar_filename", Context.MODE_PRIVATE);

            // PNG ignores the quality value of 100; output is lossless.
            croppedBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.close();
        }
    }

    /**
     * Identical pipeline to rotateImage, except both decode passes read the same descriptor
     * instead of a path, and the result also overwrites avatar_filename.
     */
    @Override
    public void rotateFileDescriptor(FileDescriptor fileDescriptor, int requiredSize, Matrix rotationMatrix) throws IOException {
        Bitmap decodedBitmap, croppedBitmap;

        if (fileDescriptor != null) {
            FileOutputStream outputStream;

            // Decode image
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            options.inScaled = false;
            options.inDither = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);

            int heightRatio = options.outHeight;
            int widthRatio = options.outWidth;

            // Can we buffer only a piece of the image?
            if (heightRatio > requiredSize || widthRatio > requiredSize) {

                // Calculate buffer ratios
                heightRatio = Math.round((float) heightRatio / (float) requiredSize);
                widthRatio = Math.round((float) widthRatio / (float) requiredSize);

                options.inSampleSize = Math.max(heightRatio, widthRatio);
            }

            options.inJustDecodeBounds = false;
            decodedBitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);

            int smallestSize = Math.min(decodedBitmap.getWidth(), decodedBitmap.getHeight());
            // Rotate
            if (rotationMatrix != null) {
                croppedBitmap = Bitmap.createBitmap(decodedBitmap, 0, 0, smallestSize, smallestSize, rotationMatrix, true);
            } else {
                croppedBitmap = Bitmap.createBitmap(decodedBitmap, 0, 0, smallestSize, smallestSize);
            }

            // Save to internal storage
            outputStream = mContext.getApplicationContext().openFileOutput("avatar_filename", Context.MODE_PRIVATE);

            croppedBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.close();
        }
    }

    @Override
    public void cleanup() {
        File outputFile = new File(mContext.getApplicationContext().getFilesDir(), "avatar_filename");

        // Clean the rotated image buffer
        if (outputFile != null && outputFile.exists()) {
            outputFile.delete();
        }
    }

    /**
     * Decodes an asset file, not a resource, scaled toward the requested size for display.
     */
    @Override
    public Bitmap decodeSampledBitmap(String resourceDrawable, int reqWidth, int reqHeight) throws IOException {
        AssetManager assetManager = mContext.getResources().getAssets();
        Rect padding = new Rect();

        // First decode with inJustDecodeBounds=true to check dimensions
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The stream opened here is used up by the bounds pass, which is why the asset is opened
        // again for the real decode.
        BitmapFactory.decodeStream(assetManager.open(resourceDrawable), padding, options);

        // Calculate inSampleSize
        int sampleSize;
        int heightRatio = options.outHeight;
        int widthRatio = options.outWidth;

        // Can we buffer only a piece of the image?
        if (heightRatio > reqHeight || widthRatio > reqWidth) {
            // Calculate ratios
            heightRatio = Math.round((float) heightRatio / (float) reqHeight);
            widthRatio = Math.round((float) widthRatio / (float) reqWidth);
            // Takes the smaller ratio, unlike the rotate methods. For a 1000x600 asset and a
            // 200x200 request, the ratios are 5 and 3, so the sample size is 3 and both sides stay
            // at or above the request.
            sampleSize = Math.min(heightRatio, widthRatio);
            options.inSampleSize = sampleSize;
        }

        // Decode the bitmap with inSampleSize set
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeStream(assetManager.open(resourceDrawable), padding, options);
    }

    @Override
    public String getPathFromUri(Uri uri) {
        String path = null;
        String[] fileData = {MediaStore.Images.Media.DATA};
        Cursor cursor = null;

        try {
            cursor = mContext.getApplicationContext().getContentResolver().query(uri, fileData, null, null, null);
            // With no matching row the method returns null. The DATA column holds the file path of
            // a media-store image.
            if (cursor.moveToFirst()) {
                int fdIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                path = cursor.getString(fdIndex);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return path;
    }

    @Override
    public FileDescriptor openFileDescriptor2(Uri pictureUri) throws FileNotFoundException {
        ParcelFileDescriptor parcelFileDescriptor;

        // Opened read-only. Only the raw descriptor is returned, as rotateFileDescriptor expects.
        parcelFileDescriptor = mContext.getApplicationContext().getContentResolver().openFileDescriptor(pictureUri, "r");

        return parcelFileDescriptor.getFileDescriptor();
    }

    /**
     * Reads EXIF from pictureUri.getPath(), so the Uri must be a file Uri.
     */
    @Override
    public Matrix readExifMatrix(Uri pictureUri) throws IOException {
        Matrix rotate = null;
        int orientation;

        if (pictureUri != null) {
            ExifInterface exif = new ExifInterface(pictureUri.getPath());
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            int rotationAngle = 0;
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                rotationAngle = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                rotationAngle = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                rotationAngle = 270;
            }

            // A matrix is built for every non-null Uri. Orientations other than 90, 180 and 270,
            // including flipped ones, become a 0-degree rotation, so null comes back only for a
            // null Uri.
            rotate = new Matrix();
            rotate.postRotate(rotationAngle);
        }

        return rotate;
    }

    /**
     * Despite the name, returns the file's contents as Base64 text, or null when the file is null
     * or missing.
     */
    @Override
    public String getFilePath(File fileUri) throws IOException {
        String fileAsString = null;

        if (fileUri != null && fileUri.exists()) {
            // Read the file
            InputStream inputStream = null;
            ByteArrayOutputStream byteOutputStream = null;
            try {
                inputStream = new FileInputStream(fileUri.getPath());


                byteOutputStream = new ByteArrayOutputStream();
                int length;
                byte[] buffer = new byte[1024];

                // Read the source file as a byte array
                while ((length = inputStream.read(buffer)) != -1) {
                    byteOutputStream.write(buffer, 0, length);
                }

                // Base64.DEFAULT inserts line breaks into long output. Use NO_WRAP if a
                // single-line value is needed.
                fileAsString = Base64.encodeToString(byteOutputStream.toByteArray(), Base64.DEFAULT);
            } finally {
                try {
                    inputStream.close();
                } catch (Exception ignored) {
                    // Nop
                }
                try {
                    byteOutputStream.close();
                } catch (Exception ignored) {
                    // Nop
                }
            }
        }

        return fileAsString;
    }

    @Override
    public Bitmap roundBitmap(Bitmap bmap) {
        Bitmap output = null;

        if (bmap != null) {
            // The side of the output square is the shorter side of the input.
            int size = (bmap.getHeight() < bmap.getWidth()) ? bmap.getHeight() : bmap.getWidth();
            output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);

            Paint paint = new Paint();
            // These offsets are negative on the longer axis, which centres the image. For 300x200,
            // size is 200, so offsetX is -50 and offsetY is 0, trimming 50 pixels from each side.
            int offsetX = (size - bmap.getWidth()) / 2;
            int offsetY = (size - bmap.getHeight()) / 2;

            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            paint.setDither(true);
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(0xff424242);
            // Only the circle's alpha matters. Under SRC_IN the grey colour never reaches the
            // output.
            canvas.drawCircle(size / 2, size / 2, size / 2, paint);
            // SRC_IN keeps bitmap pixels only where the opaque circle was drawn, leaving the
            // corners transparent.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bmap, offsetX, offsetY, paint);
        }

        return output;
    }
}
