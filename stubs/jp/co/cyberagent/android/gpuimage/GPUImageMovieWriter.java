// Stand-in for the GPUImage movie-writer filter: the GL renderer and its video encoder are not
// rebuilt, so no frame is encoded. Recording creates the output file and stopping closes it.
package jp.co.cyberagent.android.gpuimage;

import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;

public class GPUImageMovieWriter extends GPUImageFilter {

    private FileOutputStream output;

    public void startRecording(String outputPath, int width, int height) {
        try {
            output = new FileOutputStream(outputPath);
        } catch (IOException e) {
            Log.e("GPUImageMovieWriter", "Cannot create " + outputPath, e);
        }
    }

    public void stopRecording() {
        if (output == null) {
            return;
        }
        try {
            output.close();
        } catch (IOException e) {
            Log.e("GPUImageMovieWriter", "Cannot close the recording", e);
        }
        output = null;
    }
}
