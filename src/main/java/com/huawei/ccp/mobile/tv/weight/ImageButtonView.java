/*
 * Compound view that inflates a text-and-image layout into itself and fills the text and image
 * from the optional text and image XML attributes.
 */
package com.huawei.ccp.mobile.tv.weight;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.ccp.mobile.tv.R;

public class ImageButtonView extends RelativeLayout {

    private View view;
    private TextView tv;
    private ImageView img;

    public ImageButtonView(Context context) {
        this(context, null);
    }

    public ImageButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Passing this as the root attaches the layout's children to this view, so the returned
        // view is this view and the lookups below search its children.
        view = inflater.inflate(R.layout.text_image_layout, this);

        tv = (TextView) view.findViewById(R.id.pop_txt);
        img = (ImageView) view.findViewById(R.id.pop_img);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ImageButtonView);
        // A missing attribute gives null, and then the layout's own text or image is left
        // unchanged.
        try {
            CharSequence txt = typedArray.getText(R.styleable.ImageButtonView_text);
            if (txt != null) {
                tv.setText(txt);
            }

            Drawable imgDrawable = typedArray.getDrawable(R.styleable.ImageButtonView_image);
            if (imgDrawable != null) {
                img.setImageDrawable(imgDrawable);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Recycling in finally returns the TypedArray even when reading an attribute throws.
            typedArray.recycle();
        }
    }
}
