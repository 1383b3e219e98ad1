/*
 * Asks for the camera and both storage permissions when the screen is created, and again on each
 * tap of the ask-again button. Each result is judged by checking every permission's current state
 * with checkSelfPermission, not by reading grantResults. If every permission is held, the camera
 * screen starts and this one finishes. If any is still missing, the explanation text and the
 * button are made visible.
 */
package enfocar.pocketeyephotoandvideomagnifier;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Asks for the permissions the camera screen cannot start without. Once all are granted the
 * camera screen opens; while any is refused the reason and a button to ask again are shown.
 */
public class enfocar_Permissions_Activity extends AppCompatActivity {

    /**
     * The same array drives both requests and the result check, so an entry added here is both
     * asked for and required before moving on.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * Sent with every request, but the result handler never compares it, so any permission result
     * leads to the same recheck.
     */
    private static final int REQUEST_CODE = 300;
    private View txtPermissions;
    private View btnAskAgain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permissions);
        txtPermissions = findViewById(R.id.txtPermissions);
        btnAskAgain = findViewById(R.id.btnAskAgain);
        btnAskAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityCompat.requestPermissions(enfocar_Permissions_Activity.this, PERMISSIONS, REQUEST_CODE);
            }
        });
        // The first request goes out as the screen is created, so the dialog appears without a
        // tap.
        ActivityCompat.requestPermissions(this, PERMISSIONS, REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (String permission : PERMISSIONS) {
            // The loop stops at the first permission not held. For example, with CAMERA refused,
            // the two storage permissions are not checked and the views are shown straight away.
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                txtPermissions.setVisibility(View.VISIBLE);
                btnAskAgain.setVisibility(View.VISIBLE);
                return;
            }
        }
        // Reached only when all three checks passed; finishing keeps this screen out of the back
        // stack.
        startActivity(new Intent(this, enfocar_Main_Activity.class));
        finish();
    }
}
