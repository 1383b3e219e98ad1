package enfocar.pocketeyephotoandvideomagnifier.enfocar_u;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Spaces the cells of a grid evenly, and around its outer edges too when includeEdge is set.
 */
public class enfocar_Grid_Spacing_Item_Decoration extends RecyclerView.ItemDecoration {

    private final int spanCount;
    private final int spacing;
    private final boolean includeEdge;

    public enfocar_Grid_Spacing_Item_Decoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    /**
     * Each column gives up the same total width. With edges, n columns share n + 1 gaps; without,
     * n - 1 gaps, so the outer cells touch the sides. Rows after the first get spacing above.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int column = position % spanCount;
        if (includeEdge) {
            // With spanCount 3 and spacing 12, left/right are 12/4, 8/8 and 4/12. Each column
            // gives up 16, and every gap, edges included, is 12 wide.
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;
            if (position < spanCount) {
                outRect.top = spacing;
            }
            outRect.bottom = spacing;
        } else {
            // The same numbers without edges give 0/8, 4/4 and 8/0. Each column gives up 8, inner
            // gaps are 12 and the sides are 0.
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount;
            if (position >= spanCount) {
                outRect.top = spacing;
            }
        }
    }
}
