/*
 * Holds one drink record as a plain entity: fields with getter and setter pairs and two
 * constructors, with no logic of its own. capacity and capacityFloz are floats, while goal and
 * goalFloz are ints.
 */
package daily.remind.drinkwater.db;

/**
 * One drink with fractional amounts, stored in drink_log.
 */
public class DrinkLog {
    /**
     * Boxed, so an entity can carry no id.
     */
    private Long id;

    private long drinkTime;

    /**
     * As a float, a value such as 0.1 is stored only approximately, so compare amounts with a
     * tolerance rather than ==.
     */
    private float capacity;

    private float capacityFloz;

    private int goal;

    private int goalFloz;

    private int waterType;

    private String dateStr;

    private String androidId;

    private int appCode;

    /**
     * Leaves id and both strings null and every number 0.
     */
    public DrinkLog() {
    }

    /**
     * Arguments follow field order. Several neighbours share a type (capacity and capacityFloz;
     * goal, goalFloz and waterType), so a swapped pair compiles and stores wrong values; an int
     * passed for a float parameter also compiles by widening.
     */
    public DrinkLog(Long id, long drinkTime, float capacity, float capacityFloz, int goal, int goalFloz, int waterType, String dateStr, String androidId, int appCode) {
        this.id = id;
        this.drinkTime = drinkTime;
        this.capacity = capacity;
        this.capacityFloz = capacityFloz;
        this.goal = goal;
        this.goalFloz = goalFloz;
        this.waterType = waterType;
        this.dateStr = dateStr;
        this.androidId = androidId;
        this.appCode = appCode;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getDrinkTime() {
        return drinkTime;
    }

    public void setDrinkTime(long drinkTime) {
        this.drinkTime = drinkTime;
    }

    public float getCapacity() {
        return capacity;
    }

    public void setCapacity(float capacity) {
        this.capacity = capacity;
    }

    public float getCapacityFloz() {
        return capacityFloz;
    }

    public void setCapacityFloz(float capacityFloz) {
        this.capacityFloz = capacityFloz;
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

    public int getWaterType() {
        return waterType;
    }

    public void setWaterType(int waterType) {
        this.waterType = waterType;
    }

    public String getDateStr() {
        return dateStr;
    }

    public void setDateStr(String dateStr) {
        this.dateStr = dateStr;
    }

    public String getAndroidId() {
        return androidId;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public int getAppCode() {
        return appCode;
    }

    public void setAppCode(int appCode) {
        this.appCode = appCode;
    }
}
