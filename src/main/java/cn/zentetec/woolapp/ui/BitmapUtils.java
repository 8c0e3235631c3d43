/*
 * Loads images from content URIs with size-based downsampling and a JPEG size cap, renders QR
 * codes into bitmaps, and turns bitmaps into JPEG bytes. loadBitmap reads the image twice, first
 * for bounds and then for pixels, and passes the result through compressBitmap. createQrCode fixes
 * size, colours and hints before delegating to encodeQrCode, which paints the ZXing bit matrix
 * pixel by pixel. Failures are logged through LogUtil and come back as null from every method
 * except toJpegBytes.
 */
package cn.zentetec.woolapp.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;

import cn.zentetec.woolapp.device.LogUtil;

public class BitmapUtils {
    /**
     * Returns null for a null URI or when the first pass cannot read dimensions; value_w and
     * value_h limit the longer side only when both are positive.
     */
    public static Bitmap loadBitmap(Context context, Uri uri, int value_w, int value_h) {
        if (uri == null) return null;

        BitmapFactory.Options ops = null;
        try {
            InputStream is = context.getContentResolver().openInputStream(uri);
            ops = new BitmapFactory.Options();
            //只加载图片尺寸和类型参数
            ops.inJustDecodeBounds = true;
            ops.inDither = true;
            ops.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // With inJustDecodeBounds set, decodeStream fills outWidth and outHeight without
            // allocating pixels, which is why the stream is reopened below for the real decode.
            BitmapFactory.decodeStream(is, null, ops);
            if (is != null) {
                is.close();
            }
        } catch (Exception e) {
            LogUtil.logError(e.getMessage());
        }
        if (ops == null) return null;

        int w_img = ops.outWidth;
        int h_img = ops.outHeight;
        // The decoder leaves outWidth and outHeight at -1 when the stream cannot be decoded, so
        // that case returns null.
        if (w_img == -1 || h_img == -1) {
            return null;
        }
        int imgScale = 1;
        // The scale is a plain integer ratio of the longer side to its bound; for example a
        // 4000x3000 image with a 1080 width bound gives 4000/1080 = 3. Square images keep a scale
        // of 1.
        if (value_h > 0 && value_w > 0) {
            if (w_img > h_img) {
                if (w_img > value_w) imgScale = w_img / value_w;
            } else if (w_img < h_img) {
                if (h_img > value_h) imgScale = h_img / value_h;
            }
        }
        Bitmap mBitmap = null;
        try {
            if (imgScale <= 0) imgScale = 1;

            BitmapFactory.Options mOptions = new BitmapFactory.Options();
            mOptions.inSampleSize = imgScale;
            mOptions.inDither = true;
            mOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
            InputStream is = context.getContentResolver().openInputStream(uri);
            mBitmap = BitmapFactory.decodeStream(is, null, mOptions);
            if (is != null) {
                is.close();
            }
        } catch (Exception e) {
            LogUtil.logError(e.getMessage());
        }
        return compressBitmap(mBitmap);
    }
    /**
     * Lowers JPEG quality in steps of ten until length/1024 is at most 100, i.e. under 103424
     * bytes, or quality 0 has been tried. It then decodes the last bytes into a new bitmap, so the
     * result has always been through JPEG and carries no alpha.
     */
    public static Bitmap compressBitmap(Bitmap bm) {
        if(bm==null)return null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int options = 100;
        // The first pass repeats quality 100; options reaches -10 right after quality 0 is tried,
        // which ends the loop.
        while (baos.toByteArray().length / 1024 > 100 && options >= 0) {
            baos.reset();
            bm.compress(Bitmap.CompressFormat.JPEG, options, baos);
            options -= 10;
        }
        return BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()), null, null);
    }

    @Nullable
    public static Bitmap createQrCode(String input) {
        String charset = "UTF-8"; //二维码使用的字符集
        String errorCorrection = "H";//指定纠错等级
        String margin = "2";//填充区
        int width = 200, height = 200;//二维码图片大小
        int foregroundColor = 0xff000000, backgroundColor = Color.parseColor("#FFB3B3");//二维码的颜色
        return encodeQrCode(input, width, height, charset, errorCorrection, margin, foregroundColor, backgroundColor);
    }

    @Nullable
    public static Bitmap encodeQrCode(String content, int w, int h, @Nullable String charset, @Nullable String correction, @Nullable String margin, @ColorInt int fColor, @ColorInt int bColor) {
        // Empty content or a negative size returns null; a WriterException from encoding is logged
        // and also yields null.
        if (TextUtils.isEmpty(content)) return null;
        if (w < 0 || h < 0) return null;
        try {
            // Hints are added only for non-empty arguments, so ZXing uses its own defaults for the
            // rest.
            Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
            if (!TextUtils.isEmpty(charset)) hints.put(EncodeHintType.CHARACTER_SET, charset);
            if (!TextUtils.isEmpty(correction)) hints.put(EncodeHintType.ERROR_CORRECTION, correction);
            if (!TextUtils.isEmpty(margin)) hints.put(EncodeHintType.MARGIN, margin);
            BitMatrix matrix = new com.google.zxing.qrcode.QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, w, h, hints);
            int row, col;
            // The matrix is copied row by row into a row-major array; for w = 200 the module at
            // col 3, row 2 lands at index 2*200+3 = 403.
            int[] pixels = new int[w * h];
            for (row = 0; row < h; row++) {
                for (col = 0; col < w; col++) {
                    if (matrix.get(col, row)) {
                        pixels[row * w + col] = fColor;
                    } else {
                        pixels[row * w + col] = bColor;
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
            return bitmap;
        } catch (WriterException e) {
            LogUtil.logError(e.getMessage());
        }
        return null;
    }

    /**
     * Encodes at quality 100 with no size limit; closing a ByteArrayOutputStream does not clear
     * it, so toByteArray still returns the bytes after close.
     */
    public static byte[] toJpegBytes(Bitmap bitmap) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
        try {
            output.flush();
            output.close();
        } catch (Exception e) {
            LogUtil.logError(e.getMessage());
        }
        return output.toByteArray();
    }
}
