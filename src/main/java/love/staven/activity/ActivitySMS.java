/*
 * Shows a list of SMS texts loaded from DbSms and lets the user send one. Tapping a row opens a
 * dialog whose text joins the item's content, a day-count label, a number computed from the user's
 * stored date and the current time, and a day unit. The dialog offers three channels: the system
 * SMS app addressed to the user's stored phone number, WeChat through its SDK, and the system
 * share chooser. The title's right button reloads the list, while the title's left button and Back
 * both finish the screen.
 */
package love.staven.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import love.staven.MainApp;
import love.staven.R;
import love.staven.adapter.SMSListAdapter;
import love.staven.database.DbSms;
import love.staven.model.Sms;
import love.staven.utils.SLog;
import love.staven.utils.Utils;
import love.staven.view.XListView;

/**
 * 短信列表
 * */

public class ActivitySMS extends BaseActivity implements View.OnClickListener{
    //微信分享
    private IWXAPI wx_api;
    /**
     * checkWX returns true only when the installed WeChat reports an API level at or above this
     * value.
     */
    private final static int TIMELINE_SUPPORTED_VERSION = 0x21020001;//支持朋友圈的微信版本
    private XListView list_sms;
    private SMSListAdapter adapter;

    @Override
    protected int getLayoutXML() {
        return R.layout.activity_sms;
    }

    @Override
    protected void initTitle() {
        final Button btn_left = (Button) find(R.id.btn_left);
        final Button btn_right = (Button) find(R.id.btn_right);
        final TextView txt_title = (TextView) find(R.id.txt_title);
        txt_title.setText(R.string.title_love_sms);
        btn_left.setOnClickListener(this);
        
        btn_right.setVisibility(View.VISIBLE);
        btn_right.setBackgroundResource(R.drawable.selector_title_refresh);
        btn_right.setOnClickListener(this);
    }

    @Override
    protected void init() {
        list_sms = (XListView) find(R.id.list_sms);
        
        adapter = new SMSListAdapter(context);
        list_sms.setAdapter(adapter);
        // Pull-to-refresh and load-more are both off, so the list reloads only through the refresh
        // button.
        list_sms.setPullLoadEnable(false);
        list_sms.setPullRefreshEnable(false);
        initSmsList();
        
        list_sms.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Row 0 is the list header, so row 1 maps to adapter item 0.
                showPreviewDialog(position - 1);//列表头部占一个位置
            }
        });
    }
    
    private void initSmsList() {
        ArrayList<Sms> smses = new ArrayList<Sms>();
        // Reads every row of the query result into an Sms object and closes the cursor, then
        // replaces the adapter contents. stopRefresh ends any refresh indicator still showing.
        Cursor cursor = DbSms.getIntance(context).getSmsList("4");
        while (cursor.moveToNext()) {
            Sms sms = new Sms(cursor);
            smses.add(sms);
        }
        cursor.close();
        
        adapter.removeAll();
        adapter.addAll(smses);
        list_sms.stopRefresh();
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_left:
            handleBackPress();
            break;
        case R.id.btn_right:
            doRefresh();
            break;
        }
    }
    
    private void doRefresh() {
        initSmsList();
        // Scrolls back to the top once the list has been reloaded.
        list_sms.setSelection(0);
    }
    
    /**
     * 发送短信框
     * 
     * */
    private void showPreviewDialog(int position) {
        View v = LayoutInflater.from(context).inflate(R.layout.layout_dialog_sms, null);
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        // show() runs before the window content is set, so the custom layout replaces the one the
        // AlertDialog builds when first shown.
        dialog.show();
        dialog.getWindow().setContentView(v);
        dialog.setCanceledOnTouchOutside(false);//点击外部不能取消
        
        RelativeLayout relative_bg_dialog = (RelativeLayout) v.findViewById(R.id.relative_bg_dialog);
        TextView dialog_title = (TextView) v.findViewById(R.id.dialog_title);
        EditText dialog_content = (EditText) v.findViewById(R.id.dialog_content);
        Button btn_send_sms = (Button) v.findViewById(R.id.btn_send_sms);
        Button btn_send_weixin = (Button) v.findViewById(R.id.btn_send_weixin);
        Button btn_send_other = (Button) v.findViewById(R.id.btn_send_other);
        
        String[] bgImgs = getResources().getStringArray(R.array.bg_img_names);
        // bg_img_names holds drawable names; the stored style index picks one, and getIdentifier
        // resolves that name to a resource id.
        relative_bg_dialog.setBackgroundResource(
                getResources().getIdentifier(bgImgs[MainApp.key.getBgStyleP()], "drawable", getPackageName()));
        
        int year = MainApp.user.getYear();
        int month = MainApp.user.getMonth();
        int day = MainApp.user.getDay();
        // Built once per dialog and captured by all three send handlers below, which send this
        // string rather than the EditText's current text.
        final String message = adapter.getDatas().get(position).getContent() + context.getString(R.string.sms_tips_days) + Utils.computeTimeBefore(
                108, year, month, day, System.currentTimeMillis()) + context.getString(R.string.time_day);
        dialog_title.setText(R.string.dialog_title_send);
        dialog_content.setText(message);
        
        
        btn_send_sms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Utils.isFastDoubleClick decides whether this tap came too soon after another;
                // such a tap is ignored and the dialog stays open.
                if (!Utils.isFastDoubleClick()) {//连续点击事件
                    dialog.dismiss();
                    String number = MainApp.user.getPhoneNumber();
                    
                    if (TextUtils.isEmpty(number)) {
                        MainApp.toast(R.string.sms_no_number);
                    }
                    
                    // An smsto: URI addresses the message and the sms_body extra pre-fills its
                    // text. With no SMS app installed, startActivity throws
                    // ActivityNotFoundException, which is caught below and shown as a toast.
                    Uri uri = Uri.parse("smsto://" + number);
                    Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                    intent.putExtra("sms_body", message);
                    
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                        //提示需要短信应用
                        MainApp.toast(R.string.tips_need_sms_app);
                    }
                }
            }
        });
        
        //微信发送
        btn_send_weixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utils.isFastDoubleClick()) {//连续点击事件。
                    // The text goes to WeChat only when checkWX reports a supported API level;
                    // otherwise the install prompt appears. The dialog closes in both cases.
                    if (checkWX()) {
                        MobclickAgent.onEvent(context, "weixinSendSMS");//微信好友发送短信。
                        sendWeixinText(message);
                        MainApp.toast(R.string.wx_loading);
                    } else {
                        installWXDialog();
                    }
                    dialog.dismiss();
                }
            }
        });
        
        //其他发送（短信、邮箱、彩信等）
        btn_send_other.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utils.isFastDoubleClick()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MainApp.toast(R.string.tips_loading);//tips.
                        }
                    });
                    // ACTION_SEND with text/plain lets any sharing app take the message, with the
                    // app name as subject; the chooser is titled with this activity's title.
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
                    intent.putExtra(Intent.EXTRA_TEXT, message);
                    startActivity(Intent.createChooser(intent, getTitle()));
                    dialog.dismiss();
                }
            }
        });
    }
    
    //检查微信是否存在
    private boolean checkWX() {
        boolean isTimelineSupported = false;
        // Creates and registers an API handle, then compares the installed app's supported API
        // level with TIMELINE_SUPPORTED_VERSION, logging the level in hex.
        wx_api = WXAPIFactory.createWXAPI(context, "YOUR_WEIXIN_APP_ID", true);
        wx_api.registerApp("YOUR_WEIXIN_APP_ID");
        
        int wxSdkVersion = wx_api.getWXAppSupportAPI();
        if (wxSdkVersion >= TIMELINE_SUPPORTED_VERSION) {
            isTimelineSupported = true;
            SLog.e("wxSdkVersion = " + Integer.toHexString(wxSdkVersion) + "\ntimeline supported");
        } else {
            isTimelineSupported = false;
            SLog.e("wxSdkVersion = " + Integer.toHexString(wxSdkVersion) + "\ntimeline not supported");
        }
        return isTimelineSupported;
    }
    
    //如果未安装微信
    private void installWXDialog() {
        // The positive button opens the WeChat website in a browser; the negative button only
        // closes the prompt.
        new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.dialog_wx_prompt))
                .setMessage(context.getString(R.string.dialog_wx_install))
                .setPositiveButton(context.getString(R.string.app_ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (!Utils.isFastDoubleClick()) {
                                Uri uri = Uri.parse("http://weixin.qq.com");
                                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(it);
                            }
                        }
                    })
                    .setNegativeButton(context.getString(R.string.app_cancel), null).create().show();
    }
    
    /**
     * 微信发送文本信息
     * @param text
     */
    private void sendWeixinText(String text) {
        WXTextObject textObject = new WXTextObject();
        textObject.text = text;
        
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObject;
        msg.description = text;
        
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the request's transaction id.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = 0;//发送给好友
        
        // sendReq runs on a background thread through WeixinTask, not on the UI thread.
        WeixinTask task = new WeixinTask();
        task.execute(req);
    }
    
    private class WeixinTask extends AsyncTask<SendMessageToWX.Req, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(SendMessageToWX.Req... params) {
            SendMessageToWX.Req req = params[0];
            // A fresh API handle is created here instead of reusing wx_api.
            IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WEIXIN_APP_ID", true);
            return api.sendReq(req);
        }
        
        /**
         * The Boolean returned by sendReq is passed on to the superclass and nothing else is done
         * with it.
         */
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
        }
    }
    
    @Override
    public void onBackPressed() {
        handleBackPress();
    }
    
    /**
     * Both the Back key and the title's left button end here.
     */
    private void handleBackPress() {
        finish();
    }
}
