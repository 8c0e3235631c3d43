/*
 * An ImageView that draws its image and then paints a filled circle on top. The circle's diameter
 * equals the view's width, it is centred in the view, and its colour is backColor, by default
 * white with alpha 0xDD. setBackColor changes the circle's colour from the next draw.
 */
package cn.zentetec.woolapp.Main.Common.CustomView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.Nullable;

@SuppressLint("AppCompatCustomView")
public class CMImageView extends ImageView{

    private Paint paint = new Paint();
    /**
     * ARGB colour with alpha 0xDD, so the circle shows a little of the image under it.
     */
    private int backColor = 0xDDFFFFFF;

    public CMImageView(Context context)
    {
        this(context, null);
    }

    public CMImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(backColor);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(0);
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.TRANSPARENT);
        // getRight() - getLeft() is the view's width, so the centre x works out to width / 2. The
        // centre y is half the height and the radius is half the width.
        canvas.drawCircle(getRight() - getLeft() - getMeasuredWidth() / 2, getMeasuredHeight() / 2, getMeasuredWidth() / 2, paint);
    }
    /**
     * Updates the paint only. The new colour appears the next time the view is drawn.
     */
    public void setBackColor(int color)
    {
        this.backColor = color;
        this.paint.setColor(this.backColor);
    }
}
