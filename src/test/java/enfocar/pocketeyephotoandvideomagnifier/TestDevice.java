package enfocar.pocketeyephotoandvideomagnifier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import enfocar.pocketeyephotoandvideomagnifier.enfocar_u.enfocar_Camera_Loader;
import enfocar.pocketeyephotoandvideomagnifier.enfocar_u.enfocar_File_Manager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/**
 * The phone as the tests describe it: cameras, permissions, the media folder, touches and time.
 */
final class TestDevice {

    /**
     * Adds a camera, facing back for id 0 and front otherwise, and answers the Parameters object
     * it keeps for the test, with zoom reported the way a device without zoom ratios does.
     */
    static Camera.Parameters addCamera(int id) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = id == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(id, info);
        // Opened only to read and adjust its parameters, then released so the app can open it.
        Camera camera = Camera.open(id);
        Camera.Parameters parameters = camera.getParameters();
        parameters.set("zoom", "0");
        camera.release();
        return parameters;
    }

    static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /**
     * Grants what the camera screen needs to start, forgets files listed by an earlier test and
     * starts the screen, laid out.
     */
    static ActivityController<enfocar_Main_Activity> startCameraScreen() {
        // Granted before setup, so the screen starts without a permission request.
        grant(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ReflectionHelpers.setStaticField(enfocar_File_Manager.class, "instance", null);
        ActivityController<enfocar_Main_Activity> controller = Robolectric.buildActivity(enfocar_Main_Activity.class).setup();
        // Runs what setup posted to the main looper, so that work is done before the test looks.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    static Camera camera(enfocar_Main_Activity activity) {
        // Read by field name: renaming cameraLoader in the activity breaks every test that uses
        // this.
        enfocar_Camera_Loader loader = ReflectionHelpers.getField(activity, "cameraLoader");
        return loader.getCamera();
    }

    static File mediaFolder() {
        // Pictures/<app name>, the folder whose files the tests count.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                RuntimeEnvironment.getApplication().getString(R.string.app_name));
    }

    /**
     * Writes a small real JPEG, or an empty file for any other name, modified at the given time.
     */
    static File savedFile(String name, long lastModified) throws Exception {
        File file = new File(mediaFolder(), name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (name.endsWith(".jpg")) {
                // 8 by 8 pixels, so it decodes as a real picture.
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        // Set after the stream closes, since writing would move the time again.
        file.setLastModified(lastModified);
        return file;
    }

    static void touch(View view, int action, float x, float y) {
        // One pointer at x, y, with down time equal to event time and no meta state.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    static int imageRes(View imageView) {
        // Gives the resource id the drawable was created from, which only means something for
        // drawables loaded from a resource.
        return shadowOf(((android.widget.ImageView) imageView).getDrawable()).getCreatedFromResId();
    }

    static void idleFor(long millis) {
        // The main looper is paused; this moves its clock on by millis and runs what falls due.
        shadowOf(Looper.getMainLooper()).idleFor(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /**
     * Runs the main looper while real time passes, for work that java.util.Timer or a loader
     * thread hands to it, until the condition holds.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Fails after five seconds of real time. Each round sleeps 20 ms so other threads can
        // post, then runs what they posted.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
