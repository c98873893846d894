/*
 * Shows a class's photo posts as a paged list, one page at a time, for either a parent or a
 * teacher account. request() resets to page 1 and picks the data source. Parent builds fetch the
 * child's photos and learn the class from the response. Teachers fetch their own class_id's
 * photos, unless their class is "0", in which case a placeholder is shown. Each successful reply
 * goes through render(), which either replaces the list or appends to it. The adapter calls
 * showMoreView() and loadMore() to page forward, and the mLoading flag set by each request's
 * callbacks keeps pages from being requested twice.
 */
package com.dramerio.upb.module.photo.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrelia.lib_net.RetrofitCallBack;
import com.dramerio.upb.R;
import com.dramerio.upb.bean.BabyPhotoResponse;
import com.dramerio.upb.bean.PhotoList;
import com.dramerio.upb.bean.TeacherPhotoResponse;
import com.dramerio.upb.fragment.MainFragment;
import com.dramerio.upb.fragment.NoClassFragment;
import com.dramerio.upb.listener.OnLoadMoreListener;
import com.dramerio.upb.module.photo.activity.PublishActivity;
import com.dramerio.upb.module.photo.adapter.PhotoListAdapter;
import com.dramerio.upb.request.ClassRequest;
import com.dramerio.upb.util.AccountManager;
import com.dramerio.upb.util.CommonUtil;
import com.dramerio.upb.util.Flavor;
import com.dramerio.upb.view.NavigationBar;
import com.utils.progress.LoadingProgressUtil;

import java.util.WeakHashMap;

public class PhotoListFragment extends MainFragment implements OnLoadMoreListener {

    private RecyclerView rvClass;
    private String class_name;
    private String class_id;
    private PhotoListAdapter mPhotoListAdapter;
    private FrameLayout mNoClassLayout;
    private LinearLayout content;
    private NoClassFragment mNoClassFragment;
    private NavigationBar mNavigationBar;
    /**
     * The page last asked for, and the shows of all pages loaded so far.
     */
    private int mPage = 1;
    private PhotoList mPhotoList;
    private boolean mLoading;

    /**
     * Stores both values in the arguments Bundle rather than in fields, so a fragment the system
     * re-creates through the empty constructor still finds them in onCreate.
     */
    public PhotoListFragment(String class_id, String class_name) {
        Bundle arguments = new Bundle();
        arguments.putString("class_id", class_id);
        arguments.putString("class_name", class_name);
        setArguments(arguments);
    }

    /**
     * For the system, which re-creates the fragment with the class in its arguments.
     */
    public PhotoListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireArguments() throws if no arguments were ever set, so every instance must be built
        // through the two-argument constructor before it is restored.
        class_id = requireArguments().getString("class_id");
        class_name = requireArguments().getString("class_name");
    }

    @Override
    public void initNavigationBar(NavigationBar navigationBar) {
        this.mNavigationBar = navigationBar;
        super.initNavigationBar(navigationBar);
        navigationBar.setVisibility(View.VISIBLE);
        navigationBar.setTitle(class_name);
        navigationBar.getLeftView().setOnClickListener(v -> {
            mActivity.finish();
        });


        // For parent builds and teacher accounts the back button is hidden, so the finish()
        // listener above can only be reached in other cases.
        if (Flavor.isParent()) {
            navigationBar.getLeftView().setVisibility(View.GONE);
        }
        if (AccountManager.getInstance().isTeacher()) {
            navigationBar.getLeftView().setVisibility(View.GONE);
        }

        // Only a teacher whose own class_id is not "0" gets the publish button, which is styled in
        // place as a 62 x 24 dp pill with the edit icon on its left.
        if (AccountManager.getInstance().isTeacher() && !TextUtils.equals("0", AccountManager.getInstance().getTeacher().class_id)) {
            final TextView rightView = navigationBar.getRightView();
            rightView.getLayoutParams().width = CommonUtil.dip2px(mContext, 62);
            rightView.getLayoutParams().height = CommonUtil.dip2px(mContext, 24);
            rightView.setText("发布");
            Drawable editIcon = mContext.getDrawable(R.drawable.photo_edit);
            // A drawable passed to setCompoundDrawables must already have bounds, or it is drawn
            // at zero size.
            editIcon.setBounds(0, 0, editIcon.getIntrinsicWidth(), editIcon.getIntrinsicHeight());
            rightView.setCompoundDrawables(editIcon, null, null, null);
            rightView.setPadding(CommonUtil.dip2px(mContext, 10), 0, CommonUtil.dip2px(mContext, 10), 0);
            rightView.setCompoundDrawablePadding(CommonUtil.dip2px(mContext, 5));
            rightView.setTextColor(mContext.getColor(R.color.white));
            rightView.setBackgroundResource(R.drawable.gradient_blue);

            rightView.setOnClickListener(v -> {
                Intent intent = new Intent(mActivity, PublishActivity.class);
                // Request code 1 is the one onActivityResult checks before it reloads the list.
                startActivityForResult(intent, 1);
            });
        }
    }

    @Override
    protected int initLayout() {
        return R.layout.fragment_photo_list;
    }

    @Override
    protected void initBundle() {
        super.initBundle();

    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        mNoClassLayout = view.findViewById(R.id.no_class);
        rvClass = view.findViewById(R.id.rv_class);
        content = view.findViewById(R.id.content);

        rvClass.setLayoutManager(new LinearLayoutManager(mContext));
        mPhotoListAdapter = new PhotoListAdapter(mActivity, mActivity);
        // The adapter calls back into showMoreView() and loadMore() on this fragment.
        mPhotoListAdapter.setOnLoadMoreListener(this);
        rvClass.setAdapter(mPhotoListAdapter);
    }

    @Override
    protected void initAfter() {
        super.initAfter();
        // The content stays hidden until a successful reply makes it visible, so an empty or
        // failed first load shows nothing behind the progress view.
        content.setVisibility(View.GONE);
        request(true);
    }

    /**
     * Sends the class_id taken from the arguments together with the current mPage. A reply for
     * page 1 replaces the list, and a reply for a later page is appended to it.
     */
    private void teacherPhoto(boolean showLoading) {
        WeakHashMap<String, Object> params = AccountManager.getInstance().getCommonRequestParams();
        params.put("class_id", class_id);
        params.put("page", mPage);

        ClassRequest.getInstance().requestTeacherPhotos(params, new RetrofitCallBack<TeacherPhotoResponse>() {

            @Override
            public void onBegin() {
                // Set on begin and cleared on finish, so loadMore() ignores scroll triggers while
                // this request is pending.
                mLoading = true;
                if (showLoading)
                    LoadingProgressUtil.showProgress(mActivity);
            }

            @Override
            public void onSuccess(TeacherPhotoResponse teacherResponse) {
                content.setVisibility(View.VISIBLE);
                render(teacherResponse.data);
            }

            @Override
            public void onError(ApiException e) {
                Toast.makeText(mContext, e.mMsg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                mLoading = false;
                LoadingProgressUtil.hideProgress(mActivity);
            }

        });
    }

    /**
     * No class_id is sent here. The reply itself names the child's class, and a class_id of "0" in
     * it means the child has not joined any class.
     */
    private void parentPhoto(boolean showLoading) {
        WeakHashMap<String, Object> params = AccountManager.getInstance().getCommonRequestParams();
        params.put("page", mPage);

        ClassRequest.getInstance().getBabyPhotos(params, new RetrofitCallBack<BabyPhotoResponse>() {

            @Override
            public void onBegin() {
                mLoading = true;
                if (showLoading)
                    LoadingProgressUtil.showProgress(mActivity);
            }

            @Override
            public void onSuccess(BabyPhotoResponse babyPhotoResponse) {
                if (TextUtils.equals(babyPhotoResponse.data.classX.class_id, "0")) {
                    content.setVisibility(View.GONE);
                    mNoClassLayout.setVisibility(View.VISIBLE);
                    // One placeholder at a time: a new one only once the earlier one is removed.
                    if (mNoClassFragment == null || !mNoClassFragment.isAdded()) {
                        mNoClassFragment = new NoClassFragment("孩子还没有加入班级", "无法观看“班级时光集”，请咨询班级老师获取邀请码！");
                        getChildFragmentManager().beginTransaction().add(R.id.no_class, mNoClassFragment).commitAllowingStateLoss();
                    }
                } else {
                    mNoClassLayout.setVisibility(View.GONE);
                    if (mNoClassFragment != null) {
                        getChildFragmentManager().beginTransaction().remove(mNoClassFragment).commitAllowingStateLoss();
                    }

                    // The title comes from the reply and replaces the class_name passed in the
                    // arguments.
                    mNavigationBar.setTitle(babyPhotoResponse.data.classX.class_name);
                    content.setVisibility(View.VISIBLE);
                    render(babyPhotoResponse.data.list);
                }
            }

            @Override
            public void onError(ApiException e) {
                Toast.makeText(mContext, e.mMsg, Toast.LENGTH_SHORT).show();
                // A failed parent request hides both the list and the placeholder, which leaves
                // only the toast.
                mNoClassLayout.setVisibility(View.GONE);
                content.setVisibility(View.GONE);
            }

            @Override
            public void onFinish() {
                mLoading = false;
                LoadingProgressUtil.hideProgress(mActivity);
            }

        });
    }

    @Override
    public void refresh(boolean showLoading) {
        request(showLoading);
    }

    private void request(boolean showLoading) {
        // Must be reset before the fetch so that render() treats the reply as a first page and
        // replaces the list instead of appending to it.
        mPage = 1;
        if (Flavor.isParent()) {
            parentPhoto(showLoading);
        } else {
            // A teacher without a class makes no request at all. The content view keeps whatever
            // visibility it had, which is hidden on the first load.
            if (AccountManager.getInstance().isTeacher() && TextUtils.equals("0", AccountManager.getInstance().getTeacher().class_id)) {
                mNoClassLayout.setVisibility(View.VISIBLE);
                // The placeholder is added once; a later refresh keeps it.
                if (getChildFragmentManager().findFragmentById(R.id.no_class) == null) {
                    getChildFragmentManager().beginTransaction().add(R.id.no_class, new NoClassFragment("您尚未加入班级", "请联系园长给您设置班级")).commitAllowingStateLoss();
                }
            } else {
                mNoClassLayout.setVisibility(View.GONE);

                // Null until initNavigationBar has run. In that case the title set there already
                // uses class_name.
                if (mNavigationBar != null) {
                    mNavigationBar.setTitle(class_name);
                }
                teacherPhoto(showLoading);
            }
        }
    }

    /**
     * The first page replaces the list; a later one is added to it.
     */
    private void render(PhotoList page) {
        // For pages after the first, the earlier posts are put in front of the new ones. For
        // example, 20 posts already shown plus a page 2 of 10 gives 30 posts, with the old ones
        // first. The merged list then takes the new page's next_page_url.
        if (mPage > 1) {
            page.data.addAll(0, mPhotoList.data);
        }
        mPhotoList = page;
        mPhotoListAdapter.render(mPhotoList);
    }

    @Override
    public boolean showMoreView() {
        // There is more to load only while the most recently received page names a next page.
        // Before the first reply, mPhotoList is null, so nothing more is offered.
        return mPhotoList != null && !TextUtils.isEmpty(mPhotoList.next_page_url);
    }

    @Override
    public void loadMore() {
        // Skipping here while a request is in flight keeps mPage from being counted up twice for
        // one page.
        if (mLoading) {
            return;
        }
        // Incremented before the request so the fetch methods send the next page number, and so
        // render() sees mPage > 1 and appends.
        mPage++;
        if (Flavor.isParent()) {
            parentPhoto(false);
        } else {
            teacherPhoto(false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            // Re-running initAfter() hides the list and reloads from page 1 with the progress view
            // shown, so a newly published post appears at once.
            initAfter();
        }
    }
}
