/*
 * A ListView that measures itself to the full height of all its rows, so it never needs to scroll
 * on its own.
 */
package daily.remind.dwlibrary.wedgit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class NoScrollListview  extends ListView {
    public NoScrollListview(Context context) {
        super(context);
    }

    public NoScrollListview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoScrollListview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    //重写该方法，达到使ListView适应ScrollView的效果
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MeasureSpec keeps the mode in the top two bits, so the size must fit in the lower 30;
        // MAX_VALUE shifted right by 2 is the largest size that fits, and AT_MOST lets the list
        // take as much height as its rows need.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
