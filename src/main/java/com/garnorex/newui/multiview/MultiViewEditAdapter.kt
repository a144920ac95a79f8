package com.garnorex.newui.multiview

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.DraggableModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.garnorex.R
import com.garnorex.bean.IpcDeviceComparableBean

/**
 * The rows of the multi-view edit page: each camera's name with its drag handle (img_drag).
 */
class MultiViewEditAdapter : BaseQuickAdapter<IpcDeviceComparableBean, BaseViewHolder>(R.layout.item_draggable_view, ArrayList()),
    DraggableModule {

    override fun convert(holder: BaseViewHolder, item: IpcDeviceComparableBean) {
        holder.setText(R.id.tv, item.ipcDeviceBean.name)
    }
}
