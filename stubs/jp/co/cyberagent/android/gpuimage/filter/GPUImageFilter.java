// Stand-in for GPUImage's GPUImageFilter: a filter that draws nothing.
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageFilter {
}
