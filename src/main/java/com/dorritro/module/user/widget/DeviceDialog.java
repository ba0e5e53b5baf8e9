/*
 * Builds a confirmation dialog that shows a title, a device name and a serial number, with cancel
 * and confirm buttons. Although the class extends Dialog, the window the user sees is a second
 * Dialog held in mDialog; show, dismiss, isShowing and setCancelable are overridden to act on that
 * inner dialog. Callers construct it, then chain setTitile and setOnCloseListener before show,
 * since setTitile writes into views that initView looks up during construction.
 */
package com.dorritro.module.user.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dorritro.lms.sdk.R;
import com.dorritro.lms.sdk.utils.SystemUtil;

public class DeviceDialog extends Dialog {
    private Dialog mDialog = null;
    TextView mTvTitle;
    TextView tv_device_name;
    TextView tv_device_sn;
    TextView confirm;
    TextView cancel;

    private OnCloseListener onCloseListener;


    public DeviceDialog(Context context) {
        super(context);

        mDialog = new Dialog(context, R.style.lms_dialog);
        View view = View.inflate(context, com.dorritro.module.user.R.layout.dialog_device, null);

        initView(view);
        mDialog.setContentView(view);
        // The context is cast to Activity to read the display size, so passing any other Context
        // throws ClassCastException.
        Display display = ((Activity) context).getWindowManager()
                .getDefaultDisplay();
        WindowManager.LayoutParams layoutParams = mDialog.getWindow()
                .getAttributes();

        // 竖屏占屏幕宽度 90%，横屏占 45%
        if (SystemUtil.isScreenOriatationPortrait(context)){
            // Example: a portrait display 1080 pixels wide gives (int)(1080 * 0.9) = 972, while a
            // landscape display 2340 wide gives (int)(2340 * 0.45) = 1053.
            layoutParams.width = (int) (display.getWidth() * 0.9);
        }else {
            layoutParams.width = (int) (display.getWidth() * 0.45);
        }

        mDialog.getWindow().setAttributes(layoutParams);
    }


    private void initView(View view) {
        mTvTitle = view.findViewById(com.dorritro.module.user.R.id.tv_device_title);
        tv_device_name = view.findViewById(com.dorritro.module.user.R.id.tv_device_name);
        tv_device_sn = view.findViewById(com.dorritro.module.user.R.id.tv_device_sn);
        cancel = view.findViewById(com.dorritro.module.user.R.id.cancel);
        confirm = view.findViewById(com.dorritro.module.user.R.id.confirm);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls this class's overridden dismiss, which closes the inner dialog only if it
                // is showing.
                dismiss();
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm does not close the dialog itself; the listener must call dismiss if the
                // dialog should close, and with no listener set the tap does nothing.
                if (onCloseListener != null)
                    onCloseListener.onClick();
            }
        });
    }


    public DeviceDialog setTitile(String title, String deviceName, String deviceSn) {
        mTvTitle.setText(title);
        mTvTitle.setVisibility(View.VISIBLE);
        tv_device_name.setText(deviceName);
        tv_device_sn.setText(deviceSn);
        return this;
    }


    public DeviceDialog setOnCloseListener(OnCloseListener onCloseListener) {
        this.onCloseListener = onCloseListener;
        return this;
    }

    public interface OnCloseListener {
        void onClick();
    }

    @Override
    public void setCancelable(boolean flag) {
        mDialog.setCancelable(flag);
    }

    @Override
    public void show() {
        if (mDialog != null && !mDialog.isShowing()) {
            mDialog.show();
        }
    }

    @Override
    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    @Override
    public boolean isShowing() {
        return mDialog.isShowing();
    }

}
