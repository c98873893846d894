/*
 * A list row for one parent entry from ParentStatisticsResponse: it shows paid or unpaid status,
 * the child's name joined with the relation, and the mobile number. The delete button and the
 * long-press popup both lead into delete, which first shows a confirmation dialog whose wording
 * depends on is_vip. Only the dialog's positive button calls the StatisticsDetailAdapter listener
 * with parent_id, and the row never removes itself from the list.
 */
package com.dramerio.upb.module.me.row;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ralrelia.lib_core.row.BenzRowRecyclerView;
import com.dramerio.upb.R;
import com.dramerio.upb.module.me.adapter.StatisticsDetailAdapter;
import com.dramerio.upb.module.me.bean.ParentStatisticsResponse;

public class StatisticsDetailRow extends BenzRowRecyclerView {

    private Context mContext;
    private ParentStatisticsResponse.DataBean.ListBean mBean;
    private StatisticsDetailAdapter.OnDeleteListener mListener;

    public StatisticsDetailRow(Context context, ParentStatisticsResponse.DataBean.ListBean bean, StatisticsDetailAdapter.OnDeleteListener listener) {
        this.mContext = context;
        this.mBean = bean;
        this.mListener = listener;
    }

    @Override
    public int getViewType() {
        return 5;
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder(ViewGroup viewGroup) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.row_item_statistics_detail, viewGroup, false));
    }

    //绑定行数据
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        // Only an is_vip of 1 counts as paid; any other value shows the unpaid label. Each branch
        // sets both views, so a recycled holder does not keep the previous row's state.
        if (mBean.is_vip == 1) {
            viewHolder.tvPay.setVisibility(View.VISIBLE);
            // Keeps only the text before the first space of valid_time, so a value holding a date
            // followed by a time shows just the date after 付费至.
            viewHolder.tvPay.setText("付费至" + mBean.valid_time.split(" ")[0]);
            viewHolder.tvNoPay.setVisibility(View.GONE);
        } else {
            viewHolder.tvPay.setVisibility(View.GONE);
            viewHolder.tvNoPay.setVisibility(View.VISIBLE);
        }
        // Joins child_name and relation with 的 into one label.
        viewHolder.tvName.setText(mBean.child_name + "的" + mBean.relation);
        viewHolder.tvMobile.setText("手机：" + mBean.mobile);
        viewHolder.btnDelete.setOnClickListener(v -> {
            // Passes is_vip so the dialog can give paid parents a stronger warning.
            delete(mBean.parent_id, mBean.is_vip);
        });
        viewHolder.root.setOnLongClickListener(v -> {
            // The popup is anchored to the space view and centred on it; the listener returns true
            // so the long press is consumed.
            PopupMenu menu = new PopupMenu(mContext, viewHolder.space, Gravity.CENTER);
            menu.getMenuInflater().inflate(R.menu.delete_menu, menu.getMenu());
            menu.setOnMenuItemClickListener(menuItem -> {
                delete(mBean.parent_id, mBean.is_vip);
                return true;
            });
            menu.show();
            return true;
        });
    }

    /**
     * Shows a two-button confirmation whose content is the longer paid-user warning when isVip is
     * 1 and the shorter one otherwise. Nothing is deleted here: the positive button dismisses the
     * dialog and hands parentId to the listener, while the negative button only dismisses.
     */
    private void delete(String parentId, int isVip) {
        String content;
        if (isVip == 1) {
            content = "该用户为VIP付费用户，删除后，将不可使用“班级时光集”和“宝贝课堂”功能，你确定要将该家长移出班级吗？";
        } else {
            content = "删除后，家长将不可使用“班级时光集”和“宝贝课堂”功能，你确定要将该家长移出班级吗？";
        }
        // The positive delete button uses clolor_de5448, and the text and cancel button use
        // color_333333; Context.getColor needs API level 23 or newer.
        new MaterialDialog.Builder(mContext).content(content).positiveText(R.string.common_delete).negativeText(R.string.common_cancel_no_space).contentColor(mContext.getColor(R.color.color_333333)).positiveColor(mContext.getColor(R.color.clolor_de5448)).negativeColor(mContext.getColor(R.color.color_333333)).callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                dialog.dismiss();
                // Without a listener, confirming only closes the dialog.
                if (mListener != null) {
                    mListener.delete(parentId);
                }
            }

            @Override
            public void onNegative(MaterialDialog dialog) {
                dialog.dismiss();
            }
        }).show();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        //属性
        private LinearLayout root;
        private View space;
        private TextView tvPay;
        private TextView tvNoPay;
        private ImageView btnDelete;
        private TextView tvName;
        private TextView tvMobile;

        public ViewHolder(View itemView) {
            super(itemView);

            root = itemView.findViewById(R.id.root);
            space = itemView.findViewById(R.id.space);
            tvPay = itemView.findViewById(R.id.tv_pay);
            tvNoPay = itemView.findViewById(R.id.tv_no_pay);
            btnDelete = itemView.findViewById(R.id.btn_delete);
            tvName = itemView.findViewById(R.id.tv_name);
            tvMobile = itemView.findViewById(R.id.tv_mobile);
        }
    }
}
