/*
 * Shows a web page inside the app, taking the URL from the "web_url" extra and the title resource
 * from "title_res_id", with title_help as the fallback. Links tapped on the page open in the same
 * view, and the progress bar hides once loading reaches 100.
 */
package love.staven.activity;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import love.staven.R;

public class ActivityWebview extends BaseActivity {
    private String web_url = "";
    private WebView webView;
    private ProgressBar progress_bar;
    
    private int title_res_id;
    private TextView txt_title;

    @Override
    protected int getLayoutXML() {
        return R.layout.activity_webview;
    }

    @Override
    protected void initTitle() {
        Button btn_left = (Button) find(R.id.btn_left);
        txt_title = (TextView) find(R.id.txt_title);
        
        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void init() {
        web_url = getIntent().getStringExtra("web_url");
        title_res_id = getIntent().getIntExtra("title_res_id", R.string.title_help);
        webView = (WebView) find(R.id.webView);
        progress_bar = (ProgressBar) find(R.id.progress_bar);
        txt_title.setText(title_res_id);
        
        webView.getSettings().setJavaScriptEnabled(true);
        // The client is set after loadUrl is called; link taps from then on stay inside this
        // WebView.
        webView.loadUrl(web_url);
        webView.setWebViewClient(new MyWebViewClient());
        webView.setScrollBarStyle(1);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar is hidden only when progress reaches exactly 100, and nothing makes it
                // visible again for later pages.
                if (newProgress == 100) {
                    progress_bar.setVisibility(View.GONE);
                }
            }
        });
    }
    
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
        
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }
}
