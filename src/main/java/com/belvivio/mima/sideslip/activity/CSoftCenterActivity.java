/*
 * Shows a screen of product icons and buttons: icons open a product web page in
 * CWebViewActivityForHomeUrl, while download buttons fetch an APK on a background DownloadThread
 * and then hand it to the system installer. The click listener maps each view id either to
 * openWebPage or to startDownloadOrInstall; the latter skips the download when the target package
 * is already installed and shows a network tip when offline. DownloadThread writes the shared
 * progress field and posts message codes 1, 2 or 3 to SoftCenterHandler, which updates the
 * CircleBar, installs the file, or aborts on the main thread. downloadDir and apkFileName are
 * filled in by the worker thread and read afterwards by installApk.
 */
package com.belvivio.mima.sideslip.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.belvivio.mima.CMainActivity;
import com.belvivio.mima.R;
import com.belvivio.mima.base.BaseActivity;
import com.belvivio.util.circle.CircleBar;
import com.belvivio.util.NetworkChecker;
import com.belvivio.util.PackageInstallChecker;
import com.belvivio.util.TouchHelper;

import common.image.scale.ImageScaler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class CSoftCenterActivity extends BaseActivity {

    /**
     * Last toast shown, kept so showToast can cancel it before showing the next one and rapid
     * clicks don't queue up messages.
     */
    private Toast toast = null;
    /**
     * Assigned by showProgressDialog, which startDownload calls before starting the thread, so
     * handler message 1 finds it set.
     */
    private CircleBar circleBar = null;
    private Dialog progressDialog = null;
    /**
     * Percentage from 0 to 100, written by DownloadThread and read on the main thread when message
     * 1 is handled.
     */
    private int progress = 0;
    /**
     * Name of the last downloaded file inside downloadDir; installApk joins the two to find the
     * APK.
     */
    private String apkFileName = "apk";
    /**
     * Set at the start of each download run: the external download folder when storage is mounted,
     * else a folder under the app's private files directory.
     */
    private String downloadDir;
    /**
     * Stream and connection of the current download are fields so the worker's finally block can
     * close them.
     */
    private FileOutputStream fileOutput;
    private InputStream inputStream;
    private HttpURLConnection connection;
    private DownloadThread downloadThread;
    /**
     * Created with the activity on the main thread, so it handles messages on the main Looper;
     * every UI change caused by the download goes through it.
     */
    private final Handler handler = new SoftCenterHandler(this);

    /**
     * Holds the activity only through a weak reference, so pending messages don't keep a finished
     * activity alive; messages that arrive after it has been collected are dropped.
     */
    static class SoftCenterHandler extends Handler {

        private final WeakReference<CSoftCenterActivity> activityRef;

        public SoftCenterHandler(CSoftCenterActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CSoftCenterActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // Codes sent by DownloadThread: 1 means progress changed, 2 means the stream ended, 3
            // means a connection or HTTP failure. Any other code is ignored.
            switch (msg.what) {
                case 1: {
                    activity.circleBar.setProgress(activity.progress);
                    break;
                }
                case 2: {
                    // The ring is dismissed before the installer screen is opened over this
                    // activity.
                    activity.progressDialog.cancel();
                    activity.installApk();
                    break;
                }
                case 3: {
                    activity.abortDownload(activity.getString(R.string.network_unstable_interrupt));
                    break;
                }
            }
        }
    }

    /**
     * A new instance is attached to each view, and all of them map the clicked view's id to one
     * action. An icon ivN and its named button share a target where both exist, the back button's
     * parent finishes the activity, and unlisted ids do nothing.
     */
    private class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            if (viewId == R.id.iv1) {
                CSoftCenterActivity.this.openWebPage("http://www.apphome.example/misuo/");
            } else if (viewId == R.id.iv2){
                CSoftCenterActivity.this.openWebPage("http://www.apphome.example/biorhythms/");
            } else if (viewId == R.id.iv3){
                CSoftCenterActivity.this.openWebPage("http://www.apphome.example/time/");
            } else if (viewId == R.id.misuo_button) {
                // The second argument is a package name, used both to check whether the app is
                // installed and, through startDownload, as the saved file name.
                CSoftCenterActivity.this.startDownloadOrInstall
                        ("http://www.apphome.example/app/misuo.apk", "com.belvivio.dogoodsoftjiami");
            } else if (viewId == R.id.time_btn) {
                CSoftCenterActivity.this.startDownloadOrInstall
                        (" http://www.apphome.example/app/time.apk", "com.dogoodsoft.timebook");
            } else if (viewId == R.id.shengwuzhong_button) {
                CSoftCenterActivity.this.startDownloadOrInstall
                        ("http://www.apphome.example/app/biorhythms.apk", "com.doGoodSoft.biorhythms");
            } else if (viewId == R.id.iv4 || viewId == R.id.folder_button) {
                CSoftCenterActivity.this.openWebPage("http://www.toolshop.example/folderencryper/?mima1.0");
            } else if (viewId == R.id.iv5 || viewId == R.id.chk_button) {
                CSoftCenterActivity.this.openWebPage("http://www.toolshop.example/chkfilerecovery/?mima1.0");
            } else if (viewId == R.id.iv6 || viewId == R.id.closed_button) {
                CSoftCenterActivity.this.openWebPage("http://www.toolshop.example/shutdown/?mima1.0");
            } else if (viewId == R.id.iv7 || viewId == R.id.pc_button) {
                CSoftCenterActivity.this.openWebPage("http://www.toolshop.example/pcsc/?mima1.0");
            } else if (viewId == R.id.iv8 || viewId == R.id.usb_button) {
                CSoftCenterActivity.this.openWebPage("http://www.toolshop.example/udisk/?mima1.0");
            } else if (viewId == R.id.iv9 || viewId == R.id.share_folder_button) {
                CSoftCenterActivity.this.openWebPage("http://www.toolshop.example/shared-folder-encryption/");
            } else if (viewId ==  R.id.soft_center_back_button_parent) {
                CSoftCenterActivity.this.finish();
            }
        }
    }

    /**
     * Downloads one URL into downloadDir/fileName on its own thread and reports back only through
     * handler and the shared progress field.
     */
    private class DownloadThread extends Thread {

        private final String url;
        private final String fileName;

        public DownloadThread(String url, String fileName) {
            this.url = url;
            this.fileName = fileName;
        }

        @Override
        public void run() {
            // Determine the directory path for downloading the file.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                String sdPath = Environment.getExternalStorageDirectory().getPath() + "/";
                downloadDir = sdPath + "download";
            } else {
                downloadDir = getFilesDir().getAbsolutePath() + "/download";
            }
            URL aURL = null;
            try {
                aURL = new URL(url);
            } catch (MalformedURLException e) {
                Log.e("", "软件中心下载好天气获取URL异常:" + e);
            }
            // A malformed URL is only logged, and the thread returns before any connection is
            // opened.
            if (aURL == null) {
                return;
            }
            try {
                connection = (HttpURLConnection) aURL.openConnection();
                // Set connection timeout to 1.5 seconds.
                connection.setConnectTimeout(1500);
                connection.setRequestMethod("GET");
                connection.connect();
                // Any status other than 200 is reported as code 3, and no file is created.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    handler.sendEmptyMessage(3);
                    return;
                }
                // Get the content length.
                int fileLength = connection.getContentLength();
                inputStream = connection.getInputStream();
                // Create the download directory if it doesn't exist.
                File file = new File(downloadDir);
                if (!file.exists()) {
                    // mkdir creates only the last path element and its result is ignored; if the
                    // folder still doesn't exist, the FileOutputStream below throws an
                    // IOException, which is handled as code 3.
                    file.mkdir();
                }
                File apkFile = new File(downloadDir, fileName);
                // Recorded before writing so that installApk, run later for message 2, opens this
                // same file.
                apkFileName = fileName;
                // Delete the file if it exists.
                if (apkFile.exists()) {
                    apkFile.delete();
                }
                // Start the download process.
                fileOutput = new FileOutputStream(apkFile);
                // Use a buffer to download the file.
                int totalReaded = 0;
                byte buf[] = new byte[1024];
                // Reads up to 1024 bytes per pass; read returns -1 at end of stream, which posts
                // code 2 to start installation.
                do {
                    int bytesInBuf = inputStream.read(buf);
                    if (bytesInBuf < 0) {
                        handler.sendEmptyMessage(2);
                        break;
                    }
                    totalReaded += bytesInBuf;
                    if (fileLength > 0) {
                        // The float division keeps the fraction until the multiply, e.g. 30720 of
                        // 102400 bytes gives 0.3 * 100 = 30; plain int division would give 0 until
                        // the last chunk.
                        progress = (int) (((float) totalReaded / fileLength) * 100);
                    }
                    // Posted for every chunk, even when the percentage is the same as before.
                    handler.sendEmptyMessage(1);
                    fileOutput.write(buf, 0, bytesInBuf);
                } while (true);
            } catch (IOException e) {
                Log.e("", "软件中心下载好天气URL建立连接异常:" + e);
                handler.sendEmptyMessage(3);
            } finally {
                if (fileOutput != null) {
                    try {
                        fileOutput.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (connection != null) connection.disconnect();
            }
        }
    }

    /**
     * Called on the main thread when message 2 arrives; returns without doing anything if the file
     * is absent.
     */
    private void installApk() {
        File apkFile = new File(downloadDir, apkFileName);
        // Check if the APK file exists.
        if (!apkFile.exists()) {
            return;
        }
        // Create an Intent to install the APK file.
        Intent i = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Grant permission to read the file.
            i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Get a content URI for the file from the FileProvider.
            String authority = "com.belvivio.mima.fileprovider";
            Uri uri = FileProvider.getUriForFile(CSoftCenterActivity.this, authority, apkFile);
            i.setDataAndType(uri, "application/vnd.android.package-archive");
        } else {
            // Set the data and type for the Intent.
            Uri uri = Uri.fromFile(apkFile);
            i.setDataAndType(uri, "application/vnd.android.package-archive");
        }
        // Start the activity.
        startActivity(i);
    }

    /**
     * The installed check runs before the network check, so an app that is already installed gives
     * the toast even when offline.
     */
    private void startDownloadOrInstall(String downloadURL, String destPackageName) {
        NetworkChecker networkChecker = new NetworkChecker(this);
        boolean isNetworkAvailable = networkChecker.isNetworkAvailable();
        boolean isPackageInstalled = PackageInstallChecker.isInstalled(this, destPackageName);
        if (isPackageInstalled) {
            // Show toast message if the app is already installed.
            showToast(getString(R.string.already_installed_app));
            return;
        }
        if (!isNetworkAvailable) {// If the network is not available, prompt the user to check the network.
            networkChecker.showNetworkTip();
        } else {
            startDownload(downloadURL, destPackageName);
        }
    }

    /**
     * Cancelling the previous toast makes the new message replace it at once.
     */
    private void showToast(String msg) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        toast.show();
    }


    /**
     * Offline gives a toast; a null or empty url opens nothing.
     */
    private void openWebPage(String url) {
        // Create a NetworkChecker instance to check the network availability
        NetworkChecker networkChecker = new NetworkChecker(this);
        boolean isNetworkAvailable = networkChecker.isNetworkAvailable();

        // If the network is available
        if (isNetworkAvailable) {
            // Create an Intent to open the CWebViewActivityForHomeUrl class
            Intent intent = new Intent(this, CWebViewActivityForHomeUrl.class);
            // If the url is not empty
            if (url != null && !url.isEmpty()) {
                // Set the target URL to the Intent
                intent.putExtra("targetURL", url);
                // Start the activity
                startActivity(intent);
            }
        } else {
            // If the network is not available, show a toast message
            showToast(getString(R.string.network_unavailable));
        }
    }

    /**
     * Called on the main thread for message 3, after the worker has reported a failure.
     */
    private void abortDownload(String msg) {
        // Cancel the progress dialog if it's not null
        if (progressDialog != null) {
            progressDialog.cancel();
        }

        try {
            // Interrupt the downloadThread if it is alive or not yet interrupted
            if (downloadThread.isAlive() || !downloadThread.isInterrupted()) {
                downloadThread.interrupt();
            }
        } catch (Exception e) {
            // Catch any exceptions that occur and log them
            Log.e("", "互荐页面下载软件中断线程异常:" + e);
        }

        // Show a toast message with the specified message
        showToast(msg);
    }

    /**
     * The dialog can't be cancelled by the user, so it closes only through handler message 2 or 3.
     */
    private void showProgressDialog() {
        // Inflate the layout for the progress dialog
        View v = LayoutInflater.from(this).inflate(R.layout.circle_layout, null);
        circleBar = v.findViewById(R.id.soft_center_circle);

        // Create a new dialog with the inflated layout
        progressDialog = new Dialog(this, R.style.round_dialog);
        progressDialog.setContentView(v);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        // Set the dialog width based on the screen size
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Window window = progressDialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Example: on a screen 1080 px wide the dialog is 432 px wide.
        layoutParams.width = (int) (0.4 * metrics.widthPixels);
        window.setAttributes(layoutParams);
    }

    /**
     * The dialog is shown before the thread starts, so circleBar and progressDialog exist before
     * the first handler message.
     */
    private void startDownload(String downloadURL, String destPackageName) {
        showProgressDialog();
        // Create a new DownloadThread instance with the downloadURL and destPackageName parameters
        downloadThread = new DownloadThread(downloadURL, destPackageName);
        // Start the download thread
        downloadThread.start();
    }

    /**
     * Every clickable view gets a ButtonClickListener. The back arrow image itself gets none; its
     * parent layout gets the listener, and the image is only resized.
     */
    private void bindViews() {
        // 绑定视图
        ImageView misuoButton = (ImageView) findViewById(R.id.misuo_button);
        ImageView shengwuzhongButton = (ImageView) findViewById(R.id.shengwuzhong_button);
        ImageView timeButton = (ImageView) findViewById(R.id.time_btn);
        ImageView folderButton = (ImageView) findViewById(R.id.folder_button);
        ImageView chkButton = (ImageView) findViewById(R.id.chk_button);
        ImageView closedButton = (ImageView) findViewById(R.id.closed_button);
        ImageView pcButton = (ImageView) findViewById(R.id.pc_button);
        ImageView usbButton = (ImageView) findViewById(R.id.usb_button);
        ImageView shareFolderButton = (ImageView) findViewById(R.id.share_folder_button);
        ImageView softCenterBackButton = (ImageView) findViewById(R.id.soft_center_back_button);
        ImageView iv1 = (ImageView) findViewById(R.id.iv1);
        ImageView iv2 = (ImageView) findViewById(R.id.iv2);
        ImageView iv3 = (ImageView) findViewById(R.id.iv3);
        ImageView iv4 = (ImageView) findViewById(R.id.iv4);
        ImageView iv5 = (ImageView) findViewById(R.id.iv5);
        ImageView iv6 = (ImageView) findViewById(R.id.iv6);
        ImageView iv7 = (ImageView) findViewById(R.id.iv7);
        ImageView iv8 = (ImageView) findViewById(R.id.iv8);
        ImageView iv9 = (ImageView) findViewById(R.id.iv9);

        // 设置点击监听器
        misuoButton.setOnClickListener(new ButtonClickListener());
        shengwuzhongButton.setOnClickListener(new ButtonClickListener());
        timeButton.setOnClickListener(new ButtonClickListener());
        folderButton.setOnClickListener(new ButtonClickListener());
        chkButton.setOnClickListener(new ButtonClickListener());
        closedButton.setOnClickListener(new ButtonClickListener());
        pcButton.setOnClickListener(new ButtonClickListener());
        usbButton.setOnClickListener(new ButtonClickListener());
        shareFolderButton.setOnClickListener(new ButtonClickListener());
        iv1.setOnClickListener(new ButtonClickListener());
        iv2.setOnClickListener(new ButtonClickListener());
        iv3.setOnClickListener(new ButtonClickListener());
        iv4.setOnClickListener(new ButtonClickListener());
        iv5.setOnClickListener(new ButtonClickListener());
        iv6.setOnClickListener(new ButtonClickListener());
        iv7.setOnClickListener(new ButtonClickListener());
        iv8.setOnClickListener(new ButtonClickListener());
        iv9.setOnClickListener(new ButtonClickListener());
        findViewById(R.id.soft_center_back_button_parent).setOnClickListener(new ButtonClickListener());
        // 调整按钮大小
        ImageScaler iconDefaultSize = new ImageScaler(this,
                50 * CMainActivity.screenHeight / 1000,
                50 * CMainActivity.screenHeight / 1000);
        iconDefaultSize.setScaledImage(softCenterBackButton, R.drawable.back);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // 监测屏幕滑动
        VelocityTracker mVelocityTracker = VelocityTracker.obtain();
        TouchHelper.getInstance().handleTouch(event, mVelocityTracker, this);

        // The event is still dispatched normally afterwards, so swipe tracking never consumes a
        // touch.
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_soft_center);
        bindViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
