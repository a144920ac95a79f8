/*
 * Feeds a RecyclerView pager of media paths and picks a video cell or a zoomable image cell for
 * each path from its suffix. Images load through Glide, with a spinner that is hidden on success
 * or failure. Videos pass their path to the player view. Tapping an image calls back into
 * ShowImageActivity when that is the context. Long-pressing an image, when saving is allowed,
 * opens a full-screen popup whose save button posts a NeedPermissionEvent carrying 201 and the
 * path. The latest popup is kept in a field so dismissPopup and isPopupShowing can act on it.
 */
package com.garnorex.serviceimpl.camera;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.garnorex.base.views.LoadingProgressBar;
import com.garnorex.base.views.common.LDSTextView;
import com.garnorex.base.views.photoview.AlbumPhotoView;
import com.garnorex.base.views.photoview.OnPhotoTapListener;
import com.garnorex.serviceimpl.camera.view.LdsIJKPlayerVideoView;
import com.garnorex.serviceinterface.event.NeedPermissionEvent;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.List;

public class ShowImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  private Context context;
  /**
   * Raw list whose entries are cast to String wherever they are read, so a non-String entry fails
   * with a ClassCastException at bind or type lookup.
   */
  private final List images;
  /**
   * Subtracted from the adapter position before indexing; at 0, position 3 reads images.get(3).
   */
  private final int firstIndex = 0;
  private boolean allowSave;
  /**
   * Stays null until the first long press, and each later popup replaces the reference.
   */
  private PopupWindow popupWindow;
  private boolean closeOnTap;

  public ShowImageAdapter(Context context, List images, boolean closeOnTap, boolean allowSave) {
    this.images = images;
    // Paired with getItemId returning the position, so an item's id is simply its index.
    setHasStableIds(true);
    this.context = context;
    this.allowSave = allowSave;
    this.closeOnTap = closeOnTap;
  }

  static final class ImageViewHolder extends RecyclerView.ViewHolder {
    private final AlbumPhotoView photoView;
    private final LoadingProgressBar loadingBar;

    ImageViewHolder(View view) {
      super(view);
      photoView = view.findViewById(R.id.image);
      loadingBar = view.findViewById(R.id.pb_loading);
    }
  }

  static final class VideoViewHolder extends RecyclerView.ViewHolder {
    private final LdsIJKPlayerVideoView videoView;

    VideoViewHolder(View view) {
      super(view);
      videoView = view.findViewById(R.id.video_view);
    }
  }

  /**
   * Case-insensitive suffix match with no dot check (but for the live view's ".ts" recordings), so
   * "clip.MOV" and a name merely ending in "mov" both count as video. A null entry throws here.
   */
  private boolean isVideo(String image) {
    image = image.toLowerCase();
    return image.endsWith(".ts") || image.endsWith("mp4") || image.endsWith("flv") || image.endsWith("avi") || image.endsWith("3gp") || image.endsWith("mov");
  }

  @Override
  public int getItemViewType(int position) {
    // Returns 1 for video and 0 for image: "a.MP4" gives 1 and "a.jpg" gives 0, and
    // onCreateViewHolder and onBindViewHolder both branch on these values.
    if (isVideo((String)images.get(position - firstIndex))) {
      return 1;
    } else {
      return 0;
    }

  }

  private void showSavePopup(View parent, final String photoPath) {
    // inflate the layout of the popup window
    View popupView = LayoutInflater.from(context).inflate(R.layout.popup_view, null);
    // MATCH_PARENT on both axes makes the popup cover the screen, so out_layout acts as the
    // tap-to-dismiss backdrop.
    popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    popupWindow.setContentView(popupView);
    // 设置按钮点击事件
    LDSTextView saveBtn = (LDSTextView) popupView.findViewById(R.id.tv_save_img);
    saveBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Nothing is saved here; the path leaves through the default EventBus, and the popup
        // closes right after posting.
        org.greenrobot.eventbus.EventBus.getDefault().post(new NeedPermissionEvent(201, photoPath));
        popupWindow.dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
      }
    });
    LDSTextView cancelBtn = (LDSTextView) popupView.findViewById(R.id.tv_cancel);
    cancelBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        popupWindow.dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
      }
    });
    popupView.findViewById(R.id.out_layout).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        popupWindow.dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
      }
    });

    // With setOutsideTouchable, the background lets a touch outside the popup's content dismiss
    // it.
    popupWindow.setBackgroundDrawable(new BitmapDrawable());
    popupWindow.setOutsideTouchable(true);
    popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
  }

  // 关闭弹框
  public void dismissPopup() {
    // The null check inside isPopupShowing keeps this from failing before any popup has been
    // shown.
    if (isPopupShowing()) {
      popupWindow.dismiss();
    }
  }

  public boolean isPopupShowing() {
    return popupWindow != null && popupWindow.isShowing();
  }

  @Override
  public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {

    if (getItemViewType(position) == 1) {
      VideoViewHolder holder1 = (VideoViewHolder) holder;
      holder1.videoView.setDataSource((String)images.get(position - firstIndex));

    } else {
      final ImageViewHolder imageHolder = (ImageViewHolder) holder;

      // Shown on every bind because a recycled holder may have hidden it for an earlier item; both
      // Glide callbacks hide it again.
      imageHolder.loadingBar.setVisibility(View.VISIBLE);

      // The application context ties the request to the app's lifetime rather than to the
      // activity's.
      Glide.with(context.getApplicationContext())
              .asDrawable()
              .fitCenter()
              .load((String)images.get(position - firstIndex))
              .listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                  imageHolder.loadingBar.setVisibility(View.GONE);
                  timber.log.Timber.tag("ShowImageAdapter").i("onLoadFailed:" + e.getMessage());
                  // Returning false lets Glide go on to apply its own failure handling to the
                  // target.
                  return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                  imageHolder.loadingBar.setVisibility(View.GONE);
                  timber.log.Timber.tag("ShowImageAdapter").i("onResourceReady:" + resource);
                  // Returning false lets Glide place the drawable into photoView itself.
                  return false;
                }
              })
              .into(imageHolder.photoView);

      imageHolder.photoView.setOnPhotoTapListener(new OnPhotoTapListener() {
        @Override
        public void onPhotoTap(ImageView view, float x, float y) {
          // When the adapter's context is not a ShowImageActivity, taps do nothing. When it is,
          // closeOnTap true calls handlePhotoTap and false finishes the activity.
          if (ShowImageActivity.class.isInstance(context)) {
            ShowImageActivity owner = (ShowImageActivity) context;
            if (closeOnTap) {
              owner.handlePhotoTap();
            } else {
              owner.finish();
            }
          }
        }
      });


      imageHolder.photoView.setOnLongClickListener(new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
          timber.log.Timber.tag("DEV").d("onLongClick");
          if (allowSave) {
            showSavePopup(imageHolder.photoView, (String)images.get(position));
          }
          // Consumes the long press even when saving is not allowed.
          return true;
        }
      });
    }
  }

  @NonNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, final int viewType) {
    LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
    if (viewType == 1) {
      // Inflated without a parent, so full-size layout params are set by hand; the image branch
      // inflates against the parent so that the XML params apply.
      View view = layoutInflater.inflate(R.layout.show_video_item, null);
      view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
      RecyclerView.ViewHolder viewHolder = new VideoViewHolder(view);
      return viewHolder;
    } else {
      View view = layoutInflater.inflate(R.layout.show_image_item, parent, false);
      RecyclerView.ViewHolder viewHolder = new ImageViewHolder(view);
      return viewHolder;
    }
  }

  @Override
  public long getItemId(int position) {
    // Ids equal positions, which matches the stable-ids flag set in the constructor.
    return position;
  }

  @Override
  public int getItemCount() {
    return images.size();
  }
}
