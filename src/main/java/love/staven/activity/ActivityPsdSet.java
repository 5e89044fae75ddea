/*
 * Settings screen for the access password: an on/off switch, a change-password entry and a list of
 * six items that can each be locked. The switch state follows whether a password is stored, and
 * is_new, passed to ActivityPsdEdit, decides whether that screen sets a password or verifies one.
 * Item lock flags live in psdArray, a JSON array of booleans saved through MainApp.key, where true
 * means accessible (white dot) and false means locked (blue dot). Each password step runs through
 * startActivityForResult. onActivityResult then combines the request code with the result code to
 * switch protection on or off, change the password or apply a pending item toggle.
 */
package love.staven.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import love.staven.MainApp;
import love.staven.R;
import love.staven.model.RequestCode;
import love.staven.model.ResultCode;
import love.staven.utils.AccessControl;
import love.staven.utils.Utils;

import org.json.JSONArray;

public class ActivityPsdSet extends BaseActivity implements View.OnClickListener{
    private RelativeLayout relative_psd_check, relative_psd_edit;
    
    private ImageView set_img_psd_check;
    /**
     * Number of lockable items. psd_item_id and img_psd_item_id must each hold this many ids in
     * matching order, since index i pairs a row with its dot and with psdArray entry i.
     */
    private int clist_count = 6;//控制列表的数目
    private RelativeLayout[] psd_item = new RelativeLayout[clist_count];
    private ImageView[] img_psd_item = new ImageView[clist_count];
    private int[] psd_item_id = {R.id.psd_item_note_list, R.id.psd_item_note_detail,
            R.id.psd_item_attach_list, R.id.psd_item_personal_info, R.id.psd_item_app_enter,
            R.id.psd_item_mday_list,};
    private int[] img_psd_item_id = {R.id.img_psd_note_list, R.id.img_psd_note_detail,
            R.id.img_psd_attach_list, R.id.img_psd_personal_info, R.id.img_psd_app_enter,
            R.id.img_psd_mday_list,};
    /**
     * Index 0 (white) shows off or accessible; index 1 (blue) shows on or locked.
     */
    private int[] onOff_id = {R.drawable.icon_psd_dot_white, R.drawable.icon_psd_dot_blue};// ON/OFF.
    /**
     * Mirrors whether a password is stored: true makes ActivityPsdEdit set a new one, false makes
     * it verify.
     */
    private boolean is_new = true;// get the once time enable password.
    /**
     * Remembers which item to toggle once verification for request PSD_LIST_EDIT returns PSD_OK.
     */
    private int clickPosition = 0;
    /**
     * After one successful verification, later toggles skip the password. A newly saved password
     * (ResultCode.PSD) clears it.
     */
    private boolean can_edit = false;
    
    //应用权限列表
    private JSONArray psdArray;
    
    @Override
    protected int getLayoutXML() {
        return R.layout.activity_psd_set;
    }
    
    @Override
    protected void initTitle() {
        final Button btn_left = (Button) find(R.id.btn_left);
        final TextView txt_title = (TextView) find(R.id.txt_title);
        txt_title.setText(R.string.title_psd_set);
        btn_left.setOnClickListener(this);
    }
    
    @Override
    protected void init() {
        relative_psd_check = (RelativeLayout) find(R.id.relative_psd_check);
        relative_psd_edit = (RelativeLayout) find(R.id.relative_psd_edit);
        set_img_psd_check = (ImageView) find(R.id.set_img_psd_check);
        //控制列表的的布局id
        for (int i = 0; i < clist_count; i++) {
            psd_item[i] = (RelativeLayout) find(psd_item_id[i]);
            img_psd_item[i] = (ImageView) find(img_psd_item_id[i]);
        }
        //点击事件。
        relative_psd_check.setOnClickListener(this);
        relative_psd_edit.setOnClickListener(this);
        //初始化应用密码控制列表
        initControlList();
        initPsdOnOff();
    }
    
    //初始化开关
    private void initPsdOnOff() {
        // With no stored password, protection shows as off and the rows cannot be tapped; with one
        // stored, each row gets a CListClick listener.
        if (Utils.isNull(MainApp.key.getAccessPsd())) {
            set_img_psd_check.setBackgroundResource(onOff_id[0]);
            is_new = true;
            disableControlListClick();
        } else {
            set_img_psd_check.setBackgroundResource(onOff_id[1]);
            is_new = false;
            enableControlListClick();
        }
    }
    
    //初始化应用控制列表
    private void initControlList() {
        String clist = MainApp.key.getPsdControlList();
        try {
            //第一次启动应用，默认值不合法,或者空，默认设置全部锁。
            if (Utils.isNull(clist)) {
                // With no stored list, all six items start locked (false). This default reaches
                // storage only when a password is saved later, in the ResultCode.PSD branch.
                psdArray = new JSONArray();
                for (int i = 0; i < clist_count; i++) {
                    img_psd_item[i].setBackgroundResource(onOff_id[1]);    
                    psdArray.put(i, false); 
                }
            } else {
                // A stored list may be shorter than clist_count. Example: "[false,true]" marks
                // item 0 locked and item 1 open; items 2 to 5 are then added as true (open) and
                // the six-entry list is saved back.
                psdArray = new JSONArray(clist);
                int count = psdArray.length();
                
                //对已有的锁设置
                for (int i = 0; i < count; i++) {
                    boolean canAccess = psdArray.getBoolean(i);
                    if (canAccess) {
                        img_psd_item[i].setBackgroundResource(onOff_id[0]);
                    } else {
                        img_psd_item[i].setBackgroundResource(onOff_id[1]);
                    }
                }
                
                //新增锁列表默认为关闭
                if (count != clist_count) {
                    for (int i = count; i < clist_count; i++) {
                        img_psd_item[i].setBackgroundResource(onOff_id[0]);
                        psdArray.put(i, true);
                    }
                    MainApp.key.savePsdControlList(psdArray.toString());
                }
            }
        } catch (Exception e) {
            // A malformed stored string or a non-boolean entry lands here. The error is only
            // printed, and the dots keep whatever was set before the failure.
            e.printStackTrace();
        }
    }
    
    //设置应用控制列表的开关。
    private void switchControlItemStatus(int position) {
        try {
            // Flips the flag at position; for example, true (open) becomes false (locked) with a
            // blue dot. The whole array is then saved, so the stored list keeps matching the dots.
            boolean canAccess = psdArray.getBoolean(position);
            if (canAccess) {
                psdArray.put(position, false);
                img_psd_item[position].setBackgroundResource(onOff_id[1]);
            } else {
                psdArray.put(position, true);
                img_psd_item[position].setBackgroundResource(onOff_id[0]);
            }
            MainApp.key.savePsdControlList(psdArray.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Each row gets a new listener bound to its index; this runs again every time a password is
     * saved.
     */
    private void enableControlListClick() {
        for (int i = 0; i < clist_count; i++) {
            psd_item[i].setOnClickListener(new CListClick(i));
        }
    }
    
    /**
     * Removing the listeners leaves the rows inert while no password is stored.
     */
    private void disableControlListClick() {
        for (int i = 0; i < clist_count; i++) {
            psd_item[i].setOnClickListener(null);
        }
    }
    
    private class CListClick implements View.OnClickListener {
        private int position;
        
        public CListClick(int p) {
            position = p;
        }
        
        @Override
        public void onClick(View v) {
            // Without prior verification, the toggle waits for the password check;
            // onActivityResult applies it for request PSD_LIST_EDIT.
            if (can_edit) {
                switchControlItemStatus(position);
            } else {
                clickPosition = position;
                AccessControl.goToEnterPassword(context, RequestCode.PSD_LIST_EDIT);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.relative_psd_check:  
            // RequestCode.PSD serves both switching on (is_new true, set a password) and switching
            // off (is_new false, verify, then clear).
            openPasswordEdit(RequestCode.PSD);
            
            break;
        case R.id.relative_psd_edit:
            // Changing the password runs in two steps under request PSD_EDIT: verify the old one,
            // then set a new one on PSD_OK.
            if (Utils.isNull(MainApp.key.getAccessPsd())) {
                MainApp.toast(R.string.tips_no_password);
            } else {
                //修改密码
                openPasswordEdit(RequestCode.PSD_EDIT);
            }
            break;
        case R.id.btn_left:
            finish();
            break;
        default:
            break;
        }
    }
    
    //开启设置页面
    private void openPasswordEdit(int requestCode) {
        // Records an analytics event, then launches the keypad; the value of is_new at launch
        // picks its mode.
        MobclickAgent.onEvent(context, "setPsd");//统计修改密码
        Intent intent = new Intent(context, ActivityPsdEdit.class);
        intent.putExtra("is_new", is_new);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch(resultCode) {
        // For PSD_EDIT the password is still stored, so is_new goes back to false even if the
        // new-password step was cancelled.
        case RESULT_CANCELED://取消
            // Cancellation matters only for PSD_EDIT, whose second step ran with is_new set to
            // true.
            switch (requestCode) {
            case RequestCode.PSD_EDIT:
                is_new = false;//not new password type.
                break;
            default:
                break;
            }
            break;
        // ActivityPsdEdit has already stored the new password. Here the switch turns on and the
        // current list is saved, which persists the all-locked default on first use. can_edit is
        // cleared so that toggles require the new password.
        case ResultCode.PSD://保存密码，开启密码保护功能。
            MobclickAgent.onEvent(context, "setPsdSucc");//统计设置密码成功。
            set_img_psd_check.setBackgroundResource(R.drawable.icon_psd_dot_blue);
            is_new = false;//已经设置过密码。
            MainApp.key.savePsdControlList(psdArray.toString());
            can_edit = false;
            enableControlListClick();
            break;
        case ResultCode.PSD_OK://验证密码通过
            switch (requestCode) {
            // Verified while switching off: the stored password is replaced with an empty string,
            // which initPsdOnOff later reads as no password, and the rows stop responding.
            case RequestCode.PSD:
                set_img_psd_check.setBackgroundResource(R.drawable.icon_psd_dot_white);
                MainApp.key.saveAccessPassword("");
                is_new = true;
                disableControlListClick();
                break;
            // Old password verified: the keypad reopens in set mode under the same request code. A
            // PSD result then lands in the PSD case above, and a cancel restores is_new.
            case RequestCode.PSD_EDIT://修改密码
                is_new = true;
                openPasswordEdit(requestCode);
                break;
            case RequestCode.PSD_LIST_EDIT:
                //可编辑
                can_edit = true;
                // Applies the toggle that was remembered in clickPosition before verification.
                switchControlItemStatus(clickPosition);
                break;
            }
            break;
        }
    }
}
