/*
 * Crops a Glide bitmap into a round shape: it paints the source through a shader onto a same-sized
 * ARGB_8888 bitmap and draws a rounded rectangle whose corner radius is half the source width.
 * Glide calls transform, which passes the work to circleCrop. updateDiskCacheKey, equals and
 * hashCode make every instance count as the same transformation for caching. The static class-name
 * fields they read are filled by the constructor.
 */
package cn.zentetec.woolapp.image.transform;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.util.Util;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

public class CircleCropTransformation extends BitmapTransformation {
    /**
     * Every construction writes the same value here, so these static fields act as shared
     * constants for the cache key and the hash.
     */
    private static String CLASS_NAME;
    private static byte[] CLASS_NAME_BYTES;

    private int radius;

    public CircleCropTransformation() {
        try {
            CLASS_NAME = CircleCropTransformation.class.getName();
            CLASS_NAME_BYTES = CLASS_NAME.getBytes("UTF-8");
        }catch (Exception e){ }
    }
    private Bitmap circleCrop(BitmapPool pool, Bitmap source) {
        if (source == null) return null;

        // Takes a bitmap of the source size from the pool, or allocates one if the pool gives
        // nothing; outWidth and outHeight are not used.
        Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        }

        // Computed per transform, for example 200 px wide gives 100. It is local to this call, so
        // the field read by the disk cache key and hashCode stays the same for every image.
        int radius = source.getWidth() / 2;

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        RectF rectF = new RectF(0f, 0f, source.getWidth(), source.getHeight());
        // Only a square source gives a true circle: a 200 by 300 source gives semicircular ends of
        // radius 100 joined by straight sides.
        canvas.drawRoundRect(rectF, radius, radius, paint);
        return result;
    }


    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return circleCrop(pool, toTransform);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(CLASS_NAME_BYTES);
        // The key holds the instance field, written as four big-endian bytes, not the local
        // radius.
        messageDigest.update(ByteBuffer.allocate(4).putInt(radius).array());
    }

    @Override
    public boolean equals(Object o) {
        // Any two instances compare equal, regardless of the field values.
        return o instanceof CircleCropTransformation;
    }

    @Override
    public int hashCode() {
        return Util.hashCode(CLASS_NAME.hashCode(), Util.hashCode(radius));
    }
}
