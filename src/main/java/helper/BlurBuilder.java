package helper;

import android.graphics.Bitmap;

/**
 * Blurs bitmaps for backgrounds.
 */
public class BlurBuilder {

    /**
     * Scales the bitmap by scale, then applies a box blur of the given radius across and down.
     */
    public static Bitmap fastblur(Bitmap source, float scale, int radius) {
        int w = Math.max(1, Math.round(source.getWidth() * scale));
        int h = Math.max(1, Math.round(source.getHeight() * scale));
        Bitmap bitmap = Bitmap.createScaledBitmap(source, w, h, false).copy(Bitmap.Config.ARGB_8888, true);
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        bitmap.setPixels(boxBlur(boxBlur(pixels, w, h, radius), h, w, radius), 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Blurs each row of a w*h image and returns the result transposed (h*w), so two calls blur both ways.
     */
    private static int[] boxBlur(int[] in, int w, int h, int r) {
        int[] out = new int[w * h];
        int n = 2 * r + 1;
        for (int y = 0; y < h; y++) {
            int[] sum = new int[4];
            for (int i = -r; i <= r; i++) {
                add(sum, in[y * w + Math.min(w - 1, Math.max(0, i))], 1);
            }
            for (int x = 0; x < w; x++) {
                out[x * h + y] = (sum[0] / n) << 24 | (sum[1] / n) << 16 | (sum[2] / n) << 8 | sum[3] / n;
                add(sum, in[y * w + Math.min(w - 1, x + r + 1)], 1);
                add(sum, in[y * w + Math.max(0, x - r)], -1);
            }
        }
        return out;
    }

    private static void add(int[] sum, int pixel, int sign) {
        for (int c = 0; c < 4; c++) {
            sum[c] += sign * ((pixel >>> (24 - 8 * c)) & 0xff);
        }
    }

}
