// Stands in for the SuperCalendar library (com.ldf.calendar, JitPack only): the shared mark data ("y-M-d" -> flag).
package com.ldf.calendar;

import java.util.HashMap;

public class Utils {
    private static HashMap<String, String> markData = new HashMap<>();

    public static HashMap<String, String> loadMarkData() {
        return markData;
    }

    public static void saveMarkData(HashMap<String, String> data) {
        markData = data != null ? data : new HashMap<String, String>();
    }
}
