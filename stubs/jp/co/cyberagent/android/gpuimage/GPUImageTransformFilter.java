// Stand-in for GPUImage's GPUImageTransformFilter: the GL renderer is not rebuilt; the filter
// keeps the 4x4 transform it would draw with.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageTransformFilter extends GPUImageFilter {

    private float[] transform3D = new float[16];

    public GPUImageTransformFilter() {
        android.opengl.Matrix.setIdentityM(transform3D, 0);
    }

    public void setTransform3D(float[] transform3D) {
        this.transform3D = transform3D;
    }

    public float[] getTransform3D() {
        return transform3D;
    }
}
