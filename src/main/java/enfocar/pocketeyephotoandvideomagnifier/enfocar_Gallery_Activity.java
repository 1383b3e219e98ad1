/*
 * Shows every file known to the shared file manager as a grid of square thumbnails, with three
 * columns in portrait and five when the display is rotated 90 or 270 degrees. Each cell loads its
 * thumbnail through the image loader. Entries whose URI does not end in jpg or png also get a
 * video icon and a duration, read with one shared MediaMetadataRetriever. Tapping a cell opens the
 * photo viewer at that index, and the index the viewer returns sets the scroll position and the
 * shared-element mapping on return. An interstitial ad is loaded up front, reloaded after each
 * close and shown when the close button is tapped.
 */
package enfocar.pocketeyephotoandvideomagnifier;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.SharedElementCallback;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.nostra13.universalimageloader.core.ImageLoader;

import enfocar.pocketeyephotoandvideomagnifier.enfocar_u.enfocar_File_Manager;
import enfocar.pocketeyephotoandvideomagnifier.enfocar_u.enfocar_Grid_Spacing_Item_Decoration;

import java.util.List;
import java.util.Locale;
import java.util.Map;

public class enfocar_Gallery_Activity extends AppCompatActivity {

    private int screenWidth;
    private GalleryAdapter adapter;

    /**
     * Bundle key for the first fully visible grid position. A value of -1 means nothing was saved,
     * which lets onResume pick a default position.
     */
    private static String LASTPOS = "lastPos";
    private int lastFirstVisiblePosition = -1;

    private GridLayoutManager manager;
    /**
     * Position whose view the exit transition uses as the "photo" shared element. It is set on
     * re-entry and reset to -1 once the callback has used it.
     */
    private int newSharedPos = -1;
    /**
     * One retriever is reused by every bind to read video durations, so each bind replaces its
     * data source in turn. It is released in onDestroy.
     */
    private MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    private int spanCount = 3;
    InterstitialAd mIntes ;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_gallery);


        mIntes = new InterstitialAd(this);
        mIntes.setAdUnitId(getResources().getString(R.string.intertitial));
        requestNewInterstitial();
        mIntes.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);

            }
        });


        // Must run before the adapter creates any holders, because each holder sizes its image
        // from screenWidth.
        initScreenWidth();

        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                displayInterstitial();

            }
        });

        if (savedInstanceState != null) {
            lastFirstVisiblePosition = savedInstanceState.getInt(LASTPOS, -1);
        }

        spanCount = 3;
        // A rotation of 90 or 270 degrees is treated as landscape and gets five columns. Both the
        // layout manager and the spacing decoration use this count.
        int orientation = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        if (orientation == Surface.ROTATION_90 || orientation == Surface.ROTATION_270) {
            spanCount = 5;
        }

        RecyclerView recView = (RecyclerView) findViewById(R.id.recView);
        recView.setHasFixedSize(true);
        manager = new GridLayoutManager(this, spanCount);
        recView.setLayoutManager(manager);

        adapter = new GalleryAdapter();
        recView.setAdapter(adapter);
        recView.addItemDecoration(new enfocar_Grid_Spacing_Item_Decoration(spanCount, 10, false));

        // On a fresh start this is -1, and onResume then picks a position near the end.
        manager.scrollToPosition(lastFirstVisiblePosition);

        setExitSharedElementCallback(new SharedElementCallback() {
            @Override
            public void onMapSharedElements(List<String> list, Map<String, View> sharedElements) {
                // Remaps only after a return from the viewer. The name "photo" matches the one
                // passed to makeSceneTransitionAnimation, and resetting to -1 stops later
                // transitions from reusing an old position.
                if (newSharedPos > -1) {
                    sharedElements.put("photo", manager.findViewByPosition(newSharedPos));
                    newSharedPos = -1;
                }
            }
        });
    }

    /**
     * Back does nothing on this screen; the close button is the way out.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onResume() {
        super.onResume();

        // The flag lives on the file manager singleton, so it is cleared here before the grid is
        // refreshed; otherwise the next resume would refresh again.
        if (enfocar_File_Manager.getInstance().fileDeleted) {
            enfocar_File_Manager.getInstance().fileDeleted = false;
            adapter.notifyDataSetChanged();
        }

        // With no saved position, the grid scrolls so the newest entries show. For example, with
        // 10 files it scrolls to index 7.
        if (lastFirstVisiblePosition == -1) {
            lastFirstVisiblePosition = enfocar_File_Manager.getInstance().getFilesCount() - 3;
            manager.scrollToPosition(lastFirstVisiblePosition);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            retriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        super.onActivityReenter(resultCode, data);
        // Reads the index the viewer returned on back, falling back to the last saved position.
        // Scrolling there first lets the grid lay out that cell before the shared-element callback
        // looks up its view.
        newSharedPos = data.getIntExtra("newPosition", lastFirstVisiblePosition);
        manager.scrollToPosition(newSharedPos);
    }

    public void initScreenWidth() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the first completely visible item, so after rotation the grid starts at a full
        // row rather than a partly hidden one.
        lastFirstVisiblePosition = manager.findFirstCompletelyVisibleItemPosition();
        outState.putInt(LASTPOS, lastFirstVisiblePosition);
    }

    private class RegularViewHolder extends RecyclerView.ViewHolder {

        ImageView img, iconVideo;
        TextView txtLength;

        RegularViewHolder(View itemView) {
            super(itemView);

            img = (ImageView) itemView.findViewById(R.id.img);
            iconVideo = (ImageView) itemView.findViewById(R.id.iconVideo);
            txtLength = (TextView) itemView.findViewById(R.id.txtLength);

            // Cells are square with a side of screenWidth / spanCount. For example, 1080 / 3 gives
            // 360 pixels in portrait.
            img.getLayoutParams().width = screenWidth / spanCount;
            img.getLayoutParams().height = img.getLayoutParams().width;
        }
    }

    public class GalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RegularViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gallery, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int pos) {

            RegularViewHolder holder = (RegularViewHolder) viewHolder;
            String fileUri = enfocar_File_Manager.getInstance().getUriForPosition(pos);
            ImageLoader.getInstance().displayImage(fileUri, holder.img);

            // Any URI not ending in jpg or png is treated as a video and gets the icon and a
            // duration label.
            if (!fileUri.endsWith("jpg") && !fileUri.endsWith("png")) {

                holder.iconVideo.setVisibility(View.VISIBLE);
                holder.txtLength.setVisibility(View.VISIBLE);

                try {

                    // Placeholder shown if the source cannot be opened or the duration cannot be
                    // read. The catch below leaves it in place.
                    holder.txtLength.setText("00:00");
                    Uri uri = Uri.parse(fileUri);
                    retriever.setDataSource(enfocar_Janvi_Application.getContext(), uri);
                    String time = retriever
                            .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

                    // Duration metadata is in milliseconds. For 3725000 ms: totalSecs is 3725,
                    // hours 1, remainder 125, mins 2 and secs 5, shown as 01:02:05. For 65000 ms
                    // the label is 01:05, with no hours part.
                    long totalSecs = Long.parseLong(time) / 1000;
                    long hours = totalSecs / 3600;
                    long remainder = totalSecs - hours * 3600;
                    long mins = remainder / 60;
                    long secs = remainder - mins * 60;
                    String minsText, secsText;
                    if (mins < 10)
                        minsText = String.format(Locale.US, "0%d", mins);
                    else
                        minsText = String.valueOf(mins);
                    if (secs < 10)
                        secsText = String.format(Locale.US, "0%d", secs);
                    else
                        secsText = String.valueOf(secs);
                    if (hours == 0)
                        holder.txtLength.setText(minsText + ":" + secsText);
                    else
                        holder.txtLength.setText("0" + hours + ":" + minsText + ":" + secsText);

                } catch (Exception e) {

                    e.printStackTrace();

                }

            } else {
                holder.iconVideo.setVisibility(View.GONE);
                holder.txtLength.setVisibility(View.GONE);
            }

            // The position is stored on the view so the click listener reads it at tap time.
            holder.img.setTag(pos);
            holder.img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(enfocar_Gallery_Activity.this, enfocar_Photo_View_Activity.class);
                    i.putExtra("pos", (Integer) v.getTag());
                    // From Android M onward, the viewer is opened for result (request code 100)
                    // with a shared-element transition named "photo". On older versions it is
                    // started plainly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        startActivityForResult(i, 100,
                                ActivityOptionsCompat.makeSceneTransitionAnimation(enfocar_Gallery_Activity.this,
                                        v, "photo").toBundle());
                    } else
                        startActivity(i);
                }
            });
        }

        @Override
        public int getItemCount() {
            return enfocar_File_Manager.getInstance().getFilesCount();
        }


    }

    /**
     * Shows the ad only if the boolean "value" in the "HayYaNaheaaa" preferences is true (it is
     * true when absent) and an ad has finished loading. Otherwise nothing happens.
     */
    private void displayInterstitial() {
        Boolean color;
        SharedPreferences getRemoverkk = getApplication().getSharedPreferences("HayYaNaheaaa", Context.MODE_PRIVATE);
        color = getRemoverkk.getBoolean("value", true);
        if (color){
            if (mIntes.isLoaded()) {
                mIntes.show();
            }}
    }

    /**
     * Builds and loads a fresh ad request. It is called at start and from onAdClosed, so a loaded
     * ad is ready for the next show.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()

                .build();

        mIntes.loadAd(adRequest);
    }

}
