/*
 * Base for screens. onCreate caches the application as AppContext and the activity as a Context.
 * Every setContentView(int) call then runs the subclass's initViews and initData in that order, so
 * views exist before data fills them. It also offers one lazily created progress dialog and short
 * toasts.
 */
package com.evtavio.mobile.ui.comm;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.evtavio.mobile.app.AppContext;

/**
 * 界面基类：设置内容视图后依次调用 initViews() 与 initData()
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener {
    protected AppContext app;
    protected Context mContext;
    private ProgressDialog progressDlg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws ClassCastException unless the manifest names AppContext as the application class.
        app = (AppContext) getApplication();
        mContext = this;
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Runs on every call of this overload, so calling it twice re-runs both hooks. The other
        // setContentView overloads are not overridden and skip the hooks.
        initViews();
        initData();
    }

    protected abstract void initViews();

    protected abstract void initData();

    protected void showProgressDlg() {
        // The dialog is created on first use and reused afterwards, so repeated calls show the
        // same dialog.
        if (progressDlg == null) {
            progressDlg = new ProgressDialog(this);
            progressDlg.setMessage("请稍候...");
        }
        progressDlg.show();
    }

    protected void closeProgressDlg() {
        // Does nothing if the dialog was never created or is already hidden.
        if (progressDlg != null && progressDlg.isShowing())
            progressDlg.dismiss();
    }

    protected void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    protected void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
