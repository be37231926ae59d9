/*
 * The base class gives each page a lifecycle template and a set of shared helpers. EventBus
 * registration is tied to onCreate and onDestroy. Each page has one reusable progress dialog, and
 * there are helpers for toasts, the in-app web page and the dialer. Login state and the user are
 * read through ManagerData on each call.
 */
package com.solvotro.base;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.calvilix.manager.ManagerData;
import com.calvilix.manager.datamodel.login.UserInfo;
import com.calvilix.manager.uis.activities.common.SingleTBWebViewActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.lang.reflect.Method;

/**
 * Activity base: sets the layout, then initView, then initViewData. Java so that both
 * isLogin/isLogin() and userInfo/getUserInfo() resolve from Kotlin.
 */
public abstract class BaseActivity extends AppCompatActivity {
    /**
     * At most one progress dialog per page; null whenever none is showing.
     */
    private ProgDialog mProgDialog;

    protected abstract int getLayoutId();

    protected abstract void initView();

    /**
     * Optional hook; subclasses that need no loading can leave it empty.
     */
    protected void initViewData() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before initView so that its views exist when initView looks them up.
        setContentView(getLayoutId());
        // Registration comes before initView and initViewData, so subscriber methods are live
        // while setup runs.
        if (hasSubscriber(this)) EventBus.getDefault().register(this);
        initView();
        initViewData();
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before super.onDestroy, since its window belongs to this
        // activity.
        hideLoadingDialog();
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /** EventBus throws on register for classes without @Subscribe methods, so only those with one register. */
    static boolean hasSubscriber(Object o) {
        // Walks from the runtime class up to the first framework class; androidx names also start
        // with "android". getDeclaredMethods includes private methods at each level.
        for (Class<?> c = o.getClass(); c != null && !c.getName().startsWith("android"); c = c.getSuperclass())
            for (Method m : c.getDeclaredMethods()) if (m.isAnnotationPresent(Subscribe.class)) return true;
        return false;
    }

    /** A toast on the application context, so it outlives pages that finish right after it. */
    public void showWarningMsg(String msg) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public void showLoadingDialog(String msg) {
        // Reusing a dialog that is already showing only updates its text, so repeated calls never
        // stack dialogs.
        if (mProgDialog != null && mProgDialog.isShowing()) {
            mProgDialog.updateMessage(msg);
            return;
        }
        mProgDialog = new ProgDialog(this, msg);
        mProgDialog.show();
    }

    public void hideLoadingDialog() {
        if (mProgDialog != null && mProgDialog.isShowing()) mProgDialog.dismiss();
        // Reset in every case, so the next showLoadingDialog builds a fresh dialog.
        mProgDialog = null;
    }

    public void gotoWebView(String title, String url) {
        startActivity(new Intent(this, SingleTBWebViewActivity.class).putExtra(SingleTBWebViewActivity.EXTRA_TITLE, title).putExtra(SingleTBWebViewActivity.EXTRA_URL, url));
    }

    /** The url is a PDF link; it opens in the same in-app web page. */
    public void gotoPDFWebView(String title, String url) {
        gotoWebView(title, url);
    }

    public void dialTo(String phone) {
        // ACTION_DIAL opens the dialer with the number filled in and places no call itself.
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    public boolean isLogin() {
        return ManagerData.INSTANCE.isLogin();
    }

    public UserInfo getUserInfo() {
        return ManagerData.INSTANCE.getUserInfo();
    }
}
