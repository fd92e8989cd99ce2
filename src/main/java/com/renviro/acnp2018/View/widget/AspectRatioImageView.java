/*
 * An ImageView whose measured height is derived from its width, so the drawable keeps its
 * proportions.
 */
package com.renviro.acnp2018.View.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class AspectRatioImageView extends ImageView {

    public AspectRatioImageView(Context context) {
        super(context);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs,int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec,int heightMeasureSpec) {
        // The height spec is ignored; a width of 600 with a 400x200 drawable gives 600*200/400 =
        // 300. Multiplying before dividing keeps precision, and integer division truncates.
        final int width = View.MeasureSpec.getSize(widthMeasureSpec);
        // Height follows the drawable's aspect ratio at the given width
        setMeasuredDimension(width, (width * getDrawable().getIntrinsicHeight() / getDrawable().getIntrinsicWidth()));
    }
}
