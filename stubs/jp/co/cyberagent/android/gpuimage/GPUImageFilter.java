// Stand-in for GPUImage's GPUImageFilter: the GL renderer is not rebuilt (it needs OpenGL ES 2.0,
// which this machine's Android lacks), so a filter draws nothing here.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageFilter {
}
