/*
 * Builds the drink-type selection grid and maps numeric drink type ids to icons, water ratios and
 * analytics event names. buildView fills a GridView with WaterType items from createType, choosing
 * which ones appear by billing support and page index, and binds them through DrinkTypeAdapter.
 * Tapping a normal tile makes it the only checked item, stores it in the static selectedType and
 * posts it on the default EventBus. Tapping the bonus tile (typeId -1) sends an analytics event
 * instead. The static lookups key on typeId, while createType keys on a slot index that no longer
 * equals the typeId from slot 5 onward.
 */
package daily.remind.drinkwater.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.analytics.AnalyticsEvents;

import com.PinkiePie;

import daily.remind.drinkwater.R;
import daily.remind.drinkwater.core.drink.InterstitialShowable;
import daily.remind.drinkwater.core.subscription.PrefsHelper;
import daily.remind.drinkwater.entity.WaterType;

import androidx.core.text.TextUtilsCompat;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Locale;

public class DrinkTypePicker {
    /**
     * Maps a typeId to its chart icon, and unknown ids fall back to the water icon. imgId starts
     * at 0, so the += cases give the same resource id as plain assignment. Each id matches the
     * icon createType sets for that typeId. The exception is -1, which gets the water icon here
     * instead of the plus icon.
     */
    public static int getIconResId(int typeId) {
        // 0: Water
        // 1: Milk
        // 2: Coffee
        // 3: Cola
        // 4: Juice
        // 5: Beer
        // 6: HoneyWater
        // 7: Soup
        // 8: IceTea
        // 9: Energy
        // 10: Others
        int imgId = 0;
        switch (typeId) {
            case 0: {
                imgId += R.mipmap.chart_water;
                break;
            }
            case 1: {
                imgId += R.mipmap.chart_milk;
                break;
            }
            case 2: {
                imgId += R.mipmap.chart_coffee;
                break;
            }
            case 3: {
                imgId += R.mipmap.chart_cola;
                break;
            }
            case 4: {
                imgId += R.mipmap.chart_juice;
                break;
            }
            case 5: {
                imgId += R.mipmap.chart_beer;
                break;
            }
            case 6: {
                imgId = R.mipmap.chart_honey;
                break;
            }
            case 7: {
                imgId = R.mipmap.chart_tea;
                break;
            }
            case 8: {
                imgId = R.mipmap.chart_sodawater;
                break;
            }
            case 9: {
                imgId = R.mipmap.chart_energydrinks;
                break;
            }
            case 10: {
                imgId = R.mipmap.chart_others;
                break;
            }
            default: {
                imgId = R.mipmap.chart_water;
                break;
            }
        }

        return imgId;
    }

    /**
     * Holds the last tile picked by tapping a normal tile in any grid built by buildView, shared
     * by all instances. It stays null until the first such tap, even though createType pre-checks
     * water.
     */
    public static WaterType selectedType = null;

    public static WaterType getSelectedType() {
        return selectedType;
    }

    /**
     * Builds one tile from a slot index, not a typeId. Slots 0 to 4 give typeIds 0 to 4. Slot 5 is
     * the bonus tile, with typeId -1, hasWater -1 and an empty description. Slots 6 to 11 give
     * typeIds 5 to 10, so slot 9, for example, gives typeId 8 with hasWater 0.95. Only water
     * starts checked, and unknown slots give the same checked water tile as slot 0.
     */
    private WaterType createType(int type, Context context) {
        WaterType drinkType = new WaterType();
        switch (type) {
            case 0:
                drinkType.setTypeId(0);
                drinkType.setTypeName(context.getResources().getString(R.string.name_water));
                drinkType.setTypeImageId(R.mipmap.chart_water);
                drinkType.setChecked(true);
                drinkType.setDesc(context.getResources().getString(R.string.desc_water));
                drinkType.setHasWater(1.0f);
                break;
            case 1:
                drinkType.setTypeId(1);
                drinkType.setTypeName(context.getResources().getString(R.string.name_milk));
                drinkType.setTypeImageId(R.mipmap.chart_milk);
                drinkType.setChecked(false);
                drinkType.setDesc(context.getResources().getString(R.string.desc_milk));
                drinkType.setHasWater(0.9f);
                break;
            case 2:
                drinkType.setTypeId(2);
                drinkType.setTypeName(context.getResources().getString(R.string.name_coffee));
                drinkType.setTypeImageId(R.mipmap.chart_coffee);
                drinkType.setChecked(false);
                drinkType.setDesc(context.getResources().getString(R.string.desc_coffee));
                drinkType.setHasWater(0.85f);
                break;
            case 3:
                drinkType.setTypeId(3);
                drinkType.setTypeName(context.getResources().getString(R.string.name_coke));
                drinkType.setTypeImageId(R.mipmap.chart_cola);
                drinkType.setChecked(false);
                drinkType.setDesc(context.getResources().getString(R.string.desc_coke));
                drinkType.setHasWater(0.5f);
                break;
            case 4:
                drinkType.setTypeId(4);
                drinkType.setTypeName(context.getResources().getString(R.string.name_juice));
                drinkType.setTypeImageId(R.mipmap.chart_juice);
                drinkType.setChecked(false);
                drinkType.setDesc(context.getResources().getString(R.string.desc_juice));
                drinkType.setHasWater(0.55f);
                break;
            case 5:
                drinkType.setTypeId(-1);
                drinkType.setTypeName(context.getResources().getString(R.string.name_bonus));
                drinkType.setTypeImageId(R.mipmap.chart_plus);
                drinkType.setChecked(false);
                drinkType.setDesc("");
                drinkType.setHasWater(-1f);
                break;
            case 6:
                drinkType.setTypeId(5);
                drinkType.setTypeName(context.getResources().getString(R.string.name_beer));
                drinkType.setTypeImageId(R.mipmap.chart_beer);
                drinkType.setChecked(false);
                drinkType.setDesc(context.getResources().getString(R.string.desc_beer));
                drinkType.setHasWater(0.6f);
                break;
            case 7:
                drinkType.setTypeId(6);
                drinkType.setTypeName(context.getResources().getString(R.string.name_honey));
                drinkType.setTypeImageId(R.mipmap.chart_honey);
                drinkType.setChecked(false);
                drinkType.setDesc(context.getResources().getString(R.string.desc_honey));
                drinkType.setHasWater(0.95f);
                break;
            case 8:
                drinkType.setTypeId(7);
                drinkType.setTypeName(context.getResources().getString(R.string.name_soup));
                drinkType.setTypeImageId(R.mipmap.chart_tea);
                drinkType.setChecked(false);
                drinkType.setDesc(context.getResources().getString(R.string.desc_soup));
                drinkType.setHasWater(0.95f);
                break;
            case 9:
                drinkType.setTypeId(8);
                drinkType.setTypeName(context.getResources().getString(R.string.name_icetea));
                drinkType.setTypeImageId(R.mipmap.chart_sodawater);
                drinkType.setChecked(false);
                drinkType.setDesc(context.getResources().getString(R.string.desc_icetea));
                drinkType.setHasWater(0.95f);
                break;
            case 10:
                drinkType.setTypeId(9);
                drinkType.setTypeName(context.getResources().getString(R.string.name_energydrinks));
                drinkType.setTypeImageId(R.mipmap.chart_energydrinks);
                drinkType.setChecked(false);
                drinkType.setDesc(context.getResources().getString(R.string.desc_energydrinks));
                drinkType.setHasWater(0.4f);
                break;
            case 11:
                drinkType.setTypeId(10);
                drinkType.setTypeName(context.getResources().getString(R.string.name_othername));
                drinkType.setTypeImageId(R.mipmap.chart_others);
                drinkType.setChecked(false);
                drinkType.setDesc("");
                drinkType.setHasWater(1.0f);
                break;
            default:
                drinkType.setTypeId(0);
                drinkType.setTypeName(context.getResources().getString(R.string.name_water));
                drinkType.setTypeImageId(R.mipmap.chart_water);
                drinkType.setChecked(true);
                drinkType.setDesc(context.getResources().getString(R.string.desc_water));
                drinkType.setHasWater(1.0f);
                break;
        }

        return drinkType;
    }

    /**
     * Logs the analytics event for a drink of the given type.
     */
    public static void logDrinkEvent(Context context, int typeId) {
        // The switch has no default, so ids outside 0 to 10, such as the bonus id -1, keep this
        // water event.
        String event = "v1_drinking_water_ok";
        switch (typeId) {
            case 0:
                event = "v1_drinking_water_ok";
                break;
            case 1:
                event = "v1_drinking_milk_ok";
                break;
            case 2:
                event = "v1_drinking_coffee_ok";
                break;
            case 3:
                event = "v1_drinking_coke_ok";
                break;
            case 4:
                event = "v1_drinking_fruit_ok";
                break;
            case 5:
                event = "v1_drinking_beer_ok";
                break;
            case 6:
                event = "v1_drinking_mineral_ok";
                break;
            case 7:
                event = "v1_drinking_soup_ok";
                break;
            case 8:
                event = "v1_drinking_soda_ok";
                break;
            case 9:
                event = "v1_drinking_energy_ok";
                break;
            case 10:
                event = "v1_drinking_others_ok";
                break;
        }

        AnalyticsEvents.sendEvent(context, event);
    }

    /**
     * The values match hasWater in createType. For example, typeId 5 (beer) gives 0.6. typeId 10
     * and unknown ids fall to the default of 1.0.
     */
    public static float getWaterRatio(int typeId) {

        float ratio = 1.0f;
        switch (typeId) {
            case 0: {
                ratio = 1.0f;
                break;
            }
            case 1: {
                ratio = 0.9f;
                break;
            }
            case 2: {
                ratio = 0.85f;
                break;
            }
            case 3: {
                ratio = 0.5f;
                break;
            }
            case 4: {
                ratio = 0.55f;
                break;
            }
            case 5: {
                ratio = 0.6f;
                break;
            }
            // typeIds 6, 7 and 8 share 0.95, matching slots 7, 8 and 9 in createType.
            case 6:
            case 7:
            case 8: {
                ratio = 0.95f;
                break;
            }
            case 9: {
                ratio = 0.4f;
                break;
            }
            default: {
                ratio = 1.0f;
                break;
            }
        }

        return ratio;
    }

    /**
     * Grid adapter over a caller-supplied list that it reads on every call. Changes to the items'
     * checked flags show after notifyDataSetChanged. As an inner class, each instance keeps a
     * reference to its DrinkTypePicker.
     */
    public class DrinkTypeAdapter extends BaseAdapter {

        private ArrayList<WaterType> items;
        private Context context;

        public DrinkTypeAdapter(ArrayList<WaterType> items, Context context) {
            this.items = items;
            this.context = context;
        }

        public ArrayList<WaterType> getItems() {
            return items;
        }

        /**
         * Replaces the list and redraws the grid at once.
         */
        public void setItems(ArrayList<WaterType> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are list positions, not typeIds.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;

            // A recycled cell brings its ViewHolder in its tag. A new cell is inflated without a
            // parent, and its four child views are looked up once and stored in the tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(this.context).inflate(R.layout.grid_drinking_add_item, null);
                viewHolder.icon = (ImageView) convertView.findViewById(R.id.drinkItemImage);
                viewHolder.title = (TextView) convertView.findViewById(R.id.drinkTypeTextView);
                viewHolder.container = (LinearLayout) convertView.findViewById(R.id.drinkItemContainer);
                viewHolder.badge = (ImageView) convertView.findViewById(R.id.drinkItemBadge);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // The bonus tile always shows its badge and the bonus background, whatever its checked
            // flag. Other tiles hide the badge and take the on or off background from isChecked.
            // Both branches set the icon, title, badge visibility and background, so a recycled
            // cell keeps no state from its last item.
            if (items.get(position).getTypeId() == -1) {
                viewHolder.icon.setImageResource(items.get(position).getTypeImageId());
                viewHolder.badge.setVisibility(View.VISIBLE);
                viewHolder.container.setBackgroundResource(R.drawable.img_btn_bonus);
                viewHolder.title.setText(items.get(position).getTypeName());
            } else {
                viewHolder.badge.setVisibility(View.GONE);
                viewHolder.title.setText(items.get(position).getTypeName());
                viewHolder.icon.setImageResource(items.get(position).getTypeImageId());
                if (items.get(position).isChecked())
                    viewHolder.container.setBackgroundResource(R.drawable.drink_type_on);
                else
                    viewHolder.container.setBackgroundResource(R.color.drink_type_off);
            }

            // Fixed 80dp cells unless the locale's layout direction is right to left
            if (TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) != View.LAYOUT_DIRECTION_RTL)
                convertView.setLayoutParams(new AbsListView.LayoutParams(UnitConverter.dpToPx(context, 80), UnitConverter.dpToPx(context, 80)));

            return convertView;
        }

        /**
         * Caches a cell's four child views so getView does not repeat findViewById.
         */
        private class ViewHolder {
            private ImageView icon;
            private ImageView badge;
            private TextView title;
            private LinearLayout container;
        }
    }

    /**
     * Created by getInstance on the first call and reused after that. buildView writes its
     * callback into this shared object.
     */
    private static DrinkTypePicker instance = null;

    public static DrinkTypePicker getInstance() {
        if (instance == null) {
            instance = new DrinkTypePicker();
        }

        return instance;
    }

    /**
     * Overwritten on each buildView call, so every grid built on the same instance reads the
     * callback from the latest call.
     */
    private InterstitialShowable callback;

    /**
     * Inflates the dialog layout without a parent, fills its grid for one page, and returns the
     * layout view.
     */
    public View buildView(final Context context, int pageIndex, InterstitialShowable callback) {
        this.callback = callback;

        View view = LayoutInflater.from(context).inflate(R.layout.drinking_add_base_dialog, null);
        GridView gridView = (GridView) view.findViewById(R.id.grid);
        final ArrayList<WaterType> types = new ArrayList<WaterType>();

        // With billing support the bonus slot 5 is left out. Page 0 shows slots 0 to 4 plus slot 9
        // (typeIds 0 to 4 and 8). Page 1 shows slots 6, 7, 8, 10 and 11 (typeIds 5, 6, 7, 9 and
        // 10).
        if (PrefsHelper.isBillingSupported(context)) {
            switch (pageIndex) {
                case 0: {
                    for (int index = 0; index < 6; index++) {
                        if (index != 5)
                            types.add(createType(index, context));
                    }
                    types.add(createType(9, context));
                    break;
                }
                case 1: {
                    types.add(createType(6, context));
                    types.add(createType(7, context));
                    types.add(createType(8, context));
                    types.add(createType(10, context));
                    types.add(createType(11, context));
                    break;
                }
            }
        } else {
            // Without billing support, page 0 shows slots 0 to 5, which puts the bonus tile at
            // position 5, and page 1 shows slots 6 to 11. In either branch, any other pageIndex
            // leaves the grid empty.
            switch (pageIndex) {
                case 0: {
                    for (int index = 0; index < 6; index++) {
                        types.add(createType(index, context));
                    }
                    break;
                }
                case 1: {
                    for (int index = 6; index < 12; index++) {
                        types.add(createType(index, context));
                    }
                    break;
                }
            }
        }

        // The adapter and the click listener share the same types list, so the check flags the
        // listener sets are what getView draws.
        final DrinkTypeAdapter adapter = new DrinkTypeAdapter(types, context);

        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // A bonus tap logs its event and calls into PinkiePie. It changes no checked
                // flags, because the loop below skips typeId -1.
                if (types.get(position).getTypeId() == -1) {
                    AnalyticsEvents.sendEvent(context, "AD_V1_Drinking_Giftbox_click");
                    InterstitialShowable adCallback = DrinkTypePicker.this.callback;
                    PinkiePie.DianePie();
                }

                // On a normal tap, the item whose typeId matches the tapped one is checked, stored
                // in selectedType and posted on EventBus, and every other item is unchecked.
                // typeIds are distinct within a page, so the post happens once. For example,
                // tapping coffee at position 2 on page 0 checks it when i is 2 and unchecks
                // positions 0, 1, 3, 4 and 5.
                for (int i = 0; i < types.size(); i++) {
                    if (types.get(position).getTypeId() != -1) {
                        if (types.get(position).getTypeId() == types.get(i).getTypeId()) {
                            types.get(position).setChecked(true);
                            selectedType = types.get(position);
                            EventBus.getDefault().post(types.get(position));
                        } else {
                            types.get(i).setChecked(false);
                        }
                    }
                }

                // Redraws every cell so the new checked and unchecked backgrounds show.
                adapter.notifyDataSetChanged();
            }
        });

        return view;
    }
}
