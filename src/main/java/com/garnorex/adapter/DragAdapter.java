package com.garnorex.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.garnorex.R$id;
import com.garnorex.R$layout;
import com.garnorex.bean.DeviceBean;

import java.util.List;

/**
 * Each row inflates item_draggable_view and shows only the device name in tv; the base adapter
 * holds the list.
 */
public class DragAdapter extends BaseQuickAdapter<DeviceBean, BaseViewHolder> implements com.chad.library.adapter.base.module.d {
    public DragAdapter(List<DeviceBean> list) {
        super(R$layout.item_draggable_view, list);
    }

    @Override
    protected void f(BaseViewHolder baseViewHolder, DeviceBean deviceBean) {
        baseViewHolder.setText(R$id.tv, deviceBean.getName());
    }
}
