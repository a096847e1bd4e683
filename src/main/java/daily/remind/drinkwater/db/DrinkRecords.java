/*
 * Holds one drink entry as plain fields with getters and setters, and lets it pass between Android
 * components as a Parcelable. writeToParcel and the Parcel constructor must handle the fields in
 * the same order, since a Parcel is read back strictly in sequence. id is not written, so a copy
 * rebuilt through CREATOR has a null id. DrinkRecordsDao reads and writes the same fields in the
 * drink_records table.
 */
package daily.remind.drinkwater.db;

import android.os.Parcel;
import android.os.Parcelable;

public class DrinkRecords implements Parcelable {
    /**
     * Row key; DrinkRecordsDao sets it from the database, and it is the one field left out of the
     * parcel.
     */
    private Long id;

    private String recordId;

    private String androidId;

    private long drinkTime;

    /**
     * Kept as int here, while DrinkLogDao handles DrinkLog capacity as a float.
     */
    private int capacity;

    private int capacityFloz;

    private int goal;

    private int goalFloz;

    /**
     * 水的种类
     */
    private int waterType;

    private String dateStr;

    /**
     * Leaves id and the Strings null and every number 0.
     */
    public DrinkRecords() {
    }

    /**
     * Reads must follow writeToParcel's order exactly; swapping two reads of the same type, such
     * as capacity and goal, would mix their values without any error.
     */
    protected DrinkRecords(Parcel in) {
        recordId = in.readString();
        androidId = in.readString();
        drinkTime = in.readLong();
        capacity = in.readInt();
        capacityFloz = in.readInt();
        goal = in.readInt();
        goalFloz = in.readInt();
        waterType = in.readInt();
        dateStr = in.readString();
    }

    /**
     * DrinkRecordsDao.readEntity calls this constructor, passing its arguments in the table's
     * column order.
     */
    public DrinkRecords(Long id, String recordId, String androidId, long drinkTime,
            int capacity, int capacityFloz, int goal, int goalFloz, int waterType,
            String dateStr) {
        this.id = id;
        this.recordId = recordId;
        this.androidId = androidId;
        this.drinkTime = drinkTime;
        this.capacity = capacity;
        this.capacityFloz = capacityFloz;
        this.goal = goal;
        this.goalFloz = goalFloz;
        this.waterType = waterType;
        this.dateStr = dateStr;
    }

    public void setCapacity(int capacity) {
        this.capacity = capacity;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public void setCapacityFloz(int capacityFloz) {
        this.capacityFloz = capacityFloz;
    }

    public void setDateStr(String dateStr) {
        this.dateStr = dateStr;
    }

    public void setGoal(int goal) {
        this.goal = goal;
    }

    public void setDrinkTime(long drinkTime) {
        this.drinkTime = drinkTime;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public String getAndroidId() {
        return androidId;
    }

    public void setGoalFloz(int goalFloz) {
        this.goalFloz = goalFloz;
    }

    public int getCapacity() {
        return capacity;
    }

    public void setWaterType(int waterType) {
        this.waterType = waterType;
    }

    public int getCapacityFloz() {
        return capacityFloz;
    }

    public String getDateStr() {
        return dateStr;
    }

    public long getDrinkTime() {
        return drinkTime;
    }

    public int getGoal() {
        return goal;
    }

    public int getGoalFloz() {
        return goalFloz;
    }

    public String getRecordId() {
        return recordId;
    }

    public int getWaterType() {
        return waterType;
    }

    public Long getId() {
        return this.id;
    }

    /**
     * Android finds this static field by the name CREATOR to rebuild DrinkRecords from a Parcel;
     * newArray supplies typed arrays.
     */
    public static final Creator<DrinkRecords> CREATOR = new Creator<DrinkRecords>() {
        @Override
        public DrinkRecords createFromParcel(Parcel in) {
            return new DrinkRecords(in);
        }

        @Override
        public DrinkRecords[] newArray(int size) {
            return new DrinkRecords[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The flags argument i is not used; the order of these writes is the order the Parcel
        // constructor must read in.
        parcel.writeString(recordId);
        parcel.writeString(androidId);
        parcel.writeLong(drinkTime);
        parcel.writeInt(capacity);
        parcel.writeInt(capacityFloz);
        parcel.writeInt(goal);
        parcel.writeInt(goalFloz);
        parcel.writeInt(waterType);
        parcel.writeString(dateStr);
    }
}
