/*
 * Shows one store manager's card: a slogan from preferences, a name, a position, a photo loaded
 * from a local file, and a grid of medal images. Every constructor leads into initView, which
 * inflates the layout and binds the medal grid to an adapter built over honourList. setShopManager
 * must run after that; it first resets each field to its default and then fills in only what the
 * given entity supplies. When the view leaves the window, onDetachedFromWindow detaches the photo
 * drawable's callback.
 */
package com.huawei.ccp.mobile.tv.weight;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.huawei.ccp.mobile.tv.R;
import com.huawei.ccp.mobile.tv.adapter.HonourImageAdapter;
import com.huawei.ccp.mobile.tv.db.Entity;
import com.huawei.ccp.mobile.tv.db.HonourEntity;
import com.huawei.ccp.mobile.tv.utils.IPreferences;

import java.io.File;
import java.util.ArrayList;

/**
 * 展示店长信息
 */
public class ShopManagerView extends RelativeLayout {

    /**
     * Kept from initView for the drawable lookup and the Glide request in setShopManager.
     */
    private Context context;

    //厅店长欢迎语
    private TextView tvw_slogan;
    //厅店长姓名
    private TextView tvw_name;
    //厅店长等级
    private TextView tvw_lever;
    //厅店长图片
    private ImageView ivw_photo;
    //厅店长基本信息
    private LinearLayout llt_manager;
    //厅店长勋章图片
    private HonourImageAdapter honourImageAdapter;
    //厅店长勋章图片集合
    private ArrayList<HonourEntity> honourList = new ArrayList<>();
    //厅店长列表左边箭头
    private ImageView tvw_left;
    //厅店长列表右边箭头
    private ImageView tvw_right;
    //头像列表
    private File[] files;

    /**
     * The one- and two-argument constructors both delegate here, so initView runs once per
     * instance.
     */
    public ShopManagerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public ShopManagerView(Context context) {
        this(context, null);
    }

    public ShopManagerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initView(Context context) {
        this.context = context;
        View view = View.inflate(context, R.layout.view_shop_manager, this);
        tvw_slogan = (TextView) view.findViewById(R.id.tvw_slogan);
        tvw_name = (TextView) view.findViewById(R.id.tvw_name);
        tvw_lever = (TextView) view.findViewById(R.id.tvw_lever);
        ivw_photo = (ImageView) view.findViewById(R.id.ivw_photo);
        llt_manager = (LinearLayout) view.findViewById(R.id.llt_manager);
        tvw_left=(ImageView)view.findViewById(R.id.tvw_left);
        tvw_right=(ImageView)view.findViewById(R.id.tvw_right);
        GridView gvw_honour = (GridView) view.findViewById(R.id.gvw_honour);
        // The adapter is given honourList; setShopManager refills that same list in place and
        // calls notifyDataSetChanged instead of creating a new adapter.
        honourImageAdapter = new HonourImageAdapter(context, honourList, "ShopManagerView");
        gvw_honour.setAdapter(honourImageAdapter);
    }

    /**
     * 刷新厅店长信息
     */
    public void setShopManager(Entity entity) {
        // Resetting to the default photo first means a null entity or an empty image path leaves
        // the default picture rather than the previous manager's.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//android 5.0  21
            ivw_photo.setImageDrawable(context.getDrawable(R.drawable.default_staff_photo));
        } else {
            ivw_photo.setImageDrawable(context.getResources().getDrawable(R.drawable.default_staff_photo));
        }
        honourList.clear();
        honourImageAdapter.notifyDataSetChanged();
        tvw_slogan.setText("");
        tvw_name.setText("");
        tvw_lever.setText("");
        // A null entity leaves the texts and medals blank, and the info block and arrows keep
        // whatever visibility the last call set.
        if (entity != null) {
            String strSolgan = IPreferences.getSlogan();
            tvw_slogan.setText(strSolgan);
            String strName = entity.name;
            String strLabel = entity.positionname;
            if (!TextUtils.isEmpty(strName)) {
                tvw_name.setText(strName);
            }
            if (!TextUtils.isEmpty(strLabel)) {
                tvw_lever.setText(strLabel);
            }
            // The info block and both arrows are shown when either value is present, so a name
            // with an empty position still shows them; only when both are empty are all three
            // hidden.
            if (!TextUtils.isEmpty(strName) || !TextUtils.isEmpty(strLabel)) {
                llt_manager.setVisibility(View.VISIBLE);
                tvw_left.setVisibility(View.VISIBLE);
                tvw_right.setVisibility(View.VISIBLE);
            }else{
                llt_manager.setVisibility(View.GONE);
                tvw_left.setVisibility(View.GONE);
                tvw_right.setVisibility(View.GONE);
            }
            // Medals are added only when there are some; otherwise the earlier clear has already
            // emptied the grid.
            if (entity.medalList != null && !entity.medalList.isEmpty()) {
                honourList.addAll(entity.medalList);
                honourImageAdapter.notifyDataSetChanged();
            }
            if (!TextUtils.isEmpty(entity.imagePath)) {
                // Loads the photo from the local file path, with no animation; the default photo
                // shows while loading and replaces the image if the load fails.
                Glide.with(context).load(new File(entity.imagePath)).dontAnimate().thumbnail(1.0f).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_staff_photo).error(R.drawable.default_staff_photo).into(ivw_photo);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing the callback stops the drawable from calling back into the image view after
        // detach; any exception here is only printed.
        try {
            Drawable drawable = ivw_photo.getDrawable();
            if (drawable != null) {
                drawable.setCallback(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
