/*
 * Hosts five tab fragments under a bottom RadioGroup and swaps them in one container by hiding the
 * current one and adding or showing the next. Taps on the tabs and the centre image, and
 * CategoryEvents from EventBus, all end in switchFragment, which keeps currentFragment in step
 * with the static selectedIndex. A CategoryEvent jumps to the second tab and stores its category
 * in the static recommendCategory, while every ordinary tab change clears it. At start the
 * activity checks for app updates, on Android M and later only once write storage permission is
 * held or granted. Each resume re-registers the push service and binds the saved phone number as
 * an alias.
 */
package com.jaltanix.homehelper.activity;

import android.Manifest;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import order.CategoryEvent;

import app.update.UpdateChecker;

import cn.jzvd.JZVideoPlayer;

import com.igexin.sdk.PushManager;
import com.jaltanix.homehelper.activity.getui.DemoIntentService;
import com.jaltanix.homehelper.activity.getui.DemoPushService;
import com.jaltanix.homehelper.fragment.Fragment1;
import com.jaltanix.homehelper.fragment.Fragment2;
import com.jaltanix.homehelper.fragment.Fragment3;
import com.jaltanix.homehelper.fragment.Fragment4;
import com.jaltanix.homehelper.fragment.Fragment5;
import com.jaltanix.util.AppConstants;
import com.jaltanix.util.SysApplication;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity_two extends AppCompatActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    //第一个fragment
    Fragment1 fragment1;
    //第二个fragment
    Fragment2 fragment2;
    //第3个fragment
    Fragment3 fragment3;
    //第4个fragment
    Fragment4 fragment4;
    //第5个fragment
    Fragment5 fragment5;
    //添加fragment的FremeLayout
    FrameLayout fragmentContainer;
    //底部RadioGroup
    RadioGroup tabGroup;
    //底部RadioButton 第一项
    RadioButton tabButton1;
    //底部RadioButton 第二项
    RadioButton tabButton2;
    //底部RadioButton 第三项
    RadioButton tabButton3;
    //底部RadioButton 第四项
    RadioButton tabButton4;
    //底部RadioButton 第五项
    RadioButton tabButton5;
    //中间按钮
    ImageView shortcutImage;
    //fragment列表
    List<Fragment> fragmentList = new ArrayList<>();
    //记录当前选中的Fragment 索引
    public static int selectedIndex;

    boolean pendingCheck;

    /**
     * While true, onCheckedChanged only records the new index and leaves the fragments and
     * recommendCategory alone; getHotkey raises it around its own programmatic check of the second
     * tab.
     */
    boolean suppressTabSwitch;

    /**
     * Fragment now visible in the container, or null until the first switch; switchFragment
     * compares against it to skip switching to the fragment already shown.
     */
    private Fragment currentFragment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_two);
        SysApplication.getInstance().addActivity(this);
        pendingCheck = false;
        // initViews checks the first tab after attaching the listener, so the first fragment is
        // added here through onCheckedChanged.
        initViews();

        Log.e("ThreadMode", "ThreadMode-----oncreate");

        // Registered here and unregistered in onDestroy, so getHotkey receives CategoryEvents from
        // creation to destruction, including while the activity is paused.
        EventBus.getDefault().register(this);
        // Below Android M the storage permission is granted at install time, so the update check
        // runs at once; otherwise requestStoragePermission decides when it runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestStoragePermission();
        } else {
            checkUpdate(true, 0);
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.e("ThreadMode","ThreadMode-----onStart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("ThreadMode","ThreadMode-----onResume");
        // Runs on every resume, so push initialization and alias binding repeat each time the
        // activity returns to the foreground.
        registerPush();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Maps the checked button to a zero-based tab index, e.g. button4 gives 3; an unknown id
        // falls back to the first tab.
        switch (checkedId){
            case R.id.button1:
                selectedIndex=0;
                break;
            case R.id.button2:
                selectedIndex=1;
                break;
            case R.id.button3:
                selectedIndex=2;
                break;
            case R.id.button4:
                selectedIndex=3;
                break;
            case R.id.button5:
                selectedIndex=4;
                break;
            default:
                selectedIndex=0;
                break;
        }

        // The index is updated before this return, so selectedIndex matches the checked button
        // even when the switch is suppressed.
        if (suppressTabSwitch) return;

        // Leaving the first tab stops any video player; switching back to it does not.
        if (selectedIndex != 0) {
            JZVideoPlayer.releaseAllVideos();
        }
        // 切换到其他 tab 时清除推荐分类状态
        recommendCategory = null;
        // getFragmentAt relies on initViews having filled fragmentList with the five fragments in
        // tab order.
        Fragment nextFragment = getFragmentAt(selectedIndex);
        switchFragment(currentFragment, nextFragment);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.imagefra3:
                JZVideoPlayer.releaseAllVideos();
                // Checking the third button fires onCheckedChanged, which performs the actual
                // switch to the third fragment.
                tabGroup.check(R.id.button3);
                break;
        }
    }

    /**
     * Set only by getHotkey when the event carries a category, and cleared by every unsuppressed
     * tab change; being static, it is shared by all instances and readable without a reference to
     * this activity.
     */
    public static CategoryEvent recommendCategory;

    //初始化View
    private void initViews() {
        tabGroup = (RadioGroup) findViewById(R.id.radiogroup);
        fragmentContainer = (FrameLayout) findViewById(R.id.framelayout);
        tabButton1 = (RadioButton) findViewById(R.id.button1);
        tabButton2 = (RadioButton) findViewById(R.id.button2);
        tabButton3 = (RadioButton) findViewById(R.id.button3);
        tabButton4 = (RadioButton) findViewById(R.id.button4);
        tabButton5 = (RadioButton) findViewById(R.id.button5);
        shortcutImage = (ImageView) findViewById(R.id.imagefra3);
        //初始化fragment
        fragment1 = new Fragment1();
        fragment2 = new Fragment2();
        fragment3 = new Fragment3();
        fragment4 = new Fragment4();
        fragment5 = new Fragment5();
        //添加到fragment集合之，配合着索引切换fragment使用
        fragmentList.add(fragment1);
        fragmentList.add(fragment2);
        fragmentList.add(fragment3);
        fragmentList.add(fragment4);
        fragmentList.add(fragment5);

        shortcutImage.setOnClickListener(this);
        tabGroup.setOnCheckedChangeListener(this);

        // Must come after setOnCheckedChangeListener so that the listener fires and shows the
        // first fragment.
        tabGroup.check(R.id.button1);
    }

    private Fragment getFragmentAt(int index) {
        // Returns null only when the list is empty; an index outside 0 to size-1 throws
        // IndexOutOfBoundsException from the list.
        if (fragmentList != null && fragmentList.size() > 0) {
            return fragmentList.get(index);
        }
        return null;
    }
    public void switchFragment(Fragment from, Fragment to) {
        // Switching to the fragment already shown does nothing, so no transaction is committed and
        // no onResume is forced.
        if (currentFragment != to) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            // A fragment is added to the container on its first visit; later visits only toggle
            // visibility, so each fragment keeps its views and state between tabs.
            if (!to.isAdded()) {
                if (from != null) {
                    transaction.hide(from);
                }
                transaction.add(R.id.framelayout, to).commit();
                currentFragment = to;
            } else {
                if (from != null) {
                    transaction.hide(from);
                }
                transaction.show(to).commit();
                currentFragment = to;
                // Showing a hidden fragment does not run its lifecycle again, so onResume is
                // called by hand: for the third and fifth tabs on every visit, and for the second
                // only when a recommended category is pending.
                if (to == fragment2 && recommendCategory != null) {
                    to.onResume();
                }
                if (to == fragment5) {
                    to.onResume();
                }

                if (to == fragment3) {
                    to.onResume();
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getHotkey(CategoryEvent categoryEvent) {
        Log.e("recommendedcategory", "recommendedcategory---------------" + categoryEvent.getCategory());
        // Raised before the programmatic check so that onCheckedChanged neither clears
        // recommendCategory nor switches before the new category is stored.
        suppressTabSwitch = true;
        tabButton2.setChecked(true);  // onCheckedChanged 因 suppressTabSwitch 不切换 fragment
        // A null category clears any earlier recommendation, so the second tab opens without one.
        if (categoryEvent.getCategory() != null)
            recommendCategory = categoryEvent;
        else recommendCategory = null;

        // Switching after the category is stored lets the forced onResume of the second fragment
        // see it; if the second tab is already current, switchFragment does nothing and the
        // category is only stored.
        Fragment target = getFragmentAt(1);
        switchFragment(currentFragment, target);
        // Lowered again so that later taps switch fragments normally.
        suppressTabSwitch = false;
    }

    public void registerPush() {
        PushManager.getInstance().initialize(this.getApplicationContext(), DemoPushService.class);
        PushManager.getInstance().registerPushIntentService(this.getApplicationContext(), DemoIntentService.class);

        final SharedPreferences sp = getSharedPreferences(AppConstants.USER_TABLE, MODE_PRIVATE);
        String phone = sp.getString("phone", "");

        Log.e("ClientId","ClientId--------"+PushManager.getInstance().getClientid(this));
        // The alias is bound only when a non-empty phone number was saved in the user preferences;
        // the client id is logged either way.
        if(phone!=null&&!phone.equals("")) {
            boolean boo = PushManager.getInstance().bindAlias(this, phone, "111");
            Log.e("registerGeTui","registerGeTui----------"+boo);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {
        // A true result from JZVideoPlayer.backPress() consumes the back press, and the activity stays
        // open.
        if (JZVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops all video players whenever the activity leaves the foreground.
        JZVideoPlayer.releaseAllVideos();
    }

    /**
     * 申请存储和安装权限
     */
    private void requestStoragePermission() {
        // With write permission already held the update check runs immediately; otherwise it waits
        // for onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // 已经拒绝过一次，显示说明
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // The explanation appears only after an earlier denial, and the request is made
                // again either way.
                showToast("请开通相关权限，否则无法正常使用本应用！");
            }
            // 申请权限
            ActivityCompat.requestPermissions(this,
                    new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.REQUEST_INSTALL_PACKAGES
                    },
                    1001);
        } else {
            checkUpdate(true, 0);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result, write storage, is checked; a denial or any other request code
        // skips the update check.
        if (requestCode == 1001 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            checkUpdate(true, 0);
        }
    }

    /**
     * 检查更新
     */
    private void checkUpdate(boolean showProgress, int flag) {
        // Every call site passes true and 0, so the checker is always built with progress shown
        // and flag 0.
        new UpdateChecker(this, showProgress, flag).checkForUpdate();
    }

    /**
     * 弹出Toast信息
     */
    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
