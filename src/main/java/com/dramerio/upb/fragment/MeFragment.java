/*
 * Builds the profile tab, whose rows and data depend on whether Flavor reports a parent build. For
 * parents, initAfter and refresh both call getParentInfo, which fetches the parent's info, stores
 * it in AccountManager and switches between the no-class, VIP and non-VIP panels. For teachers,
 * initAfter fills the name, email and class rows from the teacher already held by AccountManager,
 * and refresh returns at once. initView must run first so the looked-up views exist; onClick then
 * routes each tapped row to its screen or to the contact sheet.
 */
package com.dramerio.upb.fragment;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrelia.lib_net.RetrofitCallBack;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.dramerio.upb.R;
import com.dramerio.upb.activity.LoginActivity;
import com.dramerio.upb.bean.ParentInfoResponse;
import com.dramerio.upb.bean.TeacherInfoResponse;
import com.dramerio.upb.module.me.activity.BabyActivity;
import com.dramerio.upb.module.me.activity.ClassStatisticsActivity;
import com.dramerio.upb.module.me.activity.LiveSettingActivity;
import com.dramerio.upb.module.me.activity.ParentStatisticsActivity;
import com.dramerio.upb.module.me.activity.VipActivity;
import com.dramerio.upb.request.AccountRequest;
import com.dramerio.upb.util.AccountManager;
import com.dramerio.upb.util.CommonUtil;
import com.dramerio.upb.util.Flavor;
import com.utils.progress.LoadingProgressUtil;

public class MeFragment extends MainFragment implements View.OnClickListener {
    private TextView tvPhone;
    private TextView tvLogout;
    private LinearLayout llLiveSetting;
    private LinearLayout llStatistics;
    private TextView tvName;
    private TextView tvValid;
    private TextView tvEmail;
    private LinearLayout llBaby;
    private LinearLayout llRepair;
    private RelativeLayout rlNoClass;
    private RelativeLayout rlVip;
    private RelativeLayout rlNoVip;
    /**
     * Created on the first showDialog call and kept afterwards, so later taps show the same sheet
     * instead of building a new one.
     */
    private BottomSheetDialog mSheetDialog;
    private LinearLayout llClassName;
    private TextView tvClassName;
    private LinearLayout llTeacherName;
    private TextView tvTeacherName;
    private RelativeLayout rlParent;
    private RelativeLayout rlNoTeacher;

    @Override
    protected void initBundle() {
        super.initBundle();
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        tvPhone = view.findViewById(R.id.tv_phone);
        tvLogout = view.findViewById(R.id.tv_logout);
        llLiveSetting = view.findViewById(R.id.ll_live_setting);
        llStatistics = view.findViewById(R.id.ll_statistics);
        tvName = view.findViewById(R.id.tv_name);
        tvValid = view.findViewById(R.id.tv_valid);
        tvEmail = view.findViewById(R.id.tv_email);
        llBaby = view.findViewById(R.id.ll_baby);
        llRepair = view.findViewById(R.id.ll_repair);
        rlNoClass = view.findViewById(R.id.rl_no_class);
        rlVip = view.findViewById(R.id.rl_vip);
        rlNoVip = view.findViewById(R.id.rl_no_vip);
        rlNoTeacher = view.findViewById(R.id.rl_no_techer);
        llClassName = view.findViewById(R.id.ll_class_name);
        tvClassName = view.findViewById(R.id.tv_class_name);
        llTeacherName = view.findViewById(R.id.ll_teacher_name);
        tvTeacherName = view.findViewById(R.id.tv_teacher_name);
        rlParent = view.findViewById(R.id.rl_parent);
        tvPhone.setOnClickListener(this);
        tvLogout.setOnClickListener(this);
        llLiveSetting.setOnClickListener(this);
        llStatistics.setOnClickListener(this);
        llBaby.setOnClickListener(this);
        rlVip.setOnClickListener(this);
        rlNoVip.setOnClickListener(this);
        // Flavor decides the base set of rows: parents get the parent panel, teachers get repair,
        // statistics, live setting and email. For teachers, initAfter then hides or shows rows
        // again according to user_type and class.
        if (Flavor.isParent()) {
            llRepair.setVisibility(View.GONE);
            llStatistics.setVisibility(View.GONE);
            llLiveSetting.setVisibility(View.GONE);
            tvEmail.setVisibility(View.GONE);
            rlParent.setVisibility(View.VISIBLE);
        } else {
            llRepair.setVisibility(View.VISIBLE);
            llStatistics.setVisibility(View.VISIBLE);
            llLiveSetting.setVisibility(View.VISIBLE);
            tvEmail.setVisibility(View.VISIBLE);
            rlParent.setVisibility(View.GONE);
        }
    }

    private void showDialog() {
        // Lazy creation: the sheet view is inflated and its buttons wired once, on the first show.
        if (mSheetDialog == null) {
            mSheetDialog = new BottomSheetDialog(mActivity);
            View sheetView = LayoutInflater.from(mActivity).inflate(R.layout.layout_bottom, null);
            mSheetDialog.setContentView(sheetView);
            sheetView.findViewById(R.id.cancel).setOnClickListener(v -> mSheetDialog.dismiss());
            sheetView.findViewById(R.id.call).setOnClickListener(v -> {
                // ACTION_DIAL opens the dialer with the number filled in; it does not place the
                // call, so no call permission is needed.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:400-000-0000")));
            });
        }
        mSheetDialog.show();
    }

    @Override
    protected void initAfter() {
        super.initAfter();
        // Parent data comes from the network with the loading indicator shown; teacher data is
        // read from AccountManager with no request.
        if (Flavor.isParent()) {
            getParentInfo(true);
        } else {
            // Expects AccountManager to already hold the teacher and the user, since their fields
            // are read without checks.
            TeacherInfoResponse.DataBean.InfoBean teacher = AccountManager.getInstance().getTeacher();
            String name = teacher.real_name;
            // Names longer than 5 characters are cut: a 7-character name keeps its first 5 and
            // gains "...", giving 8 characters; a name of 5 or fewer is shown whole.
            if (name.length() > 5) {
                name = name.substring(0, 5) + "...";
            }
            tvName.setText(name);
            // The email is built as user_name, then "@", then the domain of the stored user.
            tvEmail.setText(teacher.user_name + "@" + AccountManager.getInstance().getUser().domain);
            // user_type 1 keeps the live-setting row; any other type hides it and falls into the
            // class check below.
            if (teacher.user_type == 1) {
                llLiveSetting.setVisibility(View.VISIBLE);
            } else {
                llLiveSetting.setVisibility(View.GONE);
                // INVISIBLE hides the statistics row but keeps its space in the layout, unlike
                // GONE; it becomes visible again only when the teacher has a class.
                llStatistics.setVisibility(View.INVISIBLE);
                // A class_id of "0" is treated as having no class; any other value shows the class
                // name row and the statistics row 20dp below it.
                if (!TextUtils.equals("0", teacher.class_id)) {
                    llTeacherName.setVisibility(View.VISIBLE);
                    ((LinearLayout.LayoutParams) llStatistics.getLayoutParams()).topMargin = CommonUtil.dip2px(mContext, 20);
                    llStatistics.setVisibility(View.VISIBLE);
                    tvTeacherName.setText(teacher.class_name);
                } else {
                    //无班级
                    rlParent.setVisibility(View.VISIBLE);
                    // Without a class, the parent panel and the no-teacher notice are shown
                    // instead of class rows.
                    rlNoTeacher.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * showLoading only decides whether onBegin shows the indicator; onFinish hides it in either
     * case.
     */
    private void getParentInfo(boolean showLoading) {
        AccountRequest.getInstance().requestParentInfo(AccountManager.getInstance().getCommonRequestParams(), new RetrofitCallBack<ParentInfoResponse>() {
            @Override
            public void onBegin() {
                if (showLoading) {
                    LoadingProgressUtil.showProgress(mActivity);
                }
            }

            @Override
            public void onSuccess(ParentInfoResponse response) {
                // The parent is stored before the view check, so AccountManager is updated even
                // when the views are not there to show it.
                AccountManager.getInstance().setParent(response.data.info);
                // tvName is set in initView, so a null here means the views were never looked up
                // and nothing on screen can be changed.
                if (tvName == null) {
                    return;
                }
                tvName.setText(response.data.info.mobile);
                // class_id "0" means no class: the baby, class-name and VIP panels are hidden, the
                // no-class notice is shown and the logout button moves to 32dp below.
                if (TextUtils.equals(response.data.classX.class_id, "0")) {
                    //无班级
                    llBaby.setVisibility(View.GONE);
                    llClassName.setVisibility(View.GONE);
                    ((LinearLayout.LayoutParams) tvLogout.getLayoutParams()).topMargin = CommonUtil.dip2px(mContext, 32);
                    // With a class, logout sits 20dp below, and the VIP panels split on is_vip.
                    rlNoClass.setVisibility(View.VISIBLE);
                    rlVip.setVisibility(View.GONE);
                    rlNoVip.setVisibility(View.GONE);
                } else {
                    llBaby.setVisibility(View.VISIBLE);
                    llClassName.setVisibility(View.VISIBLE);
                    tvClassName.setText(response.data.classX.class_name);
                    ((LinearLayout.LayoutParams) tvLogout.getLayoutParams()).topMargin = CommonUtil.dip2px(mContext, 20);
                    rlNoClass.setVisibility(View.GONE);
                    // is_vip 1 shows the paid panel with valid_time; any other value shows the
                    // not-paid panel. Both panels open VipActivity.
                    if (response.data.info.is_vip == 1) {
                        tvValid.setText("VIP已付费至：" + response.data.info.valid_time);
                        rlVip.setVisibility(View.VISIBLE);
                        rlNoVip.setVisibility(View.GONE);
                    } else {
                        rlVip.setVisibility(View.GONE);
                        rlNoVip.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFinish() {
                // Hides the indicator even when showLoading was false and none was shown.
                LoadingProgressUtil.hideProgress(mActivity);
            }

            @Override
            public void onError(RetrofitCallBack.ApiException e) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each view has its own id, so at most one of the following checks matches for a tap.
        int id = v.getId();
        if (id == R.id.tv_phone) {
            showDialog();
        }
        if (id == R.id.ll_baby) {
            startActivity(new Intent(mActivity, BabyActivity.class));
        }
        if (id == R.id.rl_vip || id == R.id.rl_no_vip) {
            startActivity(new Intent(mActivity, VipActivity.class));
        }
        if (id == R.id.tv_logout) {
            LoginActivity.startWithoutAuto(mActivity);
        }
        if (id == R.id.ll_live_setting) {
            startActivity(new Intent(mActivity, LiveSettingActivity.class));
        }
        if (id == R.id.ll_statistics) {
            // user_type 2 opens class statistics with the teacher's class_id and class_name as
            // extras; any other type opens ParentStatisticsActivity.
            if (AccountManager.getInstance().getTeacher().user_type == 2) {
                Intent intent = new Intent(mActivity, ClassStatisticsActivity.class);
                intent.putExtra("class_id", AccountManager.getInstance().getTeacher().class_id);
                intent.putExtra("class_name", AccountManager.getInstance().getTeacher().class_name);
                startActivity(intent);
            } else {
                startActivity(new Intent(mActivity, ParentStatisticsActivity.class));
            }
        }
    }

    @Override
    public void refresh(boolean showLoading) {
        // Teachers have nothing to reload, since their rows come from data AccountManager already
        // holds.
        if (!Flavor.isParent()) {
            return;
        }
        getParentInfo(showLoading);
    }

    @Override
    protected int initLayout() {
        return R.layout.fragment_me;
    }
}
