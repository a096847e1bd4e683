/*
 * Holds an hour, minute and second as plain ints through getters and setters, with no range checks
 * or normalising, so a minute of 75 stays 75.
 */
package daily.remind.drinkwater.entity;

public class ReminderTime {
    private int hour;
    private int minute;
    private int second;

    public int getSecond() {
        return second;
    }

    public void setSecond(int second) {
        this.second = second;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public void setEnabled(boolean checked) {
    }

}
