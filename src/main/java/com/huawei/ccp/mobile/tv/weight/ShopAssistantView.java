/*
 * Shows one staff member's photo, name, position, service count, satisfaction and a column of
 * medal images taken from an Entity. setShopAssistant first resets every field and then fills only
 * the values that are present, so the view can be reused for another entity or for null. Images
 * are loaded with Glide from local file paths.
 */
package com.huawei.ccp.mobile.tv.weight;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.huawei.ccp.mobile.tv.R;
import com.huawei.ccp.mobile.tv.db.Entity;
import com.huawei.ccp.mobile.tv.db.HonourEntity;

import java.io.File;

public class ShopAssistantView extends RelativeLayout
{
    private static final String EMPTY_VALUE = "";
    
    private ImageView ivw_photo;
    
    private TextView tvw_name;
    
    private LinearLayout llt_honour;
    
    private TextView tvw_lever;
    
    private TextView tvw_service_num;
    
    private TextView tvw_satisfied_num;
    
    public ShopAssistantView(Context context)
    {
        this(context, null);
    }
    
    public ShopAssistantView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }
    
    public ShopAssistantView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initView(context);
    }
    
    private void initView(Context context)
    {
        View view = View.inflate(context, R.layout.view_shop_assistant, this);
        tvw_name = (TextView) view.findViewById(R.id.tvw_name);
        tvw_lever = (TextView) view.findViewById(R.id.tvw_lever);
        tvw_service_num = (TextView) view.findViewById(R.id.tvw_service_num);
        tvw_satisfied_num = (TextView) view.findViewById(R.id.tvw_satisfied_num);
        ivw_photo = (ImageView) view.findViewById(R.id.ivw_photo);
        llt_honour = (LinearLayout) view.findViewById(R.id.lvw_honour);
    }
    
    /**
     * A null entity leaves the default photo, empty texts and no medals.
     */
    public void setShopAssistant(Entity shopAssistant)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            ivw_photo.setImageDrawable(getResources().getDrawable(R.drawable.default_staff_photo));
        }
        else
        {
            ivw_photo.setImageDrawable(getResources().getDrawable(R.drawable.default_staff_photo));
        }
        // Cleared first so medals from a previous entity do not pile up when the view is reused.
        llt_honour.removeAllViews();
        tvw_name.setText(EMPTY_VALUE);
        tvw_lever.setText(EMPTY_VALUE);
        tvw_service_num.setText(EMPTY_VALUE);
        tvw_satisfied_num.setText(EMPTY_VALUE);
        if (shopAssistant != null)
        {
            if (!TextUtils.isEmpty(shopAssistant.name))
            {
                tvw_name.setText(shopAssistant.name);
            }
            
            if (!TextUtils.isEmpty(shopAssistant.positionname))
            {
                tvw_lever.setText(shopAssistant.positionname);
            }
            
            if (!TextUtils.isEmpty(shopAssistant.servicenumber))
            {
                // The service count is followed by the main_staff_service_stage string.
                tvw_service_num.setText(String.format("%s%s",
                        shopAssistant.servicenumber,
                        getResources().getString(R.string.main_staff_service_stage)));
            }
            
            if (!TextUtils.isEmpty(shopAssistant.satisfaction))
            {
                // %% prints a literal percent sign, so "98" is shown as "98%".
                tvw_satisfied_num.setText(String.format("%s%%", shopAssistant.satisfaction));
            }
            
            try
            {
                // Each medal gets its own px92 by px34 ImageView with a px6 top margin. Medals are
                // added in list order into the honour layout.
                if(shopAssistant.medalList!=null && !shopAssistant.medalList.isEmpty())
                {
                    int intrinsicWidth = getResources().getDimensionPixelSize(R.dimen.px92);
                    int intrinsicHeight = getResources().getDimensionPixelSize(R.dimen.px34);
                    int MarginTop = getResources().getDimensionPixelSize(R.dimen.px6);
                    for(HonourEntity honorEntity:shopAssistant.medalList) {
                        // The loop stops at the first medal with an empty imagePath, so no medal
                        // after it is shown.
                        if(TextUtils.isEmpty(honorEntity.imagePath))
                        {
                            break;
                        }
                        ImageView imageView = new ImageView(getContext());
                        LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(intrinsicWidth,intrinsicHeight);
                        parms.setMargins(0, MarginTop, 0, 0);
                        imageView.setLayoutParams(parms);
                        // The medal image is read from a local file. The default honour drawable
                        // is shown while it loads and if the load fails.
                        Glide.with(getContext())
                                .load(new File(honorEntity.imagePath)).dontAnimate()
                                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                                .thumbnail(1.0f)
                                .placeholder(R.drawable.main_staff_default_honour)
                                .error(R.drawable.main_staff_default_honour).into(imageView);
                        llt_honour.addView(imageView);
                    }
                }
            }
            catch(Exception e)
            {
                // A failure here leaves the medals added so far and goes on to load the photo.
                e.printStackTrace();
            }
            // Without a path, the default photo set at the start of the method stays in place.
            if (!TextUtils.isEmpty(shopAssistant.imagePath))
            {
                Glide.with(getContext())
                        .load(new File(shopAssistant.imagePath))
                        .dontAnimate()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.default_staff_photo)
                        .thumbnail(1.0f)
                        .error(R.drawable.default_staff_photo)
                        .into(ivw_photo);
            }
        }
    }
    
    /**
     * viewgroup detached from window 解除头像图片的回调引用
     */
    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        try
        {
            // Clearing the callback stops the photo drawable from keeping a reference back to this
            // view after it is detached.
            Drawable drawable = ivw_photo.getDrawable();
            if (drawable != null)
            {
                drawable.setCallback(null);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
