/*
 * Vertical side menu that builds its own rows. After a header showing the app version come a
 * premium row (only when billing is reported unsupported), then the drink log, report, reminder
 * and settings rows, a divider, and the share, update and waterInfo rows. buildMenu creates the
 * rows and keeps each row's views in an ItemHolder; it runs in onFinishInflate and on every
 * refresh(). onClick matches the clicked view to a held row, sends an analytics event for most
 * rows, and opens an activity, a URL or a share action, or posts an EventBus event.
 */
package daily.remind.drinkwater.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.analytics.AnalyticsEvents;
import app.util.StringUtil;

import daily.remind.drinkwater.R;
import daily.remind.drinkwater.core.more.SettingsActivity;
import daily.remind.drinkwater.core.more.WaterInfoActivity;
import daily.remind.drinkwater.core.record.ReporterActivity;
import daily.remind.drinkwater.core.record.StaticReportActivity;
import daily.remind.drinkwater.core.remind.ReminderActivity;
import daily.remind.drinkwater.core.subscription.PrefsHelper;
import daily.remind.drinkwater.core.subscription.SubActivity;
import daily.remind.drinkwater.core.subscription.TimedSubDialog;
import daily.remind.drinkwater.entity.EventHome;
import daily.remind.drinkwater.utils.ActivityLauncher;
import daily.remind.drinkwater.utils.PreferenceHelper;
import daily.remind.drinkwater.utils.ShareUtils;
import daily.remind.luckad.AdUtils;

public class DWLeftLayout extends LinearLayout implements View.OnClickListener {
    /**
     * Used to inflate rows and build the divider. Each constructor casts it to Activity, so any
     * other context throws ClassCastException.
     */
    private Context context;

    /**
     * Each holder is null until buildMenu runs, and onClick null-checks them. premiumItem stays
     * null when billing is reported supported.
     */
    private ItemHolder drinkLogItem;
    private ItemHolder reminderItem;
    private ItemHolder drinkReportItem;
    private ItemHolder updateItem;
    private ItemHolder settingsItem;
    private ItemHolder shareItem;
    private ItemHolder premiumItem;
    private ItemHolder waterInfoItem;

    /**
     * Views of one menu row. Only the three-argument addItem sets iconImage; the one-argument form
     * leaves it null.
     */
    private class ItemHolder {
        public View itemView;
        public TextView titleText;
        public TextView valueText;
        public ImageView iconImage;
    }

    public DWLeftLayout(Context context) {
        super(context);

        this.context = context;
        Activity act = (Activity) context;
    }

    public DWLeftLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        Activity act = (Activity) context;
    }

    public DWLeftLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;
        Activity act = (Activity) context;
    }

    /**
     * Inflates a plain row: title from the string resource, value text hidden, this layout as its
     * click listener, appended at the end.
     */
    private ItemHolder addItem(int lableId) {
        ItemHolder holder = new ItemHolder();

        holder.itemView = View.inflate(context, R.layout.dw_menu_item_layout, null);
        holder.titleText = (TextView) holder.itemView.findViewById(R.id.item_title);
        holder.valueText = (TextView) holder.itemView.findViewById(R.id.item_comment);
        holder.titleText.setText(lableId);

        holder.itemView.setOnClickListener(this);
        holder.valueText.setVisibility(View.GONE);
        addView(holder.itemView);

        return holder;
    }

    /**
     * Like the plain row, but it also binds the icon and sets the visibility of the value text and
     * the icon from the two flags.
     */
    private ItemHolder addItem(int lableId, boolean isShowValue, boolean isIconVisible) {
        ItemHolder holder = new ItemHolder();

        holder.itemView = View.inflate(context, R.layout.dw_menu_item_layout, null);
        holder.titleText = (TextView) holder.itemView.findViewById(R.id.item_title);
        holder.valueText = (TextView) holder.itemView.findViewById(R.id.item_comment);
        holder.iconImage = (ImageView) holder.itemView.findViewById(R.id.image_view);
        holder.titleText.setText(lableId);

        holder.itemView.setOnClickListener(this);
        if (isShowValue) {
            holder.valueText.setVisibility(View.VISIBLE);
        } else {
            holder.valueText.setVisibility(View.GONE);
        }
        if (isIconVisible) {
            holder.iconImage.setVisibility(View.VISIBLE);
        } else {
            holder.iconImage.setVisibility(View.GONE);
        }
        addView(holder.itemView);

        return holder;
    }

    /**
     * Adds a full-width light-gray gap 10 dp tall, converted to pixels by AdUtils.dpToPx.
     */
    private void addDivider() {
        View view = new View(context);
        view.setBackgroundColor(context.getResources().getColor(R.color.light_gray));
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                AdUtils.dpToPx(context, 10.0F)));
        addView(view);
    }

    /**
     * Rows are appended in call order after the header, so this order is the on-screen order.
     * Calling it again without removeAllViews would add a second copy of every row.
     */
    private void buildMenu() {
        RelativeLayout menuHeader = (RelativeLayout) LayoutInflater.from(context)
                .inflate(R.layout.dw_menu_header_layout, this, false);
        TextView version = (TextView) menuHeader.findViewById(R.id.version);

        // Stays 0 if the package lookup fails or returns null, so any positive stored update code
        // then counts as newer.
        long verCode = 0;
        PackageManager pm = getContext().getPackageManager();
        if (pm != null) {
            try {
                PackageInfo pi = pm.getPackageInfo(getContext().getPackageName(), 0);
                if (pi != null) {
                    version.setText(getResources().getString(R.string.re_version) + " " + pi.versionName);
                    verCode = pi.versionCode;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        addView(menuHeader);

        if (!PrefsHelper.isBillingSupported(getContext())) {
            premiumItem = addItem(R.string.premium, false, true);
        }
        drinkLogItem = addItem(R.string.drink_log);
        drinkReportItem = addItem(R.string.report);
        reminderItem = addItem(R.string.reminder);
        settingsItem = addItem(R.string.title_activity_settings);
        addDivider();
        shareItem = addItem(R.string.title_activity_share);
        boolean isShowUpdate = PreferenceHelper.getBoolean(getContext(), getContext().getString(R.string.key_is_show_update), false);
        int targetCode = PreferenceHelper.getInt(getContext(), getContext().getResources().getString(R.string.key_update_code), 0);
        // The update row shows its value text only when an update code is stored, the show flag is
        // set, and the installed code is lower. Example: installed 40, stored 42, flag true shows
        // it; stored 0 or installed 42 gives the plain row.
        if (targetCode != 0 && isShowUpdate && verCode < targetCode) {
            updateItem = addItem(R.string.menu_update, true, false);
        } else {
            updateItem = addItem(R.string.menu_update);
        }
        waterInfoItem = addItem(R.string.weight);
    }

    /**
     * Rebuilds every row from the current preferences and billing state and replaces the holder
     * fields with the new rows.
     */
    public void refresh() {
        removeAllViews();
        buildMenu();
    }

    @Override
    public void onClick(final View v) {
        // Branches that open an activity give it a target class; branches that return early never
        // start it.
        final Intent i = new Intent();

        if (drinkLogItem != null && v == drinkLogItem.itemView) {
            AnalyticsEvents.sendEvent(getContext(), "v1_more_drinkLog");
            i.setClass(getContext(), ReporterActivity.class);
        } else if (drinkReportItem != null && v == drinkReportItem.itemView) {
            AnalyticsEvents.sendEvent(getContext(), "v1_more_drinkReport");
            i.setClass(getContext(), StaticReportActivity.class);
        } else if (reminderItem != null && v == reminderItem.itemView) {
            AnalyticsEvents.sendEvent(getContext(), "v1_more_reminder");
            i.setClass(getContext(), ReminderActivity.class);
        } else if (waterInfoItem != null && v == waterInfoItem.itemView) {
            AnalyticsEvents.sendEvent(getContext(), "v1_more_waterInfo");
            i.setClass(getContext(), WaterInfoActivity.class);
        } else if (updateItem != null && v == updateItem.itemView) {
            AnalyticsEvents.sendEvent(getContext(), "v1_more_update");
            // Opens the stored update URL when it is non-empty, otherwise the link_gplay string,
            // and starts no activity.
            String url = PreferenceHelper.getString(getContext(), getContext()
                    .getString(R.string.key_update_url), "");
            if (!StringUtil.isEmpty(url)) {
                ActivityLauncher.openUrl(getContext(), url);
            } else {
                ActivityLauncher.openUrl(getContext(),
                        getContext().getString(R.string.link_gplay));
            }
            return;
        } else if (settingsItem != null && v == settingsItem.itemView) {
            AnalyticsEvents.sendEvent(getContext(), "v1_more_settings");
            i.setClass(getContext(), SettingsActivity.class);
        } else if (shareItem != null && v == shareItem.itemView) {
            AnalyticsEvents.sendEvent(getContext(), "v1_more_share");
            ShareUtils.shareApp(getContext());
            return;
        } else if (premiumItem != null && v == premiumItem.itemView) {
            // While billing is unsupported and TimedSubDialog reports the timed window open, the
            // click posts an EventHome with amount 7 and returns, with no analytics event and no
            // activity. Otherwise it logs the event and opens SubActivity.
            if (!PrefsHelper.isBillingSupported(getContext()) && TimedSubDialog.isWithinTimedWindow(getContext())) {
                EventHome msg = new EventHome();
                msg.setAmount(7);
                org.greenrobot.eventbus.EventBus.getDefault().post(msg);
                return;
            }

            AnalyticsEvents.sendEvent(getContext(), "v1_more_premium");
            i.setClass(getContext(), SubActivity.class);
        } else {
            return;
        }
        getContext().startActivity(i);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The menu is built only after XML inflation; a layout created in code stays empty until
        // refresh() is called.
        buildMenu();
    }
}
