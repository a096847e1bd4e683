package daily.remind.drinkwater.core.record;

/**
 * One chart slot: index is the slot (day, weekday or month), percent the share of the goal reached,
 * position the x value of the point.
 */
public class DayEntry {
    /**
     * All fields are final, so an entry never changes; build a new one to move a point.
     */
    private final int index;
    private final int percent;
    private final int position;

    public DayEntry(int index, int percent, int position) {
        this.index = index;
        this.percent = percent;
        this.position = position;
    }

    public int getIndex() {
        return index;
    }

    public int getPercent() {
        return percent;
    }

    public int getPosition() {
        return position;
    }
}
