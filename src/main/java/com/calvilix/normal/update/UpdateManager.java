/*
 * Checks the server for a newer app build, asks the user through a dialog, downloads the APK into
 * the external cache and hands it to the system installer. isUpdate fetches UpdateInfo through
 * CommonModel, and onSuccess maps its status to one IUpdateInterface callback; showNoticeDialog
 * reads mUpdateInfo, so it must only run after that reply has arrived. Confirming posts
 * DOWNLOAD_REQURIE to mHandler, which opens the progress dialog and starts a worker thread. That
 * thread sets mSavePath and progress, then posts DOWNLOAD and DOWNLOAD_FINISH so dialog updates
 * and installation run on the handler's looper.
 */
package com.calvilix.normal.update;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;

import androidx.core.content.FileProvider;

import com.calvilix.normal.dialog.DialogForUpdateInfo;
import com.calvilix.normal.dialog.DialogForUpgradeProgressInfo;
import com.solvotro.common.nxinterface.IDataBack;
import com.solvotro.common.utils.SharePrefManager;
import com.solvotro.common.widget.AlertDialog;
import com.solvotro.net.CommonModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 用于判断是否需要更新版本.
 */
public class UpdateManager {

    /**
     * Must be an Activity because the settings screen is opened with startActivityForResult; it
     * also supplies dialogs, storage paths and the package manager.
     */
    private Activity mContext;
    private IUpdateInterface mUpdateHandler;
    //用于表示是否更新
    private static final int DOWNLOAD_REQURIE = 0;
    private static final int DOWNLOAD = 1;
    private static final int DOWNLOAD_FINISH = 2;
    /**
     * SharePrefManager key holding the version the user chose to skip.
     */
    private static final String UPDATE_MANAGER_NEVER_MINDER_VERSION_KEY = "update.version.key";
    //用户选择不再提醒的版本号
    private static String never_minder_version = "";
    /**
     * Every download deletes and rewrites this one file under mSavePath, and installApk reopens it
     * by the same name.
     */
    private final String APK_NAME = "honglonglong_apk.apk";
    private UpdateInfo mUpdateInfo;
    /**
     * Written by the download thread and read when a DOWNLOAD message is handled, so the dialog
     * shows the latest value rather than the one at send time.
     */
    private int progress;
    /**
     * True from the moment the unknown-sources settings screen is launched until installApk next
     * runs; nothing in this class reads it.
     */
    public boolean checkInstallPermision = false;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs UpdateManager, so
     * construct it on the main thread for the dialog work below to run there.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                //更新版本
                case DOWNLOAD_REQURIE:
                    // mIsForce comes from the last showNoticeDialog call.
                    showDownloadDialog(mUpdateInfo.url, mIsForce);
                    break;
                //下载中
                case DOWNLOAD:
                    setDownloadPercent(progress);
                    break;
                //下载完成
                case DOWNLOAD_FINISH:

                    installApk();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Stays null until a download thread has started; installApk treats null as "nothing
     * downloaded yet" and starts a download instead.
     */
    private String mSavePath;
    //是否取消更新
    private volatile boolean cancelUpdate = false;
    private boolean mIsForce = false;
    private CommonModel model = new CommonModel();

    /**
     * Update info dialog.
     */
    DialogForUpdateInfo updateDlg;
    private DialogForUpgradeProgressInfo mDownloadDialog;
    private AlertDialog alertDlg;
    /**
     * True for a manual check, which ignores the skipped version.
     */
    private boolean showNormal = false;
    //是否本地勾选不在提醒
    private boolean mNeverMind = false;


    public UpdateManager(Activity context, IUpdateInterface t) {
        mContext = context;
        mUpdateHandler = t;
    }

    /**
     * With showNormal false, the stored skipped version is loaded; with true it is cleared.
     * Example: stored "2.1", server status 2 with ver "2.1": false leads to onAlreadyLatest, true
     * to onRecommendUpdate.
     */
    public void isUpdate(final boolean showNormal) {

        this.showNormal = showNormal;
        if (!showNormal) {
            never_minder_version = SharePrefManager.INSTANCE.getString(UPDATE_MANAGER_NEVER_MINDER_VERSION_KEY,"");
        } else {
            never_minder_version = "";
        }
        model.getAppUpdateInfo(new IDataBack<UpdateInfo>() {
            @Override
            public void take(UpdateInfo updateInfo) {
                mUpdateInfo = updateInfo;
                onSuccess();
            }
        });
    }

    /**
     * Persists the version so later automatic checks treat it as latest.
     */
    private void writeCurrentVersionToLocal(String never_minder_version) {

        SharePrefManager.INSTANCE.setString(UPDATE_MANAGER_NEVER_MINDER_VERSION_KEY,never_minder_version);
    }

    /**
     * show alert dialog for user ro decide if update or not
     */
    public void showNoticeDialog(final boolean isforce, final boolean showCheckBox) {
        mIsForce = isforce;
        // Replaces any dialog still showing, so only one notice is open.
        if (updateDlg != null && updateDlg.isShowing()) {
            updateDlg.dismiss();
            updateDlg = null;
        }

        updateDlg = new DialogForUpdateInfo(mContext, (which, isChecked) -> {
            mNeverMind = isChecked;
            //确定更新
            if (which == 1) {
                // Without install permission, hasPermission shows its own prompt and this dialog
                // stays open so the user can confirm again after granting.
                if (!hasPermission()) {
                    return;
                }
                updateDlg.dismiss();
                mHandler.sendEmptyMessage(DOWNLOAD_REQURIE);
            } else if (isforce) {
                // Declining a forced update ends the process.
                System.exit(0);
            } else {
                // The "don't remind" checkbox only takes effect when declining.
                if (mNeverMind) {
                    writeCurrentVersionToLocal(mUpdateInfo.ver);
                }
                mUpdateHandler.onDownloadCancel(false);
            }
        }, isforce, showCheckBox, mUpdateInfo.len, mUpdateInfo.getShow_ver(), mUpdateInfo.info);
        updateDlg.show();
    }

    /**
     * Update the percent shown in the download progress dialog.
     */
    private void setDownloadPercent(int percent) {
        if (mDownloadDialog != null)
            mDownloadDialog.setNewPercent(percent);
    }

    private void showDownloadDialog(String url, final boolean isForce) {
        // Reset so a cancel from an earlier download does not stop this one.
        cancelUpdate = false;
        mDownloadDialog = new DialogForUpgradeProgressInfo(mContext,mUpdateInfo.getShow_ver(), mUpdateInfo.getLen(),isForce, () -> {
            // The worker checks this volatile flag after each chunk and stops, leaving the partial
            // file and sending no DOWNLOAD_FINISH.
            cancelUpdate = true;
            if (isForce){
                System.exit(0);
            }else {
                mUpdateHandler.onDownloadCancel(false);
                mDownloadDialog.dismiss();
            }
        });
        mDownloadDialog.show();
        downloadApk(url);
    }

    private void downloadApk(final String url) {

        // Posting only defers the start; the network work runs on the Thread created in
        // download().
        new Handler(mContext.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                new downloadApkThread(url).download();
            }
        });
    }

    /**
     * Download APK thread
     */
    private class downloadApkThread {
        String url;
        downloadApkThread thread;

        public downloadApkThread(String url) {
            this.url = url;
        }

        private void download() {
            new Thread() {
                public void run() {
                    try {
                        //check if SD CARD is fine
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            //拿到外部存储的Cache的一个地址路径
                            String storagePath = mContext.getExternalCacheDir() + File.separator;
                            //拼接地址
                            mSavePath = storagePath + "download";
                            // Qualified because the local URL variable shadows the field.
                            URL url = new URL(downloadApkThread.this.url);
                            HttpURLConnection conn = (HttpURLConnection) (url.openConnection());
                            conn.connect();
                            // The server-declared size, used only to compute the percent.
                            int length = conn.getContentLength();
                            InputStream inputStream = conn.getInputStream();

                            File file = new File(mSavePath);
                            if (!file.exists()) {
                                file.mkdir();
                            }
                            File apkFile = new File(mSavePath, APK_NAME);
                            // A file from an earlier attempt is removed; with append false the
                            // stream would start empty anyway.
                            if (apkFile.exists()) {
                                apkFile.delete();
                            }
                            apkFile.createNewFile();
                            FileOutputStream FOS = new FileOutputStream(apkFile, false);
                            int totalCount = 0;
                            byte buf[] = new byte[1024];
                            do {
                                // read returns -1 at end of stream, which ends the loop below.
                                int readCount = inputStream.read(buf);
                                totalCount += readCount;
                                // Casting to float before dividing avoids integer division; e.g.
                                // 512000 of 1024000 bytes gives 0.5 * 100 = 50.
                                progress = (int) (((float) totalCount / length) * 100);
                                mHandler.sendEmptyMessage(DOWNLOAD);
                                // DOWNLOAD_FINISH is queued after the last DOWNLOAD, so the
                                // handler updates the percent before installing.
                                if (readCount <= 0) {
                                    //下载完成
                                    mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
                                    break;
                                }
                                FOS.write(buf, 0, readCount);
                            } while (!cancelUpdate);//点击取消停止下载

                            FOS.close();
                            inputStream.close();
                        }
                    } catch (Exception e) {
                        // Any failure, including a missing connection, reports onError; this
                        // callback runs on the worker thread, not the main thread.
                        mUpdateHandler.onError("下载出错");
                    }
                    //取消下载对话框显示
                    mDownloadDialog.dismiss();
                }
            }.start();
        }
    }

    /**
     * Dispatch the update status returned by the server:
     * 1 is already latest, 2 is recommended update (unless the user chose to
     * ignore this version), 3 is forced update, anything else is already latest.
     */
    public void onSuccess() {
        // No callback at all is made when no info arrived.
        if (mUpdateInfo == null) {
            return;
        }
        if (mUpdateInfo.status == 1) {
            mUpdateHandler.onAlreadyLatest();
        } else if (mUpdateInfo.status == 2 && (showNormal|| !never_minder_version.equals(mUpdateInfo.ver))) {
            mUpdateHandler.onRecommendUpdate();
        } else if (mUpdateInfo.status == 3) {
            mUpdateHandler.onForceUpdate();
        }else {
            mUpdateHandler.onAlreadyLatest();
        }
    }

    /**
     * 判断app是否能安装
     */
    private boolean hasPermission() {
        // canRequestPackageInstalls exists from API 26; older versions always report permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
               boolean isInstall =  mContext.getPackageManager().canRequestPackageInstalls();
               if (!isInstall) {
                   // The cancel button does nothing besides closing; "go to settings" opens the
                   // unknown-sources screen.
                   alertDlg = new AlertDialog(mContext).builder();
                   alertDlg.setTitle("没有权限").setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }).setPositiveButton("去设置", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startInstallPermissionSettingActivity();
                        }
                    }).setMsg("安装应用需要打开未知来源权限，请去设置中开启权限").show();
               }
            // Stays false even after opening settings; the user must press confirm again.
            return isInstall;
        }
        return true;
    }

    /**
     * Installation application
     */
    public void installApk() {
        checkInstallPermision = false;
        // installApk is public, so the permission is checked again here; without it, this only
        // prompts and returns, keeping the downloaded file.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean isInstall =  mContext.getPackageManager().canRequestPackageInstalls();
            if (!isInstall){
                alertDlg = new AlertDialog(mContext).builder();
                alertDlg.setTitle("没有权限").setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).setPositiveButton("去设置", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                       startInstallPermissionSettingActivity();
                    }
                }).setMsg("安装应用需要打开未知来源权限，请去设置中开启权限").show();
                return;
            }
        }
        //权限在下载之前打开：继续下载
        if (mSavePath == null) {
            // Relies on showNoticeDialog having created updateDlg.
            updateDlg.dismiss();
            mHandler.sendEmptyMessage(DOWNLOAD_REQURIE);
            return;
        }
        File apkfile = new File(mSavePath, APK_NAME);
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri contentUri = FileProvider.getUriForFile(mContext, "com.calvilix.manager.fileprovider", apkfile);
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            i.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            i.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
        }
        mContext.startActivity(i);
    }

    private void startInstallPermissionSettingActivity() {
        checkInstallPermision = true;
        //注意这个是8.0新API
        Uri packageURI = Uri.parse("package:" + mContext.getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        // The result goes to the Activity's onActivityResult; this class does not handle it.
        mContext.startActivityForResult(intent, 10086);
    }

}
