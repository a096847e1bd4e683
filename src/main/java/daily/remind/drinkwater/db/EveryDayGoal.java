/*
 * Holds one day's goal as a plain entity with getters and setters and no logic; goal and goalFloz
 * are both ints.
 */
package daily.remind.drinkwater.db;

/**
 * The daily goal of one day (ml and fl oz), stored in every_goal.
 */
public class EveryDayGoal {
    /**
     * Boxed, so the no-argument constructor can leave it null.
     */
    private Long id;

    private int goal;

    private int goalFloz;

    private String dateStr;

    private long modifyDate;

    /**
     * Leaves id and dateStr null and the other fields 0.
     */
    public EveryDayGoal() {
    }

    /**
     * Arguments follow field order; goal and goalFloz are both int, so swapping them compiles.
     */
    public EveryDayGoal(Long id, int goal, int goalFloz, String dateStr, long modifyDate) {
        this.id = id;
        this.goal = goal;
        this.goalFloz = goalFloz;
        this.dateStr = dateStr;
        this.modifyDate = modifyDate;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getGoal() {
        return goal;
    }

    public void setGoal(int goal) {
        this.goal = goal;
    }

    public int getGoalFloz() {
        return goalFloz;
    }

    public void setGoalFloz(int goalFloz) {
        this.goalFloz = goalFloz;
    }

    public String getDateStr() {
        return dateStr;
    }

    public void setDateStr(String dateStr) {
        this.dateStr = dateStr;
    }

    public long getModifyDate() {
        return modifyDate;
    }

    public void setModifyDate(long modifyDate) {
        this.modifyDate = modifyDate;
    }
}
