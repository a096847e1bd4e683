/*
 * Binds one day's drink records to a RecyclerView list and lets the user edit or delete the
 * current day's entries. The view type at each position depends on the list size and on whether
 * selectedDate is today, so setSelectedDate refreshes the whole list. On a record row, the more
 * button opens a popup whose two actions lead to showEditDialog or showDeleteDialog. Both dialogs
 * update storage through RemindCalculator, change the shared list, call notifyDataSetChanged and
 * post an EventHome on the default EventBus. The unit mode read at construction decides whether
 * amounts are entered and shown in millilitres or in ounces.
 */
package daily.remind.drinkwater.core.record;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.analytics.AnalyticsEvents;
import app.util.DateUtil;

import com.ldf.calendar.model.CalendarDate;

import daily.remind.drinkwater.R;
import daily.remind.drinkwater.core.more.RecordEditDialog;
import daily.remind.drinkwater.core.remind.RemindCalculator;
import daily.remind.drinkwater.db.DrinkRecords;
import daily.remind.drinkwater.entity.EventHome;
import daily.remind.drinkwater.utils.DrinkTypePicker;
import daily.remind.drinkwater.utils.PreferenceHelper;
import daily.remind.drinkwater.utils.UnitConverter;
import daily.remind.drinkwater.widget.ActionPopupWindow;
import daily.remind.drinkwater.widget.ConfirmDialog;

import com.mikepenz.iconics.view.IconicsTextView;

import java.util.ArrayList;

public class DrinkRecordsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Application context, used for inflating rows and for preferences, resources, Glide and
     * analytics; the dialogs are built on activity instead.
     */
    private final Context context;
    private final LayoutInflater inflater;
    /**
     * 1 means millilitres and any other value means ounces. It is read once in the constructor, so
     * a later preference change only takes effect in a new adapter.
     */
    private int unitMode = 1;
    /**
     * This is the same list object the caller passed in, so deletions made here also remove items
     * from the caller's list.
     */
    private ArrayList<DrinkRecords> records;
    private DrinkRecordsAdapter.OnAddClickListener listener;
    private CalendarDate selectedDate;
    private Activity activity;
    /**
     * Holds the most recently built delete dialog; each call to showDeleteDialog replaces it.
     */
    private ConfirmDialog deleteDialog;

    public DrinkRecordsAdapter(Activity activity, ArrayList<DrinkRecords> records, DrinkRecordsAdapter.OnAddClickListener listener) {
        this.context = activity.getApplicationContext();
        this.inflater = LayoutInflater.from(this.context);
        this.records = records;
        this.unitMode = PreferenceHelper.getInt(this.context, this.context.getResources().getString(R.string.key_unit_mode), 1);
        this.listener = listener;
        this.activity = activity;
    }

    /**
     * The confirm path re-checks position against the current size because the list may have
     * shrunk while the dialog was open. When position is out of range nothing is deleted, but the
     * list is still refreshed and the event is still posted.
     */
    private void showDeleteDialog( final int position, final DrinkRecords record) {
        this.deleteDialog = new ConfirmDialog(this.activity, this.context.getResources().getString(R.string.delete_record_title), this.context.getResources().getString(R.string.delete_record_message), new ConfirmDialog.FirstActionListener() {
            @Override
            public void onFirstAction() {
                if (position < DrinkRecordsAdapter.this.records.size()) {
                    RemindCalculator.deleteRecord(record);
                    DrinkRecordsAdapter.this.records.remove(position);
                }
                DrinkRecordsAdapter.this.notifyDataSetChanged();
                EventHome event = new EventHome();
                // Deleting and editing both post an EventHome with amount 6 to the default
                // EventBus.
                event.setAmount(6);
                org.greenrobot.eventbus.EventBus.getDefault().post(event);
                AnalyticsEvents.sendEvent(DrinkRecordsAdapter.this.context, "v1_Delete_Page_OK");
            }
        }, new ConfirmDialog.SecondActionListener() {
            @Override
            public void onSecondAction() {
                AnalyticsEvents.sendEvent(DrinkRecordsAdapter.this.context, "v1_Delete_Page_Cancel");
            }
        });
        this.deleteDialog.show();
        this.deleteDialog.getWindow().setGravity(Gravity.CENTER);
        AnalyticsEvents.sendEvent(this.context, "v1_Delete_PageShow");
    }

    /**
     * The popup's confirm action opens the edit dialog and its cancel action opens the delete
     * dialog, both using the record and position captured when the row was bound.
     */
    private void showMoreMenu(View view, DrinkRecords record, int position) {
        View contentView = LayoutInflater.from(this.context).inflate(R.layout.popup_record_actions, null);
        ActionPopupWindow popup = new ActionPopupWindow(contentView, new ActionPopupWindow.PopupActionListener() {
            @Override
            public void onConfirm() {
                DrinkRecordsAdapter.this.showEditDialog( record, position);
            }

            @Override
            public void onCancel() {
                DrinkRecordsAdapter.this.showDeleteDialog( position, record);
            }
        });
        if (!popup.isShowing()) {
            popup.setWidth(UnitConverter.dpToPx(contentView.getContext(), 108));
            popup.setHeight(UnitConverter.dpToPx(contentView.getContext(), 92));
            popup.setOutsideTouchable(true);
            popup.setTouchable(true);
            popup.setBackgroundDrawable(this.context.getResources().getDrawable(R.mipmap.bg_record_popup));
            // The popup is shifted 90 dp left and 110 dp up from the anchor's bottom-left corner.
            // With a height of 92 dp, its bottom edge ends 18 dp above the anchor's bottom edge.
            popup.showAsDropDown(view, -UnitConverter.dpToPx(contentView.getContext(), 90), -UnitConverter.dpToPx(contentView.getContext(), 110));
        }

    }

    /**
     * The save callback removes the stored record through RemindCalculator, changes that same
     * object, and then stores it again with insertRecordWithLimit. The entered amount is read in
     * the unit that unitMode selects.
     */
    private void showEditDialog(DrinkRecords record, int position) {
        RecordEditDialog dialog = new RecordEditDialog(this.activity, record, new RecordEditDialog.OnRecordSaveListener() {
            @Override
            public void onRecordSaved(int amount, long time) {
                RemindCalculator.deleteRecord(record);
                // The record keeps its amount both in millilitres and in ounces
                if (DrinkRecordsAdapter.this.unitMode == 1) {
                    if (record.getCapacity() != amount) {
                        AnalyticsEvents.sendEvent(DrinkRecordsAdapter.this.context, "v1_Edit_Capacity");
                    }

                    record.setCapacity(amount);
                    record.setCapacityFloz(UnitConverter.mlToOz(amount));
                } else {
                    if (record.getCapacityFloz() != amount) {
                        AnalyticsEvents.sendEvent(DrinkRecordsAdapter.this.context, "v1_Edit_Capacity");
                    }

                    // In ounce mode the entered amount is kept as entered in floz, and only the
                    // millilitre value is converted. For example, entering 8 stores 8 as floz and
                    // ozToMl(8f) as the capacity.
                    record.setCapacity(UnitConverter.ozToMl((float)amount));
                    record.setCapacityFloz(amount);
                }

                // A time of 0 or less keeps the original drink time; only a positive time replaces
                // it and sends the edit-time event.
                if (time > 0L) {
                    record.setDrinkTime(time);
                    AnalyticsEvents.sendEvent(DrinkRecordsAdapter.this.context, "v1_Edit_Time");
                }

                RemindCalculator.insertRecordWithLimit(record);
                // The list entry at position receives the new capacity before the refresh redraws
                // the rows.
                DrinkRecordsAdapter.this.records.get(position).setCapacity(record.getCapacity());
                DrinkRecordsAdapter.this.notifyDataSetChanged();
                EventHome event = new EventHome();
                event.setAmount(6);
                org.greenrobot.eventbus.EventBus.getDefault().post(event);
            }
        });
        dialog.show();
        dialog.getWindow().setGravity(Gravity.CENTER);
    }

    /**
     * The item count and the view types depend on whether this date is today, so every row is
     * rebound.
     */
    public void setSelectedDate(CalendarDate date) {
        this.selectedDate = date;
        this.refresh();
    }

    // An extra "add" row is shown while the selected day is today
    @Override
    public int getItemCount() {
        // With 3 records, today gives 4 items, the last being the add row, while another day gives
        // 3. A null or empty list gives exactly 1 item.
        return this.records != null && this.records.size() > 0 ? (DateUtil.isToday(this.selectedDate) ? this.records.size() + 1 : this.records.size()) : 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Types are 0 for a record, 2 for an empty day that is not today, 3 for the add row today,
        // and 4 at position equal to the size on another day. With 3 records today, positions 0–2
        // give 0 and position 3 gives 3; with an empty list today, position 0 gives 3.
        return this.records.size() == 0 && position == 0 ? (DateUtil.isToday(this.selectedDate) ? 3 : 2) : (this.records.size() > 0 && position == this.records.size() ? (DateUtil.isToday(this.selectedDate) ? 3 : 4) : 0);
    }

    /**
     * Maps each type to a layout: 2 to the empty row, 3 to the add row, 4 to the footer and 0 to a
     * record row.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type getItemViewType does not list falls back to a record row.
        return viewType == 2 ? new DrinkRecordsAdapter.EmptyHolder(this.inflater.inflate(R.layout.item_record_empty, parent, false)) : (viewType == 3 ? new DrinkRecordsAdapter.AddHolder(this.inflater.inflate(R.layout.item_record_add, parent, false)) : (viewType == 4 ? new DrinkRecordsAdapter.FooterHolder(this.inflater.inflate(R.layout.item_record_footer, parent, false)) : new DrinkRecordsAdapter.RecordHolder(this.inflater.inflate(R.layout.item_record, parent, false))));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        if (holder instanceof DrinkRecordsAdapter.RecordHolder) {
            // A record holder bound at a position past the end of the list is left unbound.
            if (position >= this.records.size()) {
                return;
            }

            // The icon resource is chosen from the drink type, and the placeholder shows until
            // Glide finishes loading.
            com.bumptech.glide.RequestBuilder<android.graphics.drawable.Drawable> request = com.bumptech.glide.Glide.with(this.context).load(Integer.valueOf(DrinkTypePicker.getIconResId(this.records.get(position).getWaterType())));
            request.placeholder(R.mipmap.ic_record_placeholder);
            request.into(((DrinkRecordsAdapter.RecordHolder)holder).icon);
            ((DrinkRecordsAdapter.RecordHolder)holder).timeText.setText("" + DateUtil.formatMillis(this.records.get(position).getDrinkTime(), "HH:mm"));
            int convertedAmount;
            // Water type 0 shows its stored capacity as is. Other types show capacity times the
            // type's ratio and put the stored capacity in brackets in the unit text.
            if (this.records.get(position).getWaterType() == 0) {
                if (this.unitMode != 1) {
                    ((DrinkRecordsAdapter.RecordHolder)holder).unitText.setText(this.context.getResources().getString(R.string.unit_text_floz));
                    ((DrinkRecordsAdapter.RecordHolder)holder).volumeText.setText(UnitConverter.mlToOzText(this.records.get(position).getCapacity()) + "");
                } else {
                    ((DrinkRecordsAdapter.RecordHolder)holder).unitText.setText(this.context.getResources().getString(R.string.unit_text_ml));
                    ((DrinkRecordsAdapter.RecordHolder)holder).volumeText.setText(this.records.get(position).getCapacity() + "");
                }
            } else if (this.unitMode != 1) {
                ((DrinkRecordsAdapter.RecordHolder)holder).unitText.setText("(" + UnitConverter.mlToOzText(this.records.get(position).getCapacity()) + ")" + this.context.getResources().getString(R.string.unit_text_floz));
                // The ratio product is cast to int, which drops the fraction: capacity 333 with a
                // ratio of 0.5 gives 166.5, shown as 166, and in this branch it is then turned
                // into ounce text.
                convertedAmount = (int)(this.records.get(position).getCapacity() * DrinkTypePicker.getWaterRatio(this.records.get(position).getWaterType()));
                ((DrinkRecordsAdapter.RecordHolder)holder).volumeText.setText(UnitConverter.mlToOzText(convertedAmount) + "");
            } else {
                ((DrinkRecordsAdapter.RecordHolder)holder).unitText.setText("(" + this.records.get(position).getCapacity() + ")" + this.context.getResources().getString(R.string.unit_text_ml));
                convertedAmount = (int)(this.records.get(position).getCapacity() * DrinkTypePicker.getWaterRatio(this.records.get(position).getWaterType()));
                ((DrinkRecordsAdapter.RecordHolder)holder).volumeText.setText(convertedAmount + "");
            }

            // Editing and the more menu are only wired for records whose date string is today's
            // date in yyyy-MM-dd form. Older rows get their root's and more area's listeners cleared
            // because holders are recycled.
            if (DateUtil.formatMillis(System.currentTimeMillis(), "yyyy-MM-dd").equals(this.records.get(position).getDateStr())) {
                ((DrinkRecordsAdapter.RecordHolder)holder).moreIcon.setVisibility(View.VISIBLE);
                ((DrinkRecordsAdapter.RecordHolder)holder).moreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is captured at bind time. Each list change made in this class
                        // calls notifyDataSetChanged, which rebinds the row and replaces these
                        // listeners.
                        DrinkRecordsAdapter.this.showMoreMenu(((DrinkRecordsAdapter.RecordHolder)holder).moreIcon, DrinkRecordsAdapter.this.records.get(position), position);
                    }
                });
                ((DrinkRecordsAdapter.RecordHolder)holder).editButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row already holds today's record, but the edit dialog still opens
                        // only when the selected calendar day is also today.
                        if (DateUtil.isToday(DrinkRecordsAdapter.this.selectedDate)) {
                            DrinkRecordsAdapter.this.showEditDialog(DrinkRecordsAdapter.this.records.get(position), position);
                        }

                    }
                });
            } else {
                ((DrinkRecordsAdapter.RecordHolder)holder).moreIcon.setVisibility(View.GONE);
                ((DrinkRecordsAdapter.RecordHolder)holder).itemRoot.setOnClickListener(null);
                ((DrinkRecordsAdapter.RecordHolder)holder).moreButton.setOnClickListener(null);
            }
        } else if (holder instanceof DrinkRecordsAdapter.AddHolder) {
            ((DrinkRecordsAdapter.AddHolder)holder).addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hands the add action to the listener given in the constructor; the adapter
                    // itself creates no record here.
                    DrinkRecordsAdapter.this.listener.onAddClick();
                }
            });
        }

    }

    /**
     * Rebinds every row; setSelectedDate calls this after the date changes.
     */
    public void refresh() {
        this.notifyDataSetChanged();
    }

    /**
     * Row shown after the records, or alone, while the selected day is today; the adapter binds
     * addButton's click in onBindViewHolder.
     */
    public static class AddHolder extends RecyclerView.ViewHolder {
        LinearLayout addButton;

        AddHolder(View view) {
            super(view);
            this.addButton = view.findViewById(R.id.record_add_button);
        }
    }

    public static class EmptyHolder extends RecyclerView.ViewHolder {
        public EmptyHolder(View view) {
            super(view);
        }
    }

    public static class FooterHolder extends RecyclerView.ViewHolder {
        FooterHolder(View view) {
            super(view);
        }
    }

    /**
     * Holds the views of one record row. The fields are private, but the enclosing adapter may
     * still read them directly, as Java allows between nested and outer classes.
     */
    public static class RecordHolder extends RecyclerView.ViewHolder {
        private RelativeLayout editButton;
        private RelativeLayout itemRoot;
        private ImageView icon;
        private TextView timeText;
        private TextView volumeText;
        private TextView unitText;
        private IconicsTextView moreIcon;
        private LinearLayout moreButton;

        RecordHolder(View view) {
            super(view);
            this.itemRoot = view.findViewById(R.id.record_item_root);
            this.icon = view.findViewById(R.id.record_item_icon);
            this.timeText = view.findViewById(R.id.record_item_time);
            this.volumeText = view.findViewById(R.id.record_item_volume);
            this.unitText = view.findViewById(R.id.record_item_unit);
            this.moreIcon = view.findViewById(R.id.record_item_more_icon);
            this.moreButton = view.findViewById(R.id.record_item_more);
            this.editButton = view.findViewById(R.id.record_item_edit);
        }
    }

    /**
     * Called each time the add row's button is tapped.
     */
    public interface OnAddClickListener {
        void onAddClick();
    }
}
