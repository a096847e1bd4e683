/*
 * Turns a drink record into its date string through one shared INSTANCE; the private constructor
 * stops any other instance from being made.
 */
package daily.remind.drinkwater.core.record;

import daily.remind.drinkwater.db.DrinkRecords;

import java.util.function.Function;

/**
 * Maps a DrinkRecords to its date string.
 */
public final class DrinkRecordMapper implements Function<DrinkRecords, String> {
    public static final DrinkRecordMapper INSTANCE = new DrinkRecordMapper();

    private DrinkRecordMapper() {
    }

    @Override
    public final String apply(DrinkRecords record) {
        return record.getDateStr();
    }
}
