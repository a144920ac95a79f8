/*
 * RecyclerView adapter that shows a list of image paths or URLs, one full-item AlbumPhotoView per
 * entry, loaded through Glide. Each entry must be a String. Ids are positions and every row shares
 * one view type. The screen width is read once at construction from the default display.
 */
package com.garnorex.adapter;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.util.Preconditions;
import com.garnorex.R;
import com.garnorex.base.views.photoview.AlbumPhotoView;

import java.util.List;

public class PhotoRecyclerAdapter extends RecyclerView.Adapter<PhotoRecyclerAdapter.PhotoViewHolder> {
  private final List photoList;
  private final int screenWidth;
  private Context context;

  public PhotoRecyclerAdapter(Context context, List photoList) {
    this.photoList = photoList;
    // Stable ids are turned on, but getItemId returns the position, so an item moved within the
    // list gets a new id.
    setHasStableIds(true);
    this.screenWidth = getScreenWidth(context);
    this.context = context;
  }

  private static int getScreenWidth(Context context) {
    // Preconditions.checkNotNull throws NullPointerException when the context returns no
    // WindowManager, so construction fails in that case.
    Display display = ((WindowManager) Preconditions.checkNotNull((WindowManager) context.getSystemService(
        Context.WINDOW_SERVICE))).getDefaultDisplay();
    Point size = new Point();
    display.getSize(size);
    return size.x;
  }

  @Override
  public PhotoRecyclerAdapter.PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view =
        LayoutInflater.from(parent.getContext()).inflate(R.layout.photo_recycler_item, parent, false);
    return new PhotoRecyclerAdapter.PhotoViewHolder(view);
  }

  @Override
  public void onBindViewHolder(PhotoRecyclerAdapter.PhotoViewHolder holder, int position) {
    try {
        // The application context ties the load to the app rather than to an activity. Any
        // exception, such as a ClassCastException from a non-String entry, is swallowed, and the
        // holder keeps whatever image it had before.
        Glide.with(this.context.getApplicationContext()).asBitmap().fitCenter().load(((String) this.photoList.get(position))).into(holder.photoView);
    } catch (Exception e) {
    }

  }

  @Override
  public int getItemCount() {
    // No null check, so the list passed to the constructor must not be null.
    return this.photoList.size();
  }

  @Override
  public long getItemId(int position) {
    return (long) position;
  }

  @Override
  public int getItemViewType(int position) {
    return 0;
  }

  /**
   * The layout R.layout.photo_recycler_item must contain an AlbumPhotoView with id R.id.image, or
   * the cast throws.
   */
  static final class PhotoViewHolder extends RecyclerView.ViewHolder {
    private final AlbumPhotoView photoView;

    PhotoViewHolder(View itemview) {
      super(itemview);
      this.photoView = (AlbumPhotoView) itemview.findViewById(R.id.image);
    }
  }
}
