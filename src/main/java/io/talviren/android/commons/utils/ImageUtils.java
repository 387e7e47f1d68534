package io.talviren.android.commons.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Sharpness of an image, measured as the variance of the Laplacian of its grey values: a sharp image
 * has strong edges and so a high variance, a blurry or flat one a low variance.
 */
public class ImageUtils {

    public static double calculateImageGradientVariance(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        double[] grey = new double[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            grey[i] = 0.299 * Color.red(pixels[i]) + 0.587 * Color.green(pixels[i]) + 0.114 * Color.blue(pixels[i]);
        }
        double sum = 0, sumOfSquares = 0;
        int count = 0;
        for (int y = 1; y < height - 1; y++) {
            for (int x = 1; x < width - 1; x++) {
                int i = y * width + x;
                double laplacian = grey[i - 1] + grey[i + 1] + grey[i - width] + grey[i + width] - 4 * grey[i];
                sum += laplacian;
                sumOfSquares += laplacian * laplacian;
                count++;
            }
        }
        if (count == 0) {
            return 0;
        }
        double mean = sum / count;
        return sumOfSquares / count - mean * mean;
    }

    public static boolean isImageBlurry(Bitmap bitmap, float threshold) {
        return calculateImageGradientVariance(bitmap) < threshold;
    }
}
