/*
 * Scales, crops and recolours bitmaps. getScale returns a shrink factor of at most 1.
 * drawableToBitmap applies that factor directly, while getImageDrawable turns it into a decode
 * sample size and keeps it no lower than a density-based floor from getSampleSize.
 * getScaledDrawable instead decodes at a power-of-two sample from calculateInSampleSize and then
 * stretches to an exact size. cutCircle and changeBackGroundColor each draw into a new ARGB_8888
 * bitmap and leave the source bitmap unchanged.
 */
package com.daltedex.colibrow.sharekits.daltedex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class ImageUtils {

    /**
     * The drawable must be a BitmapDrawable, or the cast below throws ClassCastException. After
     * clipping, the area of the square output that lies outside the circle stays transparent.
     */
    public static Drawable cutCircle(Drawable drawable, int diameter) {
        Bitmap output = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);
        final Path path = new Path();
        // For diameter 100 the centre is 49.5 and the radius is 50 (integer division), so the
        // circle spans the whole output.
        final float cx = ((float)diameter - 1) / 2;
        final float cy = ((float)diameter - 1) / 2;
        path.addCircle(cx, cy, diameter/2, Path.Direction.CCW);
        Canvas canvas = new Canvas(output);
        canvas.clipPath(path);
        Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        // The source rect uses the height for both axes and takes the central three fifths. For a
        // height of 500 it is (100,100)-(400,400), a 300-pixel square scaled to diameter x
        // diameter.
        final int skip = bitmap.getHeight()/5;
        final int end = bitmap.getHeight()*4/5;
        canvas.drawBitmap(bitmap, new Rect(skip, skip, end, end), new Rect(0, 0, diameter, diameter), paint);
        return new BitmapDrawable(output);
    }


    public static Bitmap drawableToBitmap(Drawable drawable, int maxWidth, int maxHeight) {
        // A BitmapDrawable returns its own bitmap unscaled, so maxWidth and maxHeight are ignored
        // on this path.
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        // A negative intrinsic size, which drawables without one report, becomes 1.
        width = width < 0 ? 1 : width;
        height = height < 0 ? 1 : height;

        // For a 400x200 drawable with a 100x100 limit, getScale gives 0.5, so the bitmap is
        // 200x100.
        float maxScale = getScale(maxWidth, maxHeight, width, height);
        width = (int) (width * maxScale);
        height = (int) (height * maxScale);

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    public static Drawable getImageDrawable(Context context, String filepath, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only outWidth and outHeight. If it fails, they stay non-positive
        // and getScale returns 1.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filepath, options);

        // Cal inSampleSize
        float maxScale = getScale(maxWidth, maxHeight, options.outWidth, options.outHeight);
        // Rounds 1/scale to the nearest integer. For 4000x3000 with a 1000x1000 limit the scale is
        // 1/3, so sampleSize is 3; the density floor below can raise it.
        int sampleSize = (int) (1/maxScale + 0.5);
        options.inSampleSize = Math.max(getSampleSize(context), sampleSize);
        options.inJustDecodeBounds = false;

        Bitmap bitmap = BitmapFactory.decodeFile(filepath, options);
        if (bitmap != null) {
            return new BitmapDrawable(bitmap);
        }
        // Returns null when the file cannot be decoded.
        return null;
    }

    /**
     * Returns round(1.5/density), lifting 0 to 1 and raising odd values above 1 to the next even
     * number. Density 1 gives 2, 0.5 gives 3 and then 4, 2 gives 1, and 4 gives 0 and then 1.
     */
    private static int getSampleSize(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        int ret = (int)(1.5f/density+0.5f);
        if (ret == 0) {
            ret = 1;
        }
        if (ret != 1 && ret%2 != 0) {
            ret += 1;
        }
        return ret;
    }

    /**
     * Decodes at a power-of-two sample, then scales to exactly width x height without keeping the
     * aspect ratio. The intermediate bitmap is recycled unless it already has that size (then it is
     * the result). RGB_565 is used when no alpha is needed.
     */
    public static BitmapDrawable getScaledDrawable(Context context, int resId, int width, int height, boolean need_alpha_channel) {
        // decode only size
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), resId, options);
        // The sample comes from the bounds-only pass and is always a power of two.
        int inSampleSize = calculateInSampleSize(options, width, height);

        // decode real bitmap
        options.inJustDecodeBounds = false;
        if (!need_alpha_channel) {
            options.inPreferredConfig = Bitmap.Config.RGB_565;
        }
        options.inSampleSize = inSampleSize;
        Bitmap bp = BitmapFactory.decodeResource(context.getResources(), resId, options);

        // Scale Bitmap
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bp, width, height, false);
        if (scaledBitmap != bp) {
            bp.recycle();
        }
        return new BitmapDrawable(context.getResources(), scaledBitmap);
    }

    /**
     * Doubles the sample while half the image, divided by it, still reaches the request on both
     * sides. For 4000x3000 and 500x500 it stops at 4, decoding 1000x750.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight){
        // 原始图片的宽高
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        // Images that exceed the request on neither side keep a sample of 1.
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height/2;
            final int halfWidth = width/2;
            // 在保证解析出的bitmap宽高分别大于目标尺寸宽高的前提下，取可能的inSampleSize的最大值
            while ((halfHeight/inSampleSize) >= reqHeight && (halfWidth/inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Fills a new same-size bitmap with color and draws the source over it at the origin, so
     * transparent source pixels show the color. The source is not recycled, and it is returned as
     * is if the new bitmap is null.
     */
    public static Bitmap changeBackGroundColor(Bitmap bitmap, int color) {
        int bitmap_width = bitmap.getWidth();
        int bitmap_height = bitmap.getHeight();
        Bitmap out_bitmap = Bitmap.createBitmap(bitmap_width, bitmap_height, Bitmap.Config.ARGB_8888);
        if (out_bitmap == null) {
            return bitmap;
        }
        Canvas canvas = new Canvas(out_bitmap);
        canvas.drawColor(color);
        canvas.drawBitmap(bitmap, 0, 0, null);
        return out_bitmap;
    }

    public static float getScale(int maxWidth, int maxHeight, int width, int height) {
        // Non-positive source sizes, such as those left by a failed bounds decode, give a factor
        // of 1.
        if (width <= 0 || height <= 0) {
            return 1;
        }

        float maxScale, widthScale, heightScale;

        maxScale = 1;
        if (maxWidth > 0 && maxHeight > 0) {
            widthScale = (float) maxWidth / width;
            heightScale = (float) maxHeight / height;
            // With both limits set, the image shrinks only when both sides exceed them, and then
            // the larger ratio is used, so only one side lands on its limit. For 400x200 with
            // 300x100 the ratios are 0.75 and 0.5, giving 0.75 and a 300x150 result. With 500x100
            // the width ratio 1.25 is not below 1, so the result is 1.
            maxScale = (widthScale < 1 && heightScale < 1) ? (widthScale > heightScale ? widthScale : heightScale) : 1;
        } else if (maxWidth > 0) {
            widthScale = (float) maxWidth / width;
            // With a single limit, that side's ratio is used, and any value above 1 is capped
            // below.
            maxScale = widthScale;
        } else if (maxHeight > 0){
            heightScale = (float) maxHeight / height;
            maxScale = heightScale;
        }

        if (maxScale > 1) {
            maxScale = 1;
        }

        return maxScale;
    }

}
