package daily.remind.drinkwater.db;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One reminder time, stored in reminder_time and as Gson JSON in the preferences (the field names
 * are the stored names). timestamp is the reminder time in millis, timestr its "H:mm" text,
 * uniqueId the hour-minute key, on 1 when enabled, resetTime the last update.
 */
public class DrinkRecord implements Parcelable {
    private Long id;

    private int uniqueId;

    private String timestr;

    private long timestamp;

    private int on;

    private long resetTime;

    public DrinkRecord() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected DrinkRecord(Parcel in) {
        // readValue pairs with writeValue and keeps a null id null, which readLong could not.
        id = (Long) in.readValue(Long.class.getClassLoader());
        uniqueId = in.readInt();
        timestr = in.readString();
        timestamp = in.readLong();
        on = in.readInt();
        resetTime = in.readLong();
    }

    public DrinkRecord(Long id, int uniqueId, String timestr, long timestamp, int on, long resetTime) {
        this.id = id;
        this.uniqueId = uniqueId;
        this.timestr = timestr;
        this.timestamp = timestamp;
        this.on = on;
        this.resetTime = resetTime;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(int uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getTimestr() {
        return timestr;
    }

    public void setTimestr(String timestr) {
        this.timestr = timestr;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getOn() {
        return on;
    }

    public void setOn(int on) {
        this.on = on;
    }

    public long getResetTime() {
        return resetTime;
    }

    public void setResetTime(long resetTime) {
        this.resetTime = resetTime;
    }

    /**
     * Parcelable needs this public static CREATOR to rebuild instances.
     */
    public static final Creator<DrinkRecord> CREATOR = new Creator<DrinkRecord>() {
        @Override
        public DrinkRecord createFromParcel(Parcel in) {
            return new DrinkRecord(in);
        }

        @Override
        public DrinkRecord[] newArray(int size) {
            return new DrinkRecord[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // This order must match the Parcel constructor; changing only one side misreads every
        // later field.
        parcel.writeValue(id);
        parcel.writeInt(uniqueId);
        parcel.writeString(timestr);
        parcel.writeLong(timestamp);
        parcel.writeInt(on);
        parcel.writeLong(resetTime);
    }
}
