/*
 * Draws page dots for a ViewPager entirely in code. setViewPager registers this view as a page
 * listener, records the current page, and creates one grey oval ShapeHolder per adapter page plus
 * one blue oval for the selection. Page callbacks only update the current position and scroll
 * offset and request a redraw. onDraw then recomputes every dot's position from the current size
 * and places the blue dot between the current page's dot and the next. Nothing is drawn until
 * setViewPager has been called.
 */
package daily.remind.dwlibrary.wedgit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Page indicator for a ViewPager: one grey dot per page, centred in the view, and a blue dot
 * that slides to the current page as the pager scrolls.
 */
public class CircleIndicator extends View implements ViewPager.OnPageChangeListener {
    private ViewPager viewPager;
    private final List<ShapeHolder> tabItems = new ArrayList<>();
    private ShapeHolder movingItem;
    /**
     * Dot radius and gap are fixed at 4 dp and 8 dp, converted to pixels at construction; at
     * density 2 they are 8 px and 16 px.
     */
    private final float radius;
    private final float margin;
    private int indicatorBackground = 0xFFCCCCCC;
    private int indicatorSelectedBackground = 0xFF3FA9F5;
    /**
     * The page under the left edge during a scroll, and the fraction, from 0 to 1, scrolled toward
     * the next page.
     */
    private int curItemPosition;
    private float curItemPositionOffset;

    public CircleIndicator(Context context) {
        this(context, null);
    }

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        radius = 4 * density;
        margin = 8 * density;
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        curItemPosition = viewPager.getCurrentItem();
        curItemPositionOffset = 0;
        createTabItems();
        createMovingItem();
        requestLayout();
        invalidate();
    }

    private void createTabItems() {
        tabItems.clear();
        // The dot count is read from the adapter only here; with no adapter there are no dots and
        // onDraw draws nothing.
        int count = viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            ShapeHolder holder = new ShapeHolder(new ShapeDrawable(new OvalShape()));
            holder.setSize(radius * 2, radius * 2);
            holder.getShape().getPaint().setColor(indicatorBackground);
            holder.getShape().getPaint().setAntiAlias(true);
            tabItems.add(holder);
        }
    }

    private void createMovingItem() {
        movingItem = new ShapeHolder(new ShapeDrawable(new OvalShape()));
        movingItem.setSize(radius * 2, radius * 2);
        movingItem.getShape().getPaint().setColor(indicatorSelectedBackground);
        movingItem.getShape().getPaint().setAntiAlias(true);
    }

    private void layoutTabItems() {
        int count = tabItems.size();
        // Dots are centred as a group: with 3 dots, radius 8 px and margin 16 px, the row is 3*16
        // + 2*16 = 80 px wide, so in a 400 px view it starts at x 160 and each next dot is 32 px
        // further.
        float totalWidth = count * radius * 2 + (count - 1) * margin;
        float startX = (getWidth() - totalWidth) / 2;
        // y is the top of each oval, one radius above the vertical centre, so the dots sit centred
        // vertically.
        float y = getHeight() / 2f - radius;
        for (int i = 0; i < count; i++) {
            ShapeHolder holder = tabItems.get(i);
            holder.setPosX(startX + i * (radius * 2 + margin));
            holder.setPosY(y);
        }
    }

    private void layoutMovingItem() {
        // Skips placement when the recorded page has no dot, e.g. a page beyond the adapter count
        // read in setViewPager.
        if (movingItem == null || tabItems.isEmpty() || curItemPosition >= tabItems.size()) {
            return;
        }
        ShapeHolder item = tabItems.get(curItemPosition);
        // The blue dot moves by one dot step times the scroll fraction: an offset of 0.5 puts it
        // halfway between the current dot and the next.
        movingItem.setPosX(item.getPosX() + (radius * 2 + margin) * curItemPositionOffset);
        movingItem.setPosY(item.getPosY());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // The height asks for one dot diameter plus one margin plus vertical padding, e.g. 16 + 16
        // = 32 px at density 2; the width is whatever the parent allows.
        int desiredHeight = (int) (radius * 2 + margin) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(desiredHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Positions are recomputed on each draw because they depend on the current width and
        // height and on the latest scroll values.
        layoutTabItems();
        layoutMovingItem();
        for (ShapeHolder holder : tabItems) {
            drawItem(canvas, holder);
        }
        // The blue dot is drawn after the grey ones so it covers the dot it sits on.
        if (movingItem != null && !tabItems.isEmpty()) {
            drawItem(canvas, movingItem);
        }
    }

    private void drawItem(Canvas canvas, ShapeHolder holder) {
        // Translating the canvas places the drawable at the holder's position; restoring to the
        // saved count undoes the translation before the next dot.
        int save = canvas.save();
        canvas.translate(holder.getPosX(), holder.getPosY());
        holder.getShape().draw(canvas);
        canvas.restoreToCount(save);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        curItemPosition = position;
        curItemPositionOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        curItemPosition = position;
        // A settled selection has no offset, so the blue dot snaps onto the selected page's dot.
        curItemPositionOffset = 0;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
