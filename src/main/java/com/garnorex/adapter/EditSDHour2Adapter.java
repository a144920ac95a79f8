package com.garnorex.adapter;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.j;
import com.bumptech.glide.load.resource.bitmap.b0;
import com.bumptech.glide.load.resource.bitmap.i;
import com.bumptech.glide.request.h;
import com.bumptech.glide.request.target.b;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.garnorex.R$id;
import com.garnorex.bean.SDRecord;
import com.garnorex.smartcamera.utils.SdThumbnailUtils;
import com.garnorex.utils.DateFormatUtils;

import java.util.List;

/**
 * Shows SD recordings with a thumbnail and a time; check icons appear only in selection mode.
 */
public class EditSDHour2Adapter extends BaseQuickAdapter<SDRecord, BaseViewHolder> {
    private String thumbnailKey;
    private String thumbnailBase;
    private boolean selectionMode = false;

    public EditSDHour2Adapter(int layoutResId, List<SDRecord> list, String thumbnailKey, String thumbnailBase) {
        super(layoutResId, list);
        this.thumbnailKey = thumbnailKey;
        this.thumbnailBase = thumbnailBase;
    }

    @Override
    protected void f(BaseViewHolder baseViewHolder, SDRecord record) {
        // Timestamps are in milliseconds. Integer division gives whole seconds for the path, e.g.
        // 90500 ms gives "90".
        String thumbnailPath = SdThumbnailUtils.getThumbnailPath(this.thumbnailBase, this.thumbnailKey, "" + (record.getTimestamp() / 1000L));
        final ImageView imageView = (ImageView) baseViewHolder.findView(R$id.iv_thumbnail);
        // A custom target replaces the default one so the scale type can follow the bitmap's
        // shape.
        try {
            ((com.bumptech.glide.h) ((com.bumptech.glide.h) ((com.bumptech.glide.h) com.bumptech.glide.b.t(k()).i().N0(thumbnailPath).g0(0)).k(0)).h(j.d)).a(new h().v0(new i(), new b0(16))).F0(new b(imageView) {
                @Override
                protected void o(Object resource) {
                    q((Bitmap) resource);
                }

                @Override
                protected void q(Bitmap bitmap) {
                    // A null bitmap leaves the view unchanged.
                    if (bitmap != null) {
                        // Portrait images keep their aspect ratio. Landscape or square images are
                        // stretched to fill the view.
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
        baseViewHolder.setText(R$id.tv_time, DateFormatUtils.formatTime(record.getTimestamp(), "HH:mm"));
        ImageView checkView = (ImageView) baseViewHolder.findView(R$id.iv_check);
        if (this.selectionMode) {
            checkView.setSelected(record.isCheck());
            // 0 is View.VISIBLE and 8 is View.GONE.
            checkView.setVisibility(0);
            return;
        }
        checkView.setVisibility(8);
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        // Rebinds every row so the check icons appear or disappear at once.
        notifyItemRangeChanged(0, getData().size());
    }
}
