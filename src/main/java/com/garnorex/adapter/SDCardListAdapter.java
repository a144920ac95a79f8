/*
 * RecyclerView adapter that turns a list of millisecond timestamps into rows with a time label and
 * a thumbnail, read from a cache path built from the device id, the user id and the timestamp in
 * whole seconds. Binding formats the time by the 24-hour flag, draws a border around the one
 * selected position, and loads the thumbnail through Glide with no memory or disk caching. When a
 * load fails, deletion of that cached file is queued on a five-thread pool. Row clicks go to a
 * listener captured when each holder is created, gated by a static flag. Set the listener before
 * rows are created, and call shutdownExecutor when the adapter is done.
 */
package com.garnorex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.garnorex.R;
import com.garnorex.base.utils.NamedThreadFactory;
import com.garnorex.base.views.common.LDSTextView;
import com.garnorex.smartcamera.utils.CachePathUtils;
import com.garnorex.smartcamera.utils.FileUtils;
import com.garnorex.utils.DateFormatUtils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SDCardListAdapter extends RecyclerView.Adapter<SDCardListAdapter.ViewHolder> {

    private final Context context;
    private final LayoutInflater inflater;

    /**
     * Elements must be Long values; onBindViewHolder unboxes them, so a null or non-Long element
     * throws.
     */
    private List timestamps;
    private String userId;
    private String deviceId;

    private OnItemClickListener listener;
    private boolean use24HourFormat;
    /**
     * Used only to delete thumbnail files after failed loads, off the main thread.
     */
    private ExecutorService executor;

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * -1 means no row is highlighted, since adapter positions start at 0.
     */
    private int selectedPosition = -1; // 初始化为未选中状态

    /**
     * Static, so it is shared by every SDCardListAdapter instance, and a setClickEnabled call on
     * one affects rows of all of them.
     */
    private static boolean clickEnabled=true;

    public SDCardListAdapter(Context context, List items, String userId, String deviceId) {
        this.timestamps = items;
        this.context = context;
        this.userId = userId;
        this.deviceId = deviceId;
        this.inflater = LayoutInflater.from(context);

        // 创建一个固定大小为5的线程池
        executor = Executors.newFixedThreadPool(5, new NamedThreadFactory("sdlist_adp"));
        // Read once from the system setting; a later setting change only applies through
        // setUse24HourFormat and a rebind.
        use24HourFormat = DateFormat.is24HourFormat(context);
    }

    public boolean isUse24HourFormat() {
        return use24HourFormat;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_sd_card, parent, false), listener);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        long item = (long) timestamps.get(position);
        String timeText = use24HourFormat ?
                DateFormatUtils.formatTime(item, "HH:mm") :
                DateFormatUtils.formatLocalTime(context, item, "hh:mm");
        holder.timeView.setText(timeText);

        // Only the row being bound is checked, so after setSelectedPosition the caller must notify
        // the old and new positions for the border to move.
        if (selectedPosition == position) {
            holder.imageContainer.setBackgroundResource(R.drawable.selected_border_bg);
        } else {
            holder.imageContainer.setBackgroundColor(Color.TRANSPARENT);
        }


        try {
            // Integer division drops the milliseconds, e.g. 90500 becomes "90", so timestamps
            // within the same second share one thumbnail file. Skipping both caches makes each
            // bind read the file again, so a replaced file shows up on the next bind.
            Glide.with(context)
                    .asBitmap()
                    .load(CachePathUtils.getThumbnailPath(deviceId, userId, (item / 1000) + ""))
                    .placeholder(0)
                    .error(0)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .apply(new RequestOptions().transform(new RoundedCorners(16)))
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {

                            try {
                                // The path is rebuilt from the deviceId and userId fields as they
                                // are when the task runs, so a setDeviceId call in between changes
                                // which file is deleted.
                                Callable callable = () -> {
                                    // 构建预缓存的路径
                                    String cachePath = CachePathUtils.getThumbnailPath(deviceId, userId, (item / 1000) + "");
                                    if (FileUtils.isFileExists(cachePath)) {
                                        FileUtils.deleteFile(cachePath);
                                    }
                                    return null;
                                };
                                // After shutdownExecutor, submit throws
                                // RejectedExecutionException; the catch logs it and the file is
                                // left in place.
                                executor.submit(callable);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            // Returning false lets Glide go on with its normal failure handling on
                            // the target.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .into(new BitmapImageViewTarget(holder.thumbnail) {
                        @Override
                        protected void setResource(@Nullable Bitmap resource) {
                            if (resource != null) {

                                // Portrait bitmaps are fitted without stretching, while others
                                // fill the view. For example, 90x160 uses FIT_CENTER, and 160x90
                                // or a square 100x100 uses FIT_XY.
                                if (resource.getHeight() > resource.getWidth()) {
                                    holder.thumbnail.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                } else {
                                    holder.thumbnail.setScaleType(ImageView.ScaleType.FIT_XY);
                                }
                                holder.thumbnail.setImageBitmap(resource);
                            }
                        }
                    });
        } catch (Exception e) {
            // If building the request throws, the time and background are already set, and the
            // thumbnail keeps its previous image.
            return;
        }
    }

    @Override
    public int getItemCount() {
        return timestamps == null ? 0 : timestamps.size();
    }

    public void shutdownExecutor() {
        if (executor != null) {
            executor.shutdown();
        }
    }

    /**
     * The listener is fixed when the holder is created, so setOnItemClickListener does not reach
     * holders that already exist.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        LDSTextView timeView;
        RelativeLayout imageContainer; // 引用布局容器
        ImageView thumbnail;
        private OnItemClickListener listener;

        ViewHolder(View itemView, OnItemClickListener listener) {
            super(itemView);
            timeView = itemView.findViewById(R.id.tv_time);
            thumbnail = itemView.findViewById(R.id.iv_thumbnail);
            imageContainer = itemView.findViewById(R.id.rl_image); // 获取布局容器

            this.listener = listener;
            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null&&clickEnabled) {
                        // The reported position is one less than the layout position, e.g. a tap
                        // on layout position 3 reports 2, and a tap on position 0 reports -1.
                        listener.onItemClick(v, getLayoutPosition() - 1
                        );
                    }
                    // Analytics tracking runs on every click, even when the listener is null or
                    // clicks are disabled.
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
    }

    /**
     * Only stores the value; no notify is issued, so the border changes only when rows rebind.
     */
    public  void  setSelectedPosition(int selectedPosition){
        this.selectedPosition=selectedPosition;
    }
    /**
     * Affects thumbnails bound afterwards and deletions that have not run yet; rows already bound
     * keep their images.
     */
    public void setDeviceId(String deviceId){
        this.deviceId=deviceId;
    }
    public void setUse24HourFormat(boolean use24HourFormat) {
        this.use24HourFormat = use24HourFormat;
    }

    /**
     * 动态设置adapter  页面是否可点击
     * @param isClickEnabled
     */
    public void setClickEnabled(boolean isClickEnabled) {
        // Checked at click time, so the change applies at once to existing rows of every instance.
        clickEnabled = isClickEnabled;
    }

    /**
     * Holders already created keep the listener they were built with; only rows created after this
     * call use the new one.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
