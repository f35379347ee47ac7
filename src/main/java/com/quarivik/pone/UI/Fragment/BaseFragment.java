/*
 * Base for fragments that supplies a reusable content view, short toasts, one progress dialog at a
 * time and a Wi-Fi link check. onCreateView returns the protected view field, so a subclass that
 * relies on it must set that field first. showProgress and dismissProgress share the
 * progressDialog field: the dialog is created once and cleared on dismiss.
 */
package com.quarivik.pone.UI.Fragment;

import android.app.Fragment;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.quarivik.pone.UI.Dialog.ProgressDialog;

public abstract class BaseFragment extends Fragment {
    protected View view;

    /**
     * The view field must be non-null by now. Detaching it from a former parent lets the same view
     * instance be returned again.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        /**
         * 防止重复 setContentView
         */
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    protected void showToast(CharSequence msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    protected void showToast(int resId) {
        Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT).show();
    }


    /**
     * Non-null while a dialog is showing. Further showProgress calls do nothing until
     * dismissProgress, and any message they pass is ignored.
     */
    private ProgressDialog progressDialog;

    protected void showProgress() {
        showProgress("");
    }

    protected void showProgress(String msg) {
        if (progressDialog == null) {
            progressDialog = ProgressDialog.getInstance(msg);
            progressDialog.show(getActivity().getFragmentManager(), "");
        }
    }

    protected void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismissAllowingStateLoss();
            // Cleared so that the next showProgress creates a new dialog.
            progressDialog = null;
        }
    }


    /**
     * Checks only the Wi-Fi network, so a device on mobile data alone gives false.
     */
    public boolean isWifiConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return wifiNetworkInfo.isConnected();
    }

}
