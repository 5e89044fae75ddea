/*
 * Sets up the local database at startup, or migrates older data into it, and then continues to the
 * home page. init checks whether the database exists and whether any old data is left. If setup is
 * needed, DbInitTask runs first and shows progress. Both paths end in enterHomePage. It unpacks
 * the expression images when their directory is empty and runs the periodic backup. Then it either
 * schedules handleWelcome to open ActivityHome after 2 s, or asks for a password, whose result
 * returns through onActivityResult.
 */
package love.staven.activity;

import android.content.Intent;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;

import love.staven.MainApp;
import love.staven.R;
import love.staven.database.DbNoteOld;
import love.staven.database.DbNoteOld2;
import love.staven.database.DbRecovery;
import love.staven.database.DbVipOld;
import love.staven.database.DbVipOld2;
import love.staven.model.RequestCode;
import love.staven.model.ResultCode;
import love.staven.utils.AccessControl;
import love.staven.utils.Constant;
import love.staven.utils.ZipManager;

public class ActivityWelcome extends BaseActivity {
    private ImageView welcome_icon;
    private TextView init_info;
    private LinearLayout linear_init_progress;

    @Override
    protected int getLayoutXML() {
        return R.layout.activity_welcome;
    }

    @Override
    protected void initTitle() {

    }

    @Override
    protected void init() {
        welcome_icon = (ImageView) find(R.id.welcome_icon);
        init_info = (TextView) find(R.id.init_info);
        linear_init_progress = (LinearLayout) find(R.id.linear_init_progress);

        // Skip initialisation only when the new database exists and neither older data format is
        // left to migrate; otherwise DbInitTask runs first and enters the home page when it
        // finishes.
        if (DbRecovery.isDbFileExist() && !DbRecovery.isOldDataExist() && !DbRecovery.isVeryOldDataExist()) {
            welcome_icon.setVisibility(View.VISIBLE);
            linear_init_progress.setVisibility(View.GONE);
            enterHomePage();
        } else {
            welcome_icon.setVisibility(View.GONE);
            linear_init_progress.setVisibility(View.VISIBLE);
            init_info.setText(R.string.init_normal);
            DbInitTask task = new DbInitTask();
            task.execute();
        }
    }

    private void enterHomePage() {
        // Runs on the UI thread before the backup and the access check. The progress row is shown
        // while the bundled expression images are unpacked into an empty directory.
        File dir_expression = new File(Constant.DIR_EXPRESSION);
        if (dir_expression.list().length == 0) {
            linear_init_progress.setVisibility(View.VISIBLE);
            doUnZipAssets(Constant.DIR_EXPRESSION, "expressions_16.zip");
        }
        // The backup comes before the access check, so it happens whether or not the password
        // screen follows.
        if (MainApp.key.isAutoBackup()) {
            autoBackupData();
        }
        // When access is granted, the home page opens after 2 s. Otherwise the password screen
        // opens, and onActivityResult continues from there.
        if (AccessControl.canAccess(context, 4)) {
            handleWelcome.sendMessageDelayed(new Message(), 2000);
        } else {
            AccessControl.goToEnterPassword(context, RequestCode.ACC_APP_ENTER);
        }
    }

    private void autoBackupData() {
        // Counts 0, 10, 20 and so on trigger a backup. The stored count then becomes count + 1, so
        // a start at count 9 stores 10 and the next start backs up.
        int count = MainApp.key.getStartCount();
        // back up on every tenth start
        if (count % 10 == 0) {
            linear_init_progress.setVisibility(View.VISIBLE);
            DbRecovery.backupDatabase(true);
        }
        MainApp.key.increaseStartCount(count + 1);
    }

    /**
     * Extracts a zip file from the assets into the given directory.
     *
     * @param path            target directory
     * @param zipfileInAssets name of the zip file in the assets
     */
    private void doUnZipAssets(String path, String zipfileInAssets) {
        AssetManager assetsManager = this.getResources().getAssets();
        InputStream is = null;
        // Both opening and extraction only log their failures, so the welcome flow goes on whether
        // or not the images were unpacked.
        try {
            is = assetsManager.open(zipfileInAssets);
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            ZipManager.extnativeZipFileList(is, path);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created on the main thread while the activity is built, so handleMessage runs there. The
     * message carries nothing; only its arrival matters. Calling finish after starting
     * ActivityHome takes the welcome screen off the back stack.
     */
    private Handler handleWelcome = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            startActivity(new Intent(context, ActivityHome.class));
            finish();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Branches on the result code, not the request code. A cancel closes the app's entry
        // screen, and PSD_OK opens the home page after the same 2 s delay.
        switch (resultCode) {
            case RESULT_CANCELED:
                finish();
                break;
            case ResultCode.PSD_OK:
                handleWelcome.sendMessageDelayed(new Message(), 2000);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back is disabled on this screen and the user only gets a notice, so the startup flow
        // cannot be cut short.
        MainApp.toast(R.string.app_no_back);
    }

    /**
     * doInBackground runs off the UI thread. onPreExecute and onPostExecute run on the UI thread
     * and are the only parts that touch views.
     */
    private class DbInitTask extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // If the database file already exists, only migration is left, so the migrate message
            // replaces the normal one.
            if (DbRecovery.isDbFileExist()) {
                init_info.setText(R.string.init_migrate);
            } else {
                init_info.setText(R.string.init_normal);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // The new database is copied in only when it is missing.
                if (!DbRecovery.isDbFileExist()) {
                    DbRecovery.copyNewDbFile(context);
                }
            } catch (IOException e) {
                MainApp.toast(R.string.tips_io_error);
            } finally {
                // Migration sits in finally, so it is still tried when copying the database
                // failed. The month is read once, so when both old formats exist, correctOldMonth
                // gets the same month + 1 twice.
                int month = MainApp.user.getMonth();
                // The old format is handled before the very old one. Each counts an analytics
                // event and migrates only if its note or VIP table is present. Parse failures are
                // logged and do not stop the task.
                if (DbRecovery.isOldDataExist()) {
                    MobclickAgent.onEvent(context, "updateUserCount");
                    if (month != 0) {
                        MainApp.key.correctOldMonth(month + 1);
                        MainApp.user = MainApp.key.getLtUserInfo();
                    }
                    if (DbNoteOld.getIntance(context).isTabNoteExist() || DbVipOld.getIntance(context).isTabVipExist())
                        try {
                            DbRecovery.migrateOldData(context);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                }
                if (DbRecovery.isVeryOldDataExist()) {
                    MobclickAgent.onEvent(context, "updateUserCount");
                    if (month != 0) {
                        MainApp.key.correctOldMonth(month + 1);
                        MainApp.user = MainApp.key.getLtUserInfo();
                    }
                    if (DbNoteOld2.getIntance(context).isTabNoteExist() || DbVipOld2.getIntance(context).isTabVipExist())
                        try {
                            DbRecovery.migrateOldData2(context);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Old data moves to the SD card only once the new database exists. The home page is
            // entered either way.
            if (DbRecovery.isDbFileExist()) {
                DbRecovery.moveOldDataToSDCard();
            }
            enterHomePage();
        }
    }
}
