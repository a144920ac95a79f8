// Stands in for BRVAH (BaseRecyclerViewAdapterHelper, com.chad.library.adapter.base), served only
// from JitPack: a RecyclerView adapter over a list, one row inflated from layoutResId per item and
// bound by convert; a tap on a row goes to the item click listener; an adapter that implements
// DraggableModule gets its rows dragged and swiped (BaseDraggableModule). Members the app calls only.
package com.chad.library.adapter.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.module.BaseDraggableModule;
import com.chad.library.adapter.base.module.DraggableModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.Collection;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseQuickAdapter<T, VH extends BaseViewHolder> extends RecyclerView.Adapter<VH> {

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position);
    }

    private final int layoutResId;
    private final List<T> data;
    private OnItemClickListener onItemClickListener;
    private RecyclerView recyclerView;

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        this.layoutResId = layoutResId;
        this.data = data == null ? new ArrayList<>() : data;
    }

    protected abstract void convert(VH holder, T item);

    public List<T> getData() {
        return data;
    }

    /** The context of the RecyclerView the adapter is attached to. */
    public Context getContext() {
        return recyclerView.getContext();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    @Override
    @SuppressWarnings("unchecked")
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        final VH holder = (VH) new BaseViewHolder(view);
        view.setOnClickListener(v -> {
            int position = holder.getBindingAdapterPosition();
            if (onItemClickListener != null && position != RecyclerView.NO_POSITION) {
                onItemClickListener.onItemClick(this, v, position);
            }
        });
        if (draggableModule != null) {
            draggableModule.initView(holder);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        convert(holder, data.get(position));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    private BaseDraggableModule draggableModule;

    /** The drag and swipe of the rows; only for an adapter that implements DraggableModule. */
    public BaseDraggableModule getDraggableModule() {
        if (!(this instanceof DraggableModule)) {
            throw new IllegalStateException("the adapter does not implement DraggableModule");
        }
        if (draggableModule == null) {
            draggableModule = new BaseDraggableModule(this);
        }
        return draggableModule;
    }

    /** Shows the items of the list (copied into the adapter's own list). */
    public void setList(Collection<? extends T> list) {
        if (list != data) {
            data.clear();
            if (list != null) {
                data.addAll(list);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
        if (draggableModule != null) {
            draggableModule.attachToRecyclerView(recyclerView);
        }
    }
}
