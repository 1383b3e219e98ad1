/*
 * Drives the camera screen under Robolectric and checks what capturing leaves behind: files in the
 * media folder, the file manager singleton's list and the gallery button's thumbnail. Photo
 * capture waits for autofocus unless continuous focus is set. Video capture goes through a
 * permission request, then a real-time duration count with a changing button image. Each test
 * starts the screen through TestDevice.startCameraScreen, which clears the singleton so the list
 * is rebuilt from the folder.
 */
package enfocar.pocketeyephotoandvideomagnifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import enfocar.pocketeyephotoandvideomagnifier.enfocar_u.enfocar_File_Manager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/**
 * Photos and videos saved from the camera screen, and the files it lists.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptureTest {

    /**
     * Reads the last entry of the file manager's list, which after a capture is the file just
     * saved. The list must hold a file, since an empty one makes the index -1.
     */
    private static String newestPath() {
        enfocar_File_Manager files = enfocar_File_Manager.getInstance();
        return files.getPath(files.getFilesCount() - 1);
    }

    private static void waitForGalleryButtonImage(enfocar_Main_Activity activity) throws Exception {
        final ImageView gallery = (ImageView) activity.findViewById(R.id.imgGallery);
        // The thumbnail reaches the view from work outside the test thread, so this polls in real
        // time while idling the looper. A RoundedDrawable is what RoundedBitmapDisplayer sets once
        // the picture is shown.
        TestDevice.waitFor(() -> gallery.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);
    }

    @Test
    public void photoIsSavedOnceFocusedListedAndShown() throws Exception {
        // These Parameters are kept for the test, so changing their focus mode below changes what
        // the app reads on the next capture.
        Camera.Parameters parameters = TestDevice.addCamera(0);
        enfocar_Main_Activity activity = TestDevice.startCameraScreen().get();
        Camera camera = TestDevice.camera(activity);
        View capture = activity.findViewById(R.id.btnCapture);
        capture.performClick();
        TestDevice.idleFor(1000);
        // A click alone saves nothing, even after a second of idling, because the picture waits
        // for autofocus to report back.
        assertEquals(0, enfocar_File_Manager.getInstance().getFilesCount());
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        TestDevice.idleFor(1000);
        File[] saved = TestDevice.mediaFolder().listFiles();
        assertEquals(1, saved.length);
        assertEquals(saved[0].getAbsolutePath(), newestPath());
        // The saved JPEG is as wide as the root layout, so pictures are saved at the screen's
        // size.
        assertEquals(activity.findViewById(R.id.layRoot).getWidth(), BitmapFactory.decodeFile(newestPath()).getWidth());
        waitForGalleryButtonImage(activity);

        // In continuous-picture mode the click saves with no autofocus callback, so two files
        // exist after just an idle.
        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        capture.performClick();
        TestDevice.idleFor(1000);
        assertEquals(2, TestDevice.mediaFolder().listFiles().length);
        assertEquals(2, enfocar_File_Manager.getInstance().getFilesCount());
    }

    @Test
    public void videoRecordsWithACountingBlinkingButtonAndIsListed() throws Exception {
        TestDevice.addCamera(0);
        final enfocar_Main_Activity activity = TestDevice.startCameraScreen().get();
        View capture = activity.findViewById(R.id.btnCapture);
        activity.findViewById(R.id.modeSwitch).performClick();
        capture.performClick();
        // The first click in video mode asks for permissions instead of recording. Robolectric
        // shows no dialog, so the test grants what was asked and answers with two grants itself.
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        TestDevice.grant(request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        TestDevice.idleFor(1000);
        assertEquals("true", TestDevice.camera(activity).getParameters().get("recording-hint"));
        File[] recording = TestDevice.mediaFolder().listFiles();
        assertEquals(1, recording.length);
        // The name is VID_, eight digits, an underscore, six digits and .mp4.
        assertTrue(recording[0].getName().matches("VID_\\d{8}_\\d{6}\\.mp4"));
        assertFalse(activity.findViewById(R.id.imgGallery).isEnabled());
        assertFalse(activity.findViewById(R.id.btnSwitchCamera).isEnabled());
        final TextView duration = (TextView) activity.findViewById(R.id.txtDuration);
        // A timer advances the count in real time, so waitFor is needed. The button shows
        // recording_button at one second and video_button at two, so its image alternates with the
        // count.
        TestDevice.waitFor(() -> "00:00:01".equals(duration.getText().toString()));
        assertEquals(R.drawable.recording_button, TestDevice.imageRes(capture));
        TestDevice.waitFor(() -> "00:00:02".equals(duration.getText().toString()));
        assertEquals(R.drawable.video_button, TestDevice.imageRes(capture));
        // Sets the private count to 3724 seconds to check formatting above an hour. The next tick
        // makes it 3725: 3600 is 1 hour, 120 is 2 minutes, and 5 seconds remain, giving 01:02:05.
        ReflectionHelpers.setField(activity, "duration", 3724L);
        TestDevice.waitFor(() -> "01:02:05".equals(duration.getText().toString()));

        capture.performClick();
        assertEquals(recording[0].getAbsolutePath(), newestPath());
        assertEquals("00:00:00", duration.getText().toString());
        assertEquals(R.drawable.video_button_background, TestDevice.imageRes(capture));
        assertTrue(activity.findViewById(R.id.imgGallery).isEnabled());
        assertTrue(activity.findViewById(R.id.btnSwitchCamera).isEnabled());
    }

    @Test
    public void leavingTheScreenWhileRecordingEndsTheRecording() {
        TestDevice.addCamera(0);
        // startCameraScreen grants only camera and storage, so granting audio here lets the
        // capture click record with no permission request.
        TestDevice.grant(Manifest.permission.RECORD_AUDIO);
        ActivityController<enfocar_Main_Activity> controller = TestDevice.startCameraScreen();
        enfocar_Main_Activity activity = controller.get();
        activity.findViewById(R.id.modeSwitch).performClick();
        activity.findViewById(R.id.btnCapture).performClick();
        assertFalse(activity.findViewById(R.id.imgGallery).isEnabled());
        // Pausing ends the recording. After resume the buttons are back and the file is listed as
        // newest.
        controller.pause().resume();
        assertTrue(activity.findViewById(R.id.imgGallery).isEnabled());
        assertEquals(R.drawable.video_button_background, TestDevice.imageRes(activity.findViewById(R.id.btnCapture)));
        assertEquals(TestDevice.mediaFolder().listFiles()[0].getAbsolutePath(), newestPath());
    }

    @Test
    public void savedFilesAreListedOldestFirstOnStart() throws Exception {
        File oldest = TestDevice.savedFile("c.mp4", 1000000);
        File middle = TestDevice.savedFile("b.jpg", 2000000);
        File newest = TestDevice.savedFile("a.jpg", 3000000);
        TestDevice.addCamera(0);
        enfocar_Main_Activity activity = TestDevice.startCameraScreen().get();
        enfocar_File_Manager files = enfocar_File_Manager.getInstance();
        assertEquals(3, files.getFilesCount());
        assertEquals(oldest.getAbsolutePath(), files.getPath(0));
        assertEquals(middle.getAbsolutePath(), files.getPath(1));
        assertEquals("file://" + newest.getAbsolutePath(), files.getLastPhotoUri());
        waitForGalleryButtonImage(activity);
    }
}
