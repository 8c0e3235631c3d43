/*
 * Converts between dp, px and sp using the display density, and applies dp-based sizes and margins
 * to a view's existing layout params. Each setter reads the current params, overwrites fields with
 * values converted through dipToPx, and assigns the params back so the view lays out again. The
 * view must already have layout params.
 */
package cn.zentetec.woolapp.ui;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class DensityUtils {
    public static int dipToPx(View myView, int dip) {
        // applyDimension returns a float that the cast truncates, unlike dpToPx, which rounds;
        // e.g. 10 dip at density 2.75 gives 27 here and 28 there.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, myView.getResources().getDisplayMetrics());
    }
    public static int getStatusBarHeight(Context context) {
        int height = 0;
        // Looks up the platform status bar dimension by name. If it is missing or zero, the height
        // falls back to 26 dp rounded to nearest, e.g. 26*3+0.5 = 78.5, giving 78 px at density 3.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            height = context.getResources().getDimensionPixelSize(resourceId);
        }
        if (height == 0) {
            float mDensity = context.getResources().getDisplayMetrics().density;
            height = (int) (26 * mDensity + 0.5f);
        }
        return height;
    }
    /**
     * Converts a dp value to px.
     *
     * @param context Context
     * @param dpValue dp
     * @return int
     */
    public static int dpToPx(Context context, float dpValue)
    {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
    public static void setSize(View v, int w, int h) {
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        lp.width = dipToPx(v, w);
        lp.height = dipToPx(v, h);
        v.setLayoutParams(lp);
    }

    public static void setMargins(View v, int l, int t, int r, int b) {
        // The cast requires LinearLayout params; any other params type throws ClassCastException.
        // All four margins are replaced.
        LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) v.getLayoutParams();
        p.setMargins(dipToPx(v, l), dipToPx(v, t), dipToPx(v, r), dipToPx(v, b));
        v.setLayoutParams(p);
    }

    /**
     * Converts a px value to dp.
     *
     * @param context Context
     * @param pxValue px
     * @return int
     */
    public static int pxToDp(Context context, float pxValue)
    {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    public static void setHeight(View v, int h) {
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        lp.height = dipToPx(v, h);
        v.setLayoutParams(lp);
    }

    /**
     * Converts a px value to sp.
     *
     * @param context Context
     * @param sp      px
     * @return int
     */
    public static int pxToSp(Context context, float sp){
        // scaledDensity includes the user's font scale, so the same px value gives fewer sp when
        // larger text is set.
        float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (sp/fontScale + 0.5f);
    }

    public static void setWidth(View v, int w) {
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        lp.width = dipToPx(v, w);
        v.setLayoutParams(lp);
    }
    public static void setTopMargin(View v, int t) {
        // Keeps the existing left, right and bottom margins and replaces only the top one; it
        // needs LinearLayout params.
        LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) v.getLayoutParams();
        p.setMargins(p.leftMargin, dipToPx(v, t), p.rightMargin, p.bottomMargin);
        v.setLayoutParams(p);
    }
    public static void setRightMargin(View v, int r) {
        // Needs RelativeLayout params and changes only the right margin.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) v.getLayoutParams();
        lp.rightMargin = dipToPx(v, r);
        v.setLayoutParams(lp);
    }
}
