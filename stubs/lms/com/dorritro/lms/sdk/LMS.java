package com.dorritro.lms.sdk;

import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.dorritro.lms.sdk.bean.CommonBean;
import com.dorritro.lms.sdk.bean.PersonInfoBean;
import com.dorritro.lms.sdk.listener.ICommonCallback;
import com.dorritro.lms.sdk.utils.StringUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the maker's account SDK (its sign-in service is not rebuilt): one local user is
 * signed in and out on this device, the state kept in preferences; the account's bound devices are
 * kept in memory. Answers come at once on the caller's thread: 2000 success, 401 signed out,
 * 15109 already bound, 15117 no such SN.
 */
public class LMS {
    private static final LMS INSTANCE = new LMS();
    private final Map<String, JSONObject> devices = new LinkedHashMap<>();

    /** Answer of getUserInfo. */
    public interface UserInfoCallback {
        void callback(PersonInfoBean personInfoBean);
    }

    public static LMS getInstance() {
        return INSTANCE;
    }

    private static SPUtils prefs() {
        return SPUtils.getInstance("lms");
    }

    public boolean isLogin() {
        return prefs().getBoolean("login");
    }

    /** The signed-in user's profile; null when signed out. */
    public PersonInfoBean getLocalUserInfo() {
        return isLogin() ? new PersonInfoBean(prefs().getString("id"), "Local user", "user@localhost", null) : null;
    }

    /** Answers the profile when signed in; signed out there is nothing to fetch and no answer comes. */
    public void getUserInfo(UserInfoCallback callback) {
        PersonInfoBean user = getLocalUserInfo();
        if (user != null) callback.callback(user);
    }

    /** The login page: signs the local user in (its id is made once and kept). */
    public void activityLogin() {
        if (prefs().getString("id").isEmpty()) prefs().put("id", UUID.randomUUID().toString());
        prefs().put("login", true);
    }

    /** The profile page: signs out when signed in, otherwise it is the login page. */
    public void activityUserInfo() {
        if (isLogin()) prefs().put("login", false);
        else activityLogin();
    }

    /** The profile lives on this device only: nothing to refresh. */
    public void syncUserInfo() {
    }

    /** Language of the SDK's pages. */
    public void setLanguage(String language) {
        prefs().put("language", language);
    }

    /** Binds [sn] to the account; the two trailing texts are not used here. */
    public synchronized void bindDevice(String sn, String deviceCode, String name, String remark, ICommonCallback callback) {
        int code = !isLogin() ? 401 : StringUtils.isEmpty(sn) ? 15117 : devices.containsKey(sn) ? 15109 : 2000;
        if (code == 2000) {
            devices.put(sn, new JSONObject().fluentPut("sn", sn).fluentPut("productModel", deviceCode)
                    .fluentPut("bindingTime", TimeUtils.getNowString()));
        }
        callback.callback(new CommonBean(code, null));
    }

    /** One page (from 0) of the account's devices as {"records": [...], "total": n}; the filters are not used here. */
    public synchronized void getUserDevices(int page, int size, String sku, String sn, String productName, ICommonCallback callback) {
        if (!isLogin()) {
            callback.callback(new CommonBean(401, null));
            return;
        }
        List<JSONObject> all = new ArrayList<>(devices.values());
        int from = Math.min(page * size, all.size());
        JSONObject data = new JSONObject().fluentPut("records", all.subList(from, Math.min(from + size, all.size())))
                .fluentPut("total", all.size());
        callback.callback(new CommonBean(2000, data.toJSONString()));
    }

    public synchronized void unbindDevice(String sn, ICommonCallback callback) {
        callback.callback(new CommonBean(!isLogin() ? 401 : devices.remove(sn) != null ? 2000 : 15117, null));
    }
}
