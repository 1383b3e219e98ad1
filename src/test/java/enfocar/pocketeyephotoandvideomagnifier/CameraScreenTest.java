/*
 * Drives the camera screen through its views under Robolectric. Each test checks the resulting
 * camera parameters, view states, toasts, started intents and stored settings. Tests keep the
 * Parameters returned by TestDevice.addCamera, change them before the screen starts, and read them
 * afterwards to see what the screen applied. The restart tests destroy the controller and start a
 * new screen, so those values can only come back from enfocar_User_Defaults. Held buttons are
 * simulated with touch events plus TestDevice.idleFor, so repeat steps depend on elapsed looper
 * time.
 */
package enfocar.pocketeyephotoandvideomagnifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import enfocar.pocketeyephotoandvideomagnifier.enfocar_u.enfocar_User_Defaults;

import jp.co.cyberagent.android.gpuimage.GPUImageTransformFilter;

/**
 * The camera screen's controls.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraScreenTest {

    /**
     * Casts without checking, so an id that is not a TextView fails with ClassCastException.
     */
    private static String text(enfocar_Main_Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Reads the private field scaleFilter by reflection, so renaming that field breaks these
     * tests. Element 0 of the 4x4 transform is the x scale.
     */
    private static float glScale(enfocar_Main_Activity activity) {
        GPUImageTransformFilter filter = ReflectionHelpers.getField(activity, "scaleFilter");
        return filter.getTransform3D()[0];
    }

    @Test
    public void holdingZoomStepsFasterThroughHardwareZoomThenGlScale() {
        Camera.Parameters parameters = TestDevice.addCamera(0);
        parameters.set("zoom-supported", "true");
        // Zoom ratios are in hundredths, so indexes 0, 1 and 2 stand for hardware zoom of 1x, 2x
        // and 4x.
        parameters.set("zoom-ratios", "100,200,400");
        enfocar_Main_Activity activity = TestDevice.startCameraScreen().get();
        View plus = activity.findViewById(R.id.plusZoomButton);

        // The press itself takes the first step, from 1.0x to 1.1x.
        TestDevice.touch(plus, MotionEvent.ACTION_DOWN, 1, 1);
        assertEquals("1.1x", text(activity, R.id.txtZoom));
        TestDevice.idleFor(100);
        assertEquals("1.3x", text(activity, R.id.txtZoom));
        TestDevice.idleFor(100);
        // Steps grow while held: +0.1, then +0.2, then +0.3 over two 100 ms waits.
        assertEquals("1.6x", text(activity, R.id.txtZoom));
        // At 1.6x the hardware zoom stays at index 0, since the 2x ratio is not yet reached.
        assertEquals(0, parameters.getZoom());
        TestDevice.idleFor(200);
        assertEquals("2.5x", text(activity, R.id.txtZoom));
        // At 2.5x the hardware zoom moves to index 1 (200).
        assertEquals(1, parameters.getZoom());
        // At this point the GL filter still applies no scale.
        assertEquals(1f, glScale(activity), 0.001f);
        TestDevice.idleFor(10000);
        // After a long hold the label stops at 35.0x, the top of the range.
        assertEquals("35.0x", text(activity, R.id.txtZoom));
        assertEquals(2, parameters.getZoom());
        // The hardware supplies its last ratio, 4x, and the GL filter the rest: 35 / 4 = 8.75.
        assertEquals(35f / 4, glScale(activity), 0.001f);
        TestDevice.touch(plus, MotionEvent.ACTION_UP, 1, 1);
        // The wait after release shows that no further steps arrive once the button is up.
        TestDevice.idleFor(1000);

        View minus = activity.findViewById(R.id.minusZoomButton);
        TestDevice.touch(minus, MotionEvent.ACTION_DOWN, 1, 1);
        // The first minus step is 0.1, so from 35.0x it reads 34.9x.
        assertEquals("34.9x", text(activity, R.id.txtZoom));
        TestDevice.idleFor(10000);
        TestDevice.touch(minus, MotionEvent.ACTION_UP, 1, 1);
        // Holding minus long enough reaches the 1.0x floor, with the hardware index and GL scale
        // both back at their starting values.
        assertEquals("1.0x", text(activity, R.id.txtZoom));
        assertEquals(0, parameters.getZoom());
        assertEquals(1f, glScale(activity), 0.001f);
    }

    @Test
    public void exposureButtonsMoveWithinTheirRange() {
        TestDevice.addCamera(0);
        enfocar_Main_Activity activity = TestDevice.startCameraScreen().get();
        View plus = activity.findViewById(R.id.plusExposureButton);
        TestDevice.touch(plus, MotionEvent.ACTION_DOWN, 1, 1);
        // One press moves the label to 30.0%.
        assertEquals("30.0%", text(activity, R.id.txtExposure));
        TestDevice.idleFor(10000);
        TestDevice.touch(plus, MotionEvent.ACTION_UP, 1, 1);
        // The top reads 100% with no decimal, while values below it keep one decimal.
        assertEquals("100%", text(activity, R.id.txtExposure));
        TestDevice.idleFor(1000);
        View minus = activity.findViewById(R.id.minusExposureButton);
        TestDevice.touch(minus, MotionEvent.ACTION_DOWN, 1, 1);
        // One step down from the top is 98.0%, so the step near the top is 2 points.
        assertEquals("98.0%", text(activity, R.id.txtExposure));
        TestDevice.idleFor(10000);
        TestDevice.touch(minus, MotionEvent.ACTION_UP, 1, 1);
        // Holding minus ends at 0.0%, the bottom of the range.
        assertEquals("0.0%", text(activity, R.id.txtExposure));
    }

    @Test
    public void flashTurnsTheTorchOnAndOff() {
        Camera.Parameters parameters = TestDevice.addCamera(0);
        // The flash feature is set before the screen starts, so it is expected to see a flash.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        enfocar_Main_Activity activity = TestDevice.startCameraScreen().get();
        View flash = activity.findViewById(R.id.txtFlash);
        flash.performClick();
        // The button toggles torch mode on the camera, and its selected state follows it.
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, parameters.getFlashMode());
        assertTrue(flash.isSelected());
        flash.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, parameters.getFlashMode());
        assertFalse(flash.isSelected());
    }

    @Test
    public void flashWithoutAFlashSaysSo() {
        Camera.Parameters parameters = TestDevice.addCamera(0);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, false);
        enfocar_Main_Activity activity = TestDevice.startCameraScreen().get();
        activity.findViewById(R.id.txtFlash).performClick();
        // Without the feature, a click only shows this toast.
        assertEquals("Sorry, your device doesn't support flash light!", ShadowToast.getTextOfLatestToast());
        assertFalse(Camera.Parameters.FLASH_MODE_TORCH.equals(parameters.getFlashMode()));
    }

    @Test
    public void shakeThenStillnessStartsAutofocusAndShowsTheResult() throws Exception {
        TestDevice.addCamera(0);
        // The accelerometer is registered before the screen starts, so the screen's listener can
        // attach to it.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(accelerometer);
        enfocar_Main_Activity activity = TestDevice.startCameraScreen().get();
        final Camera camera = TestDevice.camera(activity);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 0, 9.8f}).build());
        // The x reading changes by 2 between the two events, a movement of the phone.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{2, 0, 9.8f}).build());
        // No focus is requested while the phone is moving.
        assertFalse(shadowOf(camera).hasRequestedAutoFocus());
        // Focus is expected only after some time with no further movement.
        TestDevice.waitFor(() -> shadowOf(camera).hasRequestedAutoFocus());
        // Reporting success is expected to switch the focus marker to focus_succeed.
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        assertEquals(R.drawable.focus_succeed, TestDevice.imageRes(activity.findViewById(R.id.imgFocus)));
    }

    @Test
    public void tapWithAutofocusOffFocusesThere() {
        Camera.Parameters parameters = TestDevice.addCamera(0);
        // Continuous picture focus on the camera makes the auto-focus button start selected.
        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        enfocar_Main_Activity activity = TestDevice.startCameraScreen().get();
        View autoFocus = activity.findViewById(R.id.txtAutoFocus);
        assertTrue(autoFocus.isSelected());
        autoFocus.performClick();
        assertFalse(autoFocus.isSelected());
        ViewGroup root = (ViewGroup) activity.findViewById(R.id.layRoot);
        // The preview is taken to be the root layout's first child.
        View preview = root.getChildAt(0);
        // The touch is at the middle of the preview.
        TestDevice.touch(preview, MotionEvent.ACTION_DOWN, preview.getWidth() / 2f, preview.getHeight() / 2f);
        assertEquals(1, parameters.getFocusAreas().size());
        // Camera focus areas use -1000 to 1000 on each axis, so the middle of the preview maps to
        // centerX 0.
        assertEquals(0, parameters.getFocusAreas().get(0).rect.centerX());
        // A tap to focus switches the camera to FOCUS_MODE_AUTO and shows the plain focus marker.
        assertEquals(Camera.Parameters.FOCUS_MODE_AUTO, parameters.getFocusMode());
        View focus = activity.findViewById(R.id.imgFocus);
        assertEquals(View.VISIBLE, focus.getVisibility());
        assertEquals(R.drawable.focus, TestDevice.imageRes(focus));
    }

    @Test
    public void switchOpensTheOtherCameraWithTheZoomPutBack() {
        Camera.Parameters back = TestDevice.addCamera(0);
        Camera.Parameters front = TestDevice.addCamera(1);
        for (Camera.Parameters parameters : new Camera.Parameters[]{back, front}) {
            parameters.set("zoom-supported", "true");
            parameters.set("zoom-ratios", "100,200,400");
        }
        // A stored zoom of 2.5 is written before the screen starts, so it must be applied at open.
        enfocar_User_Defaults.putFloat(RuntimeEnvironment.getApplication(), "currentZoom", 2.5f);
        enfocar_Main_Activity activity = TestDevice.startCameraScreen().get();
        // 2.5x maps to index 1 (200) on the back camera, as in the held-zoom test.
        assertEquals(1, back.getZoom());
        activity.findViewById(R.id.btnSwitchCamera).performClick();
        // The switch opens camera id 1 and previews on it.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(TestDevice.camera(activity)).isPreviewing());
        // The stored zoom is put back on the newly opened camera, at the same index 1, and the
        // label still reads 2.5x.
        assertEquals(1, front.getZoom());
        assertEquals("2.5x", text(activity, R.id.txtZoom));

        // Clears both cameras and adds one back, so the new screen sees a single camera.
        ShadowCamera.clearCameraInfo();
        TestDevice.addCamera(0);
        activity = TestDevice.startCameraScreen().get();
        // With one camera the switch button is INVISIBLE, so it still takes up its space.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.btnSwitchCamera).getVisibility());
    }

    @Test
    public void modeGridAndSettingsAreBackAfterARestart() {
        TestDevice.addCamera(0);
        TestDevice.addCamera(1);
        ActivityController<enfocar_Main_Activity> controller = TestDevice.startCameraScreen();
        enfocar_Main_Activity activity = controller.get();
        View mode = activity.findViewById(R.id.modeSwitch);
        // The first click enters video mode.
        mode.performClick();
        assertVideoMode(activity);
        // The second click goes back to photo mode, where the top panel is GONE.
        mode.performClick();
        assertEquals(R.drawable.photo_mode, TestDevice.imageRes(mode));
        assertEquals(R.drawable.photo_button_background, TestDevice.imageRes(activity.findViewById(R.id.btnCapture)));
        assertEquals(View.GONE, activity.findViewById(R.id.topPanel).getVisibility());
        // A third click leaves the screen in video mode for the restart check.
        mode.performClick();
        View grid = activity.findViewById(R.id.gridButton);
        // The grid starts visible; one click turns it off.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.gridLayout).getVisibility());
        grid.performClick();
        assertGridOff(activity);
        activity.findViewById(R.id.txtAutoFocus).performClick();
        // A single tap on plus zoom gives one step, to 1.1x.
        TestDevice.touch(activity.findViewById(R.id.plusZoomButton), MotionEvent.ACTION_DOWN, 1, 1);
        TestDevice.touch(activity.findViewById(R.id.plusZoomButton), MotionEvent.ACTION_UP, 1, 1);
        // A single tap on minus exposure gives the 27.0% checked after the restart.
        TestDevice.touch(activity.findViewById(R.id.minusExposureButton), MotionEvent.ACTION_DOWN, 1, 1);
        TestDevice.touch(activity.findViewById(R.id.minusExposureButton), MotionEvent.ACTION_UP, 1, 1);
        activity.findViewById(R.id.btnSwitchCamera).performClick();
        // Destroying the screen is what must leave every setting stored before the new screen
        // starts.
        controller.pause().stop().destroy();

        // Each of the settings changed above is expected back: camera 1, video mode, grid off,
        // auto-focus off, 1.1x and 27.0%.
        activity = TestDevice.startCameraScreen().get();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertVideoMode(activity);
        assertGridOff(activity);
        assertFalse(activity.findViewById(R.id.txtAutoFocus).isSelected());
        assertEquals("1.1x", text(activity, R.id.txtZoom));
        assertEquals("27.0%", text(activity, R.id.txtExposure));
    }

    /**
     * Video mode is shown by three views together: the mode icon, the capture button background
     * and a visible top panel.
     */
    private static void assertVideoMode(enfocar_Main_Activity activity) {
        assertEquals(R.drawable.video_mode, TestDevice.imageRes(activity.findViewById(R.id.modeSwitch)));
        assertEquals(R.drawable.video_button_background, TestDevice.imageRes(activity.findViewById(R.id.btnCapture)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.topPanel).getVisibility());
    }

    /**
     * With the grid off, the icon shows grid_off and the grid layout is GONE.
     */
    private static void assertGridOff(enfocar_Main_Activity activity) {
        assertEquals(R.drawable.grid_off, TestDevice.imageRes(activity.findViewById(R.id.gridButton)));
        assertEquals(View.GONE, activity.findViewById(R.id.gridLayout).getVisibility());
    }

    /**
     * Capture in each mode asks for its own permissions under its own request code: 100 for photo,
     * 200 for video. A refusal shows an info panel whose button opens the app's settings. Back
     * first hides that panel, and only a second back leaves the screen for the splash.
     */
    @Test
    public void captureAsksForMissingPermissionsAndExplainsARefusal() {
        TestDevice.addCamera(0);
        enfocar_Main_Activity activity = TestDevice.startCameraScreen().get();
        Camera camera = TestDevice.camera(activity);
        // Only storage is refused, so photo capture has something to ask for.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.btnCapture).performClick();
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(100, request.requestCode);
        // Nothing is captured while the request is pending, so no focus is requested yet.
        assertFalse(shadowOf(camera).hasRequestedAutoFocus());
        TestDevice.grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The permission is granted before this result is sent, so the screen finds it held.
        activity.onRequestPermissionsResult(100, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        TestDevice.idleFor(1000);
        // A photo capture starts with an autofocus request, which comes within a second of the
        // grant.
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());

        activity.findViewById(R.id.modeSwitch).performClick();
        activity.findViewById(R.id.btnCapture).performClick();
        request = shadowOf(activity).getLastRequestedPermission();
        // Video capture asks under code 200 for two permissions.
        assertEquals(200, request.requestCode);
        // The second permission refused is enough to show the record_permission text.
        activity.onRequestPermissionsResult(200, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        View info = activity.findViewById(R.id.layInfo);
        assertEquals(View.VISIBLE, info.getVisibility());
        assertEquals(activity.getString(R.string.record_permission), text(activity, R.id.txtInfo));
        ((ViewGroup) info).getChildAt(1).performClick();
        // The panel's second child is its button. The click hides the panel and opens this app's
        // details page in system settings.
        assertEquals(View.GONE, info.getVisibility());
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());

        // A refused code 100 result replaces the panel text with capture_permission.
        activity.onRequestPermissionsResult(100, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.capture_permission), text(activity, R.id.txtInfo));
        // With the panel showing, back only hides it.
        activity.onBackPressed();
        assertEquals(View.GONE, info.getVisibility());
        assertFalse(activity.isFinishing());
        // The second back finishes the screen and starts the splash.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(enfocar_Splash_Activity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void whiteBalanceIsChosenFromTheCamerasModesAndKept() {
        Camera.Parameters parameters = TestDevice.addCamera(0);
        // whitebalance-values is the parameter key that holds the camera's supported modes;
        // vendor-mode stands for a mode with no built-in name.
        parameters.set("whitebalance-values", "auto,cloudy-daylight,vendor-mode");
        parameters.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
        ActivityController<enfocar_Main_Activity> controller = TestDevice.startCameraScreen();
        View lightMode = controller.get().findViewById(R.id.txtLightMode);
        ViewGroup container = (ViewGroup) controller.get().findViewById(R.id.dialogContainer);
        // The light mode button shows only when the camera lists modes.
        assertEquals(View.VISIBLE, lightMode.getVisibility());
        lightMode.performClick();
        ListView list = (ListView) container.getChildAt(0);
        // Known modes get readable titles.
        assertEquals("Auto", list.getAdapter().getItem(0));
        assertEquals("Cloudy daylight", list.getAdapter().getItem(1));
        // A mode without a known title is listed under its raw name.
        assertEquals("vendor-mode", list.getAdapter().getItem(2));
        // The camera's current mode, auto, is the checked row.
        assertEquals(0, list.getCheckedItemPosition());
        // A second click on the button while the list is open removes the list.
        lightMode.performClick();
        assertEquals(0, container.getChildCount());
        lightMode.performClick();
        // Choosing a row removes the list and sets that mode on the camera at once.
        shadowOf((ListView) container.getChildAt(0)).performItemClick(1);
        assertEquals(0, container.getChildCount());
        assertEquals(Camera.Parameters.WHITE_BALANCE_CLOUDY_DAYLIGHT, parameters.getWhiteBalance());
        controller.pause().stop().destroy();

        // The camera is reset to auto, so the next check shows the stored mode being reapplied
        // when the camera opens.
        parameters.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
        controller = TestDevice.startCameraScreen();
        assertEquals(Camera.Parameters.WHITE_BALANCE_CLOUDY_DAYLIGHT, parameters.getWhiteBalance());
        controller.pause().stop().destroy();

        // Removing the list of modes leaves nothing to choose, and the button is GONE.
        parameters.remove("whitebalance-values");
        controller = TestDevice.startCameraScreen();
        assertEquals(View.GONE, controller.get().findViewById(R.id.txtLightMode).getVisibility());
    }
}
