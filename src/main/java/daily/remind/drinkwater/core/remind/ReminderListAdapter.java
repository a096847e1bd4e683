/*
 * Shows drink reminder records in a ListView, one row of fixed height per record. The constructor
 * keeps the caller's list object itself, so the count and rows follow later changes to that list
 * once the adapter is notified. Each row shows the record's time text and a finished or unfinished
 * icon chosen from its on flag. The action area is hidden when RemindCalculator.isDone reports the
 * record's timestamp as reached.
 */
package daily.remind.drinkwater.core.remind;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import daily.remind.drinkwater.utils.UnitConverter;
import daily.remind.drinkwater.R;
import daily.remind.drinkwater.db.DrinkRecord;

import java.util.ArrayList;

public class ReminderListAdapter extends BaseAdapter {
    private ArrayList<DrinkRecord> records = null;
    private Context context;

    public ReminderListAdapter(Context context, ArrayList<DrinkRecord> records) {
        this.records = records;
        this.context = context;
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when records are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        View view = null;
        // A recycled row reuses the ViewHolder kept in its tag, which skips inflation and the view
        // lookups.
        if(convertView == null){
            viewHolder = new ViewHolder();
            // The row is inflated with a null parent, so the XML root's layout params are dropped;
            // they are set explicitly at the end of getView.
            view = LayoutInflater.from(context).inflate(R.layout.item_layout_reminder,null);
            viewHolder.titleText = view.findViewById(R.id.reminderTitle);
            viewHolder.iconView = view.findViewById(R.id.reminderIcon);
            viewHolder.contentLayout = view.findViewById(R.id.layReminderAction);
            view.setTag(viewHolder);
        }else {
            view = convertView;
            viewHolder = (ViewHolder)view.getTag();
        }

        viewHolder.titleText.setText(records.get(position).getTimestr());
        // Only on == 1 gives the finished icon; 0 or any other value gives the unfinished one.
        if(records.get(position).getOn() == 1){
            viewHolder.iconView.setImageResource(R.mipmap.ic_reminder_finished);
        }else {
            viewHolder.iconView.setImageResource(R.mipmap.ic_reminder_unfinished);
        }

        // Decided from the record's timestamp rather than the on flag, so the icon and the action
        // area are set independently.
        boolean reached = RemindCalculator.isDone(context,records.get(position).getTimestamp());
        if(reached){  //目标已经达成，提醒取消掉
            // Both branches set visibility because a recycled row may still carry the other state.
            viewHolder.contentLayout.setVisibility(View.GONE);
        }else {
            viewHolder.contentLayout.setVisibility(View.VISIBLE);
            viewHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
        // Every row is forced to the list's full width and 56dp high, converted to pixels for the
        // device.
        view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UnitConverter.dpToPx(context, 56)));
        return view;
    }

    private class ViewHolder{
        private TextView titleText;
        private ImageView iconView;
        private LinearLayout contentLayout;
    }
}
