/*
 * Shows every file in the shared file manager as a full-screen pager, opened at the index passed
 * in the "pos" extra, with an "n/total" title. Photos appear in zoomable PhotoViews. Other entries
 * show their thumbnail with a play button that hands the file to an external video player. Top and
 * bottom bars toggle on tap and hide while sharing. Deleting asks for confirmation, slides the
 * pager to a neighbour, and removes the file only after the scroll settles, using the needReload
 * and deletePos fields that the page listener reads. On back, the current index is returned as
 * "newPosition" for the gallery grid.
 */
package enfocar.pocketeyephotoandvideomagnifier;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.nostra13.universalimageloader.core.ImageLoader;

import enfocar.pocketeyephotoandvideomagnifier.enfocar_u.enfocar_File_Manager;

import java.io.File;
import java.util.Locale;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class enfocar_Photo_View_Activity extends AppCompatActivity {

    private View layBar, bottomBar;
    private ViewPager pager;
    private TextView txtTitle;
    private SamplePagerAdapter adapter;

    /**
     * Index to remove once the pager goes idle. It only matters while needReload is true.
     */
    private int deletePos = 0;
    /**
     * Set by the delete confirmation and cleared by the idle handler, so each confirmed delete
     * runs once.
     */
    private boolean needReload = false;
    InterstitialAd mIntes ;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_photo_view);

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


        txtTitle = (TextView) findViewById(R.id.txtTitle);
        layBar = findViewById(R.id.layBar);
        bottomBar = findViewById(R.id.bottomBar);

        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        pager = (ViewPager) findViewById(R.id.viewPager);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateTitleText(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    // Deletion waits until the slide to the neighbour has finished. Example with 5
                    // files, deleting index 2: the pager slides to 3, then file 2 is removed.
                    // Index 2 now holds the former index 3, so setCurrentItem(2) keeps that page
                    // in view. Deleting the last index, 4, slides to 3; after the list shrinks,
                    // ViewPager clamps setCurrentItem(4) to 3.
                    case ViewPager.SCROLL_STATE_IDLE:

                        if (needReload) {
                            needReload = false;
                            deleteFile(deletePos);
                            pager.setCurrentItem(deletePos, false);
                            updateTitleText(pager.getCurrentItem());
                        }

                        break;
                }
            }
        });

        pager.setAdapter(adapter = new SamplePagerAdapter());

        // Defaults to the first file when the intent carries no extras.
        int pos = 0;

        if (getIntent() != null && getIntent().getExtras() != null) {
            pos = getIntent().getIntExtra("pos", 0);
        }

        updateTitleText(pos);
        pager.setCurrentItem(pos);

        findViewById(R.id.btnShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });

        findViewById(R.id.btnDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delete();
            }
        });

        // Sends the SHOW_AD action on the local broadcast bus, so only receivers inside this app
        // get it.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(enfocar_Janvi_Application.SHOW_AD));
    }

    /**
     * The title is one-based: position 2 of 10 files reads 3/10.
     */
    private void updateTitleText(int pos) {
        txtTitle.setText(String.format(Locale.US, "%d/%d", pos + 1, enfocar_File_Manager.getInstance().getFilesCount()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores the bars on every return, including after share hid them for the chooser.
        showBars();
    }

    private void share() {

        hideBars();
        String path = enfocar_File_Manager.getInstance().getPath(pager.getCurrentItem());
        // The authority string must match a FileProvider declared for this app, or getUriForFile
        // throws. Playback below uses the same authority.
        Uri shareURI = FileProvider.getUriForFile(this, "enfocar.pocketeyephotoandvideomagnifier.provider", new File(path));
        if (!path.endsWith("jpg") && !path.endsWith("png")) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("video/*");
            intent.putExtra(Intent.EXTRA_STREAM, shareURI);
            startActivity(Intent.createChooser(intent, "Share Video"));
        } else {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, shareURI);
            startActivity(Intent.createChooser(intent, "Share Image"));
        }
    }

    private void delete() {

        String path = enfocar_File_Manager.getInstance().getPath(pager.getCurrentItem());
        String kind = "video";
        if (path.endsWith("jpg") || path.endsWith("png")) {
            kind = "photo";
        }

        new AlertDialog.Builder(this)
                .setTitle("Delete " + kind)
                .setMessage("Are you sure you want to delete this " + kind + "?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int pos = pager.getCurrentItem();

                        // With one file left there is no neighbour to slide to, so it is deleted
                        // at once and the viewer closes.
                        if (enfocar_File_Manager.getInstance().getFilesCount() == 1) {
                            deleteFile(pos);
                            finish();
                        } else {
                            needReload = true;
                            deletePos = pos;
                            // Slides to the next item, or to the previous one when deleting the
                            // last. The actual removal happens in the idle handler above.
                            if (pos == enfocar_File_Manager.getInstance().getFilesCount() - 1)
                                pager.setCurrentItem(pos - 1);
                            else
                                pager.setCurrentItem(pos + 1);

                            displayInterstitial();
                        }
                    }
                })
                .setNegativeButton("No", null)
                .show();
    }

    /**
     * The path is read before the list entry is removed, since the index no longer refers to this
     * file afterwards. Media-store rows go first, then the file on disk, then the manager entry.
     * Setting the adapter again rebuilds all pages.
     */
    private void deleteFile(int pos) {
        File f = new File(enfocar_File_Manager.getInstance().getPath(pos));
        deleteFromGallery(f);
        f.delete();
        enfocar_File_Manager.getInstance().deleteFile(pos);
        adapter.notifyDataSetChanged();
        pager.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        Intent i = new Intent();
        // The gallery reads this in onActivityReenter to scroll to the item and map the shared
        // element.
        i.putExtra("newPosition", pager.getCurrentItem());
        setResult(RESULT_OK, i);
        super.onBackPressed();
    }

    class SamplePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return enfocar_File_Manager.getInstance().getFilesCount();
        }

        /**
         * Builds one page per entry and adds it to the container itself. The returned view is also
         * the key object, which isViewFromObject compares by identity.
         */
        @Override
        public View instantiateItem(ViewGroup container, int position) {
            View view = null;

            String fileUri = enfocar_File_Manager.getInstance().getUriForPosition(position);
            // Video pages stack the thumbnail and a centred play icon in a FrameLayout. Tapping
            // the icon opens the file; tapping elsewhere toggles the bars.
            if (!fileUri.endsWith("jpg") && !fileUri.endsWith("png")) {
                FrameLayout layout = new FrameLayout(container.getContext());
                view = layout;
                ImageView img = new ImageView(container.getContext());
                ImageView imgPlay = new ImageView(container.getContext());
                imgPlay.setImageResource(R.drawable.ic_play);

                layout.addView(img, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                ImageLoader.getInstance().displayImage(fileUri, img);


                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                lp.gravity = Gravity.CENTER;
                imgPlay.setLayoutParams(lp);
                layout.addView(imgPlay);

                // The file path travels on the icon's tag to the click handler.
                imgPlay.setTag(enfocar_File_Manager.getInstance().getPath(position));
                imgPlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Uri photoURI = FileProvider.getUriForFile(enfocar_Photo_View_Activity.this, "enfocar.pocketeyephotoandvideomagnifier.provider",
                                    new File((String) v.getTag()));
                            Intent intent = new Intent(Intent.ACTION_VIEW, photoURI);
                            intent.setDataAndType(photoURI, "video/*");
                            // Grants the receiving player read access to the content URI. Failures
                            // to resolve or launch are only logged.
                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            startActivity(intent);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });

                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleViewVisible();
                    }
                });

                container.addView(view, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            } else {
                // Photos use a PhotoView for pinch zoom, and its view-tap listener toggles the
                // bars.
                PhotoView photoView = new PhotoView(container.getContext());
                ImageLoader.getInstance().displayImage(fileUri, photoView);
                view = photoView;

                photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                    @Override
                    public void onViewTap(View view, float x, float y) {
                        toggleViewVisible();
                    }
                });

                container.addView(photoView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            }

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        /**
         * Returning POSITION_NONE makes the pager drop and recreate every page on
         * notifyDataSetChanged, so pages line up with the shortened list after a deletion.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    /**
     * The top bar's visibility decides the state, and both bars change together.
     */
    private void toggleViewVisible() {
        if (layBar.getVisibility() == View.VISIBLE)
            hideBars();
        else
            showBars();
    }

    /**
     * The pager background is white while the bars show and black while they are hidden for
     * full-screen viewing.
     */
    private void showBars() {
        layBar.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.VISIBLE);
        pager.setBackgroundColor(Color.WHITE);
    }

    private void hideBars() {
        layBar.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);
        pager.setBackgroundColor(Color.BLACK);
    }

    private void deleteFromGallery(File f) {
        try {
            // Both the images and the video tables are queried, and a path matches rows in the one
            // it was saved to. Failures are logged and ignored so the file deletion still proceeds.
            getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA + "=?", new String[]{f.getAbsolutePath()});
            getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.DATA + "=?", new String[]{f.getAbsolutePath()});
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Follows the same rule as the gallery: the ad shows only when "value" in "HayYaNaheaaa" is
     * true or absent and an ad is loaded. It is called after confirming a delete when more than
     * one file exists.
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
     * Called at creation and after each close, so a later delete can show a loaded ad.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()

                .build();

        mIntes.loadAd(adRequest);
    }

}
