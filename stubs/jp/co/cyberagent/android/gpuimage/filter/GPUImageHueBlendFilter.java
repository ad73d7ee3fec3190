// Stand-in for GPUImage's GPUImageHueBlendFilter.
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageHueBlendFilter extends GPUImageTwoInputFilter {
}
