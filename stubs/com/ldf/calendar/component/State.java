// Stands in for the SuperCalendar library (com.ldf.calendar, JitPack only): the state of one day cell.
package com.ldf.calendar.component;

public enum State {
    CURRENT_MONTH, PAST_MONTH, NEXT_MONTH, SELECT
}
