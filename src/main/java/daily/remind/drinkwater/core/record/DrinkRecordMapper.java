package daily.remind.drinkwater.core.record;

import daily.remind.drinkwater.db.DrinkRecords;

import java.util.function.Function;

/**
 * Maps a DrinkRecords to its date string; any other argument type throws ClassCastException.
 */
public final class DrinkRecordMapper implements Function {
    public static final DrinkRecordMapper INSTANCE = new DrinkRecordMapper();

    private DrinkRecordMapper() {
    }

    @Override
    public final Object apply(Object record) {
        return ((DrinkRecords) record).getDateStr();
    }
}
