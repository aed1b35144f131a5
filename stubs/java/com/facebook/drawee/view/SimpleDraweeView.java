package com.facebook.drawee.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.koushikdutta.ion.Ion;

/**
 * Stand-in for Fresco's SimpleDraweeView (an ImageView whose setImageURI loads http(s) images
 * through Ion; Fresco's image pipeline, placeholders and drawee hierarchy are not rebuilt).
 */
public class SimpleDraweeView extends ImageView {

    public SimpleDraweeView(Context context) {
        super(context);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageURI(Uri uri) {
        String scheme = uri == null ? null : uri.getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            Ion.with(this).load(uri.toString());
        } else {
            super.setImageURI(uri);
        }
    }
}
