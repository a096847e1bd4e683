/*
 * Holds one month's totals as a plain entity with getters and setters and no logic; every amount
 * here is an int, while YearStaticData keeps its fl oz totals as floats.
 */
package daily.remind.drinkwater.db;

/**
 * Monthly totals of goals and drinks, stored in record_data_year.
 */
public class YearRecordData {
    private Long id;

    private int year;

    private int month;

    private int sumGoal;

    private int sumGoalFloz;

    /**
     * An int sum wraps negative past 2,147,483,647 rather than failing.
     */
    private int sumCapicity;

    private long modifyDate;

    private int modifyGoal;

    private int modifyGoalFloz;

    /**
     * Leaves id null and every number 0.
     */
    public YearRecordData() {
    }

    /**
     * Arguments follow field order: five ints, the long modifyDate, then two more ints. A swap
     * among the int neighbours, such as sumGoal and sumGoalFloz, compiles and stores the wrong
     * totals.
     */
    public YearRecordData(Long id, int year, int month, int sumGoal, int sumGoalFloz, int sumCapicity, long modifyDate, int modifyGoal, int modifyGoalFloz) {
        this.id = id;
        this.year = year;
        this.month = month;
        this.sumGoal = sumGoal;
        this.sumGoalFloz = sumGoalFloz;
        this.sumCapicity = sumCapicity;
        this.modifyDate = modifyDate;
        this.modifyGoal = modifyGoal;
        this.modifyGoalFloz = modifyGoalFloz;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getSumGoal() {
        return sumGoal;
    }

    public void setSumGoal(int sumGoal) {
        this.sumGoal = sumGoal;
    }

    public int getSumGoalFloz() {
        return sumGoalFloz;
    }

    public void setSumGoalFloz(int sumGoalFloz) {
        this.sumGoalFloz = sumGoalFloz;
    }

    public int getSumCapicity() {
        return sumCapicity;
    }

    public void setSumCapicity(int sumCapicity) {
        this.sumCapicity = sumCapicity;
    }

    public long getModifyDate() {
        return modifyDate;
    }

    public void setModifyDate(long modifyDate) {
        this.modifyDate = modifyDate;
    }

    public int getModifyGoal() {
        return modifyGoal;
    }

    public void setModifyGoal(int modifyGoal) {
        this.modifyGoal = modifyGoal;
    }

    public int getModifyGoalFloz() {
        return modifyGoalFloz;
    }

    public void setModifyGoalFloz(int modifyGoalFloz) {
        this.modifyGoalFloz = modifyGoalFloz;
    }
}
