package enfocar.pocketeyephotoandvideomagnifier;

import android.hardware.Camera;

import enfocar.pocketeyephotoandvideomagnifier.enfocar_u.enfocar_Camera_Loader;

import org.robolectric.util.ReflectionHelpers;

/**
 * Reaches the camera that an activity's camera loader holds.
 */
final class TestCameras {

    static Camera camera(enfocar_Main_Activity activity) {
        enfocar_Camera_Loader loader = ReflectionHelpers.getField(activity, "cameraLoader");
        return loader.getCamera();
    }
}
