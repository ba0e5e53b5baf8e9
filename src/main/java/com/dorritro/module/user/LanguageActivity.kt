package com.dorritro.module.user

import android.content.Intent
import android.widget.ArrayAdapter
import android.widget.ListView
import com.alibaba.android.arouter.facade.annotation.Route
import com.dorritro.lib.core.ktbase.BaseActivity

/**
 * 语言选择: the ten languages in BaseActivity.selectLanguage's order; a tap finishes with result
 * 200 and the row's index as Int extra `select_lan`, which MainActivity applies.
 */
@Route(path = "/user/language")
class LanguageActivity : BaseActivity() {
    override fun initContentView(): Int = R.layout.activity_language

    override fun initView() {
        setTitleText(R.string.my_language)
        val list = findViewById<ListView>(R.id.language_list)
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, resources.getStringArray(R.array.languages))
        list.setOnItemClickListener { _, _, position, _ ->
            setResult(200, Intent().putExtra("select_lan", position))
            finish()
        }
    }

    override fun initData() {
    }
}
