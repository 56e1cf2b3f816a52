// Stand-in for GPUImage's hue filter (jp.co.cyberagent.android.gpuimage.filter), a GL shader in
// the real renderer. Here each pixel's hue is turned by the set angle on the CPU (HSV), keeping
// its saturation, value and alpha.
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageHueFilter extends GPUImageFilter {

    private float hue;

    public GPUImageHueFilter() {
        hue = 90.0f;
    }

    /** The angle in degrees each pixel's hue is turned by. */
    public void setHue(float hue) {
        this.hue = hue;
    }

    @Override
    public void filterPixels(int[] pixels) {
        float turn = hue % 360f;
        if (turn < 0) {
            turn += 360f;
        }
        for (int i = 0; i < pixels.length; i++) {
            int argb = pixels[i];
            int r = (argb >> 16) & 0xFF;
            int g = (argb >> 8) & 0xFF;
            int b = argb & 0xFF;
            int max = Math.max(r, Math.max(g, b));
            int min = Math.min(r, Math.min(g, b));
            int delta = max - min;
            if (delta == 0) {
                continue; // grey: no hue to turn
            }
            float h;
            if (max == r) {
                h = 60f * (((g - b) / (float) delta) % 6f);
            } else if (max == g) {
                h = 60f * ((b - r) / (float) delta + 2f);
            } else {
                h = 60f * ((r - g) / (float) delta + 4f);
            }
            h = (h + turn) % 360f;
            if (h < 0) {
                h += 360f;
            }
            // Back from HSV with the same value (max) and saturation (delta / max).
            float c = delta;
            float x = c * (1f - Math.abs((h / 60f) % 2f - 1f));
            float rf, gf, bf;
            switch ((int) (h / 60f)) {
                case 0: rf = c; gf = x; bf = 0; break;
                case 1: rf = x; gf = c; bf = 0; break;
                case 2: rf = 0; gf = c; bf = x; break;
                case 3: rf = 0; gf = x; bf = c; break;
                case 4: rf = x; gf = 0; bf = c; break;
                default: rf = c; gf = 0; bf = x; break;
            }
            int nr = Math.round(rf + min);
            int ng = Math.round(gf + min);
            int nb = Math.round(bf + min);
            pixels[i] = (argb & 0xFF000000) | (nr << 16) | (ng << 8) | nb;
        }
    }
}
