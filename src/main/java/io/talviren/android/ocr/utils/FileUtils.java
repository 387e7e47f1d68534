/*
 * Stores and converts the images and clips of a scan. Files go into one folder under the app's
 * private files directory; userFolder creates it on demand and deleteUserFolder removes it with
 * everything inside. The conversions turn camera frames in YUV into upright ARGB bitmaps, rotate
 * bitmaps by quarter turns, and move images between files, bitmaps and Base64 text.
 */
package io.talviren.android.ocr.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Image;
import android.util.Base64;

import com.otaliastudios.cameraview.frame.Frame;
import com.otaliastudios.cameraview.size.Size;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Files and images of a scan. Every file goes under one user folder in the app's storage, which
 * deleteUserFolder removes.
 */
public class FileUtils {

    private static final String USER_FOLDER = "talviren_user";

    /**
     * Creates the folder and any missing parents before returning it. An empty child gives the
     * user folder itself.
     */
    private static File userFolder(Context context, String child) {
        File folder = new File(new File(context.getFilesDir(), USER_FOLDER), child);
        folder.mkdirs();
        return folder;
    }

    public static Bitmap convertBase64ToBitmap(String base64) {
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * The file a clip is recorded into: folder/name.mp4 in the user folder.
     */
    public static File saveVideo(Context context, String folder, String name) {
        // Only the path is built here. The folder is created, but the file itself is not.
        return new File(userFolder(context, folder), name + ".mp4");
    }

    /**
     * Writes the bitmap as name.jpg. A bitmap that can't be written leaves no file, so reading it
     * back fails.
     */
    public static File saveBitmapAsJPG(Context context, Bitmap bitmap, String name, int quality) {
        File file = new File(userFolder(context, ""), name + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A false result is turned into an exception, so a failed compression and a failed
            // write both end in the catch below.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)) {
                throw new IOException("JPEG compression failed");
            }
        } catch (IOException e) {
            file.delete();
        }
        // The File is returned even after a failure, and then points to a file that was deleted.
        return file;
    }

    public static String convertFileToBase64(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, read);
            }
            return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
        }
    }

    public static void deleteUserFolder(Context context) {
        if (context != null) {
            delete(new File(context.getFilesDir(), USER_FOLDER));
        }
    }

    /**
     * Children are deleted first, because File.delete does not remove a folder that still holds
     * files. listFiles gives null for a plain file, which ends the recursion.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /**
     * Turns a camera frame (NV21 bytes, or a YUV_420_888 Image) into pixels, turned as the user
     * sees it.
     */
    public static Bitmap convertFrameToBitmap(Frame frame) {
        Size size = frame.getSize();
        int width = size.getWidth();
        int height = size.getHeight();
        int[] pixels = new int[width * height];
        if (frame.getDataClass() == byte[].class) {
            byte[] nv21 = frame.getData();
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // NV21 stores width * height luma bytes, then one interleaved V,U pair for
                    // each 2 x 2 block. For a 4 x 4 frame, pixel (3, 2) reads V at 16 + 1 * 4 + 1
                    // * 2 = 22 and U at 23.
                    int chroma = width * height + (y / 2) * width + (x / 2) * 2;
                    pixels[y * width + x] = yuvToColor(nv21[y * width + x], nv21[chroma + 1], nv21[chroma]);
                }
            }
        } else {
            Image.Plane[] planes = ((Image) frame.getData()).getPlanes();
            ByteBuffer luma = planes[0].getBuffer(), u = planes[1].getBuffer(), v = planes[2].getBuffer();
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Here each plane is addressed through its own row and pixel stride, because
                    // an Image may pad its rows or interleave its chroma bytes.
                    int chroma = (y / 2) * planes[1].getRowStride() + (x / 2) * planes[1].getPixelStride();
                    pixels[y * width + x] = yuvToColor(luma.get(y * planes[0].getRowStride() + x * planes[0].getPixelStride()),
                            u.get(chroma), v.get(chroma));
                }
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        return frame.getRotationToUser() == 0 ? bitmap : rotateImage(bitmap, frame.getRotationToUser());
    }

    private static int yuvToColor(byte luma, byte u, byte v) {
        // Masking with 0xff reads each byte as 0..255, and chroma is centred on 128. The weights
        // are full-range BT.601, so y = 128 with u = v = 128 gives opaque grey 0xff808080.
        int y = luma & 0xff;
        int cb = (u & 0xff) - 128;
        int cr = (v & 0xff) - 128;
        int r = clamp(y + 1.402 * cr);
        int g = clamp(y - 0.344136 * cb - 0.714136 * cr);
        int b = clamp(y + 1.772 * cb);
        return 0xff000000 | (r << 16) | (g << 8) | b;
    }

    private static int clamp(double value) {
        return (int) Math.max(0, Math.min(255, Math.round(value)));
    }

    /**
     * Turns the image clockwise by a multiple of 90 degrees.
     */
    public static Bitmap rotateImage(Bitmap source, int angle) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        // The turn count is brought into 0..3: -90 gives 3 clockwise turns, 450 gives 1, and 0
        // gives no turn but still returns a new copy.
        for (int turn = 0; turn < ((angle / 90) % 4 + 4) % 4; turn++) {
            int[] turned = new int[pixels.length];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Pixel (x, y) moves to row x, column height - 1 - y of the turned image, so
                    // the top-left corner ends up top-right. Width and height then swap.
                    turned[x * height + (height - 1 - y)] = pixels[y * width + x];
                }
            }
            pixels = turned;
            int swap = width;
            width = height;
            height = swap;
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
