// Stand-in for GPUImage's GPUImageFilterGroup: the GL renderer is not rebuilt, so the group
// draws nothing.
package jp.co.cyberagent.android.gpuimage;

import java.util.List;

public class GPUImageFilterGroup extends GPUImageFilter {

    public GPUImageFilterGroup(List<GPUImageFilter> filters) {
    }
}
