/*
 * Shows the terms screen at route /app/clause. Agreeing opens /app/main, records acceptance
 * through SharedManager and closes this screen. Declining only closes it. Three items open
 * /app/policy with key_theme_type 1, 2 or 3. SplashActivity reads the acceptance flag to choose
 * between this screen and the main one.
 */
package com.dorritro.jumpsurge

import androidx.core.content.ContextCompat
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.BarUtils
import com.dorritro.lib.core.common.SharedManager
import com.dorritro.lib.core.ktbase.BaseActivity
import kotlinx.android.synthetic.main.activity_clause.*
import java.util.Calendar

@Route(path = "/app/clause")
class ClauseActivity: BaseActivity() {
    override fun initContentView(): Int = R.layout.activity_clause

    override fun initView() {
        BarUtils.setStatusBarColor(this, ContextCompat.getColor(this,R.color.white)) //状态栏设为白色
        val year = Calendar.getInstance()[Calendar.YEAR]
        // The year text is a range from 2022 to the current year read from Calendar, so it moves
        // forward each year with no code change.
        clause_year_txt.text = getString(R.string.version_year, "2022-$year")
        clause_agree_btn.setOnClickListener {
            start()
        }
        clause_disagree_btn.setOnClickListener { this@ClauseActivity.finish() }
        clause_item.setOnClickListener {
            ARouter.getInstance()
                    .build("/app/policy")
                    .withInt("key_theme_type",1)
                    .navigation(this@ClauseActivity)
        }
        clause_item2.setOnClickListener {
            ARouter.getInstance()
                    .build("/app/policy")
                    .withInt("key_theme_type",2)
                    .navigation(this@ClauseActivity)
        }
        clause_item3.setOnClickListener {
            ARouter.getInstance()
                    .build("/app/policy")
                    .withInt("key_theme_type",3)
                    .navigation(this@ClauseActivity)
        }
    }

    /**
     * Navigation starts before the flag is stored and the activity finishes. Only this path sets
     * the flag here, so declining leaves it unset and the terms screen shows again on the next
     * launch.
     */
    private fun start() {
        ARouter.getInstance().build("/app/main").navigation(this)
        SharedManager.setHasShowClause(true)
        finish()
    }

    override fun initData() {

    }
}
