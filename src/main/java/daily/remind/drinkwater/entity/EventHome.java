/*
 * Bundles an amount, reminder and sound switches, an hour and minute, a timestamp, a DrinkRecords
 * and a list of DrinkRecord into one Parcelable value that can cross a Parcel, such as inside a
 * Bundle. Callers fill it through setters. writeToParcel flattens the fields, and the Parcel
 * constructor, reached through CREATOR, rebuilds them. No setter checks ranges.
 */
package daily.remind.drinkwater.entity;

import android.os.Parcel;
import android.os.Parcelable;

import daily.remind.drinkwater.db.DrinkRecord;
import daily.remind.drinkwater.db.DrinkRecords;

import java.util.ArrayList;

public class EventHome implements Parcelable {
    /**
     * Android finds this static field by name when unparcelling; createFromParcel delegates to the
     * Parcel constructor, and newArray returns an array of nulls.
     */
    public static final Creator<EventHome> CREATOR = new Creator<EventHome>() {
        public EventHome createFromParcel(Parcel parcel) {
            return new EventHome(parcel);
        }

        public EventHome[] newArray(int size) {
            return new EventHome[size];
        }
    };
    private int amount;
    private boolean reminderEnabled;
    private boolean soundEnabled;
    private int hour;
    private int minute;
    private long timestamp;
    private DrinkRecords records;
    private ArrayList<DrinkRecord> items;

    public EventHome() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: int, byte, byte, int, int, long,
     * parcelable, list. Changing the order or a type on one side only shifts every later read.
     */
    protected EventHome(Parcel in) {
        this.amount = in.readInt();
        // Each boolean travels as one byte, 1 or 0, and any non-zero byte reads back as true.
        this.reminderEnabled = in.readByte() != 0;
        this.soundEnabled = in.readByte() != 0;
        this.hour = in.readInt();
        this.minute = in.readInt();
        this.timestamp = in.readLong();
        this.records = in.readParcelable(DrinkRecords.class.getClassLoader());
        // readList appends into an existing list rather than returning one, so the list is created
        // first.
        this.items = new ArrayList<>();
        in.readList(this.items, DrinkRecord.class.getClassLoader());
    }

    public void setHour(int hour) {
        this.hour = hour;
    }


    public void setRecords(DrinkRecords records) {
        this.records = records;
    }

    public void setItems(ArrayList<DrinkRecord> items) {
        this.items = items;
    }

    public void setSoundEnabled(boolean soundEnabled) {
        this.soundEnabled = soundEnabled;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public void setReminderEnabled(boolean reminderEnabled) {
        this.reminderEnabled = reminderEnabled;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getHour() {
        return this.hour;
    }

    public int describeContents() {
        return 0;
    }

    public int getMinute() {
        return this.minute;
    }

    public int getAmount() {
        return this.amount;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public ArrayList<DrinkRecord> getItems() {
        return this.items;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.amount);
        dest.writeByte((byte) (this.reminderEnabled ? 1 : 0));
        dest.writeByte((byte) (this.soundEnabled ? 1 : 0));
        dest.writeInt(this.hour);
        dest.writeInt(this.minute);
        dest.writeLong(this.timestamp);
        dest.writeParcelable(this.records, flags);
        dest.writeList(this.items);
    }
}
