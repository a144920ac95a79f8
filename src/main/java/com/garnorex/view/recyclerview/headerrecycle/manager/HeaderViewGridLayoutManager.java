/*
 * Gives header and footer rows of a HeaderViewAdapter the full grid width and lets subclasses size
 * the remaining cells. The lookup installed in the constructor asks the adapter which kind each
 * position is, then shifts item positions past the headers and hands them to getItemSpanSize.
 */
package com.garnorex.view.recyclerview.headerrecycle.manager;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

import com.garnorex.view.recyclerview.headerrecycle.adapter.HeaderViewAdapter;

public class HeaderViewGridLayoutManager extends GridLayoutManager {

    private HeaderViewAdapter adapter;

    public HeaderViewGridLayoutManager(Context context, int spanCount,HeaderViewAdapter adapter) {
        super(context, spanCount);
        this.adapter=adapter;
        initSpanSizeLookup();
    }


    private void initSpanSizeLookup(){
        super.setSpanSizeLookup(new SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if(adapter!=null) {
                    // header and footer rows take the full width
                    if (adapter.isHeader(position)||adapter.isFooter(position)) {
                        return getSpanCount();
                    }else {
                        // With 2 headers, adapter position 5 becomes item position 3.
                        int pos=position-adapter.getHeadersCount();
                        return getItemSpanSize(pos);
                    }
                }
                return 1;
            }
        });
    }

    /**
     * Override to widen items; the default gives each item one span.
     */
    public int getItemSpanSize(int position){
        return 1;
    }

    // the lookup is fixed in the constructor and cannot be replaced
    @Override
    public void setSpanSizeLookup(SpanSizeLookup spanSizeLookup) {

    }
}
