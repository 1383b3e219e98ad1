package enfocar.pocketeyephotoandvideomagnifier;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Holds the application context for classes without one and sets up ImageLoader, which the
 * camera screen, the gallery and the viewer use to show saved files.
 */
public class enfocar_Janvi_Application extends Application {

    /**
     * Action of the local broadcast the viewer sends when it opens.
     */
    public static final String SHOW_AD = "enfocar.pocketeyephotoandvideomagnifier.SHOW_AD";

    /**
     * Null until onCreate runs. Anything that reads getContext, such as the file list, must run
     * after the application is created.
     */
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        // Done here, before any activity starts, so every screen finds ImageLoader already
        // initialised.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public static Context getContext() {
        return context;
    }
}
