/*
 * Shows a vertical list of strings as a wheel picker: the middle row of a window of 2×offset+1
 * rows is the selection, drawn in an accent color between two divider lines. setItems pads the
 * list with offset blank rows at each end and rebuilds one TextView per entry; the first
 * TextView's measured height fixes the row height and the window height. Scrolling recolors rows
 * continuously, and after a touch ends a 50 ms polling runnable waits until the scroll position
 * stops changing, then snaps to the nearest row and reports it to the listener. Call setOffset
 * before setItems, because the padding and window size read offset.
 */
package cn.zentetec.woolapp.Main.Common.CustomView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class CMWheelView extends ScrollView {

    /**
     * Callback given the padded index and its text once the wheel settles on a row.
     */
    public static class OnItemSelectedListener {
        public void onItemSelected(int i, String item) {
            // Meant to be overridden.
            throw null;
        }
    }

    private Context context;
    int offset = 1; //偏移量
    int selectedIndex = 0;

    /**
     * Scroll Y sampled at the previous poll; two equal samples mean the scroll has stopped.
     */
    int scrollCheckY;
    int scrollCheckDelay = 50;

    List<String> items;
    /**
     * Height of one row in pixels, 0 until the first TextView is measured; every index and snap
     * calculation divides or multiplies by it.
     */
    int itemHeight = 0;

    /**
     * Rows shown at once, 2×offset+1, so the selected row sits in the middle.
     */
    int visibleCount;
    /**
     * View width from onSizeChanged, used to place the divider lines.
     */
    int width;

    private LinearLayout container;
    private OnItemSelectedListener onItemSelectedListener;

    Runnable scrollChecker;

    /**
     * Y positions of the two divider lines, computed once and then reused.
     */
    int[] dividerLines;
    public CMWheelView(Context context) {
        super(context);
        init(context);
    }

    public CMWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CMWheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    Paint dividerPaint;

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating, e.g. 15 dp at density 2.0 gives
     * 30.5, which becomes 30 px.
     */
    private int dpToPx(float dp) {
        final float scale = this.context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Measures with no width limit and a very large height limit, so the result is the text's
     * natural height.
     */
    private int measureViewHeight(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec((1 << 29) - 1, MeasureSpec.AT_MOST));
        return view.getMeasuredHeight();
    }

    private TextView createTextView(String text) {
        TextView textView = new TextView(context);
        textView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        textView.setSingleLine(true);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);
        textView.setText(text);
        textView.setGravity(Gravity.CENTER);
        int paddingPx = dpToPx(15);
        textView.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
        // The first row created sets itemHeight and resizes both the inner container and this view
        // to visibleCount rows; the cast requires this view to sit in a LinearLayout.
        if (0 == itemHeight) {
            itemHeight = measureViewHeight(textView);
            container.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight * visibleCount));
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) this.getLayoutParams();
            this.setLayoutParams(new LinearLayout.LayoutParams(lp.width, itemHeight * visibleCount));
        }
        return textView;
    }

    private void updateItemColors(int scrollY) {
        try {
            // Picks the row nearest the window's middle row: with itemHeight 100, offset 1 and
            // scrollY 160, divided is 1 and remainder 60 is over half a row, so index 3 is
            // highlighted; at scrollY 140 it stays 2.
            int seletedIndex = scrollY / itemHeight + this.offset;
            int remainder = scrollY % itemHeight;
            int divided = scrollY / itemHeight;

            if (remainder == 0) {
                seletedIndex = divided + this.offset;
            } else {
                if (remainder > itemHeight / 2) {
                    seletedIndex = divided + this.offset + 1;
                }
            }

            int childCount = container.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View itemView = container.getChildAt(i);
                if (null == itemView) {
                    return;
                }
                TextView itemTextView = (TextView) itemView;
                // Only the computed row gets the accent color; every other row, blank padding
                // included, is grey.
                itemTextView.setTextColor(seletedIndex == i ? Color.parseColor(this.selectedColor) : Color.parseColor("#bbbbbb"));
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Accent color used both for the selected row's text and for the divider lines.
     */
    private String selectedColor;
    private void init(Context context) {
        this.context = context;
        selectedColor = "#FF672F";
        this.setVerticalScrollBarEnabled(false);

        this.setOverScrollMode(OVER_SCROLL_NEVER);

        // ScrollView accepts a single child, so all rows go into this vertical LinearLayout.
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        //ScrollView addView时只能addview一个元素，不能像viewgroup一样可以有多个元素
        this.addView(container);

        // Polls until scrolling stops, then rounds to the nearest row: with itemHeight 100, offset
        // 1 and a resting Y of 230, remainder 30 is at most half a row, so it scrolls to 200 and
        // selects index 3; at 260 it scrolls to 300 and selects 4.
        scrollChecker = new Runnable() {
            @Override
            public void run() {
                try {
                    int newY = getScrollY();
                    if (scrollCheckY - newY == 0) { //初始位置和滚动之后的位置对比
                        int remainder = scrollCheckY % itemHeight;

                        int divided = scrollCheckY / itemHeight;
                        if (remainder == 0) {
                            //如果两次滚动距离的余数为0，就选中就行了
                            selectedIndex = divided + offset;
                            notifyItemSelected();
                        } else {
                            if (remainder > itemHeight / 2) {
                                // Snapping is posted so the smooth scroll starts on a fresh
                                // message loop pass rather than inside the current poll.
                                post(new Runnable() {
                                    @Override
                                    public void run() {
                                        CMWheelView.this.smoothScrollTo(0, scrollCheckY - remainder + itemHeight);
                                        selectedIndex = divided + offset + 1;
                                        notifyItemSelected();
                                    }
                                });
                            } else {
                                post(new Runnable() {
                                    @Override
                                    public void run() {
                                        CMWheelView.this.smoothScrollTo(0, scrollCheckY - remainder);
                                        selectedIndex = divided + offset;
                                        notifyItemSelected();
                                    }
                                });
                            }
                        }
                    } else {
                        // Still moving: take a new sample and check again after scrollCheckDelay.
                        scrollCheckY = getScrollY();
                        postDelayed(scrollChecker, scrollCheckDelay);
                    }
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
    }

    private void refreshItems() {
        try {
            // visibleCount has to be set before createTextView runs, because the first row uses it
            // to size the window.
            visibleCount = this.offset * 2 + 1;

            container.removeAllViews();
            for (String item : items) {
                container.addView(createTextView(item));
            }

            int position = 0;
            // Scrolls the coloring to the current selection; selectedIndex includes the padding,
            // so subtracting offset gives the top row of the window.
            if (selectedIndex > 0) {
                position = (selectedIndex - this.offset) * itemHeight;
            }
            updateItemColors(position);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private int[] getDividerLines() {
        if (dividerLines == null) {
            dividerLines = new int[2];
            // The lines bracket the middle row: with offset 1 and itemHeight 100 they sit at y 100
            // and 200.
            dividerLines[0] = itemHeight * offset;
            dividerLines[1] = itemHeight * (offset + 1);
        }
        return dividerLines;
    }

    private void notifyItemSelected() {
        if (onItemSelectedListener != null) {
            try {
                if (selectedIndex >= items.size()) {
                    return;
                }
                onItemSelectedListener.onItemSelected(selectedIndex, items.get(selectedIndex));
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private Drawable createDividerDrawable() {
        // Falls back to 100 px if the size is not known yet.
        if (width == 0) {
            width = 100;
        }
        if (dividerPaint == null) {
            dividerPaint = new Paint();
            dividerPaint.setColor(Color.parseColor(this.selectedColor));
            dividerPaint.setStrokeWidth(dpToPx(1));
        }
        Drawable drawable = new Drawable() {
            @Override
            public void draw(Canvas canvas) {
                // Each line spans the middle two thirds of the width, e.g. from 100 to 500 when
                // width is 600.
                canvas.drawLine(width * 1 / 6, getDividerLines()[0], width * 5 / 6, getDividerLines()[0],
                        dividerPaint); //x,y,x1,y1,brush
                canvas.drawLine(width * 1 / 6, getDividerLines()[1], width * 5 / 6, getDividerLines()[1], dividerPaint);
            }

            @Override
            public void setAlpha(int i) {
            }

            @Override
            public void setColorFilter(ColorFilter colorFilter) {
            }

            @Override
            public int getOpacity() {
                return 0;
            }
        };
        return drawable;
    }

    private List<String> getItems() {
        return items;
    }

    /**
     * Starts the stop-detection loop from the current scroll position.
     */
    public void scheduleScrollCheck() {
        scrollCheckY = getScrollY();
        postDelayed(scrollChecker, scrollCheckDelay);
    }

    @Override
    public void fling(int index) {
        // Passes one third of the fling velocity, so a swipe travels fewer rows.
        super.fling(index / 3);
    }


    public int getOffset() {
        return offset;
    }

    public OnItemSelectedListener getOnCMWheelViewListener() {
        return onItemSelectedListener;
    }

    public int getSeletedIndex() {
        // Removes the leading padding, giving the position in the list passed to setItems.
        return selectedIndex - offset;
    }

    public String getSeletedItem() {
        return items.get(selectedIndex);
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        // Recolors on every scroll step so the highlight follows the finger before the wheel
        // settles.
        updateItemColors(y);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Stores the new width and installs the divider drawable as the background, so the lines
        // use the real width.
        width = w;
        try {
            Drawable drawable = createDividerDrawable();
            if (null != drawable) {
                this.setBackground(drawable);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Lifting the finger starts polling; any fling that follows is waited out by the checker.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            scheduleScrollCheck();
        }
        return super.onTouchEvent(event);
    }

    public void setItems(List<String> items) {
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        this.items.clear();
        this.items.addAll(items);
        // Adds offset blank entries to each end, e.g. [A, B, C] with offset 1 becomes ["", A, B,
        // C, ""], so the first and last real items can reach the middle row.
        for (int i = 0; i < offset; i++) {
            this.items.add(0, "");
            this.items.add("");
        }
        refreshItems();
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setOnCMWheelViewListener(OnItemSelectedListener listener) {
        this.onItemSelectedListener = listener;
    }

    public void setSeletion(int position) {
        // Caps the position at the last real item: with 3 items and offset 1, size is 5, so any
        // position of 3 or more becomes 2.
        final int p = position >= items.size() - offset * 2
                ? items.size() - offset * 2 - 1
                : position;
        selectedIndex = p + offset;
        // Posted so the scroll runs after pending layout, when itemHeight and the child rows are
        // in place.
        this.post(new Runnable() {
            @Override
            public void run() {
                CMWheelView.this.smoothScrollTo(0, p * itemHeight);
            }
        });
    }

}
