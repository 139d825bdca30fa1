/*
 * Update screen: shows the installed version from the intent extras, asks UpdateChecker whether a
 * newer version exists, and if so shows the release notes and an update prompt. Confirming
 * downloads the APK with a circular progress dialog and then opens the system installer on the
 * downloaded file. onCreate fixes the download location and the network checker. onStart checks
 * the network, starts the update check, shows the current version and binds the buttons.
 * downloadUrl links the check to the download: it stays null until a newer version is reported,
 * and until then the download paths do nothing.
 */
package com.belvivio.mima;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.check.UpdateChecker;
import app.check.callback.DownloadCallback;
import app.check.callback.VersionCallback;

import com.belvivio.mima.base.BaseActivity;
import com.belvivio.util.NetworkChecker;
import com.belvivio.util.TouchHelper;
import com.belvivio.util.circle.CircleBar;
import com.belvivio.util.config.AppFlags;

import java.io.File;
import java.util.HashMap;

public class CUpdateActivity extends BaseActivity {
    private RelativeLayout updateBackLayout;
    private Button downloadButton;
    private NetworkChecker networkChecker;
    private String nativeVersionName;
    private CircleBar circleBar;
    private Dialog loadingDialog;
    /**
     * Set only by showUpdateInfo; both download triggers act only when it is non-null.
     */
    private String downloadUrl;
    /**
     * downloadDir and apkFileName are set once in initPaths and used by both downloadApk and
     * installApk, so the installer looks where the file was written.
     */
    private String downloadDir;
    private String apkFileName;
    private String nativeVersion;
    private TextView nativeVersionText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);
        // Also creates networkChecker, which onStart uses right away, so this must run first.
        initPaths();
    }

    @Override
    protected void onStart() {
        super.onStart();
        nativeVersionText = (TextView) findViewById(R.id.native_version_tv);
        //检查网络，检查更新
        if (networkChecker.isNetworkAvailable()) {
            checkUpdate();
            showCurrentVersion();
        } else {
            nativeVersionText.setText(Html.fromHtml("<h3>" + getString(R.string.network_close) + "</h3>"));
            networkChecker.showNetworkTip();
        }

        // 点击事件的处理
        bindClickListeners();

    }

    // 展示当前的软件版本
    private void showCurrentVersion() {
        nativeVersion = getIntent().getStringExtra("nativeVersion");
        nativeVersionName = getIntent().getStringExtra("nativeVersionName");
        // If either extra is empty, the failure text shows; for example a name of "1.2.0" gives
        // current_version_is followed by "1.2.0".
        String contentText = TextUtils.isEmpty(nativeVersion) || TextUtils.isEmpty(nativeVersionName) ?
                getString(R.string.failed_retrieve_version) : getString(R.string.current_version_is) + nativeVersionName;
        nativeVersionText.setText(Html.fromHtml("<h3>" + contentText + "</h3>"));
    }

    // 检查更新
    private void checkUpdate() {
        if (networkChecker.isNetworkAvailable()) {
            // The local AppFlags.versionCode is the value passed for comparison; the callback
            // reports haveNew along with a map of the version fields.
            UpdateChecker.getInstance().checkUpdate("http://www.update-server.example/app/mima_nv.xml", AppFlags.versionCode, new VersionCallback() {
                @Override
                public void onVersionChecked(boolean haveNew, HashMap<String, String> map) {
                    if (haveNew) {
                        showUpdateInfo(map);
                        showUpdateDialog();
                    } else {
                        nativeVersionText.setText(Html.fromHtml("<h3>" + getString(R.string.current_version_is)
                                + nativeVersionName + getString(R.string.latest_version_keep) + "</h3>"));
                        // The click handler compares the button against this exact text to decide
                        // between closing the screen and downloading.
                        downloadButton.setText(getString(R.string.already_latest));
                    }
                }
            });

        }
    }

    // 展示下载对话框
    private void showDownloadDialog() {
        //创建对话框
        View loadView = LayoutInflater.from(this).inflate(R.layout.circle_layout, null);
        //获取进度条控件
        circleBar = loadView.findViewById(R.id.soft_center_circle);
        // Not cancelable by the back key or an outside tap, so it stays until one of the download
        // callbacks cancels it.
        loadingDialog = new Dialog(this, R.style.round_dialog);
        loadingDialog.setContentView(loadView);

        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
        //设置宽
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        Window window = loadingDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // The dialog width is 40% of the screen width; for example 1080 px becomes 432 px.
        params.width = (int) (outMetrics.widthPixels * 0.4);
        window.setAttributes(params);
    }

    // 开始下载
    private void downloadApk(String url, String dir, String fileName) {
        // The dialog, and with it circleBar, must exist before the download starts, because
        // onProgress writes to circleBar.
        showDownloadDialog();
        UpdateChecker.getInstance().downloadFile(url, dir, fileName, new DownloadCallback() {
            @Override
            public void onError(Throwable e) {
                // loading圈消失
                loadingDialog.cancel();
                Toast.makeText(CUpdateActivity.this, R.string.network_unstable_interrupt, Toast.LENGTH_SHORT).show();
            }

            // installApk ignores the File passed in and rebuilds the path from downloadDir and
            // apkFileName.
            @Override
            public void onDownloaded(File file) {
                // loading圈消失
                loadingDialog.cancel();
                //安装app
                installApk();
            }

            @Override
            public void onProgress(int progress) {
                //更新圆形进度条
                circleBar.setProgress(progress);
            }
        });
    }

    // 将更新内容按“#”分段转成HTML
    private StringBuilder formatUpdateContent(String str) {
        // Each '#'-separated piece becomes one indented paragraph; for example "A#B" gives two
        // paragraphs. Java's split drops trailing empty pieces, so "A#B#" also gives two.
        String[] content = str.split("#");
        StringBuilder mess = new StringBuilder();
        for (int i = 0; i < content.length; i++) {
            //在原句子前，插入HTML段落和4个空格符
            mess.append("<p>&#160&#160&#160&#160 ")
                    .append(content[i])
                    .append("</p>");
        }
        return mess;
    }

    private void initPaths() {
        networkChecker = new NetworkChecker(this);
        // Uses the external storage download folder when storage is mounted; otherwise it uses a
        // download folder under the app's private files directory.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            //获取sd卡路径
            String dir = Environment.getExternalStorageDirectory().getPath() + "/";
            downloadDir = dir + "download";
        } else {
            downloadDir = getFilesDir().getAbsolutePath() + "/download";
        }
        // A fixed name that the download and the install both use.
        apkFileName = "com.belvivio.mima.apk";
    }

    //开始安装apk
    private void installApk() {
        File apkFile = new File(downloadDir, apkFileName);
        // If the file is missing, nothing happens and no message is shown.
        if (!apkFile.exists()) {
            return;
        }
        Intent install = new Intent(Intent.ACTION_VIEW);
        Uri apkUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            install.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            apkUri = FileProvider.getUriForFile(this, "com.belvivio.mima.fileprovider", apkFile);
        } else {
            apkUri = Uri.fromFile(apkFile);
        }
        // The APK MIME type routes the intent to the package installer.
        install.setDataAndType(apkUri, "application/vnd.android.package-archive");
        startActivity(install);
    }

    // 开启下载
    private void startDownload(String url) {
        if (networkChecker.isNetworkAvailable()) {
            //下载apk
            downloadApk(url, downloadDir, apkFileName);
        } else {
            networkChecker.showNetworkTip();
        }
    }

    // 确定更新的处理，下载更新包并安装
    private void onUpdateConfirmed(DialogInterface d, int w) {
        // startDownload checks the network again before it downloads.
        if (networkChecker.isNetworkAvailable()) {
            if (downloadUrl != null) {
                //更新软件
                startDownload(downloadUrl);
            }
        } else {
            networkChecker.showNetworkTip();
        }

    }

    // 对组件的点击事件进行绑定
    private void bindClickListeners() {
        downloadButton = (Button) findViewById(R.id.download_btn);
        updateBackLayout = (RelativeLayout) findViewById(R.id.update_back_btn_parent);
        updateBackLayout.setOnClickListener(new UpdateClickListener());
        downloadButton.setOnClickListener(new UpdateClickListener());
    }

    private class UpdateClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.download_btn:
                    CharSequence downText = downloadButton.getText();
                    // Once the check has marked the app as up to date, the button only closes the
                    // screen.
                    if (downText.equals(getString(R.string.already_latest))) {
                        finish();
                        return;
                    }
                    if (networkChecker.isNetworkAvailable()) {
                        if (downloadUrl != null) {
                            //更新软件
                            startDownload(downloadUrl);
                        }
                    } else {
                        networkChecker.showNetworkTip();
                    }
                    break;
                case R.id.update_back_btn_parent:
                    finish();
                    break;
            }
        }
    }

    // 展示网络返回的更新信息，更新当前已安装的信息
    private void showUpdateInfo(HashMap<String, String> map) {
        // A null map leaves the screen unchanged and downloadUrl null.
        if (map == null) return;
        String newVersion = map.get("versionName");
        String updateContent = map.get("updateContent");
        String fixContent = map.get("fixContent");
        downloadUrl = map.get("url");
        TextView updateTextView = findViewById(R.id.update_tv);
        StringBuilder whatsNew;
        String mess;
        // With no fix notes, only the what's-new section is built; otherwise both sections get h3
        // headings.
        if (TextUtils.isEmpty(fixContent)) {
            whatsNew = formatUpdateContent(updateContent);
            mess = "<html><head><title></title></head>" +
                    "<body><p><strong>" + getString(R.string.what_new) + "</strong></p>" + whatsNew +
                    "</body>" +
                    "</html>";
        } else {
            StringBuilder whatNew = formatUpdateContent(updateContent);
            StringBuilder whatFix = formatUpdateContent(fixContent);
            mess = "<html><head><title></title></head>" +
                    " <body> <h3><strong>" + getString(R.string.what_new) + "</strong></h3>" + whatNew +
                    "<h3><strong>" + getString(R.string.fix_content) + "</strong></h3>" + whatFix +
                    "</body>" +
                    "</html>";
        }
        updateTextView.setText(Html.fromHtml(mess));
        // Shows both versions, for example current "1.2.0" and latest "1.3.0" in one heading.
        nativeVersionText.setText(Html.fromHtml("<h3>" + getString(R.string.current_version_is) + nativeVersionName + getString(R.string.latest_version) + newVersion + "</h3>"));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        VelocityTracker tracker = VelocityTracker.obtain();
        TouchHelper.getInstance().handleTouch(ev, tracker, this);
        return super.dispatchTouchEvent(ev);
    }

    // 提示更新
    public void showUpdateDialog() {
        // Cancel only closes the prompt; confirm goes through onUpdateConfirmed to the download.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle(R.string.tip_title);
        builder.setMessage(R.string.update_message);
        //点击了“确定”按钮，下载更新
        builder.setPositiveButton(R.string.sure, (d, w) -> onUpdateConfirmed(d, w));
        //点击了“取消”按钮
        builder.setNegativeButton(R.string.cancel, (d, w) -> d.cancel());
        //display the builder
        builder.create();
        builder.show();

    }
}
