package com.dorritro.jumpsurge

import android.view.View
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.dorritro.jumpsurge.tool.VersionCodeTools
import com.dorritro.lib.core.common.SharedManager
import com.dorritro.lib.core.ktbase.BaseActivity
import com.dorritro.lms.sdk.UrlConstant
import kotlinx.android.synthetic.main.activity_version.*
import java.util.Calendar

@Route(path = "/app/version")
class VersionActivity: BaseActivity(), View.OnClickListener {
  override fun initContentView(): Int = R.layout.activity_version

  override fun initView() {
    setViewWhetherToDisplay(View.GONE)
    setTitleText(getString(R.string.set_version))
    version_code_text.text = VersionCodeTools.versionStr()
    val year: Int = Calendar.getInstance().get(Calendar.YEAR)
    version_year_txt.text = getString(R.string.version_year, "2022-$year")

    // The three links share this activity as their listener and are told apart in onClick.
    version_statement_private_txt.setOnClickListener(this@VersionActivity)
    version_statement_policy_txt.setOnClickListener(this@VersionActivity)
    version_statement_copyright_txt.setOnClickListener(this@VersionActivity)
    setting_version_img.setOnClickListener {

    }
  }

  override fun onResume() {
    super.onResume()
    // Written on every resume, so the stored host goes back to UrlConstant.BASE_URL whenever this
    // screen returns to the foreground.
    SharedManager.setBaseHost(UrlConstant.BASE_URL) //保存基础URL
  }

  override fun onClick(v: View?) {
    // Views are compared by identity. A click from any other view matches no branch and does
    // nothing.
    when (v) {
      version_statement_private_txt -> {
        ARouter.getInstance()
            .build("/app/policy")
            .withInt("key_theme_type",1)
            .navigation(this@VersionActivity)

      }
      version_statement_policy_txt -> {
        ARouter.getInstance()
            .build("/app/policy")
            .withInt("key_theme_type",2)
            .navigation(this@VersionActivity)
      }
      version_statement_copyright_txt -> {
        ARouter.getInstance()
            .build("/app/policy")
            .withInt("key_theme_type",3)
            .navigation(this@VersionActivity)
      }
    }
  }

  override fun initData() {

  }
}
