package com.example.ugidnavar.favorites.actions;

import android.graphics.Bitmap;

import com.example.ugidnavar.favorites.contact.image.ContactHelper;
import com.squareup.picasso.Transformation;

//Creating CircularShape
public class CircleTransformer implements Transformation {

    private final int borderWidth, borderColor, borderShadow;

    /**
     * The border values are passed unchanged to ContactHelper.roundCorners for every image.
     */
    public CircleTransformer(int borderWidth, int borderColor, int borderShadow) {
        this.borderWidth = borderWidth;
        this.borderColor = borderColor;
        this.borderShadow = borderShadow;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        return ContactHelper.roundCorners(source, borderWidth, borderColor, borderShadow);
    }

    @Override
    public String key() {
        // Picasso caches transformed images under this key. The key does not include the border
        // values.
        return "BitmapCircleTransformer()";
    }
}
