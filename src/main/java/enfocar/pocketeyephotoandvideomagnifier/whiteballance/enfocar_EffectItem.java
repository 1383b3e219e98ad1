package enfocar.pocketeyephotoandvideomagnifier.whiteballance;

/**
 * One white-balance mode: the camera's name for it and the title the list shows.
 */
public class enfocar_EffectItem {

    /**
     * name is the value Camera.Parameters uses for the mode. title is only for display.
     */
    private final String name;
    private final String title;

    public enfocar_EffectItem(String name, String title) {
        this.name = name;
        this.title = title;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }
}
