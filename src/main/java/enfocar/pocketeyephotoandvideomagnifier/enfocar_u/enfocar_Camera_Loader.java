/*
 * Keeps the id of the camera in use and the white balance to reapply, opens that camera and hands
 * it to the GPUImageView for preview. setGpuImageView must be called before openCamera, which uses
 * that view without a null check. restoreState before openCamera reopens the camera and mode saved
 * by saveState through enfocar_User_Defaults. switchCamera releases the open camera and opens the
 * next id. The photo and video modes only flip the camera's recording hint.
 */
package enfocar.pocketeyephotoandvideomagnifier.enfocar_u;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.view.Surface;

import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * The camera screen's hold on android.hardware.Camera: which camera is open, the white balance
 * chosen for it, and handing its preview to the GPU view.
 */
public class enfocar_Camera_Loader {

    /**
     * Read once at construction. switchCamera wraps ids with it, so with two cameras the id goes
     * 0, 1, 0.
     */
    public int NumberOfCameras;
    private final Activity activity;
    private Camera camera;
    /**
     * Starts at 0, the first camera, until restoreState or switchCamera changes it.
     */
    private int currentCameraId = 0;
    /**
     * Null until set or restored. A null value matches no supported mode, so openCamera then keeps
     * the camera's own setting.
     */
    private String currentWhiteBalance;
    private GPUImageView gpuImageView;

    public enfocar_Camera_Loader(Activity activity) {
        this.activity = activity;
        NumberOfCameras = Camera.getNumberOfCameras();
    }

    public void setGpuImageView(GPUImageView gpuImageView) {
        this.gpuImageView = gpuImageView;
    }

    public Camera getCamera() {
        return camera;
    }

    /**
     * Opens the current camera, puts back the remembered white balance where the camera offers
     * it, and starts its preview in the GPU view, rotated to the display and mirrored for a
     * front camera.
     */
    public void openCamera() {
        // Any earlier camera must already be released; switchCamera does that before calling here.
        camera = Camera.open(currentCameraId);
        Camera.Parameters parameters = camera.getParameters();
        List<String> whiteBalances = parameters.getSupportedWhiteBalance();
        // When this camera does not offer the remembered mode, for example after switching to a
        // camera with fewer modes, the parameters are left untouched and setParameters is not
        // called.
        if (whiteBalances != null && whiteBalances.contains(currentWhiteBalance)) {
            parameters.setWhiteBalance(currentWhiteBalance);
            camera.setParameters(parameters);
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(currentCameraId, info);
        boolean frontFacing = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        // GPUImage's setUpCamera takes the rotation, then horizontal and vertical flips. A front
        // camera is mirrored horizontally, and nothing is flipped vertically.
        gpuImageView.getGPUImage().setUpCamera(camera, getCameraDisplayOrientation(info), frontFacing, false);
    }

    /**
     * Turns the display rotation into degrees and combines it with the sensor's mounting angle.
     * Back camera at 90 with the display at ROTATION_90: (90 - 90 + 360) % 360 = 0. Front camera
     * at 270 with the display at ROTATION_90: (270 + 90) % 360 = 0.
     */
    private int getCameraDisplayOrientation(Camera.CameraInfo info) {
        int degrees = 0;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        // A front sensor's image is mirrored, so the display rotation is added instead of
        // subtracted.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (info.orientation + degrees) % 360;
        }
        // The + 360 keeps the result non-negative: orientation 0 with the display at 270 gives (0
        // - 270 + 360) % 360 = 90.
        return (info.orientation - degrees + 360) % 360;
    }

    public void releaseCamera() {
        if (camera != null) {
            // Preview is stopped before release. Nulling the field makes a second call do nothing
            // and makes supportWhiteBalance and setRecordingHint skip.
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void switchCamera() {
        releaseCamera();
        // With three cameras and id 2, this gives (2 + 1) % 3 = 0.
        currentCameraId = (currentCameraId + 1) % NumberOfCameras;
        openCamera();
    }

    /**
     * Asks the open camera, so this is false before openCamera and after releaseCamera.
     */
    public boolean supportWhiteBalance() {
        if (camera == null) {
            return false;
        }
        List<String> whiteBalances = camera.getParameters().getSupportedWhiteBalance();
        return whiteBalances != null && !whiteBalances.isEmpty();
    }

    /**
     * Only remembered here; the next openCamera applies it if that camera supports it.
     */
    public void setCurrentWhiteBalance(String whiteBalance) {
        currentWhiteBalance = whiteBalance;
    }

    public void changeToPhoto() {
        setRecordingHint(false);
    }

    public void changeToVideo() {
        setRecordingHint(true);
    }

    /**
     * Does nothing when no camera is open, so a mode change made while the camera is released is
     * not kept.
     */
    private void setRecordingHint(boolean hint) {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setRecordingHint(hint);
            camera.setParameters(parameters);
        }
    }

    /**
     * A null white balance passed to putString removes the key, so restoreState then yields null
     * again.
     */
    public void saveState(Context context) {
        enfocar_User_Defaults.putInt(context, "currentCameraId", currentCameraId);
        enfocar_User_Defaults.putString(context, "currentWhiteBalance", currentWhiteBalance);
    }

    public void restoreState(Context context) {
        currentCameraId = enfocar_User_Defaults.getInt(context, "currentCameraId", 0);
        currentWhiteBalance = enfocar_User_Defaults.getString(context, "currentWhiteBalance", null);
    }
}
