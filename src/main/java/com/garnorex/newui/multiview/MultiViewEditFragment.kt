/*
 * Lets the user reorder the items held by an activity-scoped MultiViewViewModel by dragging rows
 * in a vertical list. The adapter starts from the view model's list. Cancel calls updatePage(1)
 * without writing anything back. Save copies the adapter's order into the view model, stores each
 * item's position as an int preference keyed by its device id, then calls updatePage(1). Views are
 * looked up through a per-fragment cache that is emptied in onDestroyView.
 */
package com.garnorex.newui.multiview

import android.os.Bundle
import android.view.View
import androidx.annotation.IdRes
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garnorex.R
import com.garnorex.base.application.AppContextHolder
import com.garnorex.base.ui.BaseFragment
import com.garnorex.base.views.common.LDSTextView
import com.garnorex.serviceinterface.prefs.SharePreferenceUtils
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.chad.library.adapter.base.listener.OnItemDragListener

class MultiViewEditFragment : BaseFragment() {
    companion object {
        fun newInstance(): MultiViewEditFragment {
            val bundle = Bundle()
            val fragment = MultiViewEditFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Scoped to the activity, so other fragments of the same activity share this instance; lazy
     * defers requireActivity until first use.
     */
    private val viewModel: MultiViewViewModel by lazy {
        ViewModelProvider(requireActivity()).get(MultiViewViewModel::class.java)
    }

    private lateinit var mAdapter: MultiViewEditAdapter

    override fun getLayoutId(): Int {
        return R.layout.fragment_multi_view_edit
    }

    override fun initViews(view: View?) {
        mAdapter = MultiViewEditAdapter().apply {
            setList(viewModel.items)
            draggableModule.let {
                it.isDragEnabled = true
                it.isSwipeEnabled = true
                // Limits drag moves to up and down, matching the vertical LinearLayoutManager.
                it.itemTouchHelperCallback.setDragMoveFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN)
                // A row can be dragged only by touching its img_drag view.
                it.setToggleViewId(R.id.img_drag)
            }
            draggableModule.setOnItemDragListener(object : OnItemDragListener {
                override fun onItemDragStart(viewHolder: RecyclerView.ViewHolder?, pos: Int) {
                    viewHolder?.itemView?.apply {
                        // Slightly enlarges the dragged row; onItemDragEnd restores the scale to
                        // 1.
                        scaleX = 1.03F
                        scaleY = 1.03F
                    }
                }

                override fun onItemDragMoving(
                    source: RecyclerView.ViewHolder?,
                    from: Int,
                    target: RecyclerView.ViewHolder?,
                    to: Int,
                ) {

                }

                override fun onItemDragEnd(viewHolder: RecyclerView.ViewHolder?, pos: Int) {
                    viewHolder?.itemView?.apply {
                        scaleX = 1F
                        scaleY = 1F
                    }
                }
            })

        }



        (findViewCached(R.id.recyclerView_edit) as RecyclerView).apply {
            layoutManager = LinearLayoutManager(activity)
            adapter = mAdapter
        }

        view?.findViewById<LDSTextView>(R.id.tv_cancel)?.setOnClickListener {
            viewModel.updatePage(1)
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }

        view?.findViewById<LDSTextView>(R.id.tv_save)?.setOnClickListener {
            // Reordering changes only the adapter's data until this line runs, which is why cancel
            // leaves the view model's order unchanged.
            viewModel.items = mAdapter.data
            for (i in mAdapter.data.indices) {
                // Stores position i as i + 1000, so the third item gets 1002, under the key prefix
                // followed by that item's device id.
                SharePreferenceUtils.setPrefInt(AppContextHolder.getInstance(),
                        SharePreferenceUtils.KEY_MULTI_VIEW_DEVICE_INDEX + mAdapter.data[i].ipcDeviceBean.id, i + 1000)
            }
            viewModel.updatePage(1)
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
    }


    //--------------------------------

    /**
     * 本[Fragment]中按id缓存的View
     */
    val viewCache: MutableMap<Int, View> = LinkedHashMap()

    /**
     * 根据[id]在本[Fragment]的根View中查找[View]，优先返回缓存，未找到时返回null
     * @param id [Int]
     * @return [View]?
     */
    fun findViewCached(@IdRes id: Int): View? {
        // A cache hit skips the search. A miss searches the root view and caches only non-null
        // results, so an id that is not found is searched again on every call.
        val viewInCache = viewCache[id]
        if (viewInCache != null) {
            return viewInCache
        } else {
            val view = getView()?.findViewById<View>(id)
            if (view != null) {
                viewCache[id] = view
            }
            return view
        }
    }

    /**
     * 清除View缓存
     */
    fun clearViewCache() {
        viewCache.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cached views belong to the destroyed view hierarchy, so clearing them here keeps a
        // recreated view from getting stale views back.
        clearViewCache()
    }
}
