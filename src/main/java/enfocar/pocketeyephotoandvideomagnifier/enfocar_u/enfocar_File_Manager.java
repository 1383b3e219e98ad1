/*
 * Keeps an in-memory, shared list of the files in the app-named folder under public Pictures,
 * sorted by modification time when loaded. Callers index it by position. addPhoto and addVideo
 * append to it, and deleteFile removes from it, without touching the folder. initPhotosPaths
 * rebuilds the list from disk.
 */
package enfocar.pocketeyephotoandvideomagnifier.enfocar_u;

import android.os.Environment;

import enfocar.pocketeyephotoandvideomagnifier.R;
import enfocar.pocketeyephotoandvideomagnifier.enfocar_Janvi_Application;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * The photos and videos saved in Pictures/app_name, oldest first, shared by the camera screen,
 * the gallery and the viewer.
 */
public class enfocar_File_Manager {

    /**
     * Created on the first getInstance call. The constructor reads the app name through the
     * application context, so it needs the application's onCreate to have run.
     */
    private static enfocar_File_Manager instance;
    /**
     * Final and handed out only by position, so all callers see the same order.
     */
    private final List<File> files = new ArrayList<>();
    /**
     * Set when a file is deleted, so the gallery knows to refresh when it comes back.
     */
    public boolean fileDeleted;

    private enfocar_File_Manager() {
        initPhotosPaths();
    }

    public static enfocar_File_Manager getInstance() {
        if (instance == null) {
            instance = new enfocar_File_Manager();
        }
        return instance;
    }

    /**
     * Reloads the list from the folder, ordered by modification time.
     */
    public void initPhotosPaths() {
        // Cleared first, so a reload replaces the list instead of appending duplicates.
        files.clear();
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                enfocar_Janvi_Application.getContext().getString(R.string.app_name));
        File[] found = folder.listFiles();
        // listFiles returns null when the folder is missing or unreadable, which leaves the list
        // empty.
        if (found == null) {
            return;
        }
        Arrays.sort(found, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                int byTime = Long.compare(a.lastModified(), b.lastModified());
                // Equal times fall back to name order. For example, two files saved in the same
                // millisecond come back as a.jpg then b.jpg, so positions are stable across
                // reloads.
                return byTime != 0 ? byTime : a.getName().compareTo(b.getName());
            }
        });
        for (File file : found) {
            // Subfolders and other non-file entries are skipped.
            if (file.isFile()) {
                files.add(file);
            }
        }
    }

    public int getFilesCount() {
        return files.size();
    }

    public String getPath(int pos) {
        return files.get(pos).getAbsolutePath();
    }

    public String getUriForPosition(int pos) {
        return "file://" + getPath(pos);
    }

    /**
     * Null when the list is empty; otherwise the last entry. That is the newest after a reload and
     * the latest appended after addPhoto or addVideo.
     */
    public String getLastPhotoUri() {
        if (files.isEmpty()) {
            return null;
        }
        return getUriForPosition(files.size() - 1);
    }

    /**
     * Appends without re-sorting or checking for duplicates, as addVideo does.
     */
    public void addPhoto(File file) {
        files.add(file);
    }

    public void addVideo(File file) {
        files.add(file);
    }

    /**
     * Removes only the list entry, and entries after pos move down one position. Throws for a
     * position outside 0 to count - 1.
     */
    public void deleteFile(int pos) {
        files.remove(pos);
        // Stays true until some caller resets it; nothing here clears it.
        fileDeleted = true;
    }
}
