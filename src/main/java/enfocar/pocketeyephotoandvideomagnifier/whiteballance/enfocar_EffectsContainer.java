package enfocar.pocketeyephotoandvideomagnifier.whiteballance;

import java.util.List;

/**
 * The modes to choose from and the index of the current one, -1 for none.
 */
public class enfocar_EffectsContainer {

    private final List<enfocar_EffectItem> items;
    /**
     * Index into items. A negative value leaves nothing checked.
     */
    private final int checkIndex;

    public enfocar_EffectsContainer(List<enfocar_EffectItem> items, int checkIndex) {
        this.items = items;
        this.checkIndex = checkIndex;
    }

    public List<enfocar_EffectItem> getItems() {
        return items;
    }

    public int getCheckIndex() {
        return checkIndex;
    }
}
