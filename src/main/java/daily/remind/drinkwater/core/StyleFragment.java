/*
 * Shows four icon-and-label options in a grid, marks the one that matches App.activityLevel, and
 * writes a level from 1 to 4 back to that field when an option is tapped. onCreateView builds the
 * StyleItem list from the stored level and hands it to StyleAdapter, which draws each cell from
 * that list. A tap updates the selected flags, redraws the grid through notifyDataSetChanged, and
 * then maps the tapped item's text resource back to a level. The static getInstance cache and
 * onDestroy clearing it let callers share one fragment object while it lives.
 */
package daily.remind.drinkwater.core;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import daily.remind.drinkwater.App;
import daily.remind.drinkwater.base.BaseApplication;

import java.util.ArrayList;

/**
 * Single-choice grid of four activity levels. The selected option is mirrored into the
 * application-wide activityLevel field as a value from 1 to 4.
 */
public class StyleFragment extends Fragment {
    /**
     * Cached by getInstance, so the same fragment object is reused while its host lives.
     */
    private static StyleFragment instance;
    private GridView gridView;
    /**
     * Created once per onCreateView and used by the click listener to redraw the grid after the
     * selected flags change.
     */
    private StyleAdapter adapter;
    /**
     * Shared by StyleAdapter and the click listener, which both index it by grid position, so it
     * must keep the fixed four-item order that the level mapping relies on.
     */
    private ArrayList<StyleItem> styleItems;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without the container; the returned view is attached by the fragment machinery
        // rather than here.
        View inflate = inflater.inflate(2131427433, null);
        TextView title = (TextView) inflate.findViewById(2131231412);
        this.gridView = (GridView) inflate.findViewById(2131230955);
        // Rebuilt on every view creation, so selection state always comes from activityLevel
        // rather than from the previous view.
        this.styleItems = new ArrayList<>();
        // Unset value defaults to the second item; otherwise the stored value marks the selected item
        if (((App) BaseApplication.getInstance()).activityLevel == 0) {
            ((App) BaseApplication.getInstance()).activityLevel = 2;
            // Writing 2 back above makes an unset level and an explicit 2 produce the same
            // list. Any other value outside 1..4 leaves the list empty and the grid blank.
            this.styleItems.add(new StyleItem(2131492955, 2131689633, false));
            this.styleItems.add(new StyleItem(2131492956, 2131689632, true));
            this.styleItems.add(new StyleItem(2131492957, 2131689631, false));
            this.styleItems.add(new StyleItem(2131492958, 2131689634, false));
        } else if (((App) BaseApplication.getInstance()).activityLevel == 1) {
            // Every branch adds the same four icon and text pairs in the same order and differs
            // only in which item carries true, so the item at position p stands for level p + 1.
            this.styleItems.add(new StyleItem(2131492955, 2131689633, true));
            this.styleItems.add(new StyleItem(2131492956, 2131689632, false));
            this.styleItems.add(new StyleItem(2131492957, 2131689631, false));
            this.styleItems.add(new StyleItem(2131492958, 2131689634, false));
        } else if (((App) BaseApplication.getInstance()).activityLevel == 2) {
            this.styleItems.add(new StyleItem(2131492955, 2131689633, false));
            this.styleItems.add(new StyleItem(2131492956, 2131689632, true));
            this.styleItems.add(new StyleItem(2131492957, 2131689631, false));
            this.styleItems.add(new StyleItem(2131492958, 2131689634, false));
        } else if (((App) BaseApplication.getInstance()).activityLevel == 3) {
            this.styleItems.add(new StyleItem(2131492955, 2131689633, false));
            this.styleItems.add(new StyleItem(2131492956, 2131689632, false));
            this.styleItems.add(new StyleItem(2131492957, 2131689631, true));
            this.styleItems.add(new StyleItem(2131492958, 2131689634, false));
        } else if (((App) BaseApplication.getInstance()).activityLevel == 4) {
            this.styleItems.add(new StyleItem(2131492955, 2131689633, false));
            this.styleItems.add(new StyleItem(2131492956, 2131689632, false));
            this.styleItems.add(new StyleItem(2131492957, 2131689631, false));
            this.styleItems.add(new StyleItem(2131492958, 2131689634, true));
        }
        // The adapter reads styleItems on each getCount and getView call, so flag changes made
        // later appear as soon as notifyDataSetChanged runs.
        this.adapter = new StyleAdapter();
        this.gridView.setAdapter(this.adapter);
        this.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Selection is matched by text resource rather than by position. The four text ids
                // are distinct, so exactly the tapped item ends up selected and the other three
                // are cleared.
                int text = StyleFragment.this.styleItems.get(position).getText();
                for (int i = 0; i < StyleFragment.this.styleItems.size(); i++) {
                    if (StyleFragment.this.styleItems.get(i).getText() == text) {
                        StyleFragment.this.styleItems.get(i).setSelected(true);
                    } else {
                        StyleFragment.this.styleItems.get(i).setSelected(false);
                    }
                }
                // Refreshes the grid before the level is stored. The stored value follows the
                // fixed item order: first item 1, second 2, third 3, fourth 4.
                StyleFragment.this.adapter.notifyDataSetChanged();
                // A text resource not listed here changes the highlight but leaves activityLevel
                // untouched.
                if (text == 2131689633) {
                    ((App) BaseApplication.getInstance()).activityLevel = 1;
                } else if (text == 2131689632) {
                    ((App) BaseApplication.getInstance()).activityLevel = 2;
                } else if (text == 2131689631) {
                    ((App) BaseApplication.getInstance()).activityLevel = 3;
                } else if (text == 2131689634) {
                    ((App) BaseApplication.getInstance()).activityLevel = 4;
                }
            }
        });
        return inflate;
    }

    /**
     * Returns the cached fragment if there is one, otherwise creates and caches a new one. After
     * onDestroy clears the cache, the next call builds a fresh fragment.
     */
    public static StyleFragment getInstance() {
        if (instance == null) {
            instance = new StyleFragment();
        }
        return instance;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The shared instance is dropped with its host, so it keeps no destroyed views.
        instance = null;
    }

    /**
     * One option: its icon and text resource ids plus a mutable selected flag. The text id doubles
     * as the key that the click handler turns into a level.
     */
    private class StyleItem {
        private int iconRes;
        private int textRes;
        private boolean selected;

        public StyleItem(int iconRes, int textRes, boolean selected) {
            this.iconRes = iconRes;
            this.textRes = textRes;
            this.selected = selected;
        }

        public int getIcon() {
            return this.iconRes;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public int getText() {
            return this.textRes;
        }

        public boolean isSelected() {
            return this.selected;
        }
    }

    /**
     * Reads straight from the outer styleItems, so it always shows the list built by the latest
     * onCreateView.
     */
    private class StyleAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return StyleFragment.this.styleItems.size();
        }

        @Override
        public Object getItem(int position) {
            return StyleFragment.this.styleItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids, because the list never changes length after it is built.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A recycled cell reuses the holder stored in its tag and skips the findViewById
            // lookups, so every cell this adapter inflates must carry a ViewHolder tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(StyleFragment.this.getContext()).inflate(2131427378, null);
                viewHolder.icon = (ImageView) convertView.findViewById(2131230994);
                viewHolder.title = (TextView) convertView.findViewById(2131231395);
                viewHolder.check = (ImageView) convertView.findViewById(2131231002);
                viewHolder.label = (TextView) convertView.findViewById(2131231396);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Icon, label, visibility and color are all set on every call, because a recycled cell
            // may still show another item's state.
            viewHolder.icon.setImageResource(StyleFragment.this.styleItems.get(position).getIcon());
            viewHolder.label.setText(StyleFragment.this.getContext().getResources().getString(StyleFragment.this.styleItems.get(position).getText()));
            // Only the selected cell shows the title and check views and uses the first color.
            // Every other cell hides both views with GONE and uses the second color.
            if (StyleFragment.this.styleItems.get(position).isSelected()) {
                viewHolder.title.setVisibility(View.VISIBLE);
                viewHolder.check.setVisibility(View.VISIBLE);
                viewHolder.label.setTextColor(StyleFragment.this.getContext().getResources().getColor(2131034279));
            } else {
                viewHolder.title.setVisibility(View.GONE);
                viewHolder.check.setVisibility(View.GONE);
                viewHolder.label.setTextColor(StyleFragment.this.getContext().getResources().getColor(2131034392));
            }
            return convertView;
        }

        /**
         * Caches the four child views of one grid cell so that rebinding does not look them up
         * again.
         */
        private class ViewHolder {
            private ImageView icon;
            private TextView title;
            private ImageView check;
            private TextView label;
        }
    }
}
