package com.dorritro.lib.core.tools

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import com.blankj.utilcode.util.Utils
import com.elvishew.xlog.XLog

object PermissionTool {
    /**
     * 获取蓝牙权限
     **/
    fun bluetoothPermission(): Array<String> {
        val list = ArrayList<String>()
        // From Android 12 (S), BLUETOOTH_SCAN and BLUETOOTH_CONNECT are runtime permissions and
        // must be requested. Location is requested on every version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            list.add(Manifest.permission.BLUETOOTH_SCAN)
            list.add(Manifest.permission.BLUETOOTH_CONNECT)
            list.add(Manifest.permission.ACCESS_FINE_LOCATION)
            list.add(Manifest.permission.ACCESS_COARSE_LOCATION)
        } else {
            list.add(Manifest.permission.ACCESS_FINE_LOCATION)
            list.add(Manifest.permission.ACCESS_COARSE_LOCATION)
        }
        return list.toTypedArray()
    }

    /**
     * 检查蓝牙权限
     **/
    fun checkBluetoothScan(): Boolean {
        // Logs and returns false when any one of the Bluetooth permissions is missing.
        if (!PermissionTool.hasPermissions(bluetoothPermission())){
            XLog.e("缺少蓝牙授权")
            return false
        }
        return true
    }

    fun hasPermissions(permissions: Array<String>): Boolean {
        return hasPermissionVararg(*permissions)
    }

    /**
     * Check if the calling context has a set of permissions.
     *
     * @param permissions One or more permissions.
     * @return True if all permissions are already granted, false if at least one permission is not
     * already granted.
     * @see Manifest.permission
     */
    fun hasPermissionVararg(vararg permissions: String): Boolean {
        // Stops at the first permission not granted. An empty array returns true.
        for (p in permissions) {
            // Checks against the application context from Utils.getApp(), so no Activity is
            // needed.
            if (ActivityCompat.checkSelfPermission(Utils.getApp(), p)
                != PackageManager.PERMISSION_GRANTED
            ) {
                return false
            }
        }
        return true
    }
}
