/*
 * Covers the gallery grid and the photo viewer over three files written before each test: a JPEG,
 * a video with a known duration and a video with none. Setup points external storage two levels
 * above the media folder so the FileProvider's paths cover it. It also empties the provider's root
 * cache and clears the file manager singleton, so each test lists only its own files. Viewers are
 * built straight from an Intent carrying "pos". Helpers read the title, find a video page by its
 * play icon's tag, answer the delete dialog and let smooth scrolls finish.
 */
package enfocar.pocketeyephotoandvideomagnifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import enfocar.pocketeyephotoandvideomagnifier.enfocar_u.enfocar_File_Manager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/**
 * The gallery and the viewer over a photo, a video of known length and a video of unknown length.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    private static final String PROVIDER = "content://enfocar.pocketeyephotoandvideomagnifier.provider/";
    private File photo;
    private File video;

    @Before
    public void saveFiles() throws Exception {
        // The modification times fix the list order as photo, video, u.mp4, so the photo is
        // position 0 and the video position 1.
        photo = TestDevice.savedFile("p.jpg", 1000000);
        video = TestDevice.savedFile("v.mp4", 2000000);
        TestDevice.savedFile("u.mp4", 3000000);
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Uri.parse("file://" + video.getAbsolutePath())), MediaMetadataRetriever.METADATA_KEY_DURATION, "3725000");
        // On a phone the public folders lie in external storage, which the provider's paths name.
        ShadowEnvironment.setExternalStorageDirectory(TestDevice.mediaFolder().getParentFile().getParentFile().toPath());
        // The provider keeps the roots it found for the app's life, and each test has new folders.
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // Clearing the singleton makes the next screen list this test's three files.
        ReflectionHelpers.setStaticField(enfocar_File_Manager.class, "instance", null);
    }

    private static enfocar_Photo_View_Activity viewer(int pos) {
        // Builds and sets up the viewer directly, with the start position in the "pos" extra as
        // the gallery sends it.
        return Robolectric.buildActivity(enfocar_Photo_View_Activity.class, new Intent().putExtra("pos", pos)).setup().get();
    }

    private static String title(enfocar_Photo_View_Activity viewer) {
        return ((TextView) viewer.findViewById(R.id.txtTitle)).getText().toString();
    }

    private static ViewPager pager(enfocar_Photo_View_Activity viewer) {
        return (ViewPager) viewer.findViewById(R.id.viewPager);
    }

    /** The video page showing path; its children are the frame and the play icon. */
    private static FrameLayout videoPage(enfocar_Photo_View_Activity viewer, String path) {
        ViewPager pager = pager(viewer);
        // Only pages the pager currently holds as children are searched.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // A page matches when it is a FrameLayout whose second child, the play icon, carries
            // the path as its tag.
            if (page instanceof FrameLayout && path.equals(((FrameLayout) page).getChildAt(1).getTag())) {
                return (FrameLayout) page;
            }
        }
        throw new AssertionError("no page for " + path);
    }

    @Test
    public void galleryShowsACellPerFileAndOpensTheViewer() {
        TestDevice.addCamera(0);
        enfocar_Main_Activity camera = TestDevice.startCameraScreen().get();
        // The gallery button only starts an Intent, so the test builds the gallery from that
        // Intent.
        camera.findViewById(R.id.imgGallery).performClick();
        enfocar_Gallery_Activity gallery = Robolectric.buildActivity(enfocar_Gallery_Activity.class,
                shadowOf(camera).getNextStartedActivity()).setup().get();
        // Running posted work lets the RecyclerView lay out its cells.
        TestDevice.idleFor(0);
        RecyclerView cells = (RecyclerView) gallery.findViewById(R.id.recView);
        assertEquals(3, cells.getChildCount());
        // The photo has no length. The video with metadata shows 01:02:05, and the one without
        // shows 00:00, with minutes and seconds only.
        String[] lengths = {null, "01:02:05", "00:00"};
        for (int i = 0; i < 3; i++) {
            View cell = cells.getLayoutManager().findViewByPosition(i);
            TextView length = (TextView) cell.findViewById(R.id.txtLength);
            // Position 0 is the photo, so its video icon and length are hidden.
            assertEquals(i == 0 ? View.GONE : View.VISIBLE, cell.findViewById(R.id.iconVideo).getVisibility());
            assertEquals(i == 0 ? View.GONE : View.VISIBLE, length.getVisibility());
            if (i > 0) {
                assertEquals(lengths[i], length.getText().toString());
            }
        }
        // Tapping the second cell's image opens the viewer at position 1.
        cells.getLayoutManager().findViewByPosition(1).findViewById(R.id.img).performClick();
        Intent open = shadowOf(gallery).getNextStartedActivity();
        assertEquals(enfocar_Photo_View_Activity.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("pos", -1));
        gallery.findViewById(R.id.btnClose).performClick();
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void viewerTitleFollowsSwipesAndATapTogglesTheBars() {
        enfocar_Photo_View_Activity viewer = viewer(1);
        // The title is the one-based position over the count, so position 1 of 3 reads 2/3.
        assertEquals("2/3", title(viewer));
        pager(viewer).setCurrentItem(2);
        assertEquals("3/3", title(viewer));
        // The video page at position 1 is still attached beside the current page 2. Tapping it
        // hides both bars, and a second tap shows them again.
        videoPage(viewer, video.getAbsolutePath()).performClick();
        assertEquals(View.GONE, viewer.findViewById(R.id.layBar).getVisibility());
        assertEquals(View.GONE, viewer.findViewById(R.id.bottomBar).getVisibility());
        videoPage(viewer, video.getAbsolutePath()).performClick();
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.layBar).getVisibility());
    }

    @Test
    public void shareSendsAProviderUriOfTheRightType() {
        enfocar_Photo_View_Activity viewer = viewer(0);
        viewer.findViewById(R.id.btnShare).performClick();
        Intent send = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().startsWith(PROVIDER));
        pager(viewer).setCurrentItem(1);
        viewer.findViewById(R.id.btnShare).performClick();
        send = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", send.getType());
    }

    private static void answerDelete(enfocar_Photo_View_Activity viewer, String kind, int button) {
        // Checks that the dialog's title names the kind of file, presses the given button, then
        // runs what the click posted.
        viewer.findViewById(R.id.btnDelete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Delete " + kind, ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        dialog.getButton(button).performClick();
        TestDevice.idleFor(0);
    }

    /** Lets a smooth scroll run out, as drawing frames would. */
    private static void settle(ViewPager pager) {
        TestDevice.idleFor(1000);
        // Nothing is drawn here, so computeScroll, which a drawn frame would call, is called by
        // hand once a second of clock has let the scroller reach its end.
        pager.computeScroll();
        pager.computeScroll();
        TestDevice.idleFor(0);
    }

    @Test
    public void deleteAsksThenRemovesTheFileAndShowsTheNeighbour() {
        // The gallery stays open behind the viewer so its refresh after a deletion can be checked
        // on resume.
        ActivityController<enfocar_Gallery_Activity> gallery = Robolectric.buildActivity(enfocar_Gallery_Activity.class).setup();
        enfocar_Photo_View_Activity viewer = viewer(0);
        // The negative button leaves the file in place; the positive one deletes it.
        answerDelete(viewer, "photo", DialogInterface.BUTTON_NEGATIVE);
        assertTrue(photo.exists());
        answerDelete(viewer, "photo", DialogInterface.BUTTON_POSITIVE);
        settle(pager(viewer));
        assertFalse(photo.exists());
        assertEquals(2, enfocar_File_Manager.getInstance().getFilesCount());
        // Deleting position 0 moves the video into position 0, so the viewer shows it as 1/2.
        assertEquals("1/2", title(viewer));
        assertEquals(0, pager(viewer).getCurrentItem());
        assertEquals(video.getAbsolutePath(), enfocar_File_Manager.getInstance().getPath(0));
        // Resuming the gallery clears the fileDeleted flag and rebuilds the grid with two cells.
        gallery.pause().resume();
        TestDevice.idleFor(0);
        assertFalse(enfocar_File_Manager.getInstance().fileDeleted);
        assertEquals(2, ((RecyclerView) gallery.get().findViewById(R.id.recView)).getChildCount());

        // Removing position 1 leaves the video as the only entry, so deleting it from the viewer
        // finishes the viewer instead of showing a neighbour.
        enfocar_File_Manager.getInstance().deleteFile(1);
        viewer = viewer(0);
        answerDelete(viewer, "video", DialogInterface.BUTTON_POSITIVE);
        assertFalse(video.exists());
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void playOpensTheVideoThroughTheProvider() {
        enfocar_Photo_View_Activity viewer = viewer(1);
        ((ViewGroup) videoPage(viewer, video.getAbsolutePath())).getChildAt(1).performClick();
        // Child 1 of the video page is the play icon. Its click starts ACTION_VIEW on a provider
        // Uri with read permission granted, so another app can open the file.
        Intent play = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        assertTrue(play.getDataString().startsWith(PROVIDER));
        // Only the read-grant bit is checked, so other flags may be set as well.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, play.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    @Test
    public void backHandsTheShownPageToTheGallery() {
        enfocar_Photo_View_Activity viewer = viewer(0);
        pager(viewer).setCurrentItem(2);
        // Back returns the shown page, 2 here, as "newPosition" in the result and finishes the
        // viewer.
        viewer.onBackPressed();
        assertEquals(2, shadowOf(viewer).getResultIntent().getIntExtra("newPosition", -1));
        assertTrue(viewer.isFinishing());
    }
}
