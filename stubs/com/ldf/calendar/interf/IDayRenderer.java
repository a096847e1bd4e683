// Stands in for the SuperCalendar library (com.ldf.calendar, JitPack only): the renderer of one day cell.
package com.ldf.calendar.interf;

public interface IDayRenderer {
    void refreshContent();

    IDayRenderer copy();
}
