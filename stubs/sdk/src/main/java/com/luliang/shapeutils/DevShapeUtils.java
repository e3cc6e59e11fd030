/*
 * Stand-in for the DevShapeUtils library (not served): builds shape drawables and a pressed-state
 * selector in code.
 */
package com.luliang.shapeutils;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

public final class DevShapeUtils {
    private DevShapeUtils() {
    }

    /** A shape of the GradientDrawable kind given (0 rectangle, 1 oval, 2 line, 3 ring). */
    public static ShapeBuilder shape(int shape) {
        return new ShapeBuilder(shape);
    }

    /** Shows pressed while the view is pressed, normal otherwise. */
    public static Selector selectorPressed(Drawable pressed, Drawable normal) {
        StateListDrawable selector = new StateListDrawable();
        selector.addState(new int[]{android.R.attr.state_pressed}, pressed);
        selector.addState(new int[]{}, normal);
        return new Selector(selector);
    }

    public static final class ShapeBuilder {
        private final GradientDrawable drawable = new GradientDrawable();

        ShapeBuilder(int shape) {
            drawable.setShape(shape);
        }

        /** Fills with the colour, such as "#FF0000". */
        public ShapeBuilder solid(String color) {
            drawable.setColor(Color.parseColor(color));
            return this;
        }

        public ShapeBuilder radius(float radius) {
            drawable.setCornerRadius(radius);
            return this;
        }

        public Drawable build() {
            return drawable;
        }
    }

    public static final class Selector {
        private final StateListDrawable drawable;

        Selector(StateListDrawable drawable) {
            this.drawable = drawable;
        }

        public void into(View view) {
            view.setBackground(drawable);
        }
    }
}
