/*
 * First step of setting the master password: a watcher rates the password's strength as the user
 * types, and pressing next validates it and passes it to CNewSecNormalActivity as the "pwd" extra.
 * The activity adds itself to ActivityStack on create and removes itself on destroy, so a later
 * step can close the whole flow at once.
 */
package com.belvivio.mima.login.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.belvivio.mima.R;
import com.belvivio.mima.base.BaseActivity;
import com.belvivio.mima.login.activity.loginutil.PwdStrengthChecker;
import com.belvivio.util.ActivityStack;
import com.belvivio.util.LineEditText;
import com.belvivio.util.ToastUtil;

/**
 * 设置一级密码页面
 */

public class CNewFirstNormalActivity extends BaseActivity implements View.OnClickListener {

    private TextView strengthView;
    private LineEditText pwdEdit;
    private TextView wrongTv;
    private Button nextButton;


    /**
     * 检查输入的主密码，返回0表示输入的密码为空，1表示小于6，2表示大于16，
     * 3表示密码合法
     */
    private int checkPwd(String pwd) {
        if (TextUtils.isEmpty(pwd)) {
            return 0;
        } else if (pwd.length() < 6) {
            return 1;
        } else if (pwd.length() > 16) {
            return 2;
        } else {
            return 3;
        }
    }

    /**
     * 添加密码强度文本监听
     */
    private void initStrengthWatcher() {
        // The field is looked up here, so this must run before onClick reads pwdEdit.
        pwdEdit = (LineEditText) findViewById(R.id.new_normal1_et);

        pwdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.length() == 0 ){
                    strengthView.setText("");
                }else{
                    // Bands: below 20 is weak (red), 20 to 29 is medium (yellow), and 30 or more
                    // is strong (green).
                    int score = PwdStrengthChecker.getInstance().score(s.toString());
                    if(score < 20){
                        strengthView.setText(getString(R.string.low_pwd_strength));
                        strengthView.setTextColor(Color.RED);
                    }else if(score < 30){
                        strengthView.setText(getString(R.string.medium_pwd_strength));
                        strengthView.setTextColor(Color.rgb(225,209,0));
                    }else{
                        strengthView.setText(getString(R.string.strong_pwd_strength));
                        strengthView.setTextColor(Color.rgb(79,186,34));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * 显示错误信息
     */
    private void showError(String errorMsg) {
        ToastUtil.showTip(wrongTv, nextButton, errorMsg);
    }

    /**
     * 打开确认密码界面
     */
    public void openSecondStep(String pwd) {
        Intent intent = new Intent(this, CNewSecNormalActivity.class);
        // The confirm step reads this "pwd" extra back as the first entry to compare against.
        intent.putExtra("pwd", pwd);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.new_normal1_next_btn) {
                String pwd = null;
                // If getText returns null, pwd stays null and checkPwd reports it as empty.
                Editable editable = pwdEdit.getText();
                if (editable != null) {
                    pwd = editable.toString().trim();
                }
                int pwdFlag = checkPwd(pwd);
                // checkPwd returns only 0 to 3, so every outcome has a case.
                switch (pwdFlag) {
                    case 0:
                        showError(getString(R.string.input_pwd_empty));
                        break;
                    case 1:
                        showError(getString(R.string.pwd_length_too_short));
                        break;
                    case 2:
                        showError(getString(R.string.pwd_length_too_long));
                        break;
                    case 3:
                        openSecondStep(pwd);
                        break;
                }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_normal_first);
        // FLAG_SECURE blocks screenshots of the password screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        // Registered so that ActivityStack.finishAll in the next step can close this screen.
        ActivityStack.getInstance().addActivity(this);
        // strengthView must be assigned before the watcher is attached, because the watcher writes
        // into it on every change.
        strengthView = (TextView) findViewById(R.id.mima_strength);
        initStrengthWatcher();
        wrongTv = (TextView) findViewById(R.id.new_normal1_wrong_tv);
        nextButton = (Button) findViewById(R.id.new_normal1_next_btn);
        nextButton.setOnClickListener(this);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack stack = ActivityStack.getInstance();
        stack.removeActivity(this);
    }

}
