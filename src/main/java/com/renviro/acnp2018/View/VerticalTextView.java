/*
 * A TextView that draws its text rotated a quarter turn counter-clockwise about its centre. The
 * constructors only pass through to TextView.
 */
package com.renviro.acnp2018.View;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

public class VerticalTextView extends TextView {

    public VerticalTextView(Context context) {
        super(context);
    }

    public VerticalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        TextPaint textPaint = getPaint();
        // Negative degrees turn counter-clockwise on the canvas, and the pivot is the view's
        // measured centre.
        canvas.rotate(-90, this.getMeasuredWidth() / 2, this.getMeasuredHeight() / 2);
        canvas.drawText(this.getText().toString(), 0, 0, textPaint);
        // super.onDraw also draws onto the rotated canvas, on top of the drawText just above.
        super.onDraw(canvas);

    }

}
