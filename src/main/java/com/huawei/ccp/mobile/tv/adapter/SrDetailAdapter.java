/*
 * Adapter over its own copy of RepairInfo items. updata replaces the contents and calls
 * notifyDataSetChanged, and getView fills a recycled item with the queue number, a status icon and
 * the time elapsed since tatStartTime. Each item view keeps a ViewHolder in its tag, so recycled
 * views skip findViewById.
 */
package com.huawei.ccp.mobile.tv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.ccp.mobile.tv.R;
import com.huawei.ccp.mobile.tv.bean.RepairInfo;
import com.huawei.ccp.mobile.tv.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 维修进度饼状图适配器：每个单元显示排队号、维修状态和等待时长
 */
public class SrDetailAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * The adapter's own list: updata copies the caller's items, so later changes to the caller's
     * list do not show until updata runs again.
     */
    private ArrayList<RepairInfo> srDetailList = new ArrayList<>();

    public SrDetailAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        return srDetailList.size();
    }

    @Override
    public Object getItem(int position) {
        return srDetailList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids are not stable across updata calls.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // Inflated with the parent's layout params but not attached; the AdapterView attaches
            // the item itself.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.sr_detail_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.ivw_sr_status = (ImageView) convertView.findViewById(R.id.ivw_sr_status);
            viewHolder.tvw_sr_number = (TextView) convertView.findViewById(R.id.tvw_sr_number);
            viewHolder.tvw_sr_duration = (TextView) convertView.findViewById(R.id.tvw_sr_duration);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        RepairInfo repairInfo = srDetailList.get(position);
        if (repairInfo != null) {
            viewHolder.tvw_sr_number.setText("" + repairInfo.queueingNo);
            // The status is switched on as a string, and default shares the "1" branch. For
            // example "7", null or "1" all show the accepted icon.
            switch ("" + repairInfo.repairStatus) {
                case "1"://已受理
                default:
                    viewHolder.ivw_sr_status.setImageResource(R.mipmap.main_repair_state_accpet);
                    break;
                case "2"://待检测
                    viewHolder.ivw_sr_status.setImageResource(R.mipmap.main_repair_state_check);
                    break;
                case "3"://待维修
                    viewHolder.ivw_sr_status.setImageResource(R.mipmap.main_repair_state_service);
                    break;
                case "4"://待提货
                    viewHolder.ivw_sr_status.setImageResource(R.mipmap.main_repair_state_get);
                    break;
                case "5"://待排队
                    viewHolder.ivw_sr_status.setImageResource(R.mipmap.main_repair_state_queue);
                    break;
            }
            // The duration is computed when the item is bound, so it only changes when the item is
            // drawn again, for example after updata.
            viewHolder.tvw_sr_duration.setText(StringUtils.showDurationTime(repairInfo.tatStartTime));
        }
        return convertView;
    }

    class ViewHolder {
        private ImageView ivw_sr_status;
        private TextView tvw_sr_number;
        private TextView tvw_sr_duration;
    }

    /**
     * Precondition: the list must not be null, because ArrayList.addAll throws on null.
     */
    public void updata(List<RepairInfo> srDetailList) {
        this.srDetailList.clear();
        this.srDetailList.addAll(srDetailList);
        notifyDataSetChanged();
    }
}
