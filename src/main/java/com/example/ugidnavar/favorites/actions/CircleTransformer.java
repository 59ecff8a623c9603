package com.example.ugidnavar.favorites.actions;

import android.graphics.Bitmap;

import com.example.ugidnavar.favorites.contact.image.ContactHelper;
import com.squareup.picasso.Transformation;

//Creating CircularShape
public class CircleTransformer implements Transformation {

    private final int roundAction, width, height;

    /**
     * The values are passed unchanged to ContactHelper.roundCorners for every image.
     */
    public CircleTransformer(int roundAction, int width, int height) {
        this.roundAction = roundAction;
        this.width = width;
        this.height = height;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        return ContactHelper.roundCorners(source, roundAction, width, height);
    }

    @Override
    public String key() {
        // Picasso caches transformed images under this key. The key does not include these
        // values.
        return "BitmapCircleTransformer()";
    }
}
