/*
 * Launch screen that sets landscape or portrait from ScreenTool and waits 1500 ms. It then routes
 * to /app/main if the terms were accepted or to /app/clause otherwise, and finishes itself so it
 * is not returned to.
 */
package com.dorritro.jumpsurge

import android.content.pm.ActivityInfo
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.launcher.ARouter
import com.dorritro.lib.core.common.SharedManager
import com.dorritro.lib.core.tools.ScreenTool
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SplashActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = if (ScreenTool.isShowLandscape()) {
            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        } else {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        setContentView(R.layout.activity_splash)

        // lifecycleScope cancels the delayed routing if the activity is destroyed before the 1500
        // ms pass, so no navigation happens in that case.
        lifecycleScope.launch {
            delay(1500)
            if (SharedManager.getHasShowClause()) {
                ARouter.getInstance().build("/app/main").navigation()
            } else {
                ARouter.getInstance().build("/app/clause").navigation()
            }
            // finish runs after either route, so whichever screen opens becomes the one the user
            // backs out of.
            finish()
        }
    }

    override fun onStart() {
        super.onStart()
        window.navigationBarColor = ContextCompat.getColor(this,R.color.colorPrimary)
    }

    override fun onBackPressed() {
        // 启动页不响应返回键
    }

}
