package daily.remind.drinkwater.entity;

/**
 * The averages of a report period, posted by the week, month and year pages: the ml drunk a day,
 * the drinks a day and the percent of the period's goal reached.
 */
public class DrinkCycle {
    private int dailyDrinks;
    private int dailyMl;
    private int goalPercent;

    public int getDailyDrinks() {
        return this.dailyDrinks;
    }

    public void setDailyDrinks(int dailyDrinks) {
        this.dailyDrinks = dailyDrinks;
    }

    public int getDailyMl() {
        return this.dailyMl;
    }

    public void setDailyMl(int dailyMl) {
        this.dailyMl = dailyMl;
    }

    public int getGoalPercent() {
        return this.goalPercent;
    }

    public void setGoalPercent(int goalPercent) {
        this.goalPercent = goalPercent;
    }
}
