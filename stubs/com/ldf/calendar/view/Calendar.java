// Stands in for the SuperCalendar library (com.ldf.calendar, JitPack only): one month page, 6 rows of 7 day cells.
package com.ldf.calendar.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.ldf.calendar.component.CalendarAttr;
import com.ldf.calendar.component.State;
import com.ldf.calendar.interf.IDayRenderer;
import com.ldf.calendar.interf.OnSelectDateListener;
import com.ldf.calendar.model.CalendarDate;

public class Calendar extends LinearLayout {
    private final OnSelectDateListener listener;
    private final CalendarAttr.WeekArrayType weekArrayType;
    private final DayView[] cells = new DayView[42];
    private CalendarDate seedDate = new CalendarDate().modifyMonth(0);
    private CalendarDate selectedDate;

    public Calendar(Context context, OnSelectDateListener listener, CalendarAttr.WeekArrayType weekArrayType, IDayRenderer renderer) {
        super(context);
        this.listener = listener;
        this.weekArrayType = weekArrayType;
        setOrientation(VERTICAL);
        for (int row = 0; row < 6; row++) {
            LinearLayout line = new LinearLayout(context);
            line.setOrientation(HORIZONTAL);
            for (int col = 0; col < 7; col++) {
                final DayView cell = (DayView) renderer.copy();
                cell.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onCellClick(cell.day);
                    }
                });
                cells[row * 7 + col] = cell;
                line.addView(cell, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            }
            addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        }
    }

    public CalendarDate getSeedDate() {
        return seedDate;
    }

    public void showDate(CalendarDate seed) {
        seedDate = seed;
        update();
    }

    public void setSelectedDate(CalendarDate date) {
        selectedDate = date;
        update();
    }

    public void update() {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(seedDate.getYear(), seedDate.getMonth() - 1, 1);
        int first = weekArrayType == CalendarAttr.WeekArrayType.Monday ? java.util.Calendar.MONDAY : java.util.Calendar.SUNDAY;
        c.add(java.util.Calendar.DATE, -((c.get(java.util.Calendar.DAY_OF_WEEK) - first + 7) % 7));
        for (DayView cell : cells) {
            CalendarDate date = new CalendarDate(c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH) + 1, c.get(java.util.Calendar.DAY_OF_MONTH));
            State state;
            if (date.getYear() * 12 + date.getMonth() < seedDate.getYear() * 12 + seedDate.getMonth()) {
                state = State.PAST_MONTH;
            } else if (date.getYear() * 12 + date.getMonth() > seedDate.getYear() * 12 + seedDate.getMonth()) {
                state = State.NEXT_MONTH;
            } else {
                state = date.equals(selectedDate) ? State.SELECT : State.CURRENT_MONTH;
            }
            cell.bind(new Day(state, date));
            c.add(java.util.Calendar.DATE, 1);
        }
    }

    private void onCellClick(Day day) {
        if (day == null || listener == null) return;
        listener.onSelectDate(day.getDate());
        if (day.getState() == State.PAST_MONTH) {
            listener.onSelectOtherMonth(-1);
        } else if (day.getState() == State.NEXT_MONTH) {
            listener.onSelectOtherMonth(1);
        }
    }
}
