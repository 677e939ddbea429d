/*
 * Template base for screens. onCreate registers the activity with AppManager and then runs the
 * subclass hooks in a fixed order. The shared title-bar views are looked up before initView, so
 * subclasses can already use them there. All clicks reach onClick, which closes the screen for the
 * back area and passes every other view to widgetClick. onResume and onPause report foreground
 * state to EaseUI, which decides whether new messages raise a system notification. Helpers cover
 * toasts, one reusable progress dialog, hiding the keyboard and starting activities with optional
 * extras.
 */
package com.dravavex.im.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravavex.im.R;
import com.dravavex.im.easeui.EaseUI;
import com.dravavex.im.okhttp.BaseStringCallbackInterface;

/**
 * 界面基类。onCreate 依次调用 initParms(启动参数) -> bindLayout(布局) -> initView -> doBusiness -> setListener
 * (NoticeFriendRequestActivity 的 setListener 用到 doBusiness 建好的列表)。
 * 布局中引入标题栏 include_head 时，ll_back_ui(点击返回)、tv_head_title、ll_head_right_ui 可直接使用。
 * 点击事件统一交给 widgetClick；网络回调(BaseStringCallbackInterface)由子类实现。
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener, BaseStringCallbackInterface {

    protected Context mContext;
    /** 标题栏：返回、标题、右侧按钮区 */
    protected LinearLayout ll_back_ui;
    protected TextView tv_head_title;
    protected LinearLayout ll_head_right_ui;
    /**
     * Created on the first showDialog and reused afterwards, so later calls only change its
     * message.
     */
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        AppManager.getAppManager().addActivity(this);
        // getExtras() returns null when the intent has no extras, so initParms must accept null.
        initParms(getIntent().getExtras());
        View view = LayoutInflater.from(this).inflate(bindLayout(), null);
        setContentView(view);
        // These lookups give null when the layout lacks include_head. Only the back area is
        // null-checked here, so setHeadTitleText needs tv_head_title to be in the layout.
        ll_back_ui = $(R.id.ll_back_ui);
        tv_head_title = $(R.id.tv_head_title);
        ll_head_right_ui = $(R.id.ll_right_ui);
        if (ll_back_ui != null) {
            // Registered before initView, so the back area works even if a subclass registers no
            // listeners of its own.
            ll_back_ui.setOnClickListener(this);
        }
        initView(view);
        doBusiness(this);
        setListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        EaseUI.getInstance().onActivityResumed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        EaseUI.getInstance().onActivityPaused();
    }

    @Override
    protected void onDestroy() {
        // Removed before the framework tears the screen down, so AppManager stops holding it. This
        // is a no-op if finishActivity already removed it.
        AppManager.getAppManager().removeActivity(this);
        super.onDestroy();
    }

    /** 启动参数(Intent 的 extras，可能为 null) */
    public abstract void initParms(Bundle parms);

    /** 界面布局 id */
    public abstract int bindLayout();

    public abstract void initView(View view);

    public abstract void doBusiness(Context mContext);

    public abstract void setListener();

    /** 除标题栏返回外的点击事件 */
    public abstract void widgetClick(View v);

    @Override
    public void onClick(View v) {
        // The check is by id, so any view with the id ll_back_ui closes the screen, not only the
        // one in the title bar.
        if (v.getId() == R.id.ll_back_ui) {
            finish();
        } else {
            widgetClick(v);
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T $(int resId) {
        return (T) findViewById(resId);
    }

    public void setHeadTitleText(String title) {
        tv_head_title.setText(title);
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void showDialog(String msg) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            // Only touches outside the dialog are disabled; the back key can still cancel it.
            mProgressDialog.setCanceledOnTouchOutside(false);
        }
        mProgressDialog.setMessage(msg);
        mProgressDialog.show();
    }

    public void dismissDialog() {
        // Does nothing when no dialog was ever created or when it is already hidden.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /** 收起软键盘 */
    public void hideInput() {
        View view = getCurrentFocus();
        // With no focused view there is no window token to hide the keyboard from, so nothing
        // happens.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void startActivity(Class<?> clz) {
        startActivity(new Intent(this, clz));
    }

    public void startActivity(Class<?> clz, Bundle bundle) {
        Intent intent = new Intent(this, clz);
        // A null bundle starts the screen without extras.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    public void startActivityForResult(Class<?> clz, Bundle bundle, int requestCode) {
        Intent intent = new Intent(this, clz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, requestCode);
    }
}
