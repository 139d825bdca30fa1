/*
 * Purchase screen. Three price buttons pick a plan, each setting a period code and a price from
 * AppFlags, and the third plan is preselected. Tapping the WeChat or Alipay text calls pay with
 * kind 0 or 1. pay checks the network, collects the device identifiers and hands everything to
 * PaySdk. A non-null order from the callback is saved through LocalConfig together with the period
 * code and an expiry date derived from that code. Every touch also passes through TouchHelper
 * before normal dispatch.
 */
package com.belvivio.mima.sideslip.activity;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvivio.mima.R;
import com.belvivio.mima.base.BaseActivity;
import com.belvivio.mima.license.LocalConfig;
import com.belvivio.util.DeviceIdentifier;
import com.belvivio.util.NetworkChecker;
import com.belvivio.util.PaySdk;
import com.belvivio.util.TouchHelper;
import com.belvivio.util.config.AppFlags;
import com.belvivio.util.callback.PayCallback;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CBuyActivity extends BaseActivity {

    private ImageView backButton;
    private ImageButton price1Button;
    private ImageButton price2Button;
    private ImageButton price3Button;
    private TextView weixinText;
    private TextView alipayText;
    private TextView price1Text;
    private TextView price2Text;
    private TextView price3Text;
    /**
     * These defaults match price3Button being preselected in initViews, so the two must change
     * together.
     */
    private String selectedPeriod = "13";
    private String selectedPrice = AppFlags.codeHigh;

    private NetworkChecker networkChecker;

    /**
     * One listener class serves every clickable view and dispatches on view id; each price case
     * selects its own button and clears the other two, so only one plan shows as selected.
     */
    private class ViewClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.buy_back_button:
                    finish();
                    break;
                case R.id.btn_price1:
                    price1Button.setSelected(true);
                    price2Button.setSelected(false);
                    price3Button.setSelected(false);
                    // Period codes must match the branches in calcExpireDate: "11" adds one year,
                    // "12" adds three, and anything else adds 100.
                    selectedPeriod = "11";
                    selectedPrice = AppFlags.codeLow;
                    break;
                case R.id.btn_price2:
                    price2Button.setSelected(true);
                    price1Button.setSelected(false);
                    price3Button.setSelected(false);
                    selectedPeriod = "12";
                    selectedPrice = AppFlags.codeMid;
                    break;
                case R.id.btn_price3:
                    price3Button.setSelected(true);
                    price2Button.setSelected(false);
                    price1Button.setSelected(false);
                    selectedPeriod = "13";
                    selectedPrice = AppFlags.codeHigh;
                    break;
                case R.id.weixin_tv:
                    // 微信支付
                    PaySdk.getInstance().setWeChatAppId("YOUR_WECHAT_APP_ID");
                    pay(0);
                    break;
                case R.id.alipay_tv:
                    // 支付宝支付
                    pay(1);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * kind is passed through to PaySdk as the payment channel, 0 from the WeChat text and 1 from
     * the Alipay text; without a network it shows a toast and returns before any SDK call.
     */
    private void pay(final int kind) {
        // 跳转支付页面前，判断网络状态
        boolean isNetAvailable = networkChecker.isNetworkAvailable();
        if (!isNetAvailable) {
            Toast.makeText(this, R.string.buy_while_network_unavailable, Toast.LENGTH_SHORT).show();
            return;
        }
        DeviceIdentifier deviceIdentifier = new DeviceIdentifier();
        String imei = deviceIdentifier.getImei(this);
        String macAddress = deviceIdentifier.getMacAddress2(this);
        String androidId = deviceIdentifier.getAndroidId(this);

        // The period code and price sent here are the ones selected at tap time; "a005" is the
        // same product code the feedback screen sends.
        PaySdk.getInstance().pay("a005", AppFlags.versionName,
                selectedPeriod, selectedPrice, imei, macAddress, androidId,
                new PayCallback() {

            @Override
            public void onError(Throwable t) {
                Toast.makeText(CBuyActivity.this, t.getMessage(),
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResult(String order) {
                // A null order saves nothing; failures arrive through onError instead, whose
                // message is shown as a toast.
                if (order != null) {
                    Toast.makeText(CBuyActivity.this, getString(R.string.pay_success) + order, Toast.LENGTH_SHORT).show();
                    calcExpireDate(selectedPeriod);
                    // Stores the order ID, the period code and the computed expiry date together.
                    saveOrder(order, selectedPeriod, calcExpireDate(selectedPeriod));
                }
            }
        }, kind, this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // A new VelocityTracker is obtained for each event and given to TouchHelper with the
        // event; the event is then dispatched as usual whatever TouchHelper does.
        VelocityTracker velocityTracker = VelocityTracker.obtain();
        TouchHelper touchHelper = TouchHelper.getInstance();
        touchHelper.handleTouch(event, velocityTracker, this);
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy);
        initViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Must run after setContentView, since every lookup reads from activity_buy; it also creates
     * networkChecker, which pay needs.
     */
    private void initViews() {
        backButton = (ImageView) findViewById(R.id.buy_back_button);
        backButton.setOnClickListener(new ViewClickListener());

        price1Button = (ImageButton) findViewById(R.id.btn_price1);
        price1Button.setOnClickListener(new ViewClickListener());

        price2Button = (ImageButton) findViewById(R.id.btn_price2);
        price2Button.setOnClickListener(new ViewClickListener());

        price3Button = (ImageButton)findViewById(R.id.btn_price3);
        price3Button.setSelected(true);
        price3Button.setOnClickListener(new ViewClickListener());

        weixinText = (TextView) findViewById(R.id.weixin_tv);
        weixinText.setOnClickListener(new ViewClickListener());

        alipayText = (TextView) findViewById(R.id.alipay_tv);
        alipayText.setOnClickListener(new ViewClickListener());

        price1Text = (TextView) findViewById(R.id.price1_tv);
        // The price labels show the same AppFlags values that the click handler sends as the
        // price.
        price1Text.setText(getString(R.string.price_one_year,
                AppFlags.codeLow));

        price2Text = (TextView) findViewById(R.id.price2_tv);
        price2Text.setText(getString(R.string.price_three_year,
                AppFlags.codeMid));

        price3Text = (TextView) findViewById(R.id.price3_tv);
        price3Text.setText(getString(R.string.price_lifetime,
                AppFlags.codeHigh));

        networkChecker = new NetworkChecker(this);
    }

    public void saveOrder(String order, String kind, String expire) {
        LocalConfig config = new LocalConfig(this, order, kind, expire);
        config.saveConfig();
    }

    /**
     * Adds years to the current local time and formats it as "yyyy-MM-dd HH:mm:ss"; for example,
     * with code "12" and current year Y, the year becomes Y + 3 while month, day and time stay the
     * same, and code "13" gives Y + 100.
     */
    private String calcExpireDate(String kind) {
        final Calendar c = Calendar.getInstance();
        int year;
        if (kind.equals("11")) {
            year = c.get(Calendar.YEAR) + 1;
        } else if (kind.equals("12")) {
            year = c.get(Calendar.YEAR) + 3;
        } else {
            year = c.get(Calendar.YEAR) + 100;
        }
        c.set(Calendar.YEAR, year);
        Date date = c.getTime();
        // A fixed locale keeps the formatted digits and layout the same on every device setting.
        SimpleDateFormat smt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.SIMPLIFIED_CHINESE);
        String strDate = smt.format(date);
        return strDate;
    }

}
