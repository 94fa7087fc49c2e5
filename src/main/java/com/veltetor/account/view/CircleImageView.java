/*
 * Draws its image cropped to a circle, with an optional ring in borderColor around it. Every
 * change to the bitmap, border width or view size goes through setupShader. setupShader builds a
 * BitmapShader from the current bitmap, derives both radii from the view size and border width,
 * and sets a matrix that center-crops the bitmap into the inner area. onDraw then only paints
 * circles with the prepared paints. Drawables that are not bitmaps are first rendered into a new
 * bitmap, and CENTER_CROP is the only scale type accepted.
 */
package com.veltetor.account.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.veltetor.R;

public class CircleImageView extends ImageView {

    private final static ScaleType defaultScaleType = ScaleType.CENTER_CROP;
    private final static Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
    private final RectF borderRect = new RectF();
    private final RectF viewBounds = new RectF();
    private final Matrix shaderMatrix = new Matrix();
    private final Paint bitmapPaint = new Paint();
    private final Paint borderPaint = new Paint();
    private int borderColor;
    private int borderWidth;
    private Bitmap bitmap;
    private BitmapShader shader;
    private int bitmapWidth;
    private int bitmapHeight;
    private float circleRadius;
    private float borderRadius;
    /**
     * The ImageView constructor may call the overridden setters before this class's constructor
     * body runs. Until isInitialized is set, setupShader only records setupPending, and the
     * constructor replays the setup once.
     */
    private boolean isInitialized;
    private boolean setupPending;

    public CircleImageView(Context context) {
        super(context);
        // -1 is the ARGB int for opaque white, which is the default border color.
        borderColor = -1;
        borderWidth = 0;
        super.setScaleType(defaultScaleType);
        this.isInitialized = true;
        if (this.setupPending) {
            setupShader();
            this.setupPending = false;
        }
    }

    public CircleImageView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public CircleImageView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        borderColor = -1;
        borderWidth = 0;
        super.setScaleType(defaultScaleType);
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.CircleImageView, i, 0);
        // Styleable index 1 gives the border width in pixels, defaulting to 0 (no ring). Index 0
        // gives the color, defaulting to white.
        this.borderWidth = typedArray.getDimensionPixelSize(1, 0);
        this.borderColor = typedArray.getColor(0, -1);
        typedArray.recycle();
        this.isInitialized = true;
        if (this.setupPending) {
            setupShader();
            this.setupPending = false;
        }
    }

    public ScaleType getScaleType() {
        return defaultScaleType;
    }

    /**
     * Any other scale type throws. CENTER_CROP itself is not passed on, which is why the
     * constructors set it through super directly.
     */
    public void setScaleType(ScaleType scaleType) {
        if (scaleType != defaultScaleType) {
            throw new IllegalArgumentException(String.format("ScaleType %s not supported.", scaleType));
        }
    }

    protected void onDraw(Canvas canvas) {
        if (getDrawable() != null) {
            // Centers use integer halves, so a 101-pixel width gives 50. Nothing is drawn without
            // a drawable, and the ring is drawn only when borderWidth is nonzero.
            canvas.drawCircle((float) (getWidth() / 2), (float) (getHeight() / 2), this.circleRadius, this.bitmapPaint);
            if (this.borderWidth != 0) {
                canvas.drawCircle((float) (getWidth() / 2), (float) (getHeight() / 2), this.borderRadius, this.borderPaint);
            }
        }
    }

    /**
     * Both radii and the matrix depend on the view size, so they are rebuilt on every size change.
     */
    protected void onSizeChanged(int i, int i2, int i3, int i4) {
        super.onSizeChanged(i, i2, i3, i4);
        setupShader();
    }

    public int getBorderColor() {
        return this.borderColor;
    }

    public void setBorderColor(int value) {
        // A color change only needs a repaint. A width change instead goes through setupShader,
        // because the radii and the matrix depend on it.
        if (value != this.borderColor) {
            this.borderColor = value;
            this.borderPaint.setColor(this.borderColor);
            invalidate();
        }
    }

    public int getBorderWidth() {
        return this.borderWidth;
    }

    public void setBorderWidth(int value) {
        if (value != this.borderWidth) {
            this.borderWidth = value;
            setupShader();
        }
    }

    public void setImageBitmap(Bitmap value) {
        super.setImageBitmap(value);
        this.bitmap = value;
        setupShader();
    }

    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        this.bitmap = drawableToBitmap(drawable);
        setupShader();
    }

    public void setImageResource(int i) {
        super.setImageResource(i);
        this.bitmap = drawableToBitmap(getDrawable());
        setupShader();
    }

    /**
     * Returns a BitmapDrawable's own bitmap. A ColorDrawable becomes a 1x1 bitmap that the shader
     * matrix stretches over the circle, and other drawables are rendered at their intrinsic size.
     * A drawable with no intrinsic size (-1) makes createBitmap throw; that error, or running out
     * of memory, yields null, and then setupShader builds no shader.
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        try {
            Bitmap result = drawable instanceof ColorDrawable ?
                    Bitmap.createBitmap(1, 1, bitmapConfig) :
                    Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), bitmapConfig);
            Canvas canvas = new Canvas(result);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return result;
        } catch (OutOfMemoryError | IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Example: a 100x100 view with borderWidth 4 gives borderRadius min(96/2, 96/2) = 48, so the
     * 4-pixel stroke centered on it spans 46 to 50 and stays inside the view. borderRect is (4, 4,
     * 96, 96), 92 wide, so circleRadius is 46 and the image meets the inner edge of the ring.
     */
    private void setupShader() {
        if (!this.isInitialized) {
            this.setupPending = true;
        } else if (this.bitmap != null) {
            this.shader = new BitmapShader(this.bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            this.bitmapPaint.setAntiAlias(true);
            this.bitmapPaint.setShader(this.shader);
            this.borderPaint.setStyle(Paint.Style.STROKE);
            this.borderPaint.setAntiAlias(true);
            this.borderPaint.setColor(this.borderColor);
            this.borderPaint.setStrokeWidth((float) this.borderWidth);
            this.bitmapHeight = this.bitmap.getHeight();
            this.bitmapWidth = this.bitmap.getWidth();
            this.viewBounds.set(0.0f, 0.0f, (float) getWidth(), (float) getHeight());
            this.borderRadius = Math.min((this.viewBounds.height() - ((float) this.borderWidth)) / 2.0f, (this.viewBounds.width() - ((float) this.borderWidth)) / 2.0f);
            this.borderRect.set((float) this.borderWidth, (float) this.borderWidth, this.viewBounds.width() - ((float) this.borderWidth), this.viewBounds.height() - ((float) this.borderWidth));
            this.circleRadius = Math.min(this.borderRect.height() / 2.0f, this.borderRect.width() / 2.0f);
            updateShaderMatrix();
            invalidate();
        }
    }

    // Center-crops the bitmap into the area inside the border.
    private void updateShaderMatrix() {
        float scale;
        float dy = 0.0f;
        // Resetting to identity keeps transforms from earlier calls from piling up.
        this.shaderMatrix.set(null);
        float dx;
        // Cross-multiplying compares aspect ratios without dividing. For a 200x100 bitmap in a
        // 92x92 area, 200*92 > 92*100, so height decides. The scale is 0.92, the bitmap becomes
        // 184x92, and dx is -46 to center it horizontally.
        if (((float) this.bitmapWidth) * this.borderRect.height() > this.borderRect.width() * ((float) this.bitmapHeight)) {
            scale = this.borderRect.height() / ((float) this.bitmapHeight);
            dx = (this.borderRect.width() - (((float) this.bitmapWidth) * scale)) * 0.5f;
        } else {
            scale = this.borderRect.width() / ((float) this.bitmapWidth);
            dx = 0.0f;
            dy = (this.borderRect.height() - (((float) this.bitmapHeight) * scale)) * 0.5f;
        }
        this.shaderMatrix.setScale(scale, scale);
        // Offsets are rounded to whole pixels, then shifted by borderWidth, because the inner area
        // starts at (borderWidth, borderWidth) in view coordinates.
        this.shaderMatrix.postTranslate(((int) (dx + 0.5f)) + this.borderWidth, ((int) (dy + 0.5f)) + this.borderWidth);
        this.shader.setLocalMatrix(this.shaderMatrix);
    }
}
