/*
 * Lets the user pick one or more teachers from the store's teacher list and returns the picks to
 * the caller. initAfter requests the list, and on success initData builds sorted SortBean rows,
 * pre-checks the ids passed in the "userId" extra and greys out teachers bound to another class.
 * connectData then links the side index bar and the list scroll in both directions. TeacherAdapter
 * reports check box taps through checkItem, which keeps the OK button enabled only while at least
 * one row is checked, and OK joins the checked ids and names with commas and returns them as the
 * activity result.
 */
package com.dramerio.upb.module.video.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrelia.lib_core.util.BenzIs;
import com.ralrelia.lib_net.RetrofitCallBack;
import com.dramerio.upb.R;
import com.dramerio.upb.base.BaseActivity;
import com.dramerio.upb.bean.TeacherListResponse;
import com.dramerio.upb.module.video.adapter.TeacherAdapter;
import com.dramerio.upb.module.video.bean.SortBean;
import com.dramerio.upb.request.ClassRequest;
import com.dramerio.upb.util.AccountManager;
import com.dramerio.upb.util.CommonUtil;
import com.dramerio.upb.util.SortComparator;
import com.dramerio.upb.view.NavigationBar;
import com.dramerio.upb.view.sidebar.SideBarLayout;
import com.utils.progress.LoadingProgressUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.WeakHashMap;

public class ClassTeacherActivity extends BaseActivity implements TeacherAdapter.OnItemCheckListener {

    private RecyclerView rvTeacher;
    private SideBarLayout sblTeacher;
    /**
     * Sorted rows shared by the adapter, the side bar handlers and the OK button; it stays null
     * until the request succeeds, and connectData is only called after initData has filled it.
     */
    private ArrayList<SortBean> mList;
    private TextView mRightView;
    private String class_id;
    /**
     * -1 means no scroll state change has been seen since the list last went idle.
     */
    private int mScrollState = -1;

    @Override
    public void initNavigationBar(NavigationBar bar) {
        super.initNavigationBar(bar);
        bar.setTitle("选择老师");
        mRightView = bar.getRightView();
        // Sized in dp so the button keeps the same physical size at any screen density.
        mRightView.getLayoutParams().width = CommonUtil.dip2px(ClassTeacherActivity.this, 60);
        mRightView.getLayoutParams().height = CommonUtil.dip2px(ClassTeacherActivity.this, 24);
        mRightView.setText(getString(R.string.common_ok_space));
        mRightView.setTextColor(getColor(R.color.white));
        mRightView.setBackgroundResource(R.drawable.common_gradient_selector_4);
        // Stays disabled until initData or checkItem finds a checked row, so the OK handler below
        // only runs with at least one selection.
        mRightView.setEnabled(false);
        mRightView.setOnClickListener(v -> {
            String ids = "";
            String names = "";
            // Builds strings like ",7,9" in list order, which is the sorted display order and not
            // the order in which the user checked the rows.
            for (SortBean bean : mList) {
                if (bean.check) {
                    ids += "," + bean.user_id;
                    names += "," + bean.name;
                }
            }
            Intent intent = new Intent();
            // substring(1) drops the leading comma, so checks on ids 7 and 9 give "7,9".
            intent.putExtra("userId", ids.substring(1));
            intent.putExtra("userName", names.substring(1));
            setResult(RESULT_OK, intent);
            back();
        });
    }

    @Override
    protected void initBundle() {
        super.initBundle();
    }

    @Override
    protected void initView() {
        super.initView();
        rvTeacher = findViewById(R.id.rv_teacher);
        sblTeacher = findViewById(R.id.sbl_teacher);
    }

    @Override
    protected void initAfter() {
        super.initAfter();
        // Common account parameters plus the store id scope the teacher list to the current store.
        WeakHashMap<String, Object> params = AccountManager.getInstance().getCommonRequestParams();
        params.put("store_id", AccountManager.getInstance().getStoreId());
        ClassRequest.getInstance().requestTeacherList(params, new RetrofitCallBack<TeacherListResponse>() {
            @Override
            public void onBegin() {
                LoadingProgressUtil.showProgress(ClassTeacherActivity.this);
            }

            @Override
            public void onSuccess(TeacherListResponse response) {
                // An empty list only shows a toast, leaving mList, the side bar and the list
                // unset.
                if (BenzIs.getInstance().isEmpty(response.data)) {
                    Toast.makeText(ClassTeacherActivity.this, "暂无老师", Toast.LENGTH_SHORT).show();
                    return;
                }
                initData(response.data);
                connectData();
            }

            @Override
            public void onError(ApiException e) {
                Toast.makeText(ClassTeacherActivity.this, "教师列表获取失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                LoadingProgressUtil.hideProgress(ClassTeacherActivity.this);
            }
        });
    }

    private void initData(List<TeacherListResponse.DataBean> data) {
        mList = new ArrayList<SortBean>();
        // Comma-separated ids already chosen by the caller, in the same format the OK button
        // returns, so reopening the screen restores the previous choice.
        String userId = getIntent().getStringExtra("userId");
        String class_id = getIntent().getStringExtra("class_id");
        ArrayList<String> users = new ArrayList<>();
        if (userId != null) {
            String[] split = userId.split(",");
            for (String s : split) {
                users.add(s);
            }
        }
        for (TeacherListResponse.DataBean bean : data) {
            // The second argument is the login name joined with the account domain, shown after
            // the real name in each row.
            SortBean sortBean = new SortBean(bean.real_name, bean.user_name + "@" + AccountManager.getInstance().getUser().domain);
            sortBean.className = bean.class_name;
            sortBean.class_id = bean.class_id;
            sortBean.user_id = bean.user_id;
            if (users.contains(sortBean.user_id)) {
                sortBean.check = true;
            }
            // Class id "0" (no class) and the class passed as "class_id" both stay selectable; any
            // other teacher is disabled and unchecked even if listed in "userId".
            if (TextUtils.equals("0", bean.class_id)) {
            } else if (TextUtils.equals(class_id, bean.class_id)) {
            } else {
                sortBean.enable = false;
                sortBean.check = false;
            }
            mList.add(sortBean);
        }
        // Evaluated before sorting; sorting only reorders rows, so the result is the same either
        // way.
        mRightView.setEnabled(enable());
        // Must run before the word list and the adapter are built, because TeacherAdapter compares
        // each row with the one before it and needs rows with equal words next to each other.
        Collections.sort(mList, new SortComparator());
        // Collects each distinct word once, in first-seen order: words A, A, B, D give A, B, D for
        // the side bar.
        ArrayList<String> words = new ArrayList<>();
        for (SortBean sortBean : mList) {
            if (words.contains(sortBean.word)) {
                continue;
            }
            words.add(sortBean.word);
        }
        sblTeacher.getSortView().setWordList(words);

        rvTeacher.setLayoutManager(new LinearLayoutManager(this));
        rvTeacher.setAdapter(new TeacherAdapter(this, mList, this));
        rvTeacher.setNestedScrollingEnabled(false);
    }

    private void connectData() {
        sblTeacher.setSideBarLayout(text -> {
            // Scrolls to the first row whose word equals the tapped letter; a letter with no rows
            // does nothing.
            for (int i = 0; i < mList.size(); i++) {
                if (TextUtils.equals(mList.get(i).word, text)) {
                    rvTeacher.smoothScrollToPosition(i);
                    break;
                }
            }
        });
        rvTeacher.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                mScrollState = newState;
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only updates the side bar letter after a scroll state change, so scroll
                // callbacks from layout passes alone leave the letter as it is.
                if (mScrollState != -1) {
                    RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
                    int pos = 0;
                    if (manager instanceof LinearLayoutManager) {
                        pos = ((LinearLayoutManager) manager).findFirstVisibleItemPosition();
                    }
                    sblTeacher.onItemScrollUpdateText(mList.get(pos).word);
                    // Reset at idle so the next update again needs a fresh state change.
                    if (mScrollState == RecyclerView.SCROLL_STATE_IDLE) {
                        mScrollState = -1;
                    }
                }
            }
        });
    }

    @Override
    public void checkItem(boolean check, int pos) {
        // pos indexes mList directly, because the adapter shows this same list.
        mList.get(pos).check = check;
        mRightView.setEnabled(enable());
    }

    /**
     * True as soon as any row is checked; an empty list gives false.
     */
    private boolean enable() {
        for (SortBean bean : mList) {
            if (bean.check) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_class_teacher;
    }
}
