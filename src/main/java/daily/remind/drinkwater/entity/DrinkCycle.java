package daily.remind.drinkwater.entity;

/**
 * Reminder window from startHour to endHour, repeated every intervalMinutes.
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
