package com.belvivio.mima.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belvivio.mima.CMainActivity;
import com.belvivio.mima.R;
import com.belvivio.mima.base.BaseActivity;
import com.belvivio.util.ActivityStack;
import com.belvivio.util.ConfigFileWriter;
import com.belvivio.util.DeviceIdentifier;
import com.belvivio.util.FilePaths;
import com.belvivio.util.LoginDataReader;
import com.belvivio.util.ParamStore;
import com.belvivio.util.PasswordIniData;
import com.belvivio.util.ToastUtil;

import java.io.File;

/**
 * 密保校验：回答三个密保问题。
 * fromNormal / fromSettingModifyPWD：答对后去修改主密码；fromSettingModifyMiBao：答对后去重设密保；
 * from_mibao_check：再次输入刚设置的答案，一致则用当前主密码重写配置文件。
 */
public class CMiBaoCheckActivity extends BaseActivity implements View.OnClickListener {
    private static final String FROM_MIBAO = "from_mibao_check";
    private String fromWhere;
    private PasswordIniData iniData;
    private final String[] questions = new String[3];
    private final EditText[] answerEdits = new EditText[3];
    private TextView wrongTv;
    private Button okBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mibao_check);
        // Blocks screenshots and the recents preview while the answers are on screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        fromWhere = getIntent().getStringExtra("fromWhere");

        // When confirming freshly set questions, both the questions and the expected answers come
        // from extras, not from the config file.
        if (FROM_MIBAO.equals(fromWhere)) {
            for (int i = 0; i < 3; i++) {
                questions[i] = getIntent().getStringExtra("ques" + (i + 1) + "_from_mibao");
            }
        } else {
            // The config file is read only on this path, so iniData stays null for
            // from_mibao_check.
            iniData = new PasswordIniData(new LoginDataReader(findIniFile()).readBytes());
            readQuestions();
        }

        int[] questionIds = {R.id.mibao_check_question1, R.id.mibao_check_question2, R.id.mibao_check_question3};
        int[] answerIds = {R.id.mibao_check_answer1, R.id.mibao_check_answer2, R.id.mibao_check_answer3};
        for (int i = 0; i < 3; i++) {
            ((TextView) findViewById(questionIds[i])).setText(questions[i]);
            answerEdits[i] = findViewById(answerIds[i]);
        }
        wrongTv = findViewById(R.id.mibao_check_wrong_tv);
        okBtn = findViewById(R.id.mibao_check_ok_btn);
        okBtn.setOnClickListener(this);
        findViewById(R.id.mibao_check_back).setOnClickListener(this);
    }

    // 与 IniValidator 相同：优先 SD 卡上的配置文件，其次私有目录中的
    private File findIniFile() {
        File sdFile = FilePaths.getSdIniFile();
        return sdFile != null && sdFile.exists() ? sdFile : FilePaths.getPrivateIniFile(this);
    }

    // 问题以设备标识（IMEI、MAC、Android ID）分别加密保存，取能解出预设问题的那一组
    private void readQuestions() {
        DeviceIdentifier di = new DeviceIdentifier();
        // Order matters: IMEI is tried first, then MAC, then Android ID.
        String[] ids = {di.getImei(this), di.getMacAddress2(this), di.getAndroidId(this)};
        for (int n = 1; n <= 3; n++) {
            // A set is accepted if its first question decrypts to a preset question. The Android
            // ID set is used without that check, so the questions are always filled.
            if (n == 3 || ParamStore.getQuestions1().contains(iniData.decryptQuestion(ids[n - 1], n, 1))) {
                for (int i = 0; i < 3; i++) {
                    questions[i] = iniData.decryptQuestion(ids[n - 1], n, i + 1);
                }
                return;
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.mibao_check_back) {
            finish();
        } else if (v.getId() == R.id.mibao_check_ok_btn) {
            checkAnswers();
        }
    }

    private void checkAnswers() {
        String[] answers = new String[3];
        for (int i = 0; i < 3; i++) {
            // Answers are trimmed. Checking stops at the first empty or wrong answer, so later
            // answers are not checked.
            answers[i] = answerEdits[i].getText().toString().trim();
            if (TextUtils.isEmpty(answers[i])) {
                ToastUtil.showTip(wrongTv, okBtn, getString(R.string.security_answer_is_empty));
                return;
            }
            boolean right = FROM_MIBAO.equals(fromWhere)
                    ? answers[i].equals(getIntent().getStringExtra("ans" + (i + 1) + "_from_mibao"))
                    : iniData.verifyAnswer(answers[i], i + 1);
            if (!right) {
                ToastUtil.showTip(wrongTv, okBtn, getString(R.string.security_answer_wrong));
                return;
            }
        }

        if (FROM_MIBAO.equals(fromWhere)) {
            saveMiBao(answers);
            return;
        }
        // The three correct answers decrypt the stored master password.
        String oldPwd = iniData.decryptPassword(answers[0], answers[1], answers[2]);
        Intent intent;
        // Any other fromWhere, or none at all, goes to changing the master password.
        if ("fromSettingModifyMiBao".equals(fromWhere)) {
            intent = new Intent(this, CMiBaoActivity.class);
            intent.putExtra(CNormalPwdActivity.passwordKey, oldPwd);
        } else {
            intent = new Intent(this, CModifyPWDActivity.class);
            intent.putExtra("oldPWD", oldPwd);
            for (int i = 0; i < 3; i++) {
                intent.putExtra("strQuestion" + (i + 1), questions[i]);
                intent.putExtra("strAnswer" + (i + 1), answers[i]);
            }
        }
        startActivity(intent);
        finish();
    }

    // 用新的问题和答案、当前主密码重写 SD 卡和私有目录中的配置文件
    private void saveMiBao(String[] answers) {
        DeviceIdentifier di = new DeviceIdentifier();
        // Uses the master password currently held in CMainActivity.confirmPwd, together with the
        // newly confirmed answers.
        byte[] data = new PasswordIniData("1", CMainActivity.confirmPwd, answers[0], answers[1], answers[2],
                questions[0], questions[1], questions[2],
                di.getImei(this), di.getMacAddress2(this), di.getAndroidId(this)).getIniFileBytes();
        File sdFile = FilePaths.getSdCardFile();
        // The SD copy is skipped when there is no SD file. Saving counts as done if either write
        // succeeds.
        boolean sdOk = sdFile != null && ConfigFileWriter.writeIntoFile(sdFile, data);
        boolean backupOk = ConfigFileWriter.writeIntoFile(FilePaths.getBackupFile(this), data);
        if (sdOk || backupOk) {
            Toast.makeText(this, R.string.security_question_saved, Toast.LENGTH_SHORT).show();
            // finishAll closes the earlier setup screens; finish() then closes this one.
            ActivityStack.getInstance().finishAll(); // 关闭设置密保的界面
            finish();
        } else {
            ToastUtil.showTip(wrongTv, okBtn, getString(R.string.create_config_failed));
        }
    }
}
