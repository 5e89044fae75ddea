/*
 * Shows a pull-to-refresh list of microblog posts on a topic picked from a spinner, fetched from
 * Tencent Weibo or Sina Weibo depending on the radio group, with a share button in the title bar.
 * Every load goes through initWeiboData, which checks the network, runs authorization first if the
 * chosen service has no stored token, and then calls getQQHtData or searchSinaTopics. Tencent
 * replies come back through an HttpCallback into handleTencentHTData. Sina replies reach
 * sinaTopicListener, are posted as a Message to handleWeiboTopic and parsed there. Both parsers
 * share load_sign, page_total and the adapter: load_sign true replaces the list, false appends a
 * page.
 */
package love.staven.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.tencent.weibo.sdk.android.api.TimeLineAPI;
import com.tencent.weibo.sdk.android.api.util.Util;
import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;
import com.umeng.analytics.MobclickAgent;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.SearchAPI;
import com.weibo.sdk.android.net.RequestListener;
import com.weibo.sdk.android.sso.SsoHandler;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import love.staven.MainApp;
import love.staven.R;
import love.staven.adapter.TopicsAdapter;
import love.staven.method.SinaAuthDialogListener;
import love.staven.method.WeiboAuthHelper;
import love.staven.method.WeiboCallBack;
import love.staven.model.RequestCode;
import love.staven.model.ResultCode;
import love.staven.model.WeiboData;
import love.staven.network.NetMgr;
import love.staven.utils.Utils;
import love.staven.view.XListView;

import net.youmi.android.smart.SmartBannerManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivitySquare extends BaseActivity implements View.OnClickListener{
    
    /**
     * Values for typeNow, which picks the service that every load and every load-more branch uses;
     * Tencent is the default.
     */
    private static final int TYPE_S = 111;
    private static final int TYPE_Q = 222;

    /**
     * Message.what codes sent by sendTopicMessage from the Sina listener and read by
     * handleWeiboTopic.
     */
    private static final int GET_TOPIC_SUCC = 1;
    private static final int GET_TOPIC_FAIL = 0;

    private XListView list_topics;
    
    private TopicsAdapter adapter;
    private ProgressDialog pDialog;
	private String [] topicArray;
    private String topicString;
    /**
     * Tencent paging starts at 0 and reloadTopicData resets it to 0; Sina paging starts at 1, the
     * first page passed to SearchAPI.topics.
     */
    private int page = 0;
    private int pageSina = 1;
    /**
     * Page size sent to both services, and also the divisor for the Sina page count.
     */
    private int num = 10;
    public int typeNow = TYPE_Q;
    
    /**
     * Counts spinner selection callbacks so that the first one can be ignored.
     */
    private int flagitemselected = 0;
    /**
     * True for a fresh load, which shows the progress dialog, clears the adapter and stops the
     * refresh header; false for load-more, which appends rows and stops the footer instead.
     */
    private boolean load_sign = true;
    
    private Spinner spinner_topic;
    private RadioGroup radio_group_weibo;

    /**
     * Tencent fills this from "totalnum". Sina fills it with the page count, total_number / num
     * rounded up, so 95 results at 10 per page gives 10.
     */
    private int page_total;
    /**
     * Tencent paging cursor: id and timestamp of the last post parsed, overwritten for each row in
     * handleTencentHTData and reset to "0" on reload.
     */
    private String tweetId = "0";
    private String tweetTime = "0";
    
    private ImageView img_content_tips;
    
    /**
     * Created only when Sina authorization starts; onActivityResult forwards results to it once it
     * is non-null.
     */
    private SsoHandler mSsoHandler;
    private Weibo mWeibo;
    

    @Override
    protected int getLayoutXML() {
        return R.layout.activity_square;
    }

    @Override
    protected void initTitle() {
        Button btn_left = (Button) find(R.id.btn_left);
        
        Button btn_right = (Button) find(R.id.btn_right);
        TextView txt_title = (TextView) find(R.id.txt_title);
        txt_title.setText(R.string.title_love_square);
        btn_left.setOnClickListener(this);
        
        btn_right.setVisibility(View.VISIBLE);
        btn_right.setBackgroundResource(R.drawable.selector_title_share);
        btn_right.setOnClickListener(this);
    }

    @Override
    protected void init() {
        // Sina client handed to SsoHandler for authorization; the topic search itself builds its
        // access token from the stored values.
        mWeibo = Weibo.getInstance("YOUR_SINA_APP_KEY", "http://sns.whalecloud.com/sina2/callback");
        
        spinner_topic = (Spinner) find(R.id.spinner_topics);
        img_content_tips = (ImageView) find(R.id.img_content_tips);
        radio_group_weibo = (RadioGroup) find(R.id.radio_group_weibo);
        list_topics = (XListView) find(R.id.list_topics);
        
        topicArray = getResources().getStringArray(R.array.weibo_topics);
        // Index 1 is both the first topic searched and the item the spinner shows; this
        // setSelection causes the one listener call that flagitemselected skips.
        int default_position = 1;
        topicString = topicArray[default_position];
        spinner_topic.setSelection(default_position);

        // First load with the default service and topic; if that service has no token yet, the
        // authorization flow starts here instead.
        initWeiboData();

        // A service switch clears the list and restarts paging for the newly chosen service
        // through reloadTopicData.
        radio_group_weibo.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                case R.id.radio_btn_qq:
                    typeNow = TYPE_Q;
                    break;
                case R.id.radio_btn_sina:
                    typeNow = TYPE_S;
                    break;
                default:
                    break;
                }
                // The other service's rows go at once, since the adapter reads them by typeNow.
                adapter.removeAll();
                adapter.notifyDataSetChanged();
                reloadTopicData();
            }
        });
        
        adapter = new TopicsAdapter(context); 
        list_topics.setAdapter(adapter);
        list_topics.setPullLoadEnable(true);
        list_topics.setPullRefreshEnable(true);
        list_topics.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                reloadTopicData();
            }
            
            @Override
            public void onLoadMore() {
                // Append mode: the next result is added below the current rows and only the footer
                // is stopped.
                load_sign = false;
                switch (typeNow) {
                case TYPE_S:
                    pageSina += 1;
                    break;
                case TYPE_Q:
                    page = 1;
                    break;
                }
                // Stops paging once the current service's page counter exceeds page_total; for
                // Sina, 95 results give page_total 10, so reaching pageSina 11 shows the
                // no-more-data toast and sends no request.
                if ((typeNow == TYPE_S ? pageSina : page) > page_total) {
                    MainApp.toast(R.string.xlistview_footer_nodata);
                    list_topics.stopLoadMore(true);
                } else {
                    initWeiboData();
                }
            }
        });
        
        spinner_topic.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // the first call comes from the initial setSelection
                flagitemselected += 1;
                if (flagitemselected==1) 
                    return;
                // position is used directly as an index into topicArray.
                topicString = topicArray[position];
                
                reloadTopicData();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        
        // The banner is shown only when the app-wide ad flag is set.
        if (MainApp.haveAd) {
            SmartBannerManager.show(this);
        }
    }
    
    // 切换数据、第一次加载数据的时候使用
    private void reloadTopicData() {
        // Replace mode, and only the current service's paging state is reset; a service switch
        // also comes through here, so the newly chosen service starts from its first page.
        load_sign = true;
        switch (typeNow) {
        case TYPE_S:
            pageSina = 1;
            break;
        case TYPE_Q:
            page = 0;
            tweetId = "0";
            tweetTime = "0";
            break;
        }
        initWeiboData();
    }
    
    /**
     * Entry point for every load. Without network it swaps the list for the tips image and stops.
     * Otherwise, when the chosen service's flag in MainApp.key is unset, it authorizes first, and
     * the success path calls reloadTopicData, so the fetch then runs in replace mode; an
     * authorization failure only shows a toast.
     */
    private void initWeiboData() {
        if (NetMgr.isNetOK(context)) {
            img_content_tips.setVisibility(View.GONE);
            list_topics.setVisibility(View.VISIBLE);
            switch (typeNow) {
            case TYPE_S:
                if (!MainApp.key.getSinaWeiboFlag()) {
                    mSsoHandler = new SsoHandler(ActivitySquare.this, mWeibo);
                    mSsoHandler.authorize(new SinaAuthDialogListener(context, new WeiboCallBack() {
                        @Override
                        public void onSuccess() {
                            MainApp.toast(R.string.tips_auth_succ_sina);
                            reloadTopicData();
                        }

                        @Override
                        public void onError() {
                            MainApp.toast(R.string.tips_auth_fail);
                        }
                    }));
                } else {
                    searchSinaTopics();
                }
                break;
            case TYPE_Q:
                if (!MainApp.key.getWeiboFlag()) {
                    WeiboAuthHelper weiboHelper = new WeiboAuthHelper(context);
                    weiboHelper.authTencentWeibo(new WeiboCallBack() {
                        @Override
                        public void onSuccess() {
                            tencentWeiboAuthSucc();
                        }

                        @Override
                        public void onError() {
                            tencentWeiboAuthFail();
                        }
                    });
                } else {
                    getQQHtData();
                }
                break;
            }
        } else {
            img_content_tips.setVisibility(View.VISIBLE);
            list_topics.setVisibility(View.GONE);
            MainApp.toast(R.string.tips_no_network);
        }
    }
    
    /**
     * Fetches one Tencent page of num posts on topicString; the progress dialog appears only in
     * replace mode. The topic is URL-encoded as UTF-8, which every Java platform supports, so the
     * catch is not reached in practice.
     */
    private void getQQHtData() {
        if (load_sign) {
            pDialog = ProgressDialog.show(context, "", getString(R.string.tips_loading));
            pDialog.setCancelable(true);
        }
        
        AccountModel account = new AccountModel(MainApp.key.getToken());
        TimeLineAPI api = new TimeLineAPI(account);
        try {
            // tweetId and tweetTime carry the last post of the previous page as the cursor, "0"
            // for the first page.
            api.getHTTimeLine(context, "json",
                num,
                tweetId,
                tweetTime, page, 
                0, URLEncoder.encode(topicString, "UTF-8"), "0", 1, 0,
                new HttpCallback() {
                    @Override
                    public void onResult(Object object) {
                        // A null result and a result with isSuccess false both end in
                        // dataGetFailed; only a successful result's object is parsed.
                        ModelResult data = (ModelResult) object;
                        if (data != null) {
                            String result = String.valueOf(data.getObj());
                            if (data.isSuccess()) {
                                handleTencentHTData(result);
                            } else {
                                dataGetFailed();
                            }
                        } else {
                            dataGetFailed();
                        }
                    }
                }, null, 4);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * pDialog stays null until the first replace-mode load, hence the check. The refresh header
     * and the load-more footer are stopped, whichever was pulled.
     */
    private void dataGetFailed() {
        if (pDialog != null) {
            pDialog.dismiss();
        }
        list_topics.stopRefresh();
        list_topics.stopLoadMore(false);
        MainApp.toast(R.string.square_data_get_fail);
    }
    
    /**
     * A non-null "data" holds the "info" array and "totalnum"; a null "data" carries a "msg"
     * string instead, and weiboDatas stays empty.
     */
    private void handleTencentHTData(String result) {
        try {
            JSONObject jsObj = new JSONObject(result);
            ArrayList<WeiboData> weiboDatas = new ArrayList<WeiboData>();
            Object data = jsObj.get("data");
            if (JSONObject.NULL != data) {
                JSONObject jsData = jsObj.getJSONObject("data");
                JSONArray jsArray = jsData.getJSONArray("info");
                page_total = jsData.getInt("totalnum");
                for(int i=0;i<jsArray.length();i++) {
                    String image = "";
                    // The image is set only when the field is non-null, taking the first URL with
                    // "/460" appended; the avatar gets "/50" the same way.
                    if (JSONObject.NULL != jsArray.getJSONObject(i).get("image")) {
                        image = jsArray.getJSONObject(i).getJSONArray("image").getString(0)+ "/460";
                    }
                    weiboDatas.add(new WeiboData(
                            jsArray.getJSONObject(i).getString("head") + "/50", 
                            jsArray.getJSONObject(i).getString("nick"), 
                            jsArray.getJSONObject(i).getString("text"), 
                            image, 
                            jsArray.getJSONObject(i).getString("timestamp"),
                            jsArray.getJSONObject(i).getString("from")));
                    // Updated on every row, so after the loop the cursor points at the last post
                    // of this page.
                    tweetId = jsArray.getJSONObject(i).getString("id");
                    tweetTime = jsArray.getJSONObject(i).getString("timestamp");
                }
            } else {
                String msg = jsObj.getString("msg");
                // "no data" empties the list and zeroes the total; "have no tweet" closes the
                // footer in its no-more-data state; any other msg changes nothing.
                if (msg.equals("no data")) {
                    adapter.removeAll();
                    page_total = 0;
                } else if (msg.equals("have no tweet")) {
                    list_topics.stopLoadMore(true);
                }
            }
            // Clearing before adding means a replace-mode load with no posts leaves the list
            // empty.
            if (load_sign) {
                adapter.removeAll();
            }
            adapter.addAll(weiboDatas);
    
            if (load_sign) {
                list_topics.stopRefresh();
                MainApp.toast(context.getString(R.string.square_total_count_tip_1)
                        + page_total 
                        + context.getString(R.string.square_total_count_tip_2));
            } else if (JSONObject.NULL != data) {
                list_topics.stopLoadMore(false);
            }
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
            dataGetFailed();
        }
        // The dialog is closed after success and failure alike.
        if (pDialog != null) {
            pDialog.dismiss();
        }
    }
    
    /**
     * Builds an access token from the stored Sina token and expiry and requests page pageSina of
     * num posts on topicString; the answer arrives at sinaTopicListener.
     */
    private void searchSinaTopics() {
        if (load_sign) {
            pDialog = ProgressDialog.show(context, "", context.getString(R.string.tips_loading));
            pDialog.setCancelable(true);
        }
        Oauth2AccessToken accessToken = new Oauth2AccessToken(
                MainApp.key.getSinaToken(), MainApp.key.getSinaExpiresIn());
        SearchAPI api = new SearchAPI(accessToken);
        api.topics(topicString, num, pageSina, sinaTopicListener);
    }
    
    /**
     * Every outcome is forwarded as a Message, so parsing and view updates run in handleWeiboTopic
     * on the thread that created it with the activity; failures carry an empty string.
     */
    private RequestListener sinaTopicListener = new RequestListener() {
        
        @Override
        public void onIOException(IOException e) {
            e.printStackTrace();
            sendTopicMessage(GET_TOPIC_FAIL, "");
        }
        
        @Override
        public void onError(WeiboException e) {
            e.printStackTrace();
            sendTopicMessage(GET_TOPIC_FAIL, "");
        }
        
        @Override
        public void onComplete(String result) {
            sendTopicMessage(GET_TOPIC_SUCC, result);
        }
    };
    
    private Handler handleWeiboTopic = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            pDialog.dismiss();
            switch (msg.what) {
            case GET_TOPIC_SUCC:
                    String result = (String) msg.obj;
                    ArrayList<WeiboData> weiboDatas = new ArrayList<WeiboData>();
                    try {
                        JSONObject jsObj = new JSONObject(result);
                        // total_number is read with getString and parsed, so both numeric and
                        // string JSON values are accepted.
                        Long totalNum = Long.valueOf(jsObj.getString("total_number"));
                        // Rounded up, so a partial last page counts, for example 95 / 10 gives 10.
                        page_total = (int) ((totalNum + num - 1) / num);
                        JSONArray jsArray = jsObj.getJSONArray("statuses");
                        for(int i=0;i<jsArray.length();i++){
                            JSONObject jsObjItem = jsArray.getJSONObject(i);
                            String image = "";
                            // bmiddle_pic, user and source are optional and default to empty
                            // strings; text and created_at are required, and their absence throws
                            // into dataGetFailed.
                            if (jsObjItem.has("bmiddle_pic")) {
                                image = jsObjItem.getString("bmiddle_pic");
                            }
                            String image_user = "";
                            String username = "";
                            if (jsObjItem.has("user") && JSONObject.NULL != jsObjItem.get("user")) {
                                JSONObject jsObjUser = jsObjItem.getJSONObject("user");
                                image_user = jsObjUser.getString("avatar_large");
                                username = jsObjUser.getString("screen_name");
                            }
                            String source = "";
                            if (jsObjItem.has("source")) {
                                source = jsObjItem.getString("source");
                            }
                            weiboDatas.add(new WeiboData(
                                    image_user, 
                                    username, 
                                    jsObjItem.getString("text"), 
                                    image,
                                    jsObjItem.getString("created_at"), 
                                    source));
                        }
    
                        if (load_sign) {
                            adapter.removeAll();
                        }
                        adapter.addAll(weiboDatas);
    
                        if (load_sign) {
                            list_topics.stopRefresh();
                            // Unlike the page count stored in page_total, the toast shows the raw
                            // number of matching posts.
                            MainApp.toast(context.getString(R.string.square_total_count_tip_1)
                                    + totalNum 
                                    + context.getString(R.string.square_total_count_tip_2));
                        } else {
                            list_topics.stopLoadMore(false);
                        }
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                        dataGetFailed();
                    }
                break;
            case GET_TOPIC_FAIL:
                    dataGetFailed();
                break;
            }
            }
    };
    
    private void sendTopicMessage(int msgWhat, String result) {
        Message msg = new Message();
        msg.what = msgWhat;
        msg.obj = result;
        handleWeiboTopic.sendMessage(msg);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_left:
            handleBackPress();
            break;
        case R.id.btn_right:
            Intent intent_share = new Intent(context, ActivityShare.class);
            // Started for a result; onActivityResult reloads the list when the share screen
            // returns ResultCode.SHAREED.
            startActivityForResult(intent_share, RequestCode.SHARE);
            break;
        }
    }
    
    @Override
    public void onBackPressed() {
        handleBackPress();
    }
    
    private void handleBackPress() {
        finish();
    }
    
    
    private void tencentWeiboAuthSucc() {
        MainApp.toast(R.string.auth_result_succ_qq);
        reloadTopicData();
    }

    private void tencentWeiboAuthFail() {
        MainApp.toast(R.string.auth_result_fail_qq);
    }

    /**
     * Handles three flows in turn: a finished share reloads the list, a Tencent authorization
     * result is checked, and every result is also forwarded to the Sina SSO handler once one
     * exists.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        if (resultCode == ResultCode.SHAREED) {
            reloadTopicData();
        }
        
        if (requestCode == RequestCode.QQ_AUTH) {
            // Tencent authorization counts as successful only when a token has been stored under
            // "ACCESS_TOKEN"; then an analytics event is logged, the auth info is saved and the
            // list reloads.
            if (Utils.isNull(Util.getSharePersistent(context, "ACCESS_TOKEN"))) {
                tencentWeiboAuthFail();
            } else {
                MobclickAgent.onEvent(context, "qqAuthSucc");
                WeiboAuthHelper.saveTencentWeiboAuthInfo(context);
                tencentWeiboAuthSucc();
            }
        }
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }
}
