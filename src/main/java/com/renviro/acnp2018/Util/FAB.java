package com.renviro.acnp2018.Util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.support.v4.view.ViewCompat;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Round floating action button: a filled circle in the button colour with the drawable centred.
 * Build it with FAB.Builder, whose create() also places it over the activity's content.
 */
public class FAB extends ImageView {

    /**
     * Diameter of the button, in dp.
     */
    private static final int SIZE_DP = 56;
    private static final int ELEVATION_DP = 6;

    public FAB(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER_INSIDE);
        setClickable(true);
    }

    public static class Builder {
        private final Activity activity;
        private Drawable drawable;
        private int buttonColor = Color.RED;
        private int gravity = Gravity.BOTTOM | Gravity.END;
        private int marginLeft, marginTop, marginRight, marginBottom;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder withDrawable(Drawable drawable) {
            this.drawable = drawable;
            return this;
        }

        public Builder withButtonColor(int color) {
            this.buttonColor = color;
            return this;
        }

        public Builder withGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        /**
         * Margins in dp, e.g. (0, 0, 8, 8) keeps 8 dp from the right and bottom edges.
         */
        public Builder withMargins(int left, int top, int right, int bottom) {
            this.marginLeft = left;
            this.marginTop = top;
            this.marginRight = right;
            this.marginBottom = bottom;
            return this;
        }

        /**
         * Builds the button and adds it to the activity's content FrameLayout
         * (android.R.id.content), so call it after setContentView.
         */
        public FAB create() {
            float density = activity.getResources().getDisplayMetrics().density;

            FAB button = new FAB(activity);
            ShapeDrawable circle = new ShapeDrawable(new OvalShape());
            circle.getPaint().setColor(buttonColor);
            button.setBackgroundDrawable(circle);
            button.setImageDrawable(drawable);
            ViewCompat.setElevation(button, ELEVATION_DP * density);

            int size = (int) (SIZE_DP * density + 0.5f);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size, gravity);
            params.setMargins((int) (marginLeft * density + 0.5f), (int) (marginTop * density + 0.5f),
                    (int) (marginRight * density + 0.5f), (int) (marginBottom * density + 0.5f));

            ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
            root.addView(button, params);
            return button;
        }
    }
}
