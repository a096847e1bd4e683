package daily.remind.drinkwater.entity;

/**
 * One quick-drink amount in ml and fl oz. Stored as Gson JSON, so the field names are the stored
 * names.
 */
public class DrinkPreset {

    /**
     * No setters: changing a preset means building a new one.
     */
    private int ml;

    private int oz;

    public DrinkPreset(int ml, int oz) {
        this.ml = ml;
        this.oz = oz;
    }

    public int getMl() {
        return ml;
    }

    public int getOz() {
        return oz;
    }
}
