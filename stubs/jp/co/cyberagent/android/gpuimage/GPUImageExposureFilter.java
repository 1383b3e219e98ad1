// Stand-in for GPUImage's GPUImageExposureFilter: the GL renderer is not rebuilt, so the
// exposure changes nothing drawn.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageExposureFilter extends GPUImageFilter {

    public GPUImageExposureFilter(float exposure) {
    }

    public void setExposure(float exposure) {
    }
}
