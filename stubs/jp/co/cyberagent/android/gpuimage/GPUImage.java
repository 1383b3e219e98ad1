// Stand-in for GPUImage's GPUImage: the GL renderer is not rebuilt. Setting up a camera starts
// its preview; no frame is drawn.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.hardware.Camera;

public class GPUImage {

    public GPUImage(Context context) {
    }

    public void setUpCamera(Camera camera, int degrees, boolean flipHorizontal, boolean flipVertical) {
        camera.startPreview();
    }
}
