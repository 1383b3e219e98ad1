/*
 * Drives the whole start under Robolectric, building each activity from the intent the previous
 * one started. The splash's start button leads to the camera screen, which finishes at once and
 * opens the permissions screen because nothing is granted. The permissions screen first gets a
 * result with every permission refused, then is granted through the shadow application and asked
 * again. It ends on a camera screen that stays open with the camera previewing.
 */
package enfocar.pocketeyephotoandvideomagnifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

/**
 * The app's start: launcher, permissions refused once and then granted, camera screen with the
 * camera open and previewing.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startGoesThroughThePermissionsToTheCameraPreview() {
        TestDevice.addCamera(0);
        // setupActivity takes the splash through create, start and resume so its button can be
        // clicked.
        enfocar_Splash_Activity splash = Robolectric.setupActivity(enfocar_Splash_Activity.class);
        splash.findViewById(R.id.btnStart).performClick();
        assertTrue(splash.isFinishing());
        Intent toMain = shadowOf(splash).getNextStartedActivity();
        assertEquals(enfocar_Main_Activity.class.getName(), toMain.getComponent().getClassName());

        // With no permission granted, the camera screen is expected to finish and hand over to the
        // permissions screen.
        enfocar_Main_Activity refused = Robolectric.buildActivity(enfocar_Main_Activity.class, toMain).setup().get();
        assertTrue(refused.isFinishing());
        Intent toPermissions = shadowOf(refused).getNextStartedActivity();
        enfocar_Permissions_Activity permissions = Robolectric.buildActivity(enfocar_Permissions_Activity.class, toPermissions).setup().get();
        // The request made from onCreate supplies the code and permission list to echo back.
        PermissionsRequest request = shadowOf(permissions).getLastRequestedPermission();
        // The refusals here match the application's real state, which is what the screen rechecks.
        // That state is why it stays open and shows the explanation.
        permissions.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertFalse(permissions.isFinishing());
        assertEquals(View.VISIBLE, permissions.findViewById(R.id.txtPermissions).getVisibility());

        // Granting must come before the result call. The permissions screen rechecks with
        // checkSelfPermission, so the granted array alone would not move it on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        permissions.findViewById(R.id.btnAskAgain).performClick();
        // Re-read because the ask-again click made a new request.
        request = shadowOf(permissions).getLastRequestedPermission();
        permissions.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // All three now pass the recheck, so the screen finishes after starting the camera screen.
        assertTrue(permissions.isFinishing());

        enfocar_Main_Activity main = Robolectric.buildActivity(enfocar_Main_Activity.class,
                shadowOf(permissions).getNextStartedActivity()).setup().get();
        assertFalse(main.isFinishing());
        // Preview running on the opened camera shows the loader reached setUpCamera.
        assertTrue(shadowOf(TestDevice.camera(main)).isPreviewing());
    }
}
