/*
 * Runs a camera magnifier screen. The live preview is drawn through a GPUImage filter chain that
 * applies digital zoom and exposure and feeds a movie writer, while hardware zoom, flash, white
 * balance and focus are set through camera parameters from enfocar_Camera_Loader. onResume builds
 * the preview view, opens the camera, installs the filters and starts the accelerometer and a
 * focus-polling timer; onPause tears these down and saves zoom, exposure, focus, mode and grid
 * settings, which onCreate reads back. Device motion marks a pending focus, and the timer starts
 * an autofocus once the device has been still for over a second. Photos are saved from the
 * rendered view and videos from the filter chain, then added to the media store and shown as the
 * gallery thumbnail.
 */
package enfocar.pocketeyephotoandvideomagnifier;

import android.Manifest;
import android.animation.Animator;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.opengl.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.apptracker.android.listener.AppModuleListener;
import com.apptracker.android.track.AppTracker;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import enfocar.pocketeyephotoandvideomagnifier.enfocar_u.enfocar_Camera_Loader;
import enfocar.pocketeyephotoandvideomagnifier.enfocar_u.enfocar_File_Manager;
import enfocar.pocketeyephotoandvideomagnifier.enfocar_u.enfocar_User_Defaults;
import enfocar.pocketeyephotoandvideomagnifier.whiteballance.enfocar_EffectItem;
import enfocar.pocketeyephotoandvideomagnifier.whiteballance.enfocar_EffectsContainer;
import enfocar.pocketeyephotoandvideomagnifier.whiteballance.enfocar_EffectsDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.cyberagent.android.gpuimage.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageMovieWriter;
import jp.co.cyberagent.android.gpuimage.GPUImageTransformFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * The seek bar callbacks have empty bodies. Clicks, touches and accelerometer events drive the
 * controls and the motion-triggered focus.
 */
public class enfocar_Main_Activity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener, SensorEventListener {

    private static final String LOCATION_CODE = "inapp";
    private static final String APP_API_KEY = "";
    private InterstitialAd mInterstitialAd;
    /**
     * Upper clamp for currentZoom in zoomTo and zoomIn. The lower clamp is 1.
     */
    private static final float TOTAL_ZOOM = 35;
    /**
     * Upper clamp for currentExp in exposureTo. The lower clamp is -2, so the span of 7 maps to
     * the 0..70 progress used for the percentage label.
     */
    private static final float TOTAL_EXP = 5;
    private GPUImageView mGPUImageView;
    private GPUImageTransformFilter scaleFilter;
    private GPUImageExposureFilter exposureFilter;
    private GPUImageMovieWriter mMovieWriter;
    private ImageView gridButton;
    private ImageView modeSwitch;
    private ImageView btnCapture;
    private ImageView imgGallery;
    private ImageView imgFocus;
    private RelativeLayout layRoot;
    private RelativeLayout dialogContainer;
    private TextView txtFlash;
    private TextView txtLightMode;
    private TextView txtZoom;
    private TextView txtExposure;
    private TextView txtAutoFocus;
    private TextView txtDuration;
    private TextView txtInfo;
    private View layInfo;
    private View viewAnim;
    private View topPanel;
    private Button btnSwitchCamera;
    private boolean isFlashOn;
    private boolean isRecording;
    private boolean hasFlash;
    private boolean isVideoMode;
    private boolean gridOn;
    private float currentExp = 0f;
    /**
     * The part of currentZoom that the transform filter applies digitally. updateZoom lowers it
     * when the camera's hardware zoom already covers some of the magnification.
     */
    private float currentScale = 1f;
    /**
     * Total magnification requested. It is kept between 1 and TOTAL_ZOOM and is saved and restored
     * across pauses.
     */
    private float currentZoom = 1f;
    private boolean autoFocusEnabled;
    private enfocar_Camera_Loader cameraLoader;
    private File recordFile;
    private int screenWidth;
    private int screenHeight;
    private long lastCapture;
    private long lastNeedFocus;
    private long duration = 0;
    /**
     * Hides the focus indicator. autoFocus schedules it 1000 ms after a focus result, and
     * touchFocus removes any pending run before it shows a new indicator.
     */
    private Handler focusHandler = new Handler();
    private Runnable focusRunnable = new Runnable() {
        @Override
        public void run() {
            imgFocus.setVisibility(View.GONE);
        }
    };
    private Sensor mAccel;
    private SensorManager mSensorManager;
    /**
     * Stays false until the first accelerometer event. That event seeds mLastX/Y/Z, so its own
     * delta is zero and it cannot trigger a focus.
     */
    private boolean mInitialized;
    private float mLastX = 0f;
    private float mLastY = 0f;
    private float mLastZ = 0f;
    /**
     * Set by motion or by a tap focus. autoFocus clears it once a camera focus has been started,
     * and the polling timer reads it every 500 ms.
     */
    private boolean needFocus;
    /**
     * timer polls for a pending focus and exists only between onResume and onPause. timerVideo
     * runs the recording clock and is cancelled in onDestroy.
     */
    private Timer timer, timerVideo;
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;
    /**
     * Counts recording-clock ticks. Its parity picks one of two button images, so the capture
     * button alternates once per second while recording.
     */
    private int recordingIndex;
    private long lastAdShown;
    private static final long AdInterval = 60000;
    /**
     * True while a zoom or exposure button is held. touchedView keeps rescheduling itself only
     * while this stays true.
     */
    boolean isPressed = false;
    private OrientationEventListener myOrientationEventListener;
    private int screenDegree = 0;
    private float startX;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Tablets are locked to landscape. Other devices are left unchanged here.
        boolean isTablet = getResources().getBoolean(R.bool.isTablet);
        if (isTablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        // The listener loads a fresh interstitial after each one is closed, so displayInterstitial
        // can find one loaded again.
        mIntes = new InterstitialAd(this);
        mIntes.setAdUnitId(getResources().getString(R.string.intertitial));
        requestNewInterstitial();
        mIntes.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }
        });
        LocalBroadcastManager.getInstance(this).registerReceiver(showAdReceiver, new IntentFilter(enfocar_Janvi_Application.SHOW_AD));
        // A window feature must be requested before setContentView. That is why the title and
        // fullscreen setup comes before the layout is inflated.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);
        // Screen size is read once here and later used as the video recording resolution.
        initScreenSize();
        lastAdShown = System.currentTimeMillis();
        layInfo = findViewById(R.id.layInfo);
        txtInfo = (TextView) findViewById(R.id.txtInfo);
        txtZoom = (TextView) findViewById(R.id.txtZoom);
        txtExposure = (TextView) findViewById(R.id.txtExposure);
        txtAutoFocus = (TextView) findViewById(R.id.txtAutoFocus);
        txtLightMode = (TextView) findViewById(R.id.txtLightMode);
        txtDuration = (TextView) findViewById(R.id.txtDuration);
        dialogContainer = (RelativeLayout) findViewById(R.id.dialogContainer);

        viewAnim = findViewById(R.id.viewAnim);
        layRoot = (RelativeLayout) findViewById(R.id.layRoot);
        imgFocus = (ImageView) findViewById(R.id.imgFocus);
        txtFlash = (TextView) findViewById(R.id.txtFlash);
        btnCapture = (ImageView) findViewById(R.id.btnCapture);
        imgGallery = (ImageView) findViewById(R.id.imgGallery);
        modeSwitch = (ImageView) findViewById(R.id.modeSwitch);
        gridButton = (ImageView) findViewById(R.id.gridButton);
        topPanel = findViewById(R.id.topPanel);
        // Sizes the autofocus icon to the label's measured height and keeps the drawable's aspect
        // ratio. For example, a 48 px tall label with a 60x40 drawable gets a 72x48 icon. The
        // listener removes itself, so it runs after the first layout pass only.
        txtAutoFocus.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Drawable img = getResources().getDrawable(R.drawable.selector_af);
                img.setBounds(0, 0,
                        (txtAutoFocus.getMeasuredHeight() * img.getIntrinsicWidth() / img.getIntrinsicHeight()),
                        txtAutoFocus.getMeasuredHeight());
                txtAutoFocus.setCompoundDrawables(null, null, img, null);
                txtAutoFocus.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        txtLightMode.setOnClickListener(this);
        txtAutoFocus.setOnClickListener(this);
        txtFlash.setOnClickListener(this);
        btnCapture.setOnClickListener(this);
        imgGallery.setOnClickListener(this);
        // These four buttons use touch listeners instead of clicks, so that holding one repeats
        // the change through touchedView.
        findViewById(R.id.plusZoomButton).setOnTouchListener(touchListener);
        findViewById(R.id.minusZoomButton).setOnTouchListener(touchListener);
        findViewById(R.id.plusExposureButton).setOnTouchListener(touchListener);
        findViewById(R.id.minusExposureButton).setOnTouchListener(touchListener);
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mAccel = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        cameraLoader = new enfocar_Camera_Loader(this);
        btnSwitchCamera = (Button) findViewById(R.id.btnSwitchCamera);
        btnSwitchCamera.setOnClickListener(this);
        // With fewer than two cameras the switch button is made INVISIBLE, so it is hidden but
        // still keeps its space in the layout.
        if (cameraLoader.NumberOfCameras < 2) {
            btnSwitchCamera.setVisibility(View.INVISIBLE);
        }
        // Buckets the sensor angle into screenDegree. ORIENTATION_UNKNOWN, which is reported when
        // the device lies flat, leaves the last bucket unchanged.
        myOrientationEventListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {

            @Override
            public void onOrientationChanged(int orientation) {
                if (orientation == ORIENTATION_UNKNOWN)
                    return;

                if (orientation >= 315 || orientation < 45) {
                    screenDegree = 0;
                } else if (orientation >= 45 && orientation < 135) {
                    screenDegree = 90;
                } else if (orientation >= 135 && orientation < 225) {
                    screenDegree = 0;
                } else if (orientation >= 225 && orientation < 315) {
                    screenDegree = 270;
                }
            }
        };
        // Whether the device has a flash is read once here. The flash button checks it before
        // changing the torch.
        hasFlash = getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
        // Both branches restore the same saved settings with the same defaults. Below Jelly Bean
        // MR2 the mode and grid buttons get their own listeners, which also show a toast; on newer
        // versions they go through onClick.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            timerVideo = new Timer();
            modeSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isRecording) {
                        isVideoMode = !isVideoMode;
                        updateModeButtons();
                        Toast.makeText(enfocar_Main_Activity.this, "clicked", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            gridButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gridOn = !gridOn;
                    Toast.makeText(enfocar_Main_Activity.this, "Grid Clicked", Toast.LENGTH_SHORT).show();
                    updateGridButton();
                }
            });
            currentZoom = enfocar_User_Defaults.getFloat(this, "currentZoom", 1f);
            currentScale = enfocar_User_Defaults.getFloat(this, "currentScale", 1f);
            currentExp = enfocar_User_Defaults.getFloat(this, "currentExp", 0f);
            autoFocusEnabled = enfocar_User_Defaults.getBoolean(this, "autoFocusEnabled", true);
            isVideoMode = enfocar_User_Defaults.getBoolean(this, "isVideoMode", false);
            gridOn = enfocar_User_Defaults.getBoolean(this, "gridOn", true);
            // Restores the camera loader's own saved state, which saveUserDefaults writes through
            // cameraLoader.saveState.
            cameraLoader.restoreState(this);
            txtAutoFocus.setSelected(autoFocusEnabled);
            updateModeButtons();
            updateGridButton();
        } else {
            timerVideo = new Timer();
            modeSwitch.setOnClickListener(this);
            gridButton.setOnClickListener(this);
            currentZoom = enfocar_User_Defaults.getFloat(this, "currentZoom", 1f);
            currentScale = enfocar_User_Defaults.getFloat(this, "currentScale", 1f);
            currentExp = enfocar_User_Defaults.getFloat(this, "currentExp", 0f);
            autoFocusEnabled = enfocar_User_Defaults.getBoolean(this, "autoFocusEnabled", true);
            isVideoMode = enfocar_User_Defaults.getBoolean(this, "isVideoMode", false);
            gridOn = enfocar_User_Defaults.getBoolean(this, "gridOn", true);
            cameraLoader.restoreState(this);
            txtAutoFocus.setSelected(autoFocusEnabled);
            updateModeButtons();
            updateGridButton();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // timerVideo is always created in onCreate, so it exists here. Cancelling it ends its
        // background thread along with any scheduled clock task.
        timerVideo.cancel();
        try {
            // An exception while unregistering the receiver is only printed, so teardown carries
            // on.
            LocalBroadcastManager.getInstance(enfocar_Main_Activity.this).unregisterReceiver(showAdReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the same keys that onCreate reads. Renaming a key here needs the matching read in
     * onCreate changed too. It is called from onPause.
     */
    private void saveUserDefaults() {
        enfocar_User_Defaults.putFloat(this, "currentZoom", currentZoom);
        enfocar_User_Defaults.putFloat(this, "currentScale", currentScale);
        enfocar_User_Defaults.putFloat(this, "currentExp", currentExp);
        enfocar_User_Defaults.putBoolean(this, "autoFocusEnabled", autoFocusEnabled);
        enfocar_User_Defaults.putBoolean(this, "isVideoMode", isVideoMode);
        enfocar_User_Defaults.putBoolean(this, "gridOn", gridOn);
        cameraLoader.saveState(this);
    }

    /**
     * The white-balance button is shown only when the open camera supports it. This must run again
     * after the camera is opened or switched.
     */
    private void updateEffectButtons() {
        if (cameraLoader.supportWhiteBalance()) {
            txtLightMode.setVisibility(View.VISIBLE);
        } else {
            txtLightMode.setVisibility(View.GONE);
        }
    }

    /**
     * Only the icons and the visibility of topPanel follow the mode. The capture action itself
     * checks isVideoMode in onClick.
     */
    private void updateModeButtons() {
        if (isVideoMode) {
            modeSwitch.setImageResource(R.drawable.video_mode);
            btnCapture.setImageResource(R.drawable.video_button_background);
            topPanel.setVisibility(View.VISIBLE);
        } else {
            modeSwitch.setImageResource(R.drawable.photo_mode);
            btnCapture.setImageResource(R.drawable.photo_button_background);
            topPanel.setVisibility(View.GONE);
        }
    }
    private void updateGridButton() {
        View gridLayout = findViewById(R.id.gridLayout);
        if (gridOn) {
            gridButton.setImageResource(R.drawable.grid_on);
            gridLayout.setVisibility(View.VISIBLE);
        } else {
            gridButton.setImageResource(R.drawable.grid_off);
            gridLayout.setVisibility(View.GONE);
        }
    }

    /**
     * A new GPUImageView is made on every resume because onPause removes the old one. Index 0
     * places it below the existing controls in layRoot, so the buttons draw on top of the preview.
     */
    void initGpuImageView() {
        mGPUImageView = new GPUImageView(this);
        layRoot.addView(mGPUImageView, 0, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        cameraLoader.setGpuImageView(mGPUImageView);
        mGPUImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Tap focus applies only while auto focus is off. The rect covers the finger's
                // contact size around the local touch point, and the raw screen point places the
                // indicator. Returning false leaves the event unconsumed.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    if (!autoFocusEnabled) {
                        float rawX = motionEvent.getRawX();
                        float rawY = motionEvent.getRawY();
                        float x = motionEvent.getX();
                        float y = motionEvent.getY();
                        float touchMajor = motionEvent.getTouchMajor();
                        float touchMinor = motionEvent.getTouchMinor();
                        Rect touchRect = new Rect(
                                (int) (x - touchMajor / 2),
                                (int) (y - touchMinor / 2),
                                (int) (x + touchMajor / 2),
                                (int) (y + touchMinor / 2));

                        touchFocus(touchRect, new Point((int) rawX, (int) rawY));
                    }
                }
                return false;
            }
        });
    }

    /**
     * Builds the chain in this order: scale, then exposure, then the movie writer, so recorded
     * video includes zoom and exposure. The new filters start at their defaults, so the saved zoom
     * and exposure are reapplied afterwards. zoomTo and exposureTo use these filter fields, so
     * they cannot run before this method.
     */
    private void setFilter() {
        List<GPUImageFilter> filters = new LinkedList<>();
        scaleFilter = new GPUImageTransformFilter();
        filters.add(scaleFilter);
        exposureFilter = new GPUImageExposureFilter(0f);
        filters.add(exposureFilter);
        mMovieWriter = new GPUImageMovieWriter();
        filters.add(mMovieWriter);
        mGPUImageView.setFilter(new GPUImageFilterGroup(filters));
        zoomTo(currentZoom);
        exposureTo(currentExp);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The flash is turned off and recording stopped before the camera is released, because
        // both still need the open camera and the movie writer.
        turnOffFlash();
        mSensorManager.unregisterListener(this);
        stopTimer();
        stopRecording();
        cameraLoader.releaseCamera();
        if (mGPUImageView != null) {
            mGPUImageView.onPause();
            layRoot.removeView(mGPUImageView);
        }
        // Settings are saved on every pause, so a restart restores the last zoom, exposure, focus,
        // mode and grid state.
        myOrientationEventListener.disable();
        saveUserDefaults();
    }

    @Override
    protected void onResume() {
        super.onResume();
        imgFocus.setVisibility(View.GONE);
        // If any of camera, write or read storage permission is missing, the screen hands over to
        // the permissions activity and closes, so none of the camera setup below runs.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED ||
                ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED ||
                ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
            startActivity(new Intent(this, enfocar_Permissions_Activity.class));
            finish();
            return;
        }
        try {
            // The order matters here. The view must exist before the camera is bound to it, and
            // setFilter needs an open camera for zoomTo's hardware zoom. Any failure in this
            // sequence shows a toast and is reported to Crashlytics.
            initGpuImageView();
            cameraLoader.openCamera();
            updateEffectButtons();
            setFilter();
            if (myOrientationEventListener.canDetectOrientation()) {
                myOrientationEventListener.enable();
            }
            // startTimer does nothing if a timer is already running.
            startTimer();
            mSensorManager.registerListener(this, mAccel, SensorManager.SENSOR_DELAY_UI);
            // Shows the latest photo thumbnail without the flash animation.
            displayImage(false);
            enfocar_File_Manager.getInstance().initPhotosPaths();
        } catch (Exception e) {
            Toast.makeText(this, "Failed to open the camera", Toast.LENGTH_LONG).show();
            Crashlytics.logException(e);
        }
    }
    /**
     * Size of each zoom or exposure change while a button is held. It grows with each repeat and
     * is reset after release.
     */
    float step = .1f;
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    isPressed = true;
                    touchedView(view);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    isPressed = false;
                    break;
            }
            return false;
        }
    };

    /**
     * Applies one step to the pressed control, then schedules itself again after 100 ms with a
     * larger step.
     */
    private void touchedView(final View view) {
        if (isPressed) {
            switch (view.getId()) {
                case R.id.minusZoomButton:
                    zoomTo(currentZoom - step);
                    break;
                case R.id.plusZoomButton:
                    zoomTo(currentZoom + step);
                    break;
                case R.id.minusExposureButton:
                    exposureTo(currentExp - step);
                    break;
                case R.id.plusExposureButton:
                    exposureTo(currentExp + step);
                    break;
            }
            // The repeat continues until ACTION_UP or ACTION_CANCEL clears isPressed.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Each repeat adds 0.1, so after about one second of holding the step is about
                    // 1.1, and changes speed up the longer a button is held.
                    step += .1;
                    touchedView(view);
                }
            }, 100);
        } else {
            // The first scheduled run after release lands here and resets the step, so the next
            // press starts slowly again.
            step = .1f;
        }
    }

    /**
     * Clamps to 1..TOTAL_ZOOM, so zoomTo(40) gives 35 and zoomTo(0.5) gives 1. It then sets the
     * whole value as digital scale before updateZoom splits it between hardware and digital zoom.
     */
    public void zoomTo(float value) {
        currentZoom = value;
        if (currentZoom > TOTAL_ZOOM) {
            currentZoom = TOTAL_ZOOM;
        } else if (currentZoom < 1) {
            currentZoom = 1;
        }
        currentScale = currentZoom;
        updateZoom();
    }

    /**
     * Clamps to -2..TOTAL_EXP, passes the value to the exposure filter and updates the label.
     */
    public void exposureTo(float value) {
        currentExp = value;
        if (value > TOTAL_EXP) {
            currentExp = TOTAL_EXP;
        } else if (currentExp < -2) {
            currentExp = -2;
        }
        exposureFilter.setExposure(currentExp);
        // Progress maps -2..5 onto 0..70. The percentage is computed in integer arithmetic and
        // only then stored as a float, so the label always ends in .0. Exposure 5 gives progress
        // 70, which takes the "100%" branch.
        int progress = (int) (10 * (currentExp + 2));
        float perc = progress * 100 / 70;
        if (perc == 100) {
            txtExposure.setText("100%");
        } else {
            // Every other value shows perc with one decimal, for example exposure 1.5 gives
            // progress 35 and "50.0%".
            txtExposure.setText(String.format(Locale.US, "%.1f%%", perc));
        }
    }

    /**
     * With no saved photo a placeholder drawable is shown. Otherwise the last photo is loaded with
     * rounded corners. With animation on, viewAnim fades to opaque over 200 ms and is then set
     * straight back to transparent, which gives a flash effect.
     */
    private void displayImage(boolean animEnabled) {
        String lastPhotoUri = enfocar_File_Manager.getInstance().getLastPhotoUri();
        if (lastPhotoUri == null) {
            imgGallery.setImageResource(R.drawable.focus);
        } else {
            ImageLoader.getInstance().displayImage(lastPhotoUri, imgGallery, new DisplayImageOptions.Builder()
                    .displayer(new RoundedBitmapDisplayer(getResources().getDimensionPixelSize(R.dimen.gallery_icon_radius)))
                    .build());
        }
        if (animEnabled) {
            viewAnim.animate().alpha(1f).setDuration(200).setInterpolator(new AccelerateInterpolator()).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    viewAnim.setAlpha(0);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            }).start();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgGallery:
                Answers.getInstance().logCustom(new CustomEvent("GALLERY"));
                startActivity(new Intent(this, enfocar_Gallery_Activity.class));
                displayInterstitial();
                break;
            case R.id.modeSwitch:
                // The mode cannot change while a recording is running.
                if (isRecording) {
                    return;
                }
                isVideoMode = !isVideoMode;
                updateModeButtons();
                displayInterstitial();
                break;
            case R.id.gridButton:
                gridOn = !gridOn;
                updateGridButton();
                break;
            case R.id.btnCapture:
                // The camera loader is switched to its video or photo setup right before each
                // capture action.
                if (isVideoMode) {
                    cameraLoader.changeToVideo();
                    toggleRecording();
                } else {
                    cameraLoader.changeToPhoto();
                    capture();
                }
                break;
            case R.id.btnSwitchCamera:
                // The flash is turned off on the old camera before the switch. zoomTo then
                // reapplies the current zoom to the new camera's zoom ratios, and the
                // white-balance button is refreshed for it.
                if (getCamera() != null) {
                    if (isFlashOn) {
                        turnOffFlash();
                    }
                    cameraLoader.switchCamera();
                    zoomTo(currentZoom);
                    updateEffectButtons();
                    displayInterstitial();
                }
                break;
            case R.id.txtFlash:
                // On devices without a flash, a toast is shown and the torch state stays
                // unchanged.
                if (!hasFlash) {
                    Toast.makeText(enfocar_Janvi_Application.getContext(), "Sorry, your device doesn't support flash light!",
                            Toast.LENGTH_SHORT).show();
                    break;
                }
                if (isFlashOn) {
                    turnOffFlash();
                } else {
                    turnOnFlash();
                }
                break;
            case R.id.txtLightMode:
                showWBDialog();
                break;
            case R.id.txtAutoFocus:
                // This flag gates both the motion-triggered focus in onSensorChanged and the tap
                // focus on the preview.
                autoFocusEnabled = !autoFocusEnabled;
                txtAutoFocus.setSelected(autoFocusEnabled);
                break;
        }
    }

    /**
     * Works as a toggle. A second tap while the dialog is shown clears the container and returns.
     * Nothing is shown if there is no camera or it lists no white-balance modes.
     */
    private void showWBDialog() {
        if (dialogContainer.getChildCount() > 0) {
            dialogContainer.removeAllViews();
            return;
        }
        if (getCamera() != null) {
            try {
                final Camera.Parameters parameters = getCamera().getParameters();
                List<String> supportedWhiteBalance = parameters.getSupportedWhiteBalance();
                String currentWhiteBalance = parameters.getWhiteBalance();
                if (supportedWhiteBalance != null && supportedWhiteBalance.size() > 0) {
                    List<enfocar_EffectItem> itemList = new ArrayList<>();
                    for (String whiteBalance : supportedWhiteBalance) {
                        // Looks up a string resource named after the mode with dashes replaced, so
                        // "cloudy-daylight" looks for cloudy_daylight. An identifier of 0 means no
                        // such resource, and then the raw mode name is shown.
                        int identifier = getResources().getIdentifier(whiteBalance.replace('-', '_'), "string", getPackageName());
                        enfocar_EffectItem effectItem = identifier == 0 ? new enfocar_EffectItem(whiteBalance, whiteBalance) : new enfocar_EffectItem(whiteBalance, getResources().getString(identifier));
                        itemList.add(effectItem);
                    }
                    // Preselects the camera's current mode. indexOf gives -1 when that mode is not
                    // in the supported list.
                    int checkIndex = supportedWhiteBalance.indexOf(currentWhiteBalance);
                    enfocar_EffectsContainer container = new enfocar_EffectsContainer(itemList, checkIndex);
                    enfocar_EffectsDialog effectsDialog = new enfocar_EffectsDialog();
                    effectsDialog.setParentView(dialogContainer, container);
                    // The chosen mode is written into the parameters read when the dialog opened,
                    // recorded in the camera loader for its saved state, and then applied to the
                    // camera.
                    effectsDialog.setOnDismissListener(new enfocar_EffectsDialog.OnDismissListener() {
                        @Override
                        public void onDismiss(enfocar_EffectItem selectedItem) {
                            try {
                                parameters.setWhiteBalance(selectedItem.getName());
                                cameraLoader.setCurrentWhiteBalance(selectedItem.getName());
                                getCamera().setParameters(parameters);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Sets torch mode and updates the button state only on success. An exception leaves isFlashOn
     * unchanged.
     */
    private void turnOnFlash() {
        if (!isFlashOn) {
            try {
                Camera.Parameters params = getCamera().getParameters();
                params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                getCamera().setParameters(params);
                isFlashOn = true;
                toggleButtonImage();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Mirrors turnOnFlash. The guard makes repeated calls harmless, which onPause and the camera
     * switch rely on.
     */
    private void turnOffFlash() {
        if (isFlashOn) {
            try {
                Camera.Parameters params = getCamera().getParameters();
                params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                getCamera().setParameters(params);
                isFlashOn = false;
                toggleButtonImage();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void toggleButtonImage() {
        txtFlash.setSelected(isFlashOn);

    }

    private TimerTask tTask;

    /**
     * Replaces any running clock task. The task runs on timerVideo's thread every second after a 1
     * s delay, adds one to duration and posts the label and blink update to the UI thread.
     */
    void startVideoTimer() {
        if (tTask != null) {
            tTask.cancel();
        }
        tTask = new TimerTask() {

            @Override
            public void run() {

                duration += 1;
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Splits seconds into hours, minutes and seconds. For example, 3725 s
                        // gives 1 h, 2 min and 5 s, shown as "01:02:05"; below one hour the text
                        // starts with "00:".
                        long time = duration;
                        long hours = time / 3600;
                        time = time - hours * 3600;
                        long minutes = time / 60;
                        long sec = time - minutes * 60;
                        String minutesText;
                        if (minutes < 10)
                            minutesText = String.format(Locale.US, "0%d", minutes);
                        else
                            minutesText = String.valueOf(minutes);
                        String secondsText;
                        if (sec < 10)
                            secondsText = String.format(Locale.US, "0%d", sec);
                        else
                            secondsText = String.valueOf(sec);
                        if (hours == 0)
                            txtDuration.setText("00:" + minutesText + ":" + secondsText);
                        else
                            txtDuration.setText("0" + hours + ":" + minutesText + ":" + secondsText);

                        if (recordingIndex % 2 == 0) {
                            btnCapture
                                    .setImageResource(R.drawable.recording_button);
                        } else {
                            btnCapture
                                    .setImageResource(R.drawable.video_button);
                        }
                        recordingIndex++;
                    }
                });
            }
        };
        // The counter is reset before scheduling, so the first tick shows 00:00:01.
        duration = 0;
        timerVideo.schedule(tTask, 1000, 1000);
    }

    /**
     * Always restores the idle video button image. The clock text is reset only when a task was
     * running.
     */
    void stopVideoTimer() {
        btnCapture.setImageResource(R.drawable.video_button_background);
        if (tTask != null) {
            duration = 0;
            txtDuration.setText("00:00:00");
            tTask.cancel();
            tTask = null;
        }
    }

    /**
     * Needs write permission and an open camera. If permission is missing, a request is made, and
     * onRequestPermissionsResult retries the capture after it is granted.
     */
    private void capture() {
        if (checkPermissionsForCapture() && getCamera() != null) {
            Answers.getInstance().logCustom(new CustomEvent("PHOTO"));
            lastCapture = System.currentTimeMillis();
            // While recording, the frame is saved straight away without a focus pass.
            if (isRecording) {
                takePicture();
                return;
            }
            try {
                // Continuous-picture focus needs no extra focus pass. Any other mode runs one
                // autofocus and takes the picture whether or not it succeeded. If reading the
                // parameters or starting autofocus throws, the picture is still taken.
                if (getCamera().getParameters().getFocusMode().equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    takePicture();
                    return;
                }
                getCamera().autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                        takePicture();
                    }
                });
            } catch (Exception e) {
                takePicture();
            }
        }
    }

    /**
     * Needs write and audio permission and an open camera. The output file is created by
     * getOutputMediaFile, and a null file shows an error toast instead of starting.
     */
    private void startRecording() {

        if (checkPermissionsForRecord() && !isRecording) {
            if (getCamera() != null) {
                recordFile = getOutputMediaFile(MEDIA_TYPE_VIDEO, 0);
                Answers.getInstance().logCustom(new CustomEvent("VIDEO").putCustomAttribute("SUCCESS", Boolean.toString(recordFile != null)));
                if (recordFile == null) {
                    Toast.makeText(this, "Unable to start recording. Could not create a file.", Toast.LENGTH_LONG).show();
                } else {
                    isRecording = true;
                    // Records the filter chain's output at the screen size read in initScreenSize.
                    // The gallery and camera-switch buttons stay disabled until stopRecording.
                    mMovieWriter.startRecording(recordFile.getAbsolutePath(), screenWidth, screenHeight);
                    imgGallery.setEnabled(false);
                    btnSwitchCamera.setEnabled(false);
                    startVideoTimer();
                }
            }
        }
    }

    /**
     * isRecording is cleared first, so a later call, for example from onPause, does nothing. The
     * thumbnail is refreshed now with the flash animation and again 1000 ms later without it.
     */
    private void stopRecording() {
        if (isRecording) {
            isRecording = false;
            mMovieWriter.stopRecording();
            enfocar_File_Manager.getInstance().addVideo(recordFile);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    displayImage(false);
                }
            }, 1000);
            displayImage(true);
            stopVideoTimer();
            imgGallery.setEnabled(true);
            btnSwitchCamera.setEnabled(true);

            ContentValues content = new ContentValues();
            content.put(MediaStore.Video.Media.TITLE, getString(R.string.app_name));
            content.put(MediaStore.Video.Media.DESCRIPTION, getString(R.string.app_name));
            content.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis());
            // BUCKET_ID is the hash of the lowercased full path, and the display name is the
            // lowercased file name.
            content.put(MediaStore.Video.Media.BUCKET_ID, recordFile.toString().toLowerCase(Locale.US).hashCode());
            content.put(MediaStore.Video.Media.BUCKET_DISPLAY_NAME, recordFile.getName().toLowerCase(Locale.US));
            content.put("_data", recordFile.getAbsolutePath());
            addToGallery(recordFile, content);
        }

    }

    private void toggleRecording() {
        if (isRecording) {
            stopRecording();
        } else {
            startRecording();
        }
    }


    /**
     * Saves the rendered preview, including zoom and exposure, at the view's size under a folder
     * named after the app, with the current time in milliseconds as the file name. The callback
     * records the photo, flashes the thumbnail and adds it to the media store.
     */
    private void takePicture() {
        mGPUImageView.saveToPictures(getString(R.string.app_name), System.currentTimeMillis() + ".jpg", mGPUImageView.getWidth(), mGPUImageView.getHeight(), new GPUImageView.OnPictureSavedListener() {
            @Override
            public void onPictureSaved(Uri uri) {
                enfocar_File_Manager.getInstance().addPhoto(new File(uri.getPath()));
                displayImage(true);

                ContentValues content = new ContentValues();
                content.put(MediaStore.Images.Media.TITLE, getString(R.string.app_name));
                content.put(MediaStore.Images.Media.DESCRIPTION, "quch be");
                content.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
                content.put(MediaStore.Images.Media.BUCKET_ID, new File(uri.getPath()).toString().toLowerCase(Locale.US).hashCode());
                content.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, new File(uri.getPath()).getName().toLowerCase(Locale.US));
                content.put("_data", new File(uri.getPath()).getAbsolutePath());
                addToGallery(new File(uri.getPath()), content);
            }
        });
    }

    /**
     * Photos (jpg or png) go to the Images table and videos to the Video table. A media scan is
     * used only when the insert throws.
     */
    private void addToGallery(File file, ContentValues content) {
        boolean succeed = true;
        try {
            getContentResolver().insert(file.getName().endsWith("jpg") || file.getName().endsWith("png") ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI, content);
        } catch (Exception e) {
            succeed = false;
        }
        // Fall back to a media scan when the direct insert fails
        if (!succeed) {
            try {
                MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath(),}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Builds a path in the app's folder under the public Pictures directory, creating the folder
     * if needed. It returns null if the folder cannot be created or the type is neither image nor
     * video. A non-zero index is appended directly after the time stamp, so index 3 gives names
     * ending in "3.jpg" or "3.mp4".
     */
    private File getOutputMediaFile(int type, int index) {
        File mediaFile = null;
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), getString(R.string.app_name));
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d("MyCameraApp", "failed to create directory");
            } else {
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
                if (index != 0)
                    timeStamp += index;
                if (type == MEDIA_TYPE_IMAGE) {
                    mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
                } else if (type == MEDIA_TYPE_VIDEO) {
                    mediaFile = new File(mediaStorageDir.getPath() + File.separator + "VID_" + timeStamp + ".mp4");
                }
            }
        } else {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
            if (index != 0)
                timeStamp += index;
            if (type == MEDIA_TYPE_IMAGE) {
                mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
            } else if (type == MEDIA_TYPE_VIDEO) {
                mediaFile = new File(mediaStorageDir.getPath() + File.separator + "VID_" + timeStamp + ".mp4");
            }
        }
        return mediaFile;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Takes hundredths, so zoomIn(50) adds 0.5. It clamps to 1..TOTAL_ZOOM like zoomTo.
     */
    public void zoomIn(float value) {
        currentZoom += (value / 100);
        if (currentZoom > TOTAL_ZOOM) {
            currentZoom = TOTAL_ZOOM;
        } else if (currentZoom < 1) {
            currentZoom = 1;
        }
        currentScale = currentZoom;
        updateZoom();
    }

    /**
     * Sets hardware zoom to the ratio index chosen by getCurrentZoomIndex and leaves the remaining
     * factor to the scale filter. If zoom is unsupported or a camera call throws, currentScale
     * keeps the full currentZoom from the caller, so all of the magnification is digital.
     */
    private void updateZoom() {
        try {
            Camera.Parameters parameters = getCamera().getParameters();
            if (parameters.isZoomSupported()) {
                List<Integer> zoomRatios = parameters.getZoomRatios();
                if (zoomRatios == null || zoomRatios.size() == 0) {
                    zoomRatios = new ArrayList<>();
                    zoomRatios.add(100);
                }
                int zoomIndex = getCurrentZoomIndex(zoomRatios);
                if (parameters.getZoom() != zoomIndex) {
                    parameters.setZoom(zoomIndex);
                    getCamera().setParameters(parameters);
                }
                // Below the last ratio the hardware index alone is used with no digital scale. At
                // the last ratio the rest is digital: with a top ratio of 400 and zoom 10,
                // currentScale is 10 / 4 = 2.5.
                if (zoomIndex < zoomRatios.size() - 1) {
                    currentScale = 1;
                } else {
                    currentScale = currentZoom / ((float) zoomRatios.get(zoomIndex) / 100);
                }


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The same factor is applied on all three axes of an identity matrix in the transform
        // filter. The label always shows the total currentZoom, not the digital part.
        float[] scaleMatrix = new float[16];
        Matrix.setIdentityM(scaleMatrix, 0);
        Matrix.scaleM(scaleMatrix, 0, currentScale, currentScale, currentScale);
        scaleFilter.setTransform3D(scaleMatrix);
        txtZoom.setText(String.format(Locale.US, "%.1fx", currentZoom));
    }

    /**
     * Returns the first index i where ratio i and ratio i+1, divided by 100, bracket currentZoom.
     * Zooms above every bracket get the last index. With ratios 100, 200 and 400, zoom 3 gives 1
     * and zoom 10 gives 2. A single-entry list gives 0.
     */
    private int getCurrentZoomIndex(List<Integer> zoomRatios) {
        for (int i = 0; i < zoomRatios.size() - 1; i++) {
            double minRatio = zoomRatios.get(i) / 100d;
            double maxRatio = zoomRatios.get(i + 1) / 100d;
            if (minRatio <= currentZoom && currentZoom <= maxRatio) {
                return i;
            }
        }
        return zoomRatios.size() - 1;
    }

    private Camera getCamera() {
        return cameraLoader.getCamera();
    }

    /**
     * Compares each axis with the previous event. A change above 0.5 on any axis while auto focus
     * is on marks a pending focus, and every event updates the stored values.
     */
    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        float x = sensorEvent.values[0];
        float y = sensorEvent.values[1];
        float z = sensorEvent.values[2];

        if (!mInitialized) {
            mLastX = x;
            mLastY = y;
            mLastZ = z;

            mInitialized = true;
        }

        float deltaX = Math.abs(mLastX - x);
        float deltaY = Math.abs(mLastY - y);
        float deltaZ = Math.abs(mLastZ - z);


        float minShakeValue = 0.5f;
        if (autoFocusEnabled && (deltaX > minShakeValue || deltaY > minShakeValue || deltaZ > minShakeValue)) {
            needFocus();
        }

        mLastX = x;
        mLastY = y;
        mLastZ = z;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    /**
     * Every 500 ms on the UI thread, it starts autoFocus when a focus is pending and the last
     * motion or tap was more than 1000 ms ago. Continued movement therefore keeps postponing the
     * focus.
     */
    private void startTimer() {
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            long now = new Date().getTime();

                            if (needFocus && now - lastNeedFocus > 1000) {
                                autoFocus();

                            }

                        }
                    });
                }
            }, 0, 500);
        }
    }

    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Stamps the time on every call, so each new motion restarts the one-second wait in the timer.
     */
    private void needFocus() {
        needFocus = true;
        lastNeedFocus = new Date().getTime();
    }

    /**
     * Focuses only in AUTO or MACRO mode. The callback shows a success or failure icon and hides
     * it after 1000 ms. In any other mode needFocus stays set, so the timer checks again on each
     * tick.
     */
    private void autoFocus() {
        if (getCamera() != null) {
            try {
                String currentFocusMode = getCamera().getParameters().getFocusMode();
                if (currentFocusMode.equals(Camera.Parameters.FOCUS_MODE_AUTO) || currentFocusMode.equals(Camera.Parameters.FOCUS_MODE_MACRO)) {
                    getCamera().autoFocus(new Camera.AutoFocusCallback() {
                        @Override
                        public void onAutoFocus(boolean success, Camera camera) {
                            imgFocus.setImageResource(success ? R.drawable.focus_succeed : R.drawable.focus_failed);
                            focusHandler.postDelayed(focusRunnable, 1000);
                        }
                    });
                    needFocus = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets a single focus area with the maximum weight at the tapped spot, switches to AUTO focus
     * and shows the indicator there. The focus itself is started later by the timer through
     * needFocus. Cameras reporting zero focus areas get no change, but a pending focus is still
     * set.
     */
    private void touchFocus(Rect touchRect, Point touchPoint) {
        if (getCamera() != null) {

            try {
                focusHandler.removeCallbacks(focusRunnable);
                imgFocus.setImageResource(R.drawable.focus);
                Camera.Parameters focusParameters = getCamera().getParameters();
                if (focusParameters.getMaxNumFocusAreas() != 0) {
                    // Map view coordinates to the camera's -1000..1000 focus area space
                    Rect focusRect = new Rect();
                    // Integer arithmetic maps view pixels to the camera's -1000..1000 space.
                    // Example: on a 1080-wide view, x = 540 gives 540*2000/1080 - 1000 = 0, the
                    // centre. Touches near an edge are clipped to the range.
                    focusRect.set(touchRect.left * 2000 / mGPUImageView.getWidth() - 1000, touchRect.top * 2000 / mGPUImageView.getHeight() - 1000, touchRect.right * 2000 / mGPUImageView.getWidth() - 1000, touchRect.bottom * 2000 / mGPUImageView.getHeight() - 1000);
                    focusRect.intersect(-1000, -1000, 1000, 1000);

                    ArrayList<Camera.Area> focusAreas = new ArrayList<Camera.Area>();
                    focusAreas.add(new Camera.Area(focusRect, 1000));

                    focusParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                    focusParameters.setFocusAreas(focusAreas);
                    getCamera().setParameters(focusParameters);

                    // Margins centre the indicator on the raw touch point. For example, a 100 px
                    // wide indicator at x 540 gets a left margin of 490.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    params.setMargins(touchPoint.x - imgFocus.getWidth() / 2, touchPoint.y - imgFocus.getHeight() / 2, 0, 0);
                    imgFocus.setVisibility(View.VISIBLE);
                    imgFocus.setLayoutParams(params);
                }
            } catch (Exception e) {
                e.printStackTrace();
                imgFocus.setImageResource(R.drawable.focus_failed);
                focusHandler.postDelayed(focusRunnable, 1000);
            }
            needFocus();
        }


    }

    /**
     * Reads the display size in pixels. The recording resolution in startRecording depends on it.
     */
    public void initScreenSize() {

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }


    /**
     * Request code 100 ties the answer to the capture retry in onRequestPermissionsResult.
     */
    private boolean checkPermissionsForCapture() {
        boolean hasPermissions = true;
        int permissionCheck = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(enfocar_Main_Activity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
            hasPermissions = false;
        }
        return hasPermissions;
    }

    /**
     * Request code 200 ties the answer to the recording retry in onRequestPermissionsResult.
     */
    private boolean checkPermissionsForRecord() {
        boolean hasPermissions = true;
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, android.Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(enfocar_Main_Activity.this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO}, 200);
            hasPermissions = false;
        }
        return hasPermissions;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean allGranted = true;
        // An empty grantResults array leaves allGranted true.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
                break;
            }
        }
        switch (requestCode) {
            case 100:///for capture
                if (allGranted) {
                    // Retries the action after 1000 ms, but only if the preview view exists. On
                    // denial an info panel explains why, and btnTurnOn_Click can open the app
                    // settings from it.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mGPUImageView != null) {
                                capture();
                            }
                        }
                    }, 1000);
                } else {
                    txtInfo.setText(getString(R.string.capture_permission));
                    layInfo.setVisibility(View.VISIBLE);
                }

                break;
            case 200:///for video record
                if (allGranted) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mGPUImageView != null) {
                                toggleRecording();
                            }
                        }
                    }, 1000);
                } else {
                    txtInfo.setText(getString(R.string.record_permission));
                    layInfo.setVisibility(View.VISIBLE);
                }
                break;
        }

    }

    /**
     * Hides the info panel and opens this app's system settings page, where permissions can be
     * granted by hand.
     */
    public void btnTurnOn_Click(View v) {
        layInfo.setVisibility(View.GONE);
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * Back first closes the info panel if it is shown. Otherwise it opens the splash activity and
     * closes this one.
     */
    @Override
    public void onBackPressed() {
        if (layInfo.getVisibility() == View.VISIBLE) {
            layInfo.setVisibility(View.GONE);
            return;
        }
        Intent intent = new Intent(this, enfocar_Splash_Activity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Shows the interstitial only when it has finished loading and a stored preference flag, true
     * by default, allows it.
     */
    private void displayInterstitial() {
        SharedPreferences preferences = getApplication().getSharedPreferences("HayYaNaheaaa", Context.MODE_PRIVATE);
        Boolean HayYaNaheaea = preferences.getBoolean("value", true);
        if (HayYaNaheaea && mIntes.isLoaded()) {
            mIntes.show();
        }
    }

    InterstitialAd mIntes;

    /**
     * Starts loading an ad into mIntes. It is called once in onCreate and again after each close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mIntes.loadAd(adRequest);
    }

    /**
     * Registered in onCreate for the application's SHOW_AD action and unregistered in onDestroy.
     */
    BroadcastReceiver showAdReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    /**
     * Destroys the current module and caches a new one for LOCATION_CODE.
     */
    private void RequestLeadBolt() {
        AppTracker.destroyModule();
        AppTracker.loadModuleToCache(getApplicationContext(), LOCATION_CODE);
    }

    private void displayLeadBolt() {
        AppTracker.loadModule(getApplicationContext(), LOCATION_CODE);
    }

    private AppModuleListener leadboltListener = new AppModuleListener() {
        @Override
        public void onModuleLoaded(String s) {
        }

        @Override
        public void onModuleFailed(String s, String s1, boolean b) {
        }

        // After a module closes, a new one is requested on the UI thread.
        @Override
        public void onModuleClosed(String s, boolean b) {
            enfocar_Main_Activity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    RequestLeadBolt();
                }
            });
        }

        @Override
        public void onModuleClicked(String s) {
        }

        @Override
        public void onModuleCached(String s) {
            enfocar_Main_Activity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    };

}
