package com.garnorex.newui.multiview

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.garnorex.R
import com.garnorex.bean.IpcDeviceBean
import com.garnorex.bean.IpcDeviceComparableBean
import com.garnorex.serviceinterface.prefs.SharePreferenceUtils
import kotlinx.coroutines.launch

/**
 * Several cameras at once (extra "devices"; "current_device" is the live view's camera): a tile per
 * camera, in the order the edit page saved (SharePreferenceUtils.KEY_MULTI_VIEW_DEVICE_INDEX + id;
 * a camera without one keeps its place in the list). Page 1 is the tiles, page 2 the edit page
 * (MultiViewEditFragment), switched through MultiViewViewModel.
 */
class MultiViewActivity : AppCompatActivity() {

    private val viewModel: MultiViewViewModel by lazy {
        ViewModelProvider(this).get(MultiViewViewModel::class.java)
    }

    private val tilesAdapter = object : BaseQuickAdapter<IpcDeviceComparableBean, BaseViewHolder>(R.layout.item_multi_view, ArrayList()) {
        override fun convert(holder: BaseViewHolder, item: IpcDeviceComparableBean) {
            holder.setText(R.id.tv_name, item.ipcDeviceBean.name)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_multi_view)
        viewModel.device = intent.getParcelableExtra("current_device")
        if (viewModel.items.isEmpty()) {
            val devices = intent.getParcelableArrayListExtra<IpcDeviceBean>("devices") ?: arrayListOf()
            viewModel.items = devices.mapIndexed { i, device ->
                IpcDeviceComparableBean(device, SharePreferenceUtils.getPrefInt(this,
                        SharePreferenceUtils.KEY_MULTI_VIEW_DEVICE_INDEX + device.id, i + 1000))
            }.sorted()
        }
        findViewById<RecyclerView>(R.id.multiView)!!.apply {
            layoutManager = GridLayoutManager(this@MultiViewActivity, 2)
            adapter = tilesAdapter
        }
        findViewById<View>(R.id.tv_multi_view_edit)!!.setOnClickListener { viewModel.updatePage(2) }
        lifecycleScope.launch {
            viewModel.pageState.collect { showPage(it) }
        }
    }

    private fun showPage(page: Int) {
        val edit = supportFragmentManager.findFragmentById(R.id.fl_multi_view_edit)
        if (page == 2) {
            if (edit == null) {
                supportFragmentManager.beginTransaction().add(R.id.fl_multi_view_edit, MultiViewEditFragment.newInstance()).commitNow()
            }
        } else {
            if (edit != null) {
                supportFragmentManager.beginTransaction().remove(edit).commitNow()
            }
            tilesAdapter.setList(viewModel.items)
        }
    }
}
