// Stand-in for GPUImage's base filter (jp.co.cyberagent.android.gpuimage.filter), which is a GL
// shader in the real renderer. Here a filter changes ARGB pixels on the CPU; this one leaves
// them as they are.
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageFilter {

    /** The stand-in's CPU pass (in place of the shader): changes the ARGB pixels in place. */
    public void filterPixels(int[] pixels) {
    }
}
