/*
 * Shows a web page in a WebView below a title bar with a back button. onCreate inflates the layout
 * and shows the title, initViews finds the views and reads the targetURL extra, and setupWebView
 * configures the settings and loads that URL, or a fixed home page when the extra is null or
 * empty. Each step reports failure with a toast instead of stopping the activity.
 * HomeUrlWebViewClient keeps link navigation inside the WebView and records the second navigated
 * URL in redirectUrl.
 */
package com.belvivio.mima.sideslip.activity;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.belvivio.mima.R;
import com.belvivio.mima.base.BaseActivity;

public class CWebViewActivityForHomeUrl extends BaseActivity {
    private WebView webView;
    private String targetUrl, redirectUrl;
    private ImageView backButton;
    private int navigationCount = 0;//记录网页的跳转次数
    private RelativeLayout titleLayout;

    private boolean initViews() {
        try {
            backButton = findViewById(R.id.activity_webhome_button);
            webView = findViewById(R.id.webview);
            targetUrl = getIntent().getStringExtra("targetURL");
            // Relies on onCreate having set titleLayout first; the boolean result is ignored, so a
            // failed resize doesn't make initViews fail.
            adjustTitleHeight(titleLayout);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 返回键点击事件的处理
     */
    private void onBackClicked(View view) {
        finish();
    }

    private boolean setupWebView(WebView webView) {
        /*
         * 设置WebView属性，能够执行Javascript脚本
         */
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setBuiltInZoomControls(true);
        try {
            //加载需要显示的网页
            String url;
            if (targetUrl != null && !targetUrl.isEmpty()) {
                url = targetUrl;
            } else {
                url = "http://www.apphome.example/mima/?mima1.0";
            }
            // If webView is null because initViews failed, the exception is caught below and the
            // loading-error toast is shown.
            webView.loadUrl(url);
            //设置WebViewClient，在当前WebView中打开链接
            webView.setWebViewClient(new HomeUrlWebViewClient());
         } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 更改标题的高度的布局
     */
    public boolean adjustTitleHeight(RelativeLayout layout) {
        //设置图层高度
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int screenHeight = metrics.heightPixels;
        // set title height
        try {
            // LinearLayout params mean the title's parent is expected to be a LinearLayout; height
            // is 8% of the screen, e.g. 2000 px gives 160 px.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, (int) (0.08 * screenHeight));
            layout.setLayoutParams(layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_web_home);
            titleLayout = (RelativeLayout) findViewById(R.id.activity_webhome_title_layout);
            titleLayout.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!initViews()) {
            Toast.makeText(this, R.string.website_init_wrong, Toast.LENGTH_SHORT).show();
        }
        // Runs even when initViews failed, so both toasts may appear.
        if (!setupWebView(webView)) {
            Toast.makeText(this, R.string.website_loading_wrong, Toast.LENGTH_SHORT).show();
        }
        findViewById(R.id.activity_webhome_button_parent).setOnClickListener(view -> onBackClicked(view));
    }

    class HomeUrlWebViewClient extends WebViewClient{
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Only the first two navigations are tracked: the first is just counted, the second's
            // URL is stored in redirectUrl, and later ones change nothing.
            if (navigationCount == 0){// 第一次跳转
                navigationCount++;
            }else if (navigationCount == 1){// 第二次跳转
                redirectUrl = url;
                navigationCount++;
            }
            // Loading the URL here and returning true tells WebView the request is already
            // handled, so it doesn't load the URL a second time.
            view.loadUrl(url);
            return true;
        }
    }
}
