/*
 * A Drawable built only through Builder.buildRoundRect: the builder collects text, colours, font
 * and flags, and the private constructor copies them into two Paints. draw fills the current
 * bounds with a rounded rectangle and centres the text on it. The text size is worked out on each
 * draw unless a fixed size was set. setAlpha and setColorFilter apply to both paints.
 */
package com.veltetor.base.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import java.util.Locale;

/**
 * A placeholder icon: a filled rounded rectangle with a short text (e.g. a site's first
 * letter) centred on it. It has no size of its own and fills the bounds it is given.
 */
public class TextDrawable extends Drawable {

    private final Paint shapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final String text;
    private final float radius;
    private final int fontSize;

    private TextDrawable(Builder builder) {
        // Upper-casing uses the default locale, so the result can differ with the device language.
        text = builder.toUpperCase ? builder.text.toUpperCase(Locale.getDefault()) : builder.text;
        radius = builder.radius;
        fontSize = builder.fontSize;
        shapePaint.setColor(builder.color);
        textPaint.setColor(builder.textColor);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(builder.bold);
        textPaint.setTypeface(builder.font);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        rect.set(bounds);
        canvas.drawRoundRect(rect, radius, radius, shapePaint);
        // A fixed size in pixels wins; the default -1 makes the text half the shorter side, e.g.
        // 32 px for 96x64 bounds.
        textPaint.setTextSize(fontSize > 0 ? fontSize : Math.min(bounds.width(), bounds.height()) / 2f);
        // ascent is negative, so subtracting the midpoint of descent and ascent lowers the
        // baseline until the glyphs' vertical middle sits on the centre of the bounds.
        float baseline = bounds.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(text, bounds.exactCenterX(), baseline, textPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        shapePaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        shapePaint.setColorFilter(colorFilter);
        textPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /** Configures the text (beginConfig ... endConfig), then builds the drawable. */
    public static class Builder {
        private String text = "";
        private int color = Color.GRAY;
        private int textColor = Color.WHITE;
        private float radius;
        private int fontSize = -1;
        private Typeface font = Typeface.DEFAULT;
        private boolean bold;
        private boolean toUpperCase;

        /**
         * Both config markers return the builder unchanged.
         */
        public Builder beginConfig() {
            return this;
        }

        public Builder endConfig() {
            return this;
        }

        public Builder useFont(Typeface font) {
            this.font = font;
            return this;
        }

        public Builder fontSize(int size) {
            this.fontSize = size;
            return this;
        }

        public Builder bold() {
            this.bold = true;
            return this;
        }

        public Builder toUpperCase() {
            this.toUpperCase = true;
            return this;
        }

        /**
         * Null text becomes empty. Each call builds a new drawable from the builder's current
         * fields, which stay set for later calls.
         */
        public TextDrawable buildRoundRect(String text, int color, int radius) {
            this.text = text == null ? "" : text;
            this.color = color;
            this.radius = radius;
            return new TextDrawable(this);
        }
    }
}
