/*
 * Draws the view's bitmap drawable clipped to a circle centred in the view, optionally ringed by
 * one or two stroked circles. Border thickness and the inside and outside colours come from the
 * roundedimageview styleable attributes. A colour equal to white, the default, counts as no
 * border, so a white ring is never drawn. onDraw takes the radius from the smaller side minus the
 * rings, draws the rings, then asks toCircleBitmap for an image of exactly that diameter to place
 * in the centre.
 */
package com.transsion.tudcui.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.transsion.tudcui.R;

/**
 * 自定义圆形
 * Notes:界面统一圆形头像
 */
public class CircleImageView extends AppCompatImageView {
    /**
     * Stroke width in pixels for each ring, also subtracted from the image radius once per ring
     * drawn.
     */
    private int   borderThickness = 0;
    private Context context    = null;
    //颜色在此处可做为参数储存在自定义属性中
    private int   defaultColor        = Color.WHITE;
    /**
     * Left at white, this ring is skipped and its space is given to the image.
     */
    private int   borderOutsideColor  = 0;
    private int   borderInsideColor   = 0;
    //控件默认长、宽
    private int   viewWidth  = 0;
    private int   viewHeight = 0;

    public CircleImageView(Context context) {
        super(context);
        this.context = context;
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setCustomAttributes(attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        setCustomAttributes(attrs);
    }

    private void setCustomAttributes(AttributeSet attrs) {

        // The TypedArray must be recycled after reading, which is done right below.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.roundedimageview);
        borderThickness = a.getDimensionPixelSize(R.styleable.roundedimageview_border_thickness, 0);
        borderOutsideColor = a.getColor(R.styleable.roundedimageview_border_outside_color, defaultColor);
        borderInsideColor = a.getColor(R.styleable.roundedimageview_border_inside_color, defaultColor);
        a.recycle();
    }

    /**
     * A stroke is centred on its radius, so passing r + t/2 puts a ring of thickness t between r
     * and r + t.
     */
    private void drawBorder(Canvas canvas, int radius, int color) {
        // init painter
        Paint borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setFilterBitmap(true);
        borderPaint.setDither(true);
        borderPaint.setColor(color);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderThickness);
        // draw border
        canvas.drawCircle(viewWidth / 2, viewHeight / 2, radius, borderPaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        // A zero-sized view has nothing to draw into, so the method returns before any bitmap
        // work.
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }
        this.measure(0, 0);
        // Only a bitmap can be cut round. Nine-patch, vector, shape and colour drawables are not
        // drawn.
        if (!(drawable instanceof BitmapDrawable)) {
            return;
        }

        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        if (bitmap == null) {
            return;
        }

        // A mutable ARGB_8888 copy is made on every draw, so the drawable's own bitmap is never
        // altered.
        bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);

        if (viewWidth != getWidth()) {
            viewWidth = getWidth();
        }

        if (viewHeight != getHeight()) {
            viewHeight = getHeight();
        }
        int radius = 0;
        // Two rings, for example in a 100x80 view with thickness 10: the half-side is 40 and the
        // inner radius is 20. The inside ring is centred at 25 (covering 20–30), the outside ring
        // at 35 (covering 30–40), and the image gets radius 20.
        if (borderInsideColor != defaultColor && borderOutsideColor != defaultColor) { // 定义画两个边框，分别为外圆边框和内圆边框
            int radiusWidth = viewWidth < viewHeight ? viewWidth / 2 : viewHeight / 2;
            // 内圆
            int innerRadius = radiusWidth - borderThickness * 2;
            drawBorder(canvas, innerRadius + borderThickness / 2, borderInsideColor);
            // 外圆
            drawBorder(canvas, innerRadius + borderThickness + borderThickness / 2, borderOutsideColor);
            radius = innerRadius;
        } else if (borderInsideColor != defaultColor && borderOutsideColor == defaultColor) {// 定义画一个边框
            int radiusWidth = viewWidth < viewHeight ? viewWidth / 2 : viewHeight / 2;
            radius = radiusWidth - borderThickness;
            drawBorder(canvas, radius + borderThickness / 2, borderInsideColor);
        } else if (borderInsideColor == defaultColor && borderOutsideColor != defaultColor) {// 定义画一个边框
            int radiusWidth = viewWidth < viewHeight ? viewWidth / 2 : viewHeight / 2;
            radius = radiusWidth - borderThickness;
            drawBorder(canvas, radius + borderThickness / 2, borderOutsideColor);
        } else {// 没有边框
            int radiusWidth = viewWidth < viewHeight ? viewWidth / 2 : viewHeight / 2;
            radius = radiusWidth;
        }

        //绘制图片
        canvas.drawBitmap(toCircleBitmap(bitmap, radius), viewWidth / 2 - radius, viewHeight / 2 - radius, null);
    }

    /**
     * Crops the centred square, scales it to the diameter, then masks it to a circle. For example,
     * a 200x300 bitmap is cut at y offset 50 to 200x200, then scaled to 60x60 for radius 30.
     */
    public Bitmap toCircleBitmap(Bitmap bm,int radius) {
        int size = radius * 2;
        //提取中间的正方形区域
        int w = bm.getWidth();
        int h = bm.getHeight();
        if (h > w) {
            bm = Bitmap.createBitmap(bm, 0, (h - w) / 2, w, w);
        } else if (h < w) {
            bm = Bitmap.createBitmap(bm, (w - h) / 2, 0, h, h);
        }

        if (bm.getWidth() != size || bm.getHeight() != size) {
            bm = Bitmap.createScaledBitmap(bm,size,size, true);
        }

        Bitmap targetBmp = Bitmap.createBitmap(bm.getWidth(),
                bm.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(targetBmp);
        Paint paint = new Paint();
        Rect dstRect = new Rect(0, 0, bm.getWidth(), bm.getHeight());
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        // Starts from fully transparent pixels, so everything outside the circle stays
        // see-through.
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawCircle(bm.getWidth() / 2, bm.getHeight() / 2, bm.getWidth() / 2, paint);
        // SRC_IN keeps bitmap pixels only where the opaque circle was just drawn.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bm, dstRect, dstRect, paint);

        return targetBmp;
    }
}
