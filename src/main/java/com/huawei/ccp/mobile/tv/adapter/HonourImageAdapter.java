/*
 * Feeds a list view with honour entities, showing each entity's image from the files in the honour
 * cache directory. The constructor lists that directory once. getView inflates one of two row
 * layouts depending on type and reuses a ViewHolder. showHonour then looks for files whose name
 * contains the entity's imageid and loads them into the row with Glide.
 */
package com.huawei.ccp.mobile.tv.adapter;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.huawei.ccp.mobile.tv.R;
import com.huawei.ccp.mobile.tv.db.HonourEntity;
import com.huawei.hae.mcloud.bundle.logbundle.utils.LogTools;
import com.huawei.mcloud.edm.EDMCacheUtils;

import java.io.File;
import java.util.ArrayList;

public class HonourImageAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<HonourEntity> honourList;
    private final File[] files;
    /**
     * The constructor always overwrites this default; only "ShopManagerView" selects the manager
     * layout, and any other value selects the assistant layout.
     */
    private String type = "ShopAssistantView";

    public HonourImageAdapter(Context context, ArrayList<HonourEntity> honourList, String type) {
        this.context = context;
        this.honourList = honourList;
        this.type = type;
        String fileDirectoryPath = EDMCacheUtils.getHonourFilePath(context);
        File fileDirectory = new File(fileDirectoryPath);
        // listFiles returns null when the path is missing or not a directory, which showHonour
        // checks for. The array is a snapshot, so files added later are not seen until a new
        // adapter is built.
        files = fileDirectory.listFiles();
    }

    @Override
    public int getCount() {
        return honourList.size();
    }

    @Override
    public Object getItem(int position) {
        return honourList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // The layout is chosen only when a row is first inflated; since type is fixed for the
        // adapter, recycled rows always match it.
        if (convertView == null) {
            if (TextUtils.equals( type,"ShopManagerView" )) {
                convertView = LayoutInflater.from(context).inflate(R.layout.adapter_honour_image,null);
            } else {
                convertView = LayoutInflater.from(context).inflate(R.layout.adapter_honour_image_assistant,null);
            }
            viewHolder = new ViewHolder();
            viewHolder.ivw_honour = (ImageView) convertView.findViewById(R.id.ivw_honour);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        HonourEntity honourEntity = honourList.get(position);
        showHonour(viewHolder.ivw_honour, honourEntity);
        return convertView;
    }

    class ViewHolder {
        private ImageView ivw_honour;
    }

    private void showHonour(ImageView ivw_honour, HonourEntity honourEntity) {
        if (honourEntity != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ivw_honour.setImageDrawable(context.getDrawable(R.drawable.main_staff_default_honour));
            } else {
                ivw_honour.setImageDrawable(context.getResources().getDrawable(R.drawable.main_staff_default_honour));
            }
            String imageid = honourEntity.imageid;
            // Each row starts with the default drawable and hidden, and becomes visible only if
            // some file name matches.
            ivw_honour.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(imageid) && files != null && files.length >= 1) {
                for (File imageFile : files) {
                    // The match uses contains, so imageid "12" matches both "12.png" and
                    // "112.png"; each match starts a Glide load into the same view, and the last
                    // one started wins.
                    if (imageFile.getName().contains(imageid)) {
                        LogTools.getInstance().d("TVHandler", "问题定位异常：开始展示荣誉勋章");
                        Glide.with(context).load(imageFile).dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL).thumbnail(1.0f)
                            .placeholder(R.drawable.main_staff_default_honour).error(R.drawable.main_staff_default_honour).into(ivw_honour);
                        ivw_honour.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }
}
