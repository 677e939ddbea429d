/*
 * Template base for fragments. onCreateView inflates the layout into mView and then runs
 * initViews, setListener and doBusiness, so listeners are in place before business code runs. This
 * is the reverse of BaseActivity's business-before-listeners order. mContext is the host activity
 * captured at view creation, and click handling defaults to doing nothing.
 */
package com.dravavex.im.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.dravavex.im.okhttp.BaseStringCallbackInterface;

/**
 * Fragment 基类。onCreateView 依次调用 bindLayoutID(布局) -> initViews -> setListener -> doBusiness；
 * 布局的根视图为 mView。网络回调(BaseStringCallbackInterface)由子类实现。
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener, BaseStringCallbackInterface {

    protected View mView;
    protected Context mContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mView = inflater.inflate(bindLayoutID(), container, false);
        initViews();
        setListener();
        doBusiness(mContext);
        return mView;
    }

    protected abstract int bindLayoutID();

    protected abstract void initViews();

    protected abstract void setListener();

    public abstract void doBusiness(Context mContext);

    /**
     * Subclasses that register this fragment as a click listener must override this method,
     * because the default ignores every click.
     */
    @Override
    public void onClick(View v) {
    }

    public void showToast(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    public void startActivity(Class<?> clz) {
        startActivity(new Intent(getActivity(), clz));
    }

    public void startActivity(Class<?> clz, Bundle bundle) {
        Intent intent = new Intent(getActivity(), clz);
        // A null bundle starts the screen without extras.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }
}
