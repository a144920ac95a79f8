/*
 * Quick adapter that binds each device bean to an item_draggable_view row and shows only the
 * device name in its tv text view; implementing the library's draggable module lets the base
 * adapter offer drag reordering.
 */
package com.garnorex.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.chad.library.adapter.base.module.DraggableModule;
import com.garnorex.R;
import com.garnorex.bean.DeviceBean;

import java.util.List;

public class DragAdapter extends BaseQuickAdapter<DeviceBean, BaseViewHolder> implements DraggableModule {
    public DragAdapter(List<DeviceBean> list) {
        super(R.layout.item_draggable_view, list);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, DeviceBean deviceBean) {
        baseViewHolder.setText(R.id.tv, deviceBean.getName());
    }
}
