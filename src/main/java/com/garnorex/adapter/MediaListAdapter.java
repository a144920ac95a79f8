/*
 * Lists local media as a grid of date headers and entries from one list of LocalMedia items, where
 * isHeader picks view type 1 or 2. When the RecyclerView uses a GridLayoutManager, a span lookup
 * lets each header fill a whole row. Both types inflate the same item_date layout into
 * DateItemHolder; headers show a date, or the "today" string when the date matches the current
 * day, and entries show their duration.
 */
package com.garnorex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garnorex.R;
import com.garnorex.base.application.AppContextHolder;
import com.garnorex.base.views.common.LDSTextView;
import com.garnorex.bean.LocalMedia;
import com.garnorex.serviceinterface.utils.PubUtils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.ArrayList;

public class MediaListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList mediaList;

    public MediaListAdapter(Context context, ArrayList mediaList) {
        this.context = context;
        this.mediaList = mediaList;
    }

    @Override
    public int getItemCount() {
        return mediaList != null ? mediaList.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is a header and type 2 an entry; the span lookup and nothing else relies on these
        // values.
        return ((LocalMedia)mediaList.get(position)).isHeader()? 1 : 2;
    }

    /**
     * The lookup is installed only if a GridLayoutManager is already set when the adapter
     * attaches, so set the layout manager before setAdapter.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

        // Applies only to a GridLayoutManager: headers (type 1) take the full span count, and
        // entries take one cell.
        if (layoutManager instanceof GridLayoutManager) {
            ((GridLayoutManager) layoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    String msg = "getSpanSize: " + position;
                    // With a span count of 3, a header returns 3 and takes its own row, while
                    // entries return 1 and fit three to a row.
                    if (getItemViewType(position) == 1) {
                        return ((GridLayoutManager) layoutManager).getSpanCount();
                    }
                    return 1;
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LocalMedia rowData = (LocalMedia) mediaList.get(position);
        // Today's date is formatted with the same helper used for the items, so a plain string
        // comparison finds today's header.
        String dateForMMMTime = PubUtils.getDateForMMMTime(System.currentTimeMillis());

        if (rowData.isHeader()) {
            ((DateItemHolder) holder).dateView.setText(dateForMMMTime.equals(rowData.getFormaDate()) ? PubUtils.getString(AppContextHolder.getAppContext(),R.string.today) : rowData.getFormaDate());
        } else {
            ((DateItemHolder) holder).dateView.setText(rowData.getDuration() + " ");
        }




    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type inflates item_date into DateItemHolder, so the casts in onBindViewHolder
        // hold for both headers and entries.
        View view = LayoutInflater.from(context).inflate(R.layout.item_date, parent, false);
        RecyclerView.ViewHolder holder = new DateItemHolder(view);
        return holder;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {

    }


    public class MediaHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        protected MediaHolder() {
            super(null);
        }

        @Override
        public void onClick(View view) {
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
    }

    public class DateItemHolder extends RecyclerView.ViewHolder {
        private LDSTextView dateView;

        public DateItemHolder(View itemView) {
            super(itemView);
            dateView = itemView.findViewById(R.id.txt_date);
        }
    }

    public interface OnItemClickListener {
    }
}
