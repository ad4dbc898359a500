/*
 * Glide bitmap transformation that redraws an image onto a same-sized ARGB_8888 bitmap with all
 * four corners rounded by a radius given in dp.
 */
package com.solnetec.aw.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * RoundedCorners 图片处理，四角圆角化
 */
public class RoundedCornersTransform extends BitmapTransformation {
    private float radius = 0f;

    /**
     * For example, 8 dp on a screen with density 2.0 gives a radius of 16 px.
     */
    public RoundedCornersTransform(Context context, int dp) {
        super(context);
        // 根据尺寸与像素密度计算出圆角对应的像素宽度
        this.radius = Resources.getSystem().getDisplayMetrics().density * dp;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // outWidth and outHeight are ignored, so the output keeps the source size.
        return roundBitmap(pool, toTransform);
    }

    private Bitmap roundBitmap(BitmapPool pool, Bitmap src) {
        if (src == null)
            return null;
        // Reuses a pooled bitmap of the same size when Glide has one, and allocates a new one
        // otherwise.
        Bitmap result = pool.get(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        // The CLAMP shader paints the source pixels inside the rounded rectangle, and
        // anti-aliasing smooths the curved edges.
        paint.setShader(new BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        RectF rectF = new RectF(0f, 0f, src.getWidth(), src.getHeight());
        canvas.drawRoundRect(rectF, this.radius, this.radius, paint);
        return result;
    }

    @Override
    public String getId() {
        // The id includes the rounded radius so that transforms with different radii get separate
        // cache entries; a 16 px radius gives a name ending in 16.
        return getClass().getName() + Math.round(radius);
    }

}
