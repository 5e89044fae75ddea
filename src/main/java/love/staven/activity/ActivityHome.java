/*
 * Runs the app's main screen: three swipeable pages (share, home, info), the title bar and an
 * optional ad banner, plus the photo flow that ends in saved image paths. At start-up, init syncs
 * user info and photo paths between the MainApp.key store and properties files, then builds the
 * pager and a page-change listener that sets the title, banner visibility and album background.
 * Fragments set the public is_avatar, position_avatar, photo_w and photo_h before calling
 * showChooseDialog. The chosen image then goes camera or gallery, then ActivityCrop, and returns
 * to onActivityResult. That method stores the path, updates views and widgets and rewrites the
 * photo properties file.
 */
package love.staven.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DigitalClock;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Properties;

import love.staven.MainApp;
import love.staven.R;
import love.staven.adapter.HomeFragmentPagerAdapter;
import love.staven.fragment.HomeFragment;
import love.staven.fragment.InfoFragment;
import love.staven.fragment.ShareFragment;
import love.staven.method.DialogCallback;
import love.staven.model.DialogInfo;
import love.staven.model.LTUserInfo;
import love.staven.model.RequestCode;
import love.staven.model.ResultCode;
import love.staven.utils.Constant;
import love.staven.utils.DialogHandler;
import love.staven.utils.SLog;
import love.staven.utils.Utils;
import love.staven.widget.WidgetUpdater;

import net.youmi.android.AdManager;
import net.youmi.android.diy.banner.DiyAdSize;
import net.youmi.android.diy.banner.DiyBanner;
import net.youmi.android.smart.SmartBannerManager;

public class ActivityHome extends BaseActivity {

    /**
     * Holds exactly three pages, indexed by the POSITION_ constants below.
     */
    private ViewPager pager_home;

    private RelativeLayout relative_home;

    private DigitalClock digital_clock;

    private TextView txt_status, txt_title;

    private LinearLayout linear_album_img;

    /**
     * The three fragment fields are assigned in initFragments during init; the page listener and
     * onActivityResult dereference them directly.
     */
    private ShareFragment shareFragment = null;

    public HomeFragment homeFragment = null;

    private InfoFragment infoFragment = null;

    /**
     * These indexes must match the order in which initFragments adds the fragments: share, home,
     * info.
     */
    private static final int POSITION_SHARE = 0;

    private static final int POSITION_HOME = 1;

    private static final int POSITION_EDIT = 2;

    /**
     * Preferred output size forwarded to the crop screen; nothing in this class assigns them, so
     * callers set them before the photo flow starts.
     */
    public int photo_w, photo_h;

    private AlertDialog dialog_choose = null;

    private View view_choose = null;

    /**
     * Camera output file: set when the camera button is pressed, read when the camera result
     * arrives, and deleted once cropping reports done.
     */
    private File file_take;

    /**
     * File name prefix for camera shots, chosen from is_avatar each time the dialog is shown.
     */
    private String fileHead = "";

    private DiyBanner diybanner = null;

    /**
     * Which avatar a finished crop replaces: 0 the first (man) avatar, 1 the second (woman); any
     * other value saves no avatar.
     */
    public int position_avatar = 0;

    /**
     * When true, the cropped image becomes an avatar; otherwise it becomes the home album photo.
     */
    public boolean is_avatar = false;

    /**
     * Kept in step with the pager so the back key knows whether the home page is showing; starts
     * at home because init opens that page.
     */
    private int position_pager = POSITION_HOME;

    @Override
    protected int getLayoutXML() {
        return R.layout.activity_home;
    }

    @Override
    protected void initTitle() {
        Button btn_left = (Button) find(R.id.btn_left);
        Button btn_right = (Button) find(R.id.btn_right);
        txt_title = (TextView) find(R.id.txt_title);
        txt_title.setText(R.string.title_home);

        btn_left.setVisibility(View.GONE);
        btn_right.setVisibility(View.VISIBLE);
        btn_right.setBackgroundResource(R.drawable.selector_title_more);

        btn_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToMoreSetting();
            }
        });
    }

    @Override
    protected void init() {
        // Screen size is stored before anything else so it is in the key store for later use.
        saveScreenResolution();

        linear_album_img = (LinearLayout) find(R.id.linear_album_img);
        relative_home = (RelativeLayout) find(R.id.relative_home);
        txt_status = (TextView) find(R.id.txt_status);
        digital_clock = (DigitalClock) find(R.id.digital_clock);
        pager_home = (ViewPager) find(R.id.viewPager);

        initInfoFromPropertiesFile();

        umengRelate();

        // Ads are enabled only when the remote parameter equals exactly "on"; any other value
        // turns them off.
        String ad_switcher = MobclickAgent.getConfigParams(context, "ad_switcher");
        SLog.e("ad_switcher is " + ad_switcher);
        if (ad_switcher.equals("on")) {
            MainApp.haveAd = true;
        } else {
            MainApp.haveAd = false;
        }

        if (MainApp.haveAd) {
            AdManager.getInstance(context).init("YOUR_YOUMI_APP_ID", "YOUR_YOUMI_APP_SECRET", false);
            SmartBannerManager.init(this);
            // The banner is created only when ads are on, so diybanner stays null otherwise and
            // youmiAdDisplay does nothing.
            diybanner = new DiyBanner(context, DiyAdSize.SIZE_MATCH_SCREENx32);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            relative_home.addView(diybanner, lp);
        }

        HomeFragmentPagerAdapter adapter = new HomeFragmentPagerAdapter(getSupportFragmentManager());
        pager_home.setAdapter(adapter);
        // Clearing first ensures the adapter holds exactly the three fresh fragments.
        adapter.removeAll();
        adapter.addAll(initFragments());
        // Starting on the middle page puts share to the left and info to the right.
        pager_home.setCurrentItem(POSITION_HOME);
        // With only three pages, a limit of 3 keeps every page alive, so fields such as
        // homeFragment.txt_days stay usable when the listener reaches them.
        pager_home.setOffscreenPageLimit(3);

        pager_home.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Recorded for onKeyDown before the per-page work.
                position_pager = position;
                switch (position) {
                    case POSITION_SHARE:
                        youmiAdDisplay(false);
                        txt_title.setText(R.string.title_share);
                        break;

                    case POSITION_HOME:
                        youmiAdDisplay(true);
                        txt_title.setText(R.string.title_home);
                        // The album background is reloaded on return to home because another page
                        // may have changed the path; a blank path or missing file leaves the old
                        // background.
                        String photoPath = MainApp.key.getAlbumPhotoLocal();
                        if (!TextUtils.isEmpty(photoPath) && (new File(photoPath)).exists()) {
                            linear_album_img.setBackgroundDrawable(new BitmapDrawable(photoPath));
                        }

                        // The day-count colour is reapplied because the setting may have changed
                        // while another page was showing.
                        homeFragment.txt_days.setTextColor(MainApp.key.getDaysTxtColor());

                        break;

                    case POSITION_EDIT:
                        youmiAdDisplay(false);

                        // With no user info yet, the page acts as an editor; otherwise it shows
                        // the saved info and refreshes it first.
                        if (MainApp.key.isInfoNull()) {
                            txt_title.setText(R.string.title_edit_info);
                        } else {
                            txt_title.setText(R.string.title_check_info);
                            infoFragment.refreshInfoPage(false);
                        }

                        String infoPhotoPath = MainApp.key.getAlbumPhotoLocal();
                        if (!TextUtils.isEmpty(infoPhotoPath) && (new File(infoPhotoPath)).exists()) {
                            linear_album_img.setBackgroundDrawable(new BitmapDrawable(infoPhotoPath));
                        }

                        break;
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

        });
    }

    /**
     * The banner is visible only on the home page; every other page hides it with GONE so it takes
     * no space.
     */
    private void youmiAdDisplay(boolean display) {
        if (diybanner != null) {
            if (display) {
                diybanner.setVisibility(View.VISIBLE);
            } else {
                diybanner.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fresh instances are made on each call, and the add order defines the page indexes.
     */
    private ArrayList<Fragment> initFragments() {
        ArrayList<Fragment> fragments = new ArrayList<Fragment>();

        shareFragment = new ShareFragment();
        homeFragment = new HomeFragment();
        infoFragment = new InfoFragment();

        fragments.add(shareFragment);
        fragments.add(homeFragment);
        fragments.add(infoFragment);

        return fragments;
    }

    private void umengRelate() {
        // Update checks are allowed on any network, not only Wi-Fi.
        UmengUpdateAgent.update(this);
        UmengUpdateAgent.setUpdateOnlyWifi(false);

        FeedbackAgent agent = new FeedbackAgent(context);
        agent.sync();
    }

    /**
     * Used by fragments; an empty path or a file that does not exist leaves the background
     * unchanged.
     */
    public void displayAlbumImage(String path) {
        if (!TextUtils.isEmpty(path) && (new File(path)).exists()) {
            linear_album_img.setBackgroundDrawable(new BitmapDrawable(path));
        }
    }

    public void displayStatusText(String text) {
        txt_status.setText(text);
    }

    public void setTitleText(String text) {
        txt_title.setText(text);
    }

    /**
     * The clock and the status text share one spot: showing one always hides the other.
     */
    public void showDigitalClock() {
        digital_clock.setVisibility(View.VISIBLE);
        txt_status.setVisibility(View.GONE);
    }

    public void hideDigitalClock() {
        digital_clock.setVisibility(View.GONE);
        txt_status.setVisibility(View.VISIBLE);
    }

    /**
     * Syncs both ways: an empty key store is filled from user.properties, while a filled store is
     * written out to that file. Photo paths are then read from photo.properties whenever it
     * exists, overwriting the stored ones.
     */
    private void initInfoFromPropertiesFile() {
        if (MainApp.key.isInfoNull()) {
            String ppFile = Constant.DIR_DATA + "user.properties";
            File propertyPPF = new File(ppFile);
            if (propertyPPF.exists()) {
                Properties pps = Utils.getUserConfig(ppFile);
                String man_str = pps.getProperty("IS_MAN");
                boolean man_sign;
                // Only the exact string "0" means false; "1", any other value or a missing
                // property all give true.
                if ("0".equals(man_str)) {
                    man_sign = false;
                } else {
                    man_sign = true;
                }

                String year = pps.getProperty("YEAR");
                // Missing date parts become "0" so Integer.valueOf has a number, e.g. no YEAR
                // entry gives year 0.
                if (Utils.isNull(year)) {
                    year = "0";
                }

                String month = pps.getProperty("MONTH");
                if (Utils.isNull(month)) {
                    month = "0";
                }

                String day = pps.getProperty("DAY");
                if (Utils.isNull(day)) {
                    day = "0";
                }
                // Names and phone are passed as read, so a missing entry arrives as null.
                MainApp.key.saveUserInfo(new LTUserInfo(pps.getProperty("USER_ONE"),
                        pps.getProperty("USER_TWO"),
                        pps.getProperty("PHONE"), Integer.valueOf(year),
                        Integer.valueOf(month), Integer.valueOf(day), man_sign));
            }
        } else {
            Utils.saveUserInfoProperties(MainApp.key.getLtUserInfo());
        }

        File photoPP = new File(Constant.DIR_DATA + "photo.properties");
        if (photoPP.exists()) {
            Properties pps = Utils.getUserConfig(photoPP.getAbsolutePath());
            MainApp.key.saveAlbumPhotoLocal(pps.getProperty("ALBUM"));
            MainApp.key.saveAvatarManLocal(pps.getProperty("AVATAR_ONE"));
            MainApp.key.saveAvatarWomanLocal(pps.getProperty("AVATAR_TWO"));
        }
    }

    private void saveScreenResolution() {
        DisplayMetrics dm = new DisplayMetrics();
        // Pixels of the default display in its current orientation.
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        MainApp.key.saveScreenInfo(dm.widthPixels, dm.heightPixels);
    }

    private void goToMoreSetting() {
        // Logs an analytics event before opening settings; the menu key uses the same path.
        MobclickAgent.onEvent(context, "openSetting");
        Intent intent = new Intent(context, ActivitySetting.class);
        startActivity(intent);
    }

    public void firstEdit() {
        // Changing the page fires onPageSelected, which sets the edit title.
        pager_home.setCurrentItem(POSITION_EDIT);
        MainApp.toast(R.string.tips_first_edit);
    }

    public void showChooseDialog() {
        // The view and the dialog are built once and reused on later calls.
        if (view_choose == null) {
            view_choose = LayoutInflater.from(context).inflate(R.layout.layout_dialog_photo, null);
        }

        if (dialog_choose == null) {
            dialog_choose = new AlertDialog.Builder(context).create();
        }

        dialog_choose.show();
        // The content view is set after show(), since an AlertDialog builds its own window content
        // when first shown.
        dialog_choose.getWindow().setContentView(view_choose);

        assert view_choose != null;
        RelativeLayout relative_bg_dialog = (RelativeLayout) view_choose.findViewById(R.id.relative_bg_dialog);
        Button photo_camera = (Button) view_choose.findViewById(R.id.photo_camera);
        Button photo_album = (Button) view_choose.findViewById(R.id.photo_album);

        String[] bgImgs = getResources().getStringArray(R.array.bg_img_names);
        // The background comes from the bg_img_names array at index getBgStyleP(), and that name
        // is resolved to a drawable id at run time; for example, index 2 picks the third name.
        relative_bg_dialog.setBackgroundResource(getResources().getIdentifier(bgImgs[MainApp.key.getBgStyleP()], "drawable", getPackageName()));

        // The prefix is fixed when the dialog opens, so is_avatar must already be set.
        if (is_avatar) {
            fileHead = "avatar_";
        } else {
            fileHead = "photo_";
        }

        photo_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Quick repeat taps are ignored so the camera is not launched twice.
                if (Utils.isFastDoubleClick()) {
                    System.out.println("too fast click !");
                    return;
                }

                dialog_choose.dismiss();

                // The name is prefix + timestamp + ".jpg" in DIR_IMAGES, e.g. "photo_" followed by
                // the timestamp.
                file_take = new File(Constant.DIR_IMAGES + fileHead + Utils.getFormatedTimestamp() + ".jpg");

                Intent it_camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // With EXTRA_OUTPUT the camera writes to this file, so the result is found through
                // file_take rather than the returned intent.
                it_camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file_take));
                startActivityForResult(it_camera, RequestCode.CAMERA);
            }
        });

        photo_album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isFastDoubleClick()) {
                    System.out.println("too fast click !");
                    return;
                }

                dialog_choose.dismiss();
                // The picker started by this action returns the chosen path under "image_path".
                Intent intent = new Intent("mobi.staven.ACTION_PICK");
                startActivityForResult(intent, RequestCode.GALLERY);
            }
        });
    }

    /**
     * The crop screen receives the preferred output size from photo_w and photo_h, and is_avatar,
     * and answers with ResultCode.PHOTO_DONE.
     */
    private void openCropImageActivity(String path) {
        Intent intent = new Intent(context, ActivityCrop.class);
        intent.putExtra("prefer_image_w", photo_w);
        intent.putExtra("prefer_image_h", photo_h);
        intent.putExtra("init_image_path", path);
        intent.putExtra("is_avatar", is_avatar);
        // The crop result is matched by its result code PHOTO_DONE, not by this request code.
        startActivityForResult(intent, 101);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The pages start screens through this activity (300, 303, 214), so FragmentActivity
        // never hands them the results: they are handed on here.
        homeFragment.onActivityResult(requestCode, resultCode, data);
        infoFragment.onActivityResult(requestCode, resultCode, data);
        shareFragment.onActivityResult(requestCode, resultCode, data);

        /** 将授权结果交给SSO处理 */
        if (shareFragment.mSsoHandler != null) {
            // The sign-in handler gets every result, whatever its codes, whenever it exists.
            shareFragment.mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }

        String path;

        // Branches on the result code first: camera and gallery answer with RESULT_OK, while the
        // crop screen answers with its own PHOTO_DONE code.
        switch (resultCode) {
            case RESULT_OK:

                switch (requestCode) {
                    // 拍照
                    case RequestCode.CAMERA:
                        // An out-of-memory error while opening the crop screen becomes a toast
                        // instead of a crash.
                        try {
                            if (file_take != null) {
                                openCropImageActivity(file_take.getAbsolutePath());
                            } else {
                                MainApp.toast(R.string.tips_get_image_failed);
                            }
                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                            MainApp.toast(R.string.tips_image_too_big);
                        }
                        break;

                    // 从相册选择
                    case RequestCode.GALLERY:
                        if (resultCode == RESULT_OK) {
                            path = data.getStringExtra("image_path");
                            openCropImageActivity(path);
                        }

                        break;
                }
                break;

            // 裁剪完成
            case ResultCode.PHOTO_DONE:
                // Without returned data nothing is saved and the user sees a failure toast.
                if (data != null) {
                    path = data.getStringExtra("image_done");
                } else {
                    MainApp.toast(R.string.tips_get_image_failed);
                    break;
                }

                // The full-size camera shot is removed once cropping is done.
                if (file_take != null && file_take.exists()) {
                    file_take.delete();
                }

                if (is_avatar) {
                    MobclickAgent.onEvent(context, "addAvatarSucc");

                    // Each avatar path is saved to the key store and shown at once on the info
                    // page.
                    switch (position_avatar) {
                        case 0:
                            MainApp.key.saveAvatarManLocal(path);
                            infoFragment.img_avatar_man.setBackgroundDrawable(new BitmapDrawable(path));

                            break;

                        case 1:
                            MainApp.key.saveAvatarWomanLocal(path);
                            infoFragment.img_avatar_woman.setBackgroundDrawable(new BitmapDrawable(path));

                            break;
                    }
                } else {
                    MobclickAgent.onEvent(context, "addHomePhotoSucc");

                    MainApp.key.saveAlbumPhotoLocal(path);
                    linear_album_img.setBackgroundDrawable(new BitmapDrawable(path));
                }

                // Home screen widgets are refreshed after each saved photo.
                WidgetUpdater.updateAllWidgets(context);

                // All three paths are written together so the file always holds the full current
                // set, the same keys initInfoFromPropertiesFile reads back.
                Utils.savePhotoProperties(MainApp.key.getAlbumPhotoLocal(), MainApp.key.getAvatarManLocal(), MainApp.key.getAvatarWomanLocal());
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys not handled below return true without reaching super.
        boolean keyResult = true;

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // On the home page, back asks for confirmation and exits only on OK; on any other
                // page it returns to home.
                if (position_pager == POSITION_HOME) {
                    DialogHandler.showAlertDialog(context, new DialogInfo(getString(R.string.dialog_title_exit),
                            getString(R.string.dialog_content_exit), getString(R.string.dialog_btn_exit), null),
                            new DialogCallback() {

                                @Override
                                public void onOK() {
                                    finish();
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                } else {
                    pager_home.setCurrentItem(POSITION_HOME);
                }
                keyResult = false;
                break;

            case KeyEvent.KEYCODE_MENU:
                goToMoreSetting();
                keyResult = false;
                break;
        }
        return keyResult;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
