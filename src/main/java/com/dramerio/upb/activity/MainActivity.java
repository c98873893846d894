/*
 * Hosts the home screen, where a bottom navigation bar switches among three fragments kept in
 * mFragments and shown or hidden in one content view. In the parent flavor the tabs are built at
 * once and parent info is fetched in the background. Otherwise the activity starts store-list,
 * teacher-info and permission requests. The first two share the requestNum counter, and whichever
 * of them answers second calls initTab, which picks the tab set from the teacher's user_type or
 * shows a reload page. Resume, store-change and activity-result events are then passed on to the
 * built fragments.
 */
package com.dramerio.upb.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.ralrelia.lib_core.util.StatusBarUtil;
import com.ralrelia.lib_net.RetrofitCallBack;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.dramerio.upb.R;
import com.dramerio.upb.base.BaseActivity;
import com.dramerio.upb.bean.ParentInfoResponse;
import com.dramerio.upb.bean.PermissionsResponse;
import com.dramerio.upb.bean.Store;
import com.dramerio.upb.bean.TeacherInfoResponse;
import com.dramerio.upb.fragment.MainFragment;
import com.dramerio.upb.fragment.MeFragment;
import com.dramerio.upb.fragment.PhotoFragment;
import com.dramerio.upb.fragment.ReLoadFragment;
import com.dramerio.upb.fragment.VideoFragment;
import com.dramerio.upb.module.photo.fragment.PhotoListFragment;
import com.dramerio.upb.request.AccountRequest;
import com.dramerio.upb.request.ClassRequest;
import com.dramerio.upb.util.AccountManager;
import com.dramerio.upb.util.Flavor;
import com.dramerio.upb.view.NavigationBar;
import com.utils.progress.LoadingProgressUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

/**
 * 首页
 */
public class MainActivity extends BaseActivity implements ReLoadFragment.OnReloadListener, VideoFragment.OnStoreChangeListener {
    /**
     * Number of counted requests (store list and teacher info) that must answer before initTab
     * runs; the permission request is not counted.
     */
    private static final int MAX = 2;
    private BottomNavigationView bnnMain;
    /**
     * Tab fragments in bottom-bar order: index 0 video, 1 album, 2 me. The list is null until
     * initAfter (parent flavor) or initTab builds it.
     */
    private List<MainFragment> mFragments;
    /**
     * Index of the fragment currently shown; setFragmentPosition hides mFragments.get(lastIndex)
     * before switching, and onBackPressed and onResume read it.
     */
    private int lastIndex;
    /**
     * Reload page currently added to the content view, kept so a later initTab can remove it
     * before adding a new one or the tabs.
     */
    private ReLoadFragment mReLoadFragment;
    /**
     * Count of answers, success or error, from the two counted requests; initAfter resets it to 0
     * so a reload starts a fresh round.
     */
    private int requestNum = 0;

    /**
     * False until the first onResume, so the resume right after creation skips refreshing and only
     * later resumes refresh the fragments.
     */
    private boolean needRefresh = false;

    @Override
    public void initNavigationBar(NavigationBar navigationBar) {
        navigationBar.setVisibility(View.GONE);
    }

    @Override
    protected void initBundle() {
        super.initBundle();

    }

    @Override
    protected void initView() {
        super.initView();
        bnnMain = findViewById(R.id.bnn_main);
        // A null tint list leaves the menu icons in their own drawable colours instead of the
        // bar's tint.
        bnnMain.setItemIconTintList(null);
        // Must run after bnnMain is found, since clearToast walks the bar's first child.
        clearToast();
        // Menu ids map to fragment indexes 0, 1 and 2; returning true lets the bar mark the tapped
        // item as selected.
        bnnMain.setOnNavigationItemSelectedListener(item -> {
            switch (item.getItemId()) {
                case R.id.video:
                    setFragmentPosition(0);
                    break;
                case R.id.photo:
                    setFragmentPosition(1);
                    break;
                case R.id.me:
                    setFragmentPosition(2);
                    break;
            }
            return true;
        });
    }

    @Override
    protected void initAfter() {
        super.initAfter();
        // The parent flavor needs no store or teacher data, so its tabs are built at once and the
        // reload page is not used on this path.
        if (Flavor.isParent()) {
            findViewById(R.id.content).setVisibility(View.VISIBLE);
            findViewById(R.id.bnn_main).setVisibility(View.VISIBLE);
            mFragments = new ArrayList<>();
            mFragments.add(new VideoFragment(this)); //视频
            mFragments.add(new PhotoListFragment("", "")); //相册
            mFragments.add(new MeFragment());//我的
            // With lastIndex still 0, the hidden "last" fragment and the shown one are the same,
            // so the net effect is the video fragment shown.
            setFragmentPosition(0);
            //请求家长信息
            AccountRequest.getInstance().requestParentInfo(AccountManager.getInstance().getCommonRequestParams(), new RetrofitCallBack<ParentInfoResponse>() {
                @Override
                public void onBegin() {
                }

                @Override
                public void onError(ApiException e) {
                }

                @Override
                public void onSuccess(ParentInfoResponse response) {
                    AccountManager.getInstance().setParent(response.data.info);
                }

                @Override
                public void onFinish() {
                }
            });
        } else {
            // Reset so both answers of this round are counted from zero; the progress stays up
            // until the onFinish that sees the count at MAX.
            requestNum = 0;
            LoadingProgressUtil.showProgress(this);
            //请求门店列表
            storeList();
            //教师主页
            teacherMain();
            //权限列表
            permissions();
        }
    }

    /**
     * 权限信息
     */
    private void permissions() {
        // Saves the permission data on success only; this request neither advances requestNum nor
        // affects initTab, so the tabs can appear before it answers.
        WeakHashMap<String, Object> params = AccountManager.getInstance().getCommonRequestParams();
        ClassRequest.getInstance().requestPermissions(params, new RetrofitCallBack<PermissionsResponse>() {
            @Override
            public void onBegin() {

            }

            @Override
            public void onError(ApiException e) {
            }

            @Override
            public void onSuccess(PermissionsResponse response) {
                AccountManager.getInstance().setPermission(response.data);
            }

            @Override
            public void onFinish() {
            }

        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only an explicit position of 0 switches back to the video tab; a missing extra gives -1,
        // and that or any other value is ignored. setFragmentPosition needs mFragments already
        // built.
        int position = intent.getIntExtra("position", -1);
        if (position == 0) {
            bnnMain.setSelectedItemId(R.id.video);
            setFragmentPosition(position);
        }
    }

    /**
     * 请求门店列表
     */
    private void storeList() {
        // Saves the list in AccountManager and, when current_count is positive, makes the first
        // item the current store.
        WeakHashMap<String, Object> params = AccountManager.getInstance().getCommonRequestParams();
        ClassRequest.getInstance().requestStoreList(params, new RetrofitCallBack<Store>() {
            @Override
            public void onBegin() {

            }

            @Override
            public void onError(ApiException e) {
                // Errors advance the counter like successes, so a failed request still lets the
                // second answer trigger initTab.
                requestNum++;
                Toast.makeText(MainActivity.this, e.mMsg, Toast.LENGTH_SHORT).show();
                if (requestNum >= MAX) {
                    initTab();
                }
            }

            @Override
            public void onSuccess(Store store) {
                requestNum++;
                AccountManager.getInstance().setStore(store);
                // With zero stores the saved id and name are left unchanged; initTab then sees
                // current_count <= 0 and shows the reload page.
                if (store.data.current_count > 0) {
                    AccountManager.getInstance().setStoreId(store.data.items.get(0).store_id);
                    AccountManager.getInstance().setStoreName(store.data.items.get(0).store);
                }
                // An error also counts toward MAX. Whichever answer brings the count to MAX
                // builds the tabs, or the reload page when something is missing.
                if (requestNum >= MAX) {
                    initTab();
                }
            }

            @Override
            public void onFinish() {
                // An onFinish that runs while the count is still below MAX leaves the progress
                // shown.
                if (requestNum >= MAX) {
                    LoadingProgressUtil.hideProgressWithoutAnim(MainActivity.this);
                }
            }
        });
    }

    /**
     * 设置底部tab
     */
    private void initTab() {
        // Three outcomes are checked in order. user_type 0 hides both the content and the bar. A
        // missing teacher, a missing store list or zero stores shows the reload page. Anything
        // else builds the tabs, with user_type 2 getting a class-scoped album and other types the
        // PhotoFragment album.
        if (AccountManager.getInstance().getTeacher() != null && AccountManager.getInstance().getTeacher().user_type == 0) {
            //无主管，无班主任
            findViewById(R.id.content).setVisibility(View.GONE);
            findViewById(R.id.bnn_main).setVisibility(View.GONE);
        } else if (AccountManager.getInstance().getTeacher() == null || AccountManager.getInstance().getStore() == null || AccountManager.getInstance().getStore().data.current_count <= 0) {
            //加载失败，显示重新加载
            findViewById(R.id.content).setVisibility(View.VISIBLE);
            findViewById(R.id.bnn_main).setVisibility(View.GONE);
            // Removes any earlier reload page so repeated failures leave only one in the content
            // view.
            if (mReLoadFragment != null) {
                getSupportFragmentManager().beginTransaction().remove(mReLoadFragment).commitAllowingStateLoss();
            }
            mReLoadFragment = new ReLoadFragment(this);
            // commitAllowingStateLoss lets this run from a network callback even after the
            // activity state has been saved.
            getSupportFragmentManager().beginTransaction().add(R.id.content, mReLoadFragment).commitAllowingStateLoss();
        } else {
            if (mReLoadFragment != null) {
                getSupportFragmentManager().beginTransaction().remove(mReLoadFragment).commitAllowingStateLoss();
            }
            findViewById(R.id.content).setVisibility(View.VISIBLE);
            findViewById(R.id.bnn_main).setVisibility(View.VISIBLE);
            if (AccountManager.getInstance().getTeacher().user_type == 2) {
                //班主任
                mFragments = new ArrayList<>();
                mFragments.add(new VideoFragment(this)); //视频
                // The class album is scoped to the teacher's own class id and name.
                mFragments.add(new PhotoListFragment(AccountManager.getInstance().getTeacher().class_id, AccountManager.getInstance().getTeacher().class_name)); //相册
                mFragments.add(new MeFragment());//我的
                setFragmentPosition(0);
            } else {
                //主管
                mFragments = new ArrayList<>();
                mFragments.add(new VideoFragment(this));//视频
                mFragments.add(new PhotoFragment()); //相册
                mFragments.add(new MeFragment());//我的
                setFragmentPosition(0);
            }
        }
    }

    /**
     * 请求教师信息
     */
    private void teacherMain() {
        AccountRequest.getInstance().requestUserInfo(AccountManager.getInstance().getCommonRequestParams(), new RetrofitCallBack<TeacherInfoResponse>() {
            @Override
            public void onBegin() {

            }

            @Override
            public void onError(ApiException e) {
                requestNum++;
                Toast.makeText(MainActivity.this, e.mMsg, Toast.LENGTH_SHORT).show();
                if (requestNum >= MAX) {
                    initTab();
                }
            }

            @Override
            public void onSuccess(TeacherInfoResponse response) {
                AccountManager.getInstance().setTeacher(response.data.info);
                requestNum++;
                if (requestNum >= MAX) {
                    initTab();
                }
            }

            @Override
            public void onFinish() {
                if (requestNum >= MAX) {
                    LoadingProgressUtil.hideProgressWithoutAnim(MainActivity.this);
                }
            }
        });
    }

    /**
     * 设置fragment
     */
    private void setFragmentPosition(int index) {
        // Status bar colour follows the tab: white for album, color_5566FF for me, and the theme
        // colour for video or any other index.
        if (index == 1) {
            StatusBarUtil.setStatusBarColor(mActivity, R.color.white);
        } else if (index == 2) {
            StatusBarUtil.setStatusBarColor(mActivity, R.color.color_5566FF);
        } else {
            StatusBarUtil.setStatusBarColor(mActivity, R.color.colorTheme);
        }

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment currentFragment = mFragments.get(index);
        // Read before lastIndex is overwritten, so the hidden fragment is the previous tab. For
        // example, going from 2 to 0 hides MeFragment and shows VideoFragment.
        Fragment lastFragment = mFragments.get(lastIndex);
        lastIndex = index;
        ft.hide(lastFragment);
        // A fragment not yet added is first removed in its own transaction and then added to the
        // content view in ft, so the hide, add and show commit together.
        if (!currentFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().remove(currentFragment).commitAllowingStateLoss();
            ft.add(R.id.content, currentFragment);
        }
        ft.show(currentFragment);
        ft.commitAllowingStateLoss();
    }

    /**
     * 屏蔽底部tab长按提示
     */
    private void clearToast() {
        // A long-click listener that returns true consumes the press, so long-pressing a tab shows
        // no hint. The menu view is the bar's first child.
        List<Integer> ids = new ArrayList<>();
        ids.add(R.id.video);
        ids.add(R.id.photo);
        ids.add(R.id.me);
        ViewGroup mainMenuView = (ViewGroup) bnnMain.getChildAt(0);
        for (int index = 0; index < ids.size(); index++) {
            mainMenuView.findViewById(ids.get(index)).setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On later resumes every added fragment except PhotoListFragment is refreshed, with true
        // passed only to the one whose index equals lastIndex.
        if (needRefresh) {
            //判断是否要刷新外层
            if (mFragments != null) {
                for (MainFragment fragment : mFragments) {
                    if (fragment.isAdded() && !(fragment instanceof PhotoListFragment)) {
                        if (lastIndex == mFragments.indexOf(fragment)) {
                            fragment.refresh(true);
                        } else {
                            fragment.refresh(false);
                        }
                    }
                }
            }
        } else {
            needRefresh = true;
        }
    }

    @Override
    public void onStoreChange() {
        //换门店
        if (mFragments != null && mFragments.get(1).isAdded() && mFragments.get(1) instanceof PhotoFragment) {
            mFragments.get(1).refresh(false);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mFragments != null) {
            for (Fragment fragment : mFragments) {
                // Each tab fragment receives the result, whether or not it is added or visible.
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_main;
    }

    @Override
    public void reload() {
        // Re-runs the whole start-up, including a fresh request round with requestNum reset.
        initAfter();
    }

    /**
     * Set by the first back press on the video tab.
     */
    private boolean mBackKeyPressed;

    @Override
    public void onBackPressed() {
        // Back from any other tab returns to the video tab instead of leaving.
        if (lastIndex != 0) {
            bnnMain.setSelectedItemId(R.id.video);
            setFragmentPosition(0);
        } else {
            if (!mBackKeyPressed) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                mBackKeyPressed = true;
                // The flag is cleared on the main thread after 1000 ms. A second press within that
                // second exits the process.
                //1秒钟内没有再次点击则将标识符设置为false
                new Handler(Looper.getMainLooper()).postDelayed(() -> mBackKeyPressed = false, 1000);
            } else {
                // A second press inside the window calls back() and then ends the process with
                // System.exit(0).
                back();
                System.exit(0);
            }
        }
    }

}
