/*
 * Stand-in for flowlayout-lib's TagFlowLayout (library not served): a flow of the adapter's tag
 * views; a tap toggles a tag's selection (at most maxSelectCount) and tells the listener.
 */
package com.zhy.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Each adapter view is added as it is and gets its selected state directly, whereas the library
 * wraps each one in a checkable TagView; here the selection can be changed only by tapping.
 */
public class TagFlowLayout extends FlowLayout {

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }

    private final Set<Integer> selected = new LinkedHashSet<>();
    private int maxSelectCount = -1;
    private OnTagClickListener onTagClickListener;

    public TagFlowLayout(Context context) {
        super(context);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        onTagClickListener = listener;
    }

    public void setMaxSelectCount(int count) {
        maxSelectCount = count;
    }

    public Set<Integer> getSelectedList() {
        return new LinkedHashSet<>(selected);
    }

    public <T> void setAdapter(TagAdapter<T> adapter) {
        removeAllViews();
        selected.clear();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            View tag = adapter.getView(this, i, adapter.getItem(i));
            tag.setOnClickListener(v -> onTagTapped(v, position));
            addView(tag);
        }
    }

    private void onTagTapped(View view, int position) {
        if (selected.remove(position)) {
            view.setSelected(false);
        } else if (maxSelectCount != 0) {
            if (maxSelectCount == 1 && !selected.isEmpty()) {
                int previous = selected.iterator().next();
                selected.clear();
                getChildAt(previous).setSelected(false);
            }
            if (maxSelectCount < 0 || selected.size() < maxSelectCount) {
                selected.add(position);
                view.setSelected(true);
            }
        }
        if (onTagClickListener != null) {
            onTagClickListener.onTagClick(view, position, this);
        }
    }
}
