// Stands in for the SuperCalendar library (com.ldf.calendar, JitPack only): three reused month pages; page
// MonthPager.CURRENT_DAY_INDEX shows the current month.
package com.ldf.calendar.component;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.ldf.calendar.Utils;
import com.ldf.calendar.interf.IDayRenderer;
import com.ldf.calendar.interf.OnSelectDateListener;
import com.ldf.calendar.model.CalendarDate;
import com.ldf.calendar.view.Calendar;
import com.ldf.calendar.view.MonthPager;

import java.util.ArrayList;
import java.util.HashMap;

public class CalendarViewAdapter extends PagerAdapter {
    private final ArrayList<Calendar> calendars = new ArrayList<>();
    private final CalendarDate seedDate = new CalendarDate();
    private OnCalendarTypeChanged onCalendarTypeChangedListener;

    public interface OnCalendarTypeChanged {
        void onCalendarTypeChanged(CalendarAttr.CalendarType type);
    }

    public CalendarViewAdapter(Context context, final OnSelectDateListener onSelectDateListener, CalendarAttr.WeekArrayType weekArrayType, IDayRenderer dayView) {
        OnSelectDateListener selectListener = new OnSelectDateListener() {
            @Override
            public void onSelectDate(CalendarDate date) {
                for (Calendar calendar : calendars) {
                    calendar.setSelectedDate(date);
                }
                onSelectDateListener.onSelectDate(date);
            }

            @Override
            public void onSelectOtherMonth(int offset) {
                onSelectDateListener.onSelectOtherMonth(offset);
            }
        };
        for (int i = 0; i < 3; i++) {
            Calendar calendar = new Calendar(context, selectListener, weekArrayType, dayView);
            calendar.setSelectedDate(seedDate);
            calendars.add(calendar);
        }
    }

    public void setOnCalendarTypeChangedListener(OnCalendarTypeChanged listener) {
        this.onCalendarTypeChangedListener = listener;
    }

    public ArrayList<Calendar> getPagers() {
        return calendars;
    }

    public void setMarkData(HashMap<String, String> markData) {
        Utils.saveMarkData(markData);
        for (Calendar calendar : calendars) {
            calendar.update();
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Calendar calendar = calendars.get(position % calendars.size());
        calendar.showDate(seedDate.modifyMonth(position - MonthPager.CURRENT_DAY_INDEX));
        calendar.setTag(position);
        if (calendar.getParent() != null) {
            ((ViewGroup) calendar.getParent()).removeView(calendar);
        }
        container.addView(calendar);
        return calendar;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The page may already serve a newer position; only a page still showing this one leaves.
        View view = (View) object;
        if (Integer.valueOf(position).equals(view.getTag())) {
            container.removeView(view);
        }
    }

    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
