// Stands in for the SuperCalendar library (com.ldf.calendar, JitPack only): one day of the month grid.
package com.ldf.calendar.view;

import com.ldf.calendar.component.State;
import com.ldf.calendar.model.CalendarDate;

public class Day {
    private final CalendarDate date;
    private final State state;

    public Day(State state, CalendarDate date) {
        this.state = state;
        this.date = date;
    }

    public CalendarDate getDate() {
        return date;
    }

    public State getState() {
        return state;
    }
}
