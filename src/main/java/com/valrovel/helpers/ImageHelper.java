/*
 * Declares image handling: creating temporary files and image URIs, capturing and copying images,
 * decoding sampled bitmaps, rounding bitmaps, reading EXIF orientation as a Matrix, rotating
 * images by URI or file descriptor, resolving paths, and clearing caches and temporary data.
 */
package com.valrovel.helpers;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;

public interface ImageHelper {

    void cleanup();

    void clearCache();

    void copyToUri(String path, Uri uri);

    File createTempFile();

    Uri createImageUri() throws IOException;

    Bitmap captureBitmap();

    void deleteFile(String imagePath);

    String getFilePath(File image) throws IOException;

    Bitmap decodeSampledBitmap(String imagePath, int width, int height) throws IOException;

    Bitmap roundBitmap(Bitmap bitmap);

    Matrix readExifMatrix(Uri imageUri) throws IOException;

    void rotateFileDescriptor(FileDescriptor fileDescriptor, int rotate, Matrix matrix) throws IOException;

    void rotateImage(Uri imageUri, int rotate, Matrix matrix) throws IOException;

    FileDescriptor openFileDescriptor2(Uri imageUri) throws FileNotFoundException;

    String getPathFromUri(Uri imageUri);
}
