/*
 * Draws one cell of a month calendar. refreshContent first sets the day number and the today
 * marker. It then sets the selection marker and text colour from the cell's state, then shows or
 * hides a mark icon from the stored mark data, and only then hands over to the base DayView. copy
 * builds a fresh cell with the same layout, so cells share no view references.
 */
package daily.remind.drinkwater.core.record;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ldf.calendar.Utils;
import com.ldf.calendar.component.State;
import com.ldf.calendar.interf.IDayRenderer;
import com.ldf.calendar.model.CalendarDate;
import com.ldf.calendar.view.DayView;

import java.util.Calendar;

import daily.remind.drinkwater.R;

@SuppressLint("ViewConstructor")
public class CustomDayView extends DayView {

    /**
     * Set once when the cell is built and compared with every date drawn into it: updateDayText
     * compares with equals, updateMark compares with toString and by year, month and day.
     */
    private final CalendarDate today = new CalendarDate();
    private TextView dayText;
    private ImageView markIcon;

    private View selectedMark;
    private View todayMark;

    public CustomDayView(Context context, int layoutResource) {
        super(context, layoutResource);

        // The layout given to the constructor must contain all four ids, because the methods below
        // use these views without null checks.
        dayText = findViewById(R.id.day_text);
        markIcon = findViewById(R.id.iv_mark);
        selectedMark = findViewById(R.id.iv_selected);
        todayMark = findViewById(R.id.iv_today);
    }

    @Override
    public IDayRenderer copy() {
        return new CustomDayView(context, layoutResource);
    }

    @Override
    public void refreshContent() {
        updateDayText(day.getDate());
        updateTextColor(day.getState());
        updateMark(day.getDate(), day.getState());

        super.refreshContent();
    }

    private void updateTextColor(State state) {
        if (state == State.SELECT) {
            selectedMark.setVisibility(View.VISIBLE);
            dayText.setTextColor(Color.parseColor("#303838"));
        } else {
            // && binds tighter than ||, so this greys adjacent-month cells plus days later in the
            // current month. Calendar months start at 0, hence the + 1: May gives 4 + 1 = 5 to
            // compare with the cell's month.
            if (state == State.NEXT_MONTH || state == State.PAST_MONTH || day.getDate().getYear() == Calendar.getInstance().get(Calendar.YEAR) && day.getDate().getMonth() == Calendar.getInstance().get(Calendar.MONTH) + 1 && day.getDate().getDay() > Calendar.getInstance().get(Calendar.DAY_OF_MONTH)) {
                selectedMark.setVisibility(View.GONE);
                dayText.setTextColor(Color.parseColor("#C8D8D8"));
            } else {
                // default
                selectedMark.setVisibility(View.GONE);
                dayText.setTextColor(Color.parseColor("#303838"));
            }
        }
    }

    private void updateDayText(CalendarDate date) {
        if (date == null) return;

        if (date.equals(today)) {
            dayText.setText(date.day + "");
            todayMark.setVisibility(View.VISIBLE);
        } else {
            dayText.setText(date.day + "");
            todayMark.setVisibility(View.GONE);
        }
    }

    private void updateMark(CalendarDate date, State state){
        // The icon shows only for dates that have an entry in the mark data, are not today, and
        // are not after today, compared by year, then month, then day. With today on day 10, a
        // marked day 12 of the same month stays hidden and a marked day 8 shows.
        if(Utils.loadMarkData().containsKey(date.toString()) && !date.toString().equals(today.toString())  && date.getYear() <= today.getYear() && (date.getYear() != today.getYear() || date.getMonth() <= today.getMonth()) && (date.getYear() != today.getYear() || date.getMonth() != today.getMonth() || date.getDay() <= today.getDay())){
            markIcon.setVisibility(View.VISIBLE);
            // An entry of "0" enables the icon and any other value disables it, so the icon's
            // enabled state tells the two kinds of marked day apart.
            if (Utils.loadMarkData().get(date.toString()).equals("0")) {
                markIcon.setEnabled(true);
            } else {
                markIcon.setEnabled(false);
            }
        } else {
            markIcon.setVisibility(View.GONE);
        }
    }

}
