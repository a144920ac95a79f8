/*
 * Generic RecyclerView adapter base that holds a raw item list and a context for subclasses. On
 * its own it reports zero items and binds nothing, so subclasses supply the counting, binding and
 * holder creation.
 */
package com.garnorex.newui.smartwidget.widgets.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class LDSBaseRecAdapter<T> extends RecyclerView.Adapter {
    ArrayList items;
    Context context;

    @Override
    public int getItemCount() {
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return null;
    }
}
