/*
 * Shows a paged list of reports and lets the user select some of them and delete them through the
 * view model. initView wires the adapter, the two LiveData observers and the click, refresh and
 * load-more listeners. The shared `page` field decides whether a result replaces the list or is
 * appended to it. A delete goes from the confirmation dialog to viewModel.deleteReport, and a 200
 * on resultLiveData removes the selected items and sets the app-wide isReportNeedRefresh flag,
 * which setMenuVisibility reads to reload page 1. Refresh and load-more are enabled only while a
 * user is logged in.
 */
package com.dorritro.jumpsurge.fragment

import android.util.Log
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.scwang.smart.refresh.layout.wrapper.RefreshFooterWrapper
import com.scwang.smart.refresh.layout.wrapper.RefreshHeaderWrapper
import com.dorritro.jumpsurge.R
import com.dorritro.jumpsurge.adapter.ReportPagingAdapter
import com.dorritro.lib.core.BaseApplication
import com.dorritro.lib.core.common.UserInfoManager
import com.dorritro.lib.core.ktbase.BaseViewModelFragment
import com.dorritro.lib.core.tools.ToastTools
import com.dorritro.lib.core.widget.dialog.TipDialog
import com.dorritro.lib.ui.recycler.HeaderView
import com.dorritro.lib.ui.recycler.LoadingView
import com.dorritro.module.battery.activity.report.ReportViewModel
import com.dorritro.module.battery.activity.report.adapter.AReportAdapter
import kotlinx.android.synthetic.main.fragment_report.*
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ReportFragment : BaseViewModelFragment<ReportViewModel>(), View.OnClickListener {
    private var isShowDelete = false
    /**
     * Lazy because requireContext() needs an attached fragment; the adapter starts with an empty
     * list.
     */
    private val adapter by lazy {
        ReportPagingAdapter(requireContext(), arrayListOf())
    }

    override fun initView() {
        report_recycler!!.layoutManager = LinearLayoutManager(requireContext())
        adapter.setListener(object : AReportAdapter.ItemOnClickListener {
            override fun onClick(position: Int, hasSelect: Boolean, hasAllSelect: Boolean) {
                // hasAllSelect is negated to fit updateSelectAllUI's parameter, so the box ends up
                // checked exactly when every item is selected.
                updateSelectAllUI(!hasAllSelect)
            }
        })
        report_recycler!!.adapter = adapter
        // Checkboxes stay hidden until rl_edit turns on edit mode.
        adapter.setIsShowCheck(false)
        viewModel.reportResultLiveData.observe(this) {
            dismissLoading()
            // Page 1 replaces the list and ends a refresh; any later page is appended and ends a
            // load-more. For example, after two load-mores page is 3, so the result is appended.
            if (page == 1) {
                report_recycler_lay.finishRefresh()
                adapter.refresh(it)
            } else {
                report_recycler_lay.finishLoadMore()
                adapter.add(it)
            }
            // Delete is enabled only while the adapter holds at least one report.
            lt_delete.isEnabled = adapter.reportList.isNotEmpty()
        }

        viewModel.resultLiveData.observe(this) {
            // 200 and 300 both hide the loading dialog; any other code leaves it showing.
            when (it) {
                // deletion succeeded
                200 -> {
                    dismissLoading()
                    showSuccessMsg(R.string.test_results_delete_success)
                    // Read and cleared by setMenuVisibility, which then reloads page 1.
                    BaseApplication.instance.isReportNeedRefresh = true
                    adapter.deleteSelectItems()
                    // With nothing left, the select-all box is cleared and delete disabled.
                    if (adapter.reportList.isEmpty()){
                        cb_remeber.isChecked = false
                        lt_delete.isEnabled = false
                    }else{
                        lt_delete.isEnabled = true
                    }
                }
                300 ->{
                    dismissLoading()
                }
            }
        }

        // The first load waits 300 ms and uses queryReportInit, not queryReport.
        lifecycleScope.launch {
            delay(300)
            page = 1
            viewModel.queryReportInit(page, pageSize)
        }

        rl_edit.setOnClickListener(this)
        lt_delete.setOnClickListener(this)
        // Only a tap on the box selects or clears every item; the items setting it
        // (updateSelectAllUI) leave the selection as it is.
        cb_remeber.setOnClickListener {
            if (cb_remeber.isChecked) {
                adapter.selectAll()
                updateSelectAllUI(false)
            } else {
                adapter.unSelectAll()
                updateSelectAllUI(true)
            }
        }

        report_recycler_lay.setRefreshHeader(RefreshHeaderWrapper(HeaderView(requireContext())))
        report_recycler_lay.setRefreshFooter(RefreshFooterWrapper(LoadingView(requireContext())))
        report_recycler_lay.setOnRefreshListener {
            page = 1
            viewModel.queryReport(page, pageSize)
        }
        report_recycler_lay.setOnLoadMoreListener {
            // Incremented before the request, so the observer sees a page above 1 and appends.
            page += 1
            viewModel.queryReport(page, pageSize)
        }
    }

    override fun initData() {

    }

    override fun onStart() {
        super.onStart()
        Log.e("111","11")
    }
    override fun onResume() {
        super.onResume()
        // Refresh and load-more are checked again on each resume, so they follow a change in login
        // state.
        if (UserInfoManager.isLogin()) {
            report_recycler_lay.setEnableRefresh(true)
            report_recycler_lay.setEnableLoadMore(true)
        } else {
            report_recycler_lay.setEnableRefresh(false)
            report_recycler_lay.setEnableLoadMore(false)
        }
    }

    /**
     * Lets httpErrorTip show its toast only while the fragment is visible.
     */
    private var isViewVisible = false
    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        this.isViewVisible = menuVisible
        if (menuVisible) {
            if (UserInfoManager.isLogin()){
                report_recycler_lay.setEnableRefresh(true)
                report_recycler_lay.setEnableLoadMore(true)
            }else{
                report_recycler_lay.setEnableRefresh(false)
                report_recycler_lay.setEnableLoadMore(false)
            }
        }
        // Reloads once per raised flag; clearing it afterwards stops later visibility changes from
        // reloading again.
        if (menuVisible && BaseApplication.instance.isReportNeedRefresh) {
            Log.w("123", "需要刷新数据: " + BaseApplication.instance.isReportNeedRefresh)
            page = 1
            viewModel.queryReportInit(page, pageSize)
            BaseApplication.instance.isReportNeedRefresh = false
        }
    }

    /**
     * 1 means the first page; the refresh listener and setMenuVisibility reset it, load-more
     * raises it.
     */
    private var page = 1
    private val pageSize = 20
    override fun onClick(v: View?) {
        when (v) {
            rl_edit -> {
                // Toggles edit mode: shows or hides the delete bar and the item checkboxes
                // together.
                if (isShowDelete) {
                    isShowDelete = false
                    rl_delete.visibility = View.GONE
                    adapter.setIsShowCheck(false)
                } else {
                    adapter.setIsShowCheck(true)
                    isShowDelete = true
                    rl_delete.visibility = View.VISIBLE
                }
            }
            lt_delete -> {
                deleteReport()
            }
        }
    }

    /**
     * Clears the select-all box when not all items are selected, and checks it otherwise.
     */
    private fun updateSelectAllUI(notAllSelected: Boolean) {
        cb_remeber.isChecked = !notAllSelected
    }

    private fun deleteReport() {
        // With nothing selected, no dialog is shown.
        if (adapter.getSelectItems().size == 0) return
        TipDialog.Builder(requireContext())
            .setMessage(R.string.test_delete)
            .setPositiveListener(R.string.app_confirm) {
                showLoading(getString(R.string.bluetooth_loading_tip))
                // The selection is read again when the user confirms.
                val list = adapter.getSelectItems()
                viewModel.deleteReport(list)
            }
            .setCancelListener(R.string.app_cancel)
            .setCanceled(false)
            .create().show()
    }

    override fun httpErrorTip(text: String, requestUrl: String) {
        // Only this one error text is handled; it ends both refresh and load-more and empties the
        // list.
        if (getString(R.string.lms_setting_http_error) == text) {
            if (isViewVisible) {
                ToastTools.showShort(R.string.setting_http_error)
            }
            report_recycler_lay.finishRefresh()
            report_recycler_lay.finishLoadMore()
            adapter.refresh(arrayListOf())
        }

    }

    override fun providerVMClass(): Class<ReportViewModel> = ReportViewModel::class.java

    override fun initContentView(): Int = R.layout.fragment_report
}
