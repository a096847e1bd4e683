package daily.remind.drinkwater.core.record;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ldf.calendar.component.State;
import com.ldf.calendar.interf.IDayRenderer;
import com.ldf.calendar.model.CalendarDate;
import com.ldf.calendar.view.DayView;

import daily.remind.drinkwater.R;

/**
 * Calendar cell that marks today and the selected day; the text and both markers are refreshed in
 * refreshContent() before the base class runs.
 */
public class ThemeDayView extends DayView {
    private final CalendarDate today = new CalendarDate();
    private View todayMarker;
    private TextView dayText;
    private View selectedMarker;

    public ThemeDayView(Context context, int layoutResource) {
        super(context, layoutResource);
        dayText = findViewById(R.id.day_text);
        selectedMarker = findViewById(R.id.select_marker);
        todayMarker = findViewById(R.id.today_marker);

    }

    @Override
    public IDayRenderer copy() {
        // Creates a fresh cell from the same context and layout as this one, so each calendar day
        // gets its own view.
        return new ThemeDayView(context, layoutResource);
    }

    @Override
    public void refreshContent() {

        CalendarDate date = day.getDate();
        State state = day.getState();

        if (date != null) {
            // Compared with a date captured when this cell was built, so a cell kept past midnight
            // still marks the earlier day.
            if (date.equals(today)) {                                        // 今天
                dayText.setText("" + date.day);
                todayMarker.setVisibility(VISIBLE);
            } else {
                dayText.setText("" + date.day);
                todayMarker.setVisibility(GONE);
            }
        }

        if (state == State.SELECT) {
            selectedMarker.setVisibility(VISIBLE);
        } else {
            selectedMarker.setVisibility(GONE);
        }

        // Runs after the markers are set, so any work the base class does in refreshContent() sees this cell's
        // final state.
        super.refreshContent();
    }
}
