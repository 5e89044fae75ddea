/*
 * Collects a four-digit password from a ten-key pad, filling one dot per digit. It either sets a
 * new password, which must be entered twice and match, or checks an entry against the stored one.
 * init reads the is_new extra, which picks the mode, and loads the saved password only when
 * verifying. NumClickListener writes each digit into psd_array at slot count and acts once count
 * reaches 4, while the delete button steps count back. The caller receives ResultCode.PSD after a
 * new password is saved, ResultCode.PSD_OK after a correct entry, and no result when the back
 * button closes the screen.
 */
package love.staven.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import love.staven.MainApp;
import love.staven.R;
import love.staven.model.ResultCode;

/**
 * Must Called with startActivityForResult
 * 设置密码时需要检查是否想要重设密码，在ActivityPsdSet中使用了is_new来标识是否具有设置新密码和修改密码两种状态，
 * 在修改密码时，如果跳转到该界面需要进行Result返回。
 * 
 * */
public class ActivityPsdEdit extends BaseActivity implements View.OnClickListener{
    /**
     * Index i is the dot for the i-th digit entered; count selects which one turns blue, or back
     * to white.
     */
    private ImageView[] psd_dot_img = new ImageView[4];
    private RelativeLayout[] btn_psd_num = new RelativeLayout[10];
    //img_dot_array &  btn_psd_array
    private int[] psd_num_id = {R.id.btn_psd_num_0, R.id.btn_psd_num_1, R.id.btn_psd_num_2,
            R.id.btn_psd_num_3, R.id.btn_psd_num_4, R.id.btn_psd_num_5,
            R.id.btn_psd_num_6, R.id.btn_psd_num_7, R.id.btn_psd_num_8, R.id.btn_psd_num_9};
    private int[] dot_img_id = {R.id.psd_dot_img_1, R.id.psd_dot_img_2, R.id.psd_dot_img_3,
            R.id.psd_dot_img_4};
    
    /**
     * Number of digits entered so far, from 0 to 4; it is also the next free slot in psd_array and
     * psd_dot_img.
     */
    private int count = 0;//number counter
    /**
     * psd_tmp holds the first entry while setting, psd_final the current four-digit entry, and
     * psd_save the stored password for verification. psd_tmp and psd_final are built with +=, so
     * they must be emptied between attempts, which wrongPsdEntered does.
     */
    private String psd_tmp = "", psd_final = "", psd_save = "";//密码存储
    private String[] psd_array = {"", "", "", ""};//密码临时存储,2次都存入的。
    private boolean is_new = true;//是否是为了设置新密码。
    private boolean is_twice = false;//是否已经输入过一次密码。
    private TextView txt_psd_tips;
    private RelativeLayout btn_psd_help, btn_psd_delete;
    private TextView txt_title;
    
    @Override
    protected int getLayoutXML() {
        return R.layout.activity_psd_edit;
    }
    
    @Override
    protected void initTitle() {
        final Button btn_left = (Button) find(R.id.btn_left);
        txt_title = (TextView) find(R.id.txt_title);
        
        btn_left.setOnClickListener(this);
    }
    
    @Override
    protected void init() {
        txt_psd_tips = (TextView) find(R.id.txt_psd_tips);
        btn_psd_help = (RelativeLayout) find(R.id.btn_psd_help);
        btn_psd_delete = (RelativeLayout) find(R.id.btn_psd_delete);
        
        // A missing extra gives false, so without it the screen verifies rather than sets.
        is_new = getIntent().getBooleanExtra("is_new", false);
        int titleId = is_new ? R.string.title_psd_set: R.string.title_psd_verify;
        // Only verification needs the stored password to compare against.
        if(!is_new)
            psd_save = MainApp.key.getAccessPsd();
        txt_title.setText(titleId);
        //设置图标
        for (int i = 0; i < 4; i++) {
            psd_dot_img[i] = (ImageView) find(dot_img_id[i]);
        }
        
        // Button i gets a listener holding i, so psd_num_id must list the ids in digit order, 0 to
        // 9.
        for (int i = 0; i < 10; i++) {
            btn_psd_num[i] = (RelativeLayout) find(psd_num_id[i]);
            btn_psd_num[i].setOnClickListener(new NumClickListener(i));
        }
        
        btn_psd_help.setOnClickListener(this);
        btn_psd_delete.setOnClickListener(this);
    }
    
    private class NumClickListener implements View.OnClickListener {
        private int position;
        
        public NumClickListener(int p) {
            position = p;
        }
        
        @Override
        public void onClick(View v) {
            // Each digit is stored as a one-character string, so joining the four slots later
            // gives a string such as "1234".
            psd_array[count] = String.valueOf(position);
            psd_dot_img[count].setBackgroundResource(R.drawable.icon_psd_dot_blue);
            count++;
            
            if (count == 4) {// get one password.4 enters，验证是否正确且保存密码。
                // First entry of a new password: copy it into psd_tmp, clear the slots and dots,
                // and prompt for the same digits again.
                if (is_new && !is_twice) {//第一步,保存为临时密码
                    txt_psd_tips.setText(R.string.psd_tips_need_twice);
                    for (int i = 0; i < 4; i++) {
                        psd_tmp += psd_array[i];
                        psd_array[i] = "";
                        psd_dot_img[i].setBackgroundResource(R.drawable.icon_psd_dot_white);
                        count = 0;
                        is_twice = true;// second times.
                    }
                } else if (is_new && is_twice) {// 第二次设置密码
                    for (int i = 0; i < 4; i++) {
                        psd_final += psd_array[i]; //保存密码。
                    }
                    // Example: entering 1234 and then 1234 saves the password and returns PSD.
                    // Entering 1234 and then 1243 is a mismatch, so both entries are dropped and
                    // the user starts again from the first entry.
                    if (psd_final.equals(psd_tmp)) {
                        //两次得到的密码相同，设置第一次密码
                        txt_psd_tips.setText(R.string.psd_tips_succ);
                        MainApp.key.saveAccessPassword(psd_final);//保存密码。
                        setResult(ResultCode.PSD);//返回到启动的界面。
                        finish();
                    } else {
                        //由于前两次密码不相同，重新设置临时密码
                        wrongPsdEntered();
                        // Resetting is_twice makes the next four digits count as a first entry
                        // again.
                        is_new = true;
                        is_twice = false;
                    }
                } else {// 判断密码是否错误
                    for (int i = 0; i < 4; i++) {
                        psd_final += psd_array[i];
                    }
                    // A wrong entry clears everything and lets the user retry without leaving the
                    // screen.
                    if (psd_save.equals(psd_final)) {//输入密码正确。
                        // ActivityPsdSet reads PSD_OK as "verified" and acts on its request code.
                        setResult(ResultCode.PSD_OK);
                        finish();
                    } else {//密码错误。
                        wrongPsdEntered();
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_psd_help:
            // Opens a bundled local HTML help page in ActivityWebview under the help title.
            Intent intent = new Intent(context, ActivityWebview.class);
            intent.putExtra("title_res_id", R.string.title_help);
            intent.putExtra("web_url", "file:///android_asset/lt_password.html");
            startActivity(intent);
            break;
        case R.id.btn_psd_delete:
            // With no digit entered there is nothing to delete. Otherwise the last filled slot
            // (count - 1) is cleared, and count drops so the next digit reuses that slot.
            if (count > 0) {
                final int p = count - 1;
                psd_array[p] = "";
                psd_dot_img[p].setBackgroundResource(R.drawable.icon_psd_dot_white);
                count--;
            }
            break;
        case R.id.btn_left:
            // Finishing here sets no result, so the caller receives RESULT_CANCELED.
            finish();
            break;
        default:
            break;
        }
    }
    
    //密码错误
    private void wrongPsdEntered() {
        // Shared by the mismatch path and the wrong-password path. It shows the error, empties
        // psd_tmp and psd_final so the next += starts fresh, and resets all four slots, all four
        // dots and count.
        MainApp.toast(R.string.psd_tips_error);//密码设置错误。
        txt_psd_tips.setText(R.string.psd_tips_error);// first login again.
        psd_tmp = "";
        psd_final = "";
        for (int i = 0; i< 4; i++) {
            psd_array[i] = "";
            psd_dot_img[i].setBackgroundResource(R.drawable.icon_psd_dot_white);
            count = 0;
        }
    }
}
