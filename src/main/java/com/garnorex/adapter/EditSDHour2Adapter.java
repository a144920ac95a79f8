/*
 * Quick adapter for SD card recordings: each row shows a thumbnail loaded from a cache path, the
 * time in 24-hour form, and a check icon only while selection mode is on. The thumbnail path comes
 * from the base path, the key and the record's timestamp in whole seconds. Switching selection
 * mode rebinds every row so the check icons appear or vanish.
 */
package com.garnorex.adapter;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.garnorex.R;
import com.garnorex.bean.SDRecord;
import com.garnorex.smartcamera.utils.CachePathUtils;
import com.garnorex.utils.DateFormatUtils;

import java.util.List;

public class EditSDHour2Adapter extends BaseQuickAdapter<SDRecord, BaseViewHolder> {
    private String thumbnailKey;
    private String thumbnailBase;
    /**
     * Off by default, so check icons start hidden.
     */
    private boolean selectionMode = false;

    public EditSDHour2Adapter(int layoutResId, List<SDRecord> list, String thumbnailKey, String thumbnailBase) {
        super(layoutResId, list);
        this.thumbnailKey = thumbnailKey;
        this.thumbnailBase = thumbnailBase;
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, SDRecord record) {
        // Milliseconds are cut to whole seconds by integer division, e.g. 125999 becomes "125".
        String thumbnailPath = CachePathUtils.getThumbnailPath(this.thumbnailBase, this.thumbnailKey, "" + (record.getTimestamp() / 1000L));
        final ImageView imageView = (ImageView) baseViewHolder.findView(R.id.iv_thumbnail);
        try {
            // RESOURCE disk caching stores the transformed bitmap; any exception thrown while
            // building the request is swallowed so the time and check still bind.
            Glide.with(getContext()).asBitmap().load(thumbnailPath).placeholder(0).error(0).diskCacheStrategy(DiskCacheStrategy.RESOURCE).apply(new RequestOptions().transform(new CenterCrop(), new RoundedCorners(16))).into(new BitmapImageViewTarget(imageView) {
                @Override
                protected void setResource(Bitmap bitmap) {
                    // A null bitmap leaves the current image untouched.
                    if (bitmap != null) {
                        // Portrait images such as 720x1280 fit inside the view without stretching;
                        // landscape and square ones, such as 1280x720, are stretched by FIT_XY to
                        // fill it.
                        if (bitmap.getHeight() > bitmap.getWidth()) {
                            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        } else {
                            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        }
                        imageView.setImageBitmap(bitmap);
                    }
                }
            });
        } catch (Exception ignored) {
        }
        baseViewHolder.setText(R.id.tv_time, DateFormatUtils.formatTime(record.getTimestamp(), "HH:mm"));
        ImageView checkView = (ImageView) baseViewHolder.findView(R.id.iv_check);
        if (this.selectionMode) {
            checkView.setSelected(record.isCheck());
            // 0 and 8 are View.VISIBLE and View.GONE; the early return keeps the icon from being
            // hidden again in selection mode.
            checkView.setVisibility(0);
            return;
        }
        checkView.setVisibility(8);
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        // Rebinds all rows so each check icon is shown or hidden to match the new mode.
        notifyItemRangeChanged(0, getData().size());
    }
}
