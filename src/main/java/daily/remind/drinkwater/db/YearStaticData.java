/*
 * Holds one month's totals as a plain entity with getters and setters and no logic; sumGoalFloz
 * and sumCapicity are floats, the other amounts ints, and appCode is an extra int.
 */
package daily.remind.drinkwater.db;

/**
 * Monthly totals with fractional fl oz values, stored in record_static_year.
 */
public class YearStaticData {
    private Long id;

    private int year;

    private int month;

    private int sumGoal;

    /**
     * A float holds whole numbers exactly only up to 16,777,216; beyond that, adding 1 can leave a
     * sum unchanged, and fractions such as 0.1 are always approximate.
     */
    private float sumGoalFloz;

    private float sumCapicity;

    private long modifyDate;

    private int modifyGoal;

    /**
     * modifyGoalFloz stays an int, so unlike sumGoalFloz it keeps no fraction: assigning 12.7
     * needs a cast, which truncates to 12.
     */
    private int modifyGoalFloz;

    private int appCode;

    /**
     * Leaves id null and every number 0.
     */
    public YearStaticData() {
    }

    /**
     * Arguments follow field order. The ints modifyGoal and modifyGoalFloz can swap unnoticed, and
     * an int passed for sumGoalFloz or sumCapicity compiles by widening to float, so a shifted
     * argument list may still build.
     */
    public YearStaticData(Long id, int year, int month, int sumGoal, float sumGoalFloz, float sumCapicity, long modifyDate, int modifyGoal, int modifyGoalFloz, int appCode) {
        this.id = id;
        this.year = year;
        this.month = month;
        this.sumGoal = sumGoal;
        this.sumGoalFloz = sumGoalFloz;
        this.sumCapicity = sumCapicity;
        this.modifyDate = modifyDate;
        this.modifyGoal = modifyGoal;
        this.modifyGoalFloz = modifyGoalFloz;
        this.appCode = appCode;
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

    public float getSumGoalFloz() {
        return sumGoalFloz;
    }

    public void setSumGoalFloz(float sumGoalFloz) {
        this.sumGoalFloz = sumGoalFloz;
    }

    public float getSumCapicity() {
        return sumCapicity;
    }

    public void setSumCapicity(float sumCapicity) {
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

    public int getAppCode() {
        return appCode;
    }

    public void setAppCode(int appCode) {
        this.appCode = appCode;
    }
}
