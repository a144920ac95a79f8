// Stands in for BRVAH (BaseRecyclerViewAdapterHelper, JitPack only): the marker an adapter implements
// to get its rows dragged (BaseQuickAdapter.getDraggableModule).
package com.chad.library.adapter.base.module;

public interface DraggableModule {
}
