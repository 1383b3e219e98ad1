/*
 * Shows the launcher layout and, on the start button, opens the camera screen and finishes itself.
 */
package enfocar.pocketeyephotoandvideomagnifier;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Launcher screen. Start opens the camera screen, which comes back here on back.
 */
public class enfocar_Splash_Activity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        findViewById(R.id.btnStart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(enfocar_Splash_Activity.this, enfocar_Main_Activity.class));
                // Without this finish, back from the camera screen would land on this old
                // instance; the camera screen starts a new one itself instead.
                finish();
            }
        });
    }
}
