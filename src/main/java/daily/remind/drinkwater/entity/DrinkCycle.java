package daily.remind.drinkwater.entity;

/**
 * The averages of a report period, posted by the week, month and year pages: intervalMinutes holds the
 * ml drunk a day, startHour the drinks a day and endHour the percent of the period's goal reached.
 */
public class DrinkCycle {
    private int startHour;
    private int intervalMinutes;
    private int endHour;

    public int getStartHour() {
        return this.startHour;
    }

    public void setStartHour(int startHour) {
        this.startHour = startHour;
    }

    public int getIntervalMinutes() {
        return this.intervalMinutes;
    }

    public void setIntervalMinutes(int intervalMinutes) {
        this.intervalMinutes = intervalMinutes;
    }

    public int getEndHour() {
        return this.endHour;
    }

    public void setEndHour(int endHour) {
        this.endHour = endHour;
    }
}
