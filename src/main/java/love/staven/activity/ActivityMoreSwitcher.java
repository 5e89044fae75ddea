/*
 * A settings screen that reads and writes preferences through MainApp.key and shows each one in
 * its views: the time format spinner, the widget clock and daily auto-backup toggles, the days
 * text color and a background style preview. Clicks on the rows go through one onClick switch.
 * Some rows act in place; others open StyleChooseActivity (whose OK result refreshes the preview),
 * ActivityBackupList or a dialog. The download dialog keeps its views and itself in fields so that
 * DownloadTask, which fetches and unzips off the main thread, and the progress Handler, which gets
 * one message per chunk, can update them. Manual backup is throttled through the initTime field.
 */
package love.staven.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import love.staven.MainApp;
import love.staven.R;
import love.staven.database.DbRecovery;
import love.staven.model.RequestCode;
import love.staven.network.NetMgr;
import love.staven.utils.Constant;
import love.staven.utils.SdCardManager;
import love.staven.utils.Utils;
import love.staven.utils.ZipManager;
import love.staven.view.ColorPicker;
import love.staven.widget.WidgetUpdater;

/**
 * 更多功能界面
 */
public class ActivityMoreSwitcher extends BaseActivity implements View.OnClickListener {

    private Spinner spinner_time_types;
    private ImageView check_img_clock;
    private ImageView check_img_auto_update;
    private ImageView img_color_preview;//颜色展示
    private ImageView img_bg_style;//背景图预览

    /**
     * Dot drawables for toggle state: index 0 marks a setting off and index 1 marks it on;
     * initCheckImage and onClick both index into this array.
     */
    private int[] dotImg = new int[]{R.drawable.icon_psd_dot_white,
            R.drawable.icon_psd_dot_blue};

    /**
     * These download-dialog views are reassigned each time showDownloadExpressionDialog runs, and
     * DownloadTask and handleProgressDisplay read them later, so those must run only after the
     * dialog has been built.
     */
    private ProgressBar progress_bar_dload;
    private Button btn_dia_right;
    private Button btn_dia_left;
    /**
     * Shared with DownloadTask.onPostExecute, which dismisses whichever download dialog was built
     * last; the color dialog uses its own local variable instead.
     */
    private AlertDialog dialog;
    private TextView dialog_content;

    /**
     * Set by showColorPickerDialog, and its OK listener reads the chosen color from it.
     */
    private ColorPicker picker;
    /**
     * Time of the last successful manual backup in ms; because it starts at 0, the first click
     * always passes the 30-second check.
     */
    private long initTime  = 0;

    @Override
    protected int getLayoutXML() {
        return R.layout.activity_more_switcher;
    }

    @Override
    protected void initTitle() {
        Button btn_left = (Button) find(R.id.btn_left);
        TextView txt_title = (TextView) find(R.id.txt_title);
        txt_title.setText(R.string.title_more_setting);
        btn_left.setOnClickListener(this);
    }

    @Override
    protected void init() {
        RelativeLayout relative_chooser_time = (RelativeLayout) find(R.id.relative_chooser_time);
        RelativeLayout relative_switcher_bg = (RelativeLayout) find(R.id.relative_switcher_bg);
        RelativeLayout relative_switcher_clock = (RelativeLayout) find(R.id.relative_switcher_clock);
        RelativeLayout relative_switcher_color_days = (RelativeLayout) find(R.id.relative_switcher_color_days);
        RelativeLayout relative_more_expression = (RelativeLayout) find(R.id.relative_more_expression);
        RelativeLayout relative_switcher_auto_backup = (RelativeLayout) find(R.id.relative_switcher_auto_backup);
        RelativeLayout relative_set_backup = (RelativeLayout) find(R.id.relative_set_backup);
        RelativeLayout relative_set_recovery = (RelativeLayout) find(R.id.relative_set_recovery);
        check_img_clock = (ImageView) find(R.id.check_img_clock);
        check_img_auto_update = (ImageView) find(R.id.check_img_auto_update);
        img_color_preview = (ImageView) find(R.id.img_color_preview);
        img_bg_style = (ImageView) find(R.id.img_bg_style);
        spinner_time_types = (Spinner) find(R.id.spinner_time_types);

        // Must run after the views above are found, since it writes into check_img_clock,
        // check_img_auto_update and img_color_preview.
        initCheckImage();
        setBgStyleImagePreview();

        relative_chooser_time.setOnClickListener(this);
        relative_switcher_bg.setOnClickListener(this);
        relative_switcher_clock.setOnClickListener(this);
        relative_switcher_color_days.setOnClickListener(this);
        relative_more_expression.setOnClickListener(this);
        relative_switcher_auto_backup.setOnClickListener(this);
        relative_set_backup.setOnClickListener(this);
        relative_set_recovery.setOnClickListener(this);

        // The stored time type is offset by 108 from the spinner position: a stored 109 selects
        // item 1, and picking item 2 below saves 110.
        spinner_time_types.setSelection(MainApp.key.getTimeType() - 108);
        spinner_time_types.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
                MobclickAgent.onEvent(context, "changeTimeType");//自定义事件统计
                MainApp.key.saveTimeType(position+108);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Sets each toggle dot from its stored flag and paints the color swatch, so the screen opens
     * in line with the saved preferences.
     */
    private void initCheckImage() {
        //是否显示widget的时钟
        if (MainApp.key.isWidgetClockShow()){
            check_img_clock.setBackgroundResource(dotImg[1]);
        }else{
            check_img_clock.setBackgroundResource(dotImg[0]);
        }

        //是否每天检查并自动备份
        if (MainApp.key.isAutoBackup()){
            check_img_auto_update.setBackgroundResource(dotImg[1]);
        }else{
            check_img_auto_update.setBackgroundResource(dotImg[0]);
        }

        //倒数天数颜色展示
        img_color_preview.setBackgroundColor(MainApp.key.getDaysTxtColor());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.relative_chooser_time://时间格式选择
                // Tapping anywhere on the row opens the spinner's dropdown, so the user does not
                // have to hit the spinner itself.
                spinner_time_types.performClick();
                break;

            case R.id.relative_switcher_bg://背景样式选择
                Intent intent = new Intent(context, StyleChooseActivity.class);
                // The result comes back in onActivityResult, which refreshes the background
                // preview.
                startActivityForResult(intent, RequestCode.STYLE_CHOOSE);
                break;

            case R.id.relative_switcher_clock://是否显示widget时钟
                if (MainApp.key.isWidgetClockShow()){
                    MobclickAgent.onEvent(context, "closeWidgetClock");//自定义事件统计
                    MainApp.key.setWidgetClockShow(false);
                    check_img_clock.setBackgroundResource(dotImg[0]);
                }else{
                    MainApp.key.setWidgetClockShow(true);
                    check_img_clock.setBackgroundResource(dotImg[1]);
                }
                // Pushes the new clock setting to all home-screen widgets at once; the auto-backup
                // toggle below only stores its flag.
                WidgetUpdater.updateAllWidgets(context);
                break;

            case R.id.relative_switcher_color_days://时间倒数部分颜色设置
                showColorPickerDialog();
                break;

            case R.id.relative_more_expression://下载更多表情
                showDownloadExpressionDialog();
                break;

            case R.id.relative_switcher_auto_backup://是否自动每日备份
                if (MainApp.key.isAutoBackup()){
                    MobclickAgent.onEvent(context, "closeAutoBackup");//自定义事件统计
                    MainApp.key.setAutoBackup(false);
                    check_img_auto_update.setBackgroundResource(dotImg[0]);
                }else{
                    MainApp.key.setAutoBackup(true);
                    check_img_auto_update.setBackgroundResource(dotImg[1]);
                }
                break;
            case R.id.relative_set_backup://数据备份
                MobclickAgent.onEvent(context, "backupRightNow");// 自定义事件统计
                long currentTime = System.currentTimeMillis();
                // initTime moves forward only on success. After a backup at time T, a click at
                // T+10 s gets the do-not-retry toast and a click at T+31 s backs up again. A
                // failed backup leaves initTime as it was, so the user can retry at once.
                if (currentTime - initTime > 30000) {//间隔30s备份一次
                    // backupDatabase returns the backup file path, and any result that
                    // Utils.isNull flags counts as failure.
                    String backupFilePath = DbRecovery.backupDatabase(false);
                    if (!Utils.isNull(backupFilePath)) {
                        MainApp.toast(R.string.backup_tip_succ);
                        initTime = System.currentTimeMillis();
                    } else {
                        MainApp.toast(R.string.backup_tip_fail);
                    }
                } else {
                    MainApp.toast(R.string.backup_tip_do_not_retry);
                }
                break;
            case R.id.relative_set_recovery://数据恢复
                startActivity(new Intent(context, ActivityBackupList.class));
                break;

            case R.id.btn_left:
                finish();
                break;

            default:
                break;
        }

    }

    // 更多表情功能弹出框
    private void showDownloadExpressionDialog() {
        // Builds the download dialog from a custom layout and stores its views in fields for
        // DownloadTask; the right button either reuses an existing zip or starts a download.
        LayoutInflater lf = LayoutInflater.from(context);
        View view = lf.inflate(R.layout.layout_dialog_download, null);

        dialog = new AlertDialog.Builder(context).create();
        dialog.show();
        dialog.getWindow().setContentView(view);
        // Touches outside do not close it, so the dialog stays up while a download runs.
        dialog.setCanceledOnTouchOutside(false);

        //获取界面中的布局Id
        RelativeLayout relative_bg_dialog = (RelativeLayout) view.findViewById(R.id.relative_bg_dialog);
        TextView dialog_title = (TextView) view.findViewById(R.id.dialog_title);
        dialog_content = (TextView) view.findViewById(R.id.dialog_content);
        btn_dia_right = (Button) view.findViewById(R.id.dialog_btn_right);
        btn_dia_left = (Button) view.findViewById(R.id.dialog_btn_left);
        progress_bar_dload = (ProgressBar) view.findViewById(R.id.progress_bar_dload);

        //为显示内容设置内容
        String[] bgImgs = getResources().getStringArray(R.array.bg_img_names);
        // getBgStyleP indexes bg_img_names, and that name is resolved to a drawable id at runtime
        // so the dialog matches the chosen background; showColorPickerDialog and
        // setBgStyleImagePreview use the same lookup.
        relative_bg_dialog.setBackgroundResource(getResources().
                getIdentifier(bgImgs[MainApp.key.getBgStyleP()], "drawable", getPackageName()));
        dialog_title.setText(R.string.dialog_title_expression_dload);
        // The *** placeholder in the tip text is replaced by the literal 2.6.
        String tips_str = getString(R.string.dialog_download_tips).replace("***", "2.6");
        dialog_content.setText(tips_str);
        btn_dia_right.setText(R.string.dialog_btn_download);
        btn_dia_left.setText(R.string.app_cancel);

        btn_dia_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btn_dia_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(context, "downloadMoreExpression");//自定义事件统计
                // The path is kept in the ex_zip_file field and also serves as the download target
                // handed to DownloadTask.
                ex_zip_file = Constant.DIR_CACHE + "lt_expression_17_106.zip";//下载后的文件路径
                File zipFile = new File(ex_zip_file);
                // An existing zip means no new download: the dialog closes, and the zip is
                // extracted again only if the expression folder looks incomplete.
                if (zipFile.exists()) {
                    MainApp.toast(R.string.tips_file_downloaded);
                    dialog.dismiss();
                    File dir_expression = new File(Constant.DIR_EXPRESSION);
                    File[] listFiles = dir_expression.listFiles();
                    // listFiles returns null when the folder cannot be listed, and then nothing is
                    // re-extracted; with 150 entries, which is under 200, the zip is unpacked
                    // again on the main thread.
                    if (listFiles != null) {
                        if (listFiles.length < 200) {//下载的表情文件有问题，则重新解压
                            MainApp.toast(R.string.tips_file_download_unzip);
                            unzipExFile(ex_zip_file);
                        }
                    }

                } else {
                    if (!NetMgr.isNetOK(context)) {
                        MainApp.toast(R.string.tips_no_network);
                        dialog.dismiss();
                    } else {
                        //启动下载程序
                        DownloadTask task = new DownloadTask();
                        String url = "http://files.example/FileDownload/lt_expression_17_106.zip";
                        // params[0] is the URL and params[1] the save path, the order that
                        // doInBackground reads them in.
                        String[] params = {url, ex_zip_file};
                        task.execute(params);
                    }
                }

            }
        });

    }

    /**
     * The byte counts below are written by DownloadTask on its worker thread and read by
     * handleProgressDisplay on the main thread to work out the percentage.
     */
    private String ex_zip_file = "";
    private int lengthAll;
    private int lengthDown;//已经下载多少

    // 参数位置1是url网址，位置2是保存路径；下载结束后返回文件路径
    private class DownloadTask extends AsyncTask<String, Integer, String> {

        /**
         * Streams the response into file_path in reads of up to 1024 bytes, posting one progress
         * message per read, then extracts the file; it returns the absolute path only when
         * extraction succeeds.
         */
        @Override
        protected String doInBackground(String... params) {
            String web_url = params[0];
            String file_path = params[1];
            File file = null;
            try {
                // 使用HttpURLConnection下载文件
                URL url = new URL(web_url);
                HttpURLConnection c = (HttpURLConnection) url.openConnection();
                c.setDoInput(true);
                c.connect();
                InputStream input = c.getInputStream();
                lengthAll = c.getContentLength(); // 总长度
                lengthDown = 0;

                file = new File(file_path);
                // Without a usable SD card nothing is written and null is returned, so
                // onPostExecute shows the IO error toast.
                if (SdCardManager.isSDCardOK ()) {
                    int len = 0;
                    byte[] buffer = new byte[1024];
                    file.createNewFile();
                    FileOutputStream output = new FileOutputStream(file);
                    try {
                        while ((len = input.read(buffer)) != -1) {
                            output.write(buffer, 0, len);
                            lengthDown += len;
                            Message msg = new Message();
                            handleProgressDisplay.sendMessage(msg);
                        }

                        output.flush();
                    } finally {
                        // Both streams close even when a read or write throws; the exception then
                        // reaches the catch below, which deletes the partial file.
                        output.close();
                        input.close();
                    }

                    file_path = file.getAbsolutePath();
                    // Extraction runs here on the worker thread; if it fails the zip is deleted,
                    // so the next click downloads again instead of taking the exists() branch.
                    if (unzipExFile(file_path)) {
                        return file_path;
                    }
                    file.delete();
                }
            } catch (IOException e) {
                e.printStackTrace();
                if (file != null)
                    file.delete();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Runs on the main thread, where a non-null path means both the download and the unzip
            // worked.
            MainApp.toast(result != null ? R.string.tips_file_download_succ : R.string.tips_io_error);
            dialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // With both buttons hidden during the download, the dialog offers no button to start a
            // second task or to close it midway.
            btn_dia_right.setVisibility(View.GONE);
            btn_dia_left.setVisibility(View.GONE);
            progress_bar_dload.setVisibility(View.VISIBLE);
            dialog_content.setText(R.string.tips_file_download_start);
        }
    }

    /**处理表情的进度
     */
    @SuppressLint("HandlerLeak")
    private Handler handleProgressDisplay = new Handler(){
        @SuppressLint("UseValueOf")
        @Override
        public void handleMessage(Message msg) {
            // The percentage is lengthDown divided by lengthAll, times 100, formatted to two
            // decimals: 512 of 1024 bytes shows 50.00%.
            NumberFormat formatter = new DecimalFormat("0.00");
            Double percent = new Double((lengthDown+0.0)/(lengthAll+0.0)) * 100;
            String percentText =formatter.format(percent);

            dialog_content.setText(getString(R.string.tips_file_download_progress) + percentText + "%");
            // At completion the text reads 100.00, so the label switches to the unzip message,
            // matching the extraction that follows in doInBackground.
            if(percentText.contains("100")){
                dialog_content.setText(R.string.tips_file_download_unzip);
            }
            super.handleMessage(msg);
        }

    };


    /**
     * 解压缩zip文件
     * @param zip_file_path 传入zip文件的路径
     * @return 解压成功返回true
     */
    private boolean unzipExFile(String zip_file_path) {
        // Returns false if the file cannot be opened or if ZipManager throws while extracting into
        // DIR_EXPRESSION. It is called from the main thread for an existing zip and from
        // DownloadTask's worker thread after a download.
        InputStream in = null;
        try {
            in = new FileInputStream(zip_file_path);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        try {
            ZipManager.extnativeZipFileList (in, Constant.DIR_EXPRESSION);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    private void showColorPickerDialog() {
        LayoutInflater lf = LayoutInflater.from(context);
        View view = lf.inflate(R.layout.layout_dialog_color, null);
        // A local dialog, separate from the download-dialog field, so the listeners below close
        // this one.
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.show();
        dialog.getWindow().setContentView(view);
        // Unlike the download dialog, a touch outside cancels it without saving.
        dialog.setCanceledOnTouchOutside(true);

        //获取界面中的布局Id
        RelativeLayout relative_bg_dialog = (RelativeLayout) view.findViewById(R.id.relative_bg_dialog);
        TextView dialog_title = (TextView) view.findViewById(R.id.dialog_title);
        Button btn_right = (Button) view.findViewById(R.id.dialog_btn_right);
        Button btn_left = (Button) view.findViewById(R.id.dialog_btn_left);
        picker = (ColorPicker) view.findViewById(R.id.colorPicker);//选择颜色的饼控件

        //为显示内容设置内容
        String[] bgImgs = getResources().getStringArray(R.array.bg_img_names);
        relative_bg_dialog.setBackgroundResource(getResources().
                getIdentifier(bgImgs[MainApp.key.getBgStyleP()], "drawable", getPackageName()));
        dialog_title.setText(R.string.dialog_title_color);
        btn_right.setText(R.string.app_ok);
        btn_left.setText(R.string.app_cancel);

        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btn_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(context, "changeTimeColor");//自定义事件统计
                // On OK the picked color updates the preview swatch and is saved as the days text
                // color; cancel leaves both unchanged.
                int color = picker.getColor();
                img_color_preview.setBackgroundColor(color);
                MainApp.key.saveDaysTxtColor(color);
                dialog.dismiss();
            }
        });
    }

    //展示背景的预览效果
    private void setBgStyleImagePreview (){
        // Called from init and after a successful style choice, so the preview image follows the
        // stored style index.
        String[] bgImgs = getResources().getStringArray(R.array.bg_img_names);
        img_bg_style.setBackgroundResource(getResources().
                getIdentifier(bgImgs[MainApp.key.getBgStyleP()], "drawable", getPackageName()));
    }

    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        // Other request codes and cancelled results leave the preview as it was.
        if (reqCode == RequestCode.STYLE_CHOOSE
                && resultCode == RESULT_OK) {
            setBgStyleImagePreview();//设置背景图片的预览效果
        }
    }

}
