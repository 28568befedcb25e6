/*
 * Lays out rows for a repair queue: the queue number, a stage icon, a progress line whose width
 * grows with the stage, a timeliness icon and the elapsed duration. The constructor computes all
 * line widths once from DateUtils' static widths. updata replaces the list contents and triggers a
 * rebind.
 */
package com.huawei.ccp.mobile.tv.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.ccp.mobile.tv.R;
import com.huawei.ccp.mobile.tv.bean.RepairInfo;
import com.huawei.ccp.mobile.tv.utils.DateUtils;
import com.huawei.ccp.mobile.tv.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class RepairListAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<RepairInfo> repairInfoList = new ArrayList<>();
    private final Resources resources;
    /**
     * Height in pixels shared by the left spacer and the progress line.
     */
    private final int lineImageHeight;
    private final int lineAccpetImageWith;
    private final int lineCheckImageWith;
    private final int lineServiceImageWith;
    private final int lineGetImageWith;
    private final int lineImageMargin;
    private final int v_toToLeftWith;

    public RepairListAdapter(Context context) {
        mContext = context;
        resources = mContext.getResources();
        lineImageHeight = resources.getDimensionPixelSize(R.dimen.px4);
        lineImageMargin = resources.getDimensionPixelSize(R.dimen.px14);
        // The left spacer is half the gap between the queue column width and its text width; for
        // example 200 and 120 give (200 - 120) / 2 = 40.
        v_toToLeftWith = (int) (DateUtils.queuing_width - DateUtils.queuing_text_width) / 2;
        // Stage k of 4 gets k/4 of the header width minus k spacers. With a header of 800 and a
        // spacer of 40: accept 200 - 40 = 160, check 400 - 80 = 320, service 600 - 120 = 480, get
        // 800 - 160 = 640.
        lineAccpetImageWith = (int) (DateUtils.queue_header_width / 4f) - v_toToLeftWith;
        lineCheckImageWith = (int) (DateUtils.queue_header_width / 2f) - v_toToLeftWith * 2;
        lineServiceImageWith = (int) (DateUtils.queue_header_width * 3f / 4) - v_toToLeftWith * 3;
        lineGetImageWith = DateUtils.queue_header_width - v_toToLeftWith * 4;
    }

    @Override
    public int getCount() {
        return repairInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return repairInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_repair_list, null);
            viewHolder = new ViewHolder();
            viewHolder.rlt_contain = (RelativeLayout) convertView.findViewById(R.id.rlt_contain);
            viewHolder.v_toToLeft = (TextView) convertView.findViewById(R.id.v_toToLeft);
            viewHolder.ivw_repair_progress = (ImageView) convertView.findViewById(R.id.ivw_repair_progress);
            viewHolder.ivw_repair_status = (ImageView) convertView.findViewById(R.id.ivw_repair_status);
            viewHolder.tvw_queuing_number = (TextView) convertView.findViewById(R.id.tvw_queuing_number);
            viewHolder.ivw_tatStatus = (ImageView) convertView.findViewById(R.id.ivw_tatStatus);
            viewHolder.tvw_queuing_duration = (TextView) convertView.findViewById(R.id.tvw_queuing_duration);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Odd positions get 4d4d4d and even positions get 474747, which gives the rows alternating
        // stripes.
        int model = position % 2;
        if (model > 0) {
            viewHolder.rlt_contain.setBackgroundColor(resources.getColor(R.color.color_4d4d4d));
        } else {
            viewHolder.rlt_contain.setBackgroundColor(resources.getColor(R.color.color_474747));
        }
        // The spacer params are set on every bind, so recycled rows get the same width too.
        LinearLayout.LayoutParams v_toToLeftParms = new LinearLayout.LayoutParams(v_toToLeftWith, lineImageHeight);
        viewHolder.v_toToLeft.setLayoutParams(v_toToLeftParms);
        RepairInfo repairInfo = repairInfoList.get(position);
        if (repairInfo != null) {
            viewHolder.tvw_queuing_number.setText("" + repairInfo.queueingNo);
            // Visibility is reset here because a recycled row may have been hidden by the queue
            // case ("5").
            viewHolder.ivw_repair_progress.setVisibility(View.VISIBLE);
            // Concatenating with "" lets the switch run on the string form of any status value;
            // default shares the "1" branch, so an unknown status draws the accept stage.
            switch ("" + repairInfo.repairStatus) {
                case "1"://已受理
                default:
                    LinearLayout.LayoutParams progressParms = new LinearLayout.LayoutParams(lineAccpetImageWith, lineImageHeight);
                    progressParms.setMargins(0, 0, lineImageMargin, 0);
                    viewHolder.ivw_repair_progress.setLayoutParams(progressParms);
                    viewHolder.ivw_repair_progress.setBackgroundResource(R.mipmap.main_repair_line_accpet);
                    viewHolder.ivw_repair_status.setImageResource(R.mipmap.main_repair_state_accpet);
                    break;
                case "2"://待检测
                    LinearLayout.LayoutParams checkParms = new LinearLayout.LayoutParams(lineCheckImageWith, lineImageHeight);
                    checkParms.setMargins(0, 0, lineImageMargin, 0);
                    viewHolder.ivw_repair_progress.setLayoutParams(checkParms);
                    viewHolder.ivw_repair_progress.setBackgroundResource(R.mipmap.main_repair_line_check);
                    viewHolder.ivw_repair_status.setImageResource(R.mipmap.main_repair_state_check);
                    break;
                case "3"://待维修
                    LinearLayout.LayoutParams serviceParms = new LinearLayout.LayoutParams(lineServiceImageWith, lineImageHeight);
                    serviceParms.setMargins(0, 0, lineImageMargin, 0);
                    viewHolder.ivw_repair_progress.setLayoutParams(serviceParms);
                    viewHolder.ivw_repair_progress.setBackgroundResource(R.mipmap.main_repair_line_service);
                    viewHolder.ivw_repair_status.setImageResource(R.mipmap.main_repair_state_service);
                    break;
                case "4"://待提货
                    LinearLayout.LayoutParams getParms = new LinearLayout.LayoutParams(lineGetImageWith, lineImageHeight);
                    getParms.setMargins(0, 0, lineImageMargin, 0);
                    viewHolder.ivw_repair_progress.setLayoutParams(getParms);
                    viewHolder.ivw_repair_progress.setBackgroundResource(R.mipmap.main_repair_line_get);
                    viewHolder.ivw_repair_status.setImageResource(R.mipmap.main_repair_state_get);
                    break;
                case "5"://待排队
                    viewHolder.ivw_repair_progress.setVisibility(View.GONE);
                    viewHolder.ivw_repair_status.setImageResource(R.mipmap.main_repair_state_queue);
                    break;
            }
            // Only "3" shows the overtime icon; every other value, "4" included, shows the normal
            // icon.
            switch ("" + repairInfo.light) {
                case "3"://超时
                    viewHolder.ivw_tatStatus.setImageResource(R.mipmap.main_repair_adapter_overtime);
                    break;
                case "4"://正常
                    viewHolder.ivw_tatStatus.setImageResource(R.mipmap.main_repair_adapter_normal);
                    break;
                default://正常
                    viewHolder.ivw_tatStatus.setImageResource(R.mipmap.main_repair_adapter_normal);
                    break;
            }
            // The duration text is derived from tatStartTime by StringUtils.showDurationTime.
            viewHolder.tvw_queuing_duration.setText(StringUtils.showDurationTime(repairInfo.tatStartTime));
        }
        return convertView;
    }

    class ViewHolder {
        private RelativeLayout rlt_contain;
        private TextView v_toToLeft;
        private ImageView ivw_repair_progress;
        private ImageView ivw_repair_status;
        private TextView tvw_queuing_number;
        private ImageView ivw_tatStatus;
        private TextView tvw_queuing_duration;
    }

    /**
     * Copies the given items into the adapter's own list, replacing the old contents, then tells
     * attached views to rebind.
     */
    public void updata(List<RepairInfo> srDetailList) {
        if (!repairInfoList.isEmpty()) {
            repairInfoList.clear();
        }
        repairInfoList.addAll(srDetailList);
        notifyDataSetChanged();
    }
}
