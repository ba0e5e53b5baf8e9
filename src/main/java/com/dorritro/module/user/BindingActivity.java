/*
 * Lists the devices bound to the user's account and lets the user bind the connected Bluetooth
 * device or unbind a listed one through the LMS SDK. Each onStart reloads the list into
 * userDeviceBeans, which RecyclerAdapter reads directly. Bind and unbind each ask for confirmation
 * in a DeviceDialog, show a loading indicator, call LMS, and reload the list when the code is
 * 2000. Code 401 shows tokenTip; any other code shows a toast with a message chosen by the code.
 */
package com.dorritro.module.user;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dorritro.lib.core.BaseApplication;
import com.dorritro.lib.core.ktbase.BaseViewModel;
import com.dorritro.lib.core.ktbase.BaseViewModelActivity;
import com.dorritro.lib.core.tools.ToastTools;
import com.dorritro.lib.core.tools.VersionTool;
import com.dorritro.lms.sdk.LMS;
import com.dorritro.lms.sdk.bean.CommonBean;
import com.dorritro.lms.sdk.listener.ICommonCallback;
import com.dorritro.lms.sdk.utils.StringUtils;
import com.dorritro.module.user.bean.UserDeviceBean;
import com.dorritro.module.user.widget.DeviceDialog;

import java.util.ArrayList;

@Route(path = "/user/binding")
public class BindingActivity extends BaseViewModelActivity implements View.OnClickListener {
    RelativeLayout rlAddDevice;
    LinearLayout lt_device_null;
    RecyclerView recycler;
    /**
     * Replaced on each successful fetch; it stays null until a fetch returns a non-empty list, and
     * the adapter is only created after that, so getItemCount never reads null.
     */
    ArrayList<UserDeviceBean> userDeviceBeans = null;
    /**
     * Created on the first non-empty result; later fetches only call notifyDataSetChanged.
     */
    RecyclerAdapter recyclerAdapter = null;

    @Override
    protected int initContentView() {
        return R.layout.activity_binding;
    }

    @Override
    protected void initView() {
        setTitleText(getString(R.string.app_binding_device));
        rlAddDevice = findViewById(R.id.rl_add_device);
        lt_device_null = findViewById(R.id.lt_device_null);
        recycler = findViewById(R.id.recycler);
        rlAddDevice.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Fetching here refreshes the list each time the screen comes back to the front.
        getDeviceList();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_add_device) {
            // The serial and code for binding come from the Bluetooth service, so a connection is
            // required.
            if (!BaseApplication.instance.isConnected()) {
                showBluetoothConnectTip();
                return;
            }
            // Defaults to an empty string unless the service reports a non-empty serial; code is
            // handled the same way.
            String sn = "";
            if (!StringUtils.isEmpty(BaseApplication.instance.getBluetoothService().getSn())) {
                sn = BaseApplication.instance.getBluetoothService().getSn();
            }
            String code = "";
            if (!StringUtils.isEmpty(BaseApplication.instance.getBluetoothService().getDeviceCode())) {
                code = BaseApplication.instance.getBluetoothService().getDeviceCode();
            }
            DeviceDialog deviceDialog = new DeviceDialog(this);
            deviceDialog.setCancelable(false);

            // The dialog body joins "JS2000Pro" with a version derived from the service's version
            // name, followed by the serial.
            deviceDialog.setTitile(getString(R.string.app_bind), "JS2000Pro" + VersionTool.INSTANCE.getVersion(BaseApplication.instance.getBluetoothService().getVersionName()), sn);
            // sn and code are reassigned above, so copies that are effectively final are needed
            // for the anonymous listener to capture them.
            String finalSn = sn;
            String finalCode = code;
            deviceDialog.setOnCloseListener(new DeviceDialog.OnCloseListener() {
                @Override
                public void onClick() {
                    deviceDialog.dismiss();
                    showLoading("");
                    LMS.getInstance().bindDevice(finalSn, finalCode, "", "", new ICommonCallback() {
                        @Override
                        public void callback(CommonBean commonBean) {
                            dismissLoading();
                            // Success reloads the list; because 2000 is not 401, the else branch
                            // below also shows the message mapped to 2000.
                            if (commonBean.code == 2000) {
                                getDeviceList();
                            }
                            if (commonBean.code == 401) {
                                tokenTip(getString(R.string.http_code401));
                            } else {
                                ToastTools.INSTANCE.showShort(StringUtils.getResString(BindingActivity.this, commonBean.code));
                            }
                        }
                    });
                }
            });
            deviceDialog.show();
        }
    }

    private void getDeviceList() {
        LMS.getInstance().getUserDevices(0, 1000, "", "", "BTMobile Lite", new ICommonCallback() {
            @Override
            public void callback(CommonBean commonBean) {
                if (commonBean.code == 2000) {
                    //请求成功
                    String data = commonBean.data;
                    // The response data is a JSON object whose "records" array is parsed into
                    // UserDeviceBean items; the cast relies on fastjson's parseArray returning an
                    // ArrayList.
                    JSONObject jsonObject = JSONObject.parseObject(data);
                    JSONArray records = jsonObject.getJSONArray("records");
                    userDeviceBeans = (ArrayList<UserDeviceBean>) JSONObject.parseArray(records.toJSONString(), UserDeviceBean.class);
                    if (userDeviceBeans != null && userDeviceBeans.size() > 0) {
                        //有绑定的设备
                        lt_device_null.setVisibility(View.GONE);
                        recycler.setVisibility(View.VISIBLE);
                        //设置RecyclerView管理器
                        LinearLayoutManager layoutManager = new LinearLayoutManager(BindingActivity.this);
                        recycler.setLayoutManager(layoutManager);
                        // setAdapter triggers the first bind; after that the field already points
                        // at the new list, which the existing adapter reads once notified.
                        if (recyclerAdapter == null) {
                            recyclerAdapter = new RecyclerAdapter();
                            recycler.setAdapter(recyclerAdapter);
                        } else {
                            recyclerAdapter.notifyDataSetChanged();
                        }
                    } else {
                        //没有绑定的设备
                        recycler.setVisibility(View.GONE);
                        lt_device_null.setVisibility(View.VISIBLE);
                    }
                } else {
                    // On failure, 401 asks the user to deal with the token and other codes show
                    // their mapped message.
                    if (commonBean.code == 401) {
                        tokenTip(getString(R.string.http_code401));
                    } else {
                        ToastTools.INSTANCE.showShort(StringUtils.getResString(BindingActivity.this, commonBean.code));
                    }
                }
            }
        });
    }

    /**
     * Keeps no copy of the data and reads the outer userDeviceBeans on each call, so replacing
     * that field and notifying is enough to refresh it.
     */
    public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private View.OnClickListener onClickListener;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
            View itemView = null;

            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_device, parent, false);
            return new BindingActivity.RecyclerAdapter.DeviceHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            BindingActivity.RecyclerAdapter.DeviceHolder deviceHolder = (BindingActivity.RecyclerAdapter.DeviceHolder) holder;
            // Each row shows the device serial.
            deviceHolder.tvDeviceName.setText(userDeviceBeans.get(position).getSn());
            // The listener captures this position and opens the unbind confirmation for that
            // device.
            deviceHolder.tvUnbind.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    unbindDevice(userDeviceBeans.get(position));
                }
            });
        }


        @Override
        public int getItemCount() {
            return userDeviceBeans.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Each position gets its own view type, so holders are only reused for the same
            // position.
            return position;
        }

        public void setOnClickListener(View.OnClickListener onClickListener) {
            this.onClickListener = onClickListener;
        }

        public class DeviceHolder extends RecyclerView.ViewHolder {
            public TextView tvDeviceName;
            public TextView tvUnbind;

            public DeviceHolder(View itemView) {
                super(itemView);
                tvDeviceName = itemView.findViewById(R.id.tv_device_name);
                tvUnbind = itemView.findViewById(R.id.tv_unbind);
            }
        }
    }

    /**
     * Shows a confirmation dialog with the product model and "SN:" plus the serial; confirming
     * unbinds by serial and then handles the response the same way as binding.
     */
    private void unbindDevice(UserDeviceBean userDeviceBean) {
        DeviceDialog deviceDialog = new DeviceDialog(this);
        deviceDialog.setCancelable(false);

        deviceDialog.setTitile(getString(R.string.app_unbind), userDeviceBean.getProductModel(), "SN:" + userDeviceBean.getSn());
        deviceDialog.setOnCloseListener(new DeviceDialog.OnCloseListener() {
            @Override
            public void onClick() {
                deviceDialog.dismiss();
                showLoading("");
                LMS.getInstance().unbindDevice(userDeviceBean.getSn(), new ICommonCallback() {
                    @Override
                    public void callback(CommonBean commonBean) {
                        dismissLoading();
                        // As with binding, a 2000 response reloads the list and also shows the
                        // message mapped to 2000.
                        if (commonBean.code == 2000) {
                            getDeviceList();
                        }
                        if (commonBean.code == 401) {
                            tokenTip(getString(R.string.http_code401));
                        } else {
                            ToastTools.INSTANCE.showShort(StringUtils.getResString(BindingActivity.this, commonBean.code));
                        }
                    }
                });
            }
        });
        deviceDialog.show();
    }

    @Override
    public Class providerVMClass() {
        // The screen uses the plain BaseViewModel and no ViewModel of its own.
        return BaseViewModel.class;
    }
}
