/*
 * Inflates a ListView into the given parent and fills it with the container's titles in
 * single-choice mode. The item at the container's index is checked unless that index is negative.
 * A tap removes the list from the parent first, then passes the item at the tapped position to the
 * listener, if one is set.
 */
package enfocar.pocketeyephotoandvideomagnifier.whiteballance;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import enfocar.pocketeyephotoandvideomagnifier.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of modes shown inside a parent view, the current one checked. Choosing one removes the
 * list and tells the listener which was chosen.
 */
public class enfocar_EffectsDialog {

    public interface OnDismissListener {
        void onDismiss(enfocar_EffectItem selectedItem);
    }

    /**
     * Read when an item is tapped, so it can be set before or after setParentView. When null, a
     * tap only removes the list.
     */
    private OnDismissListener onDismissListener;

    public void setOnDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    public void setParentView(final ViewGroup parent, final enfocar_EffectsContainer container) {
        // Inflated without attaching, so it gets the parent's layout params but is added only by
        // the addView at the end.
        final ListView list = (ListView) LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_effects, parent, false);
        List<String> titles = new ArrayList<>();
        for (enfocar_EffectItem item : container.getItems()) {
            titles.add(item.getTitle());
        }
        // Titles are added in item order, so a list position indexes the container's items
        // directly.
        list.setAdapter(new ArrayAdapter<>(parent.getContext(), android.R.layout.simple_list_item_single_choice, titles));
        // A negative index, such as -1 for no current mode, leaves nothing checked.
        if (container.getCheckIndex() >= 0) {
            list.setItemChecked(container.getCheckIndex(), true);
        }
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Removal comes before the callback, so a listener that calls setParentView again
                // on the same parent does not find the old list still there.
                parent.removeView(list);
                if (onDismissListener != null) {
                    onDismissListener.onDismiss(container.getItems().get(position));
                }
            }
        });
        // Each call adds another list, so callers that toggle must remove the shown one
        // themselves.
        parent.addView(list);
    }
}
