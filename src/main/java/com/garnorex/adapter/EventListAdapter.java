/*
 * Binds a list of camera events to rows that show the device name, a local time, optional
 * description tags, a thumbnail with AI marks and a status badge. onBindViewHolder first resets
 * the parts a recycled row may still carry, then applies selection, tags and feedback state, then
 * calls bindStatus and bindPicture in that order. The selected row and the click listeners are
 * adapter state: the listeners are copied into each ViewHolder when it is created, and the
 * holder's click handlers report a position one below the holder's layout position.
 */
package com.garnorex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.garnorex.R;
import com.garnorex.base.application.AppContextHolder;
import com.garnorex.base.views.common.LDSTextView;
import com.garnorex.bean.EventBean;
import com.garnorex.newui.ai.widget.AiMarkLayoutView;
import com.garnorex.newui.repos.beans.EventListItemBean;
import com.garnorex.serviceinterface.utils.PubUtils;
import com.garnorex.utils.DateFormatUtils;
import com.garnorex.view.LDSImageView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.Arrays;
import java.util.List;

public class EventListAdapter extends RecyclerView.Adapter<EventListAdapter.ViewHolder> {
    private LayoutInflater inflater;
    private List<EventListItemBean> events;
    private Context context;
    /**
     * Index of the highlighted row; as an int field it starts at 0, so the first row is drawn as
     * selected until setSelectedPosition is called.
     */
    private int selectedPosition;
    /**
     * Fixed at construction; when false no row ever shows description tags, even if the bean has
     * them.
     */
    private boolean showEventTags;
    private OnItemClickListener onItemClickListener;
    private FeedBackClickListener feedBackClickListener;

    public EventListAdapter(Context context, List<EventListItemBean> events, boolean showEventTags) {
        this.context = context;
        // The list is kept by reference, so the caller must call a notify method after changing
        // it.
        this.events = events;
        this.showEventTags = showEventTags;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Rebinds every row because both the previously selected row and the new one must redraw their
     * border and comment icon.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    /**
     * Read only in onCreateViewHolder, so a listener set after rows exist does not reach the
     * holders already created; set it before the list is shown.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setOnFeedBackClickListener(FeedBackClickListener listener) {
        this.feedBackClickListener = listener;
    }

    @Override
    public EventListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false keeps the layout's own layout
        // params while letting RecyclerView attach the view itself.
        View view = inflater.inflate(R.layout.item_event, parent, false);
        return new ViewHolder(view, onItemClickListener, feedBackClickListener);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        EventListItemBean rowData = events.get(position);
        // Marks and the status badge are cleared on every bind because a reused holder still shows
        // the previous row's values.
        holder.aiMarkLayout.clearMarks();
        holder.statusTag.setVisibility(View.GONE);
        // The comment icon is shown only on the selected row and only when that event has a video
        // (hasVideo 1); every other row hides it.
        if (selectedPosition == position) {
            if (rowData.getHasVideo() == 1) {
                holder.commentIcon.setVisibility(View.VISIBLE);
            } else {
                holder.commentIcon.setVisibility(View.GONE);
            }
            holder.imageContainer.setBackgroundResource(R.drawable.selected_border_bg);
        } else {
            holder.commentIcon.setVisibility(View.GONE);
            holder.imageContainer.setBackgroundColor(Color.WHITE); // 必须，原因是RecyclerView复用机制
        }

        holder.nameView.setText(rowData.getDeviceName());
        // Event time is rendered through the local-time formatter with the "hh:mm" pattern.
        String time = DateFormatUtils.formatLocalTime(context,rowData.eventTime,"hh:mm");
        holder.timeView.setText(time);

        // 事件描述
        String[] descList = rowData.getEventDescList();
        // A new TagAdapter is built on each bind from the bean's description array; each tag view
        // is inflated from item_tag.
        if (descList != null && showEventTags) {
            TagAdapter<String> tagAdapter = new TagAdapter<String>(Arrays.asList(descList)) {
                @Override
                public View getView(FlowLayout parent, int position, String s) {
                    LDSTextView tv = (LDSTextView) LayoutInflater.from(context)
                            .inflate(R.layout.item_tag, parent, false);
                    tv.setText(s);
                    return tv;
                }
            };
            holder.keywordFlow.setAdapter(tagAdapter);
        } else {
            // Without this, a recycled row would keep the tags of the event it showed before.
            holder.keywordFlow.removeAllViews();
        }
        if (rowData.getFeedback() == 1) {// 0-未评论，1-已评论
            // A row with feedback already given gets a disabled, non-clickable icon and the
            // alternate drawable, so it cannot be sent twice.
            holder.commentIcon.setEnabled(false);
            holder.commentIcon.setClickable(false);
            holder.commentIcon.setImageDrawable(context.getDrawable(R.drawable.ic_events_icon_feedback02));
        } else {
            holder.commentIcon.setEnabled(true);
            holder.commentIcon.setClickable(true);
            holder.commentIcon.setImageDrawable(context.getDrawable(R.drawable.ic_events_icon_feedback01));
        }
        // bindPicture hides the not-uploaded placeholder on entry and shows it again only for an
        // empty URL or a failed load, so its final visibility is decided by bindPicture, after
        // bindStatus.
        holder.bindStatus(rowData);
        holder.bindPicture(rowData);
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return events == null ? 0 : events.size();
    }

    /**
     * Looks up every row view once and wires the comment icon and the event area to click handlers
     * that keep a reference to this holder.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        LDSTextView nameView;
        LDSTextView timeView;
        LDSImageView thumbnail;
        ImageView commentIcon;
        TagFlowLayout keywordFlow;
        RelativeLayout imageContainer;
        LinearLayout eventLayout;
        LDSTextView statusTag;
        ImageView notUploadHolder;
        RelativeLayout thumbContainer;
        AiMarkLayoutView aiMarkLayout;
        ViewHolder(View itemView, OnItemClickListener listener, FeedBackClickListener feedBackClickListener) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
            timeView = itemView.findViewById(R.id.tv_time);
            thumbnail = itemView.findViewById(R.id.iv_thumbnail);
            commentIcon = itemView.findViewById(R.id.iv_comment);
            keywordFlow = itemView.findViewById(R.id.fl_keyword);
            imageContainer = itemView.findViewById(R.id.rl_image);
            eventLayout = itemView.findViewById(R.id.ll_event);
            aiMarkLayout = itemView.findViewById(R.id.aiMarkLayout);
            statusTag = itemView.findViewById(R.id.tvEventStatuesTag);
            thumbContainer = itemView.findViewById(R.id.rlThumbContainer);
            notUploadHolder = itemView.findViewById(R.id.imgNotUploadHolder);
            commentIcon.setOnClickListener(new EventActionClickListener(this, listener, feedBackClickListener));
            eventLayout.setOnClickListener(new EventDetailClickListener(this, listener));
        }

        /**
         * Sends the feedback callback with holder.getLayoutPosition() - 1, so a row at layout
         * position 3 is reported as 2; the analytics click is recorded even when no feedback
         * listener is set.
         */
        static void onCommentClick(ViewHolder holder, OnItemClickListener listener, FeedBackClickListener feedBackClickListener, View view) {
            if (feedBackClickListener != null) {
                feedBackClickListener.onFeedBackClick(view, holder.getLayoutPosition() - 1);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }

        /**
         * Reports the row click with the same minus-one position as onCommentClick, then records
         * the analytics click.
         */
        static void onEventClick(ViewHolder holder, OnItemClickListener listener, View view) {
            if (listener != null) {
                listener.onItemClick(view, holder.getLayoutPosition() - 1);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }

        /**
         * The load callbacks compare the loaded URI with this row's picUrl and do nothing when
         * they differ, so only a result for this row's URL changes the placeholder or marks.
         */
        void bindPicture(final EventBean rowData) {
            aiMarkLayout.setVisibility(View.GONE);
            notUploadHolder.setVisibility(View.GONE);
            // Concatenating with "" turns a null picUrl into the text "null", so the string given
            // to the loader and stored as the tag is never null.
            thumbnail.prepareLoad("" + rowData.picUrl, 16, new LDSImageView.OnImageLoadListener() {
                @Override
                public void onLoadFailed(View view, String imageUri) {
                    if (imageUri.equals(rowData.picUrl)) {
                        notUploadHolder.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onLoadSuccess(View view, String imageUri, int width, int height) {
                    if (imageUri.equals(rowData.picUrl)) {
                        // AI marks are drawn only after a successful load and only when the bean
                        // has at least one position; otherwise the mark layer stays hidden.
                        if (rowData.positions != null && rowData.positions.size() > 0) {
                            aiMarkLayout.setVisibility(View.VISIBLE);
                            aiMarkLayout.setMarks(rowData.getAiMarksList());
                        } else {
                            aiMarkLayout.setVisibility(View.GONE);
                        }
                    }
                }
            }, R.drawable.shape_c4_all);
            // An empty or null URL skips loading and shows the grey shape plus the not-uploaded
            // placeholder straight away.
            if (TextUtils.isEmpty(rowData.picUrl)) {
                thumbnail.setImageDrawable(ContextCompat.getDrawable(AppContextHolder.getAppContext(),R.drawable.shape_c4_all));
                notUploadHolder.setVisibility(View.VISIBLE);
            } else {
                // The tag holds the URL last bound to this view; when it differs, the old image is
                // replaced by the placeholder first so a recycled row does not show the previous
                // picture while the new one loads.
                String tag = (String) thumbnail.getTag();
                if (tag != null && !tag.equals("" + rowData.picUrl)) {
                    thumbnail.setImageDrawable(ContextCompat.getDrawable(AppContextHolder.getAppContext(),R.drawable.shape_c4_all));
                    thumbnail.load("" + rowData.picUrl, 16);
                } else {
                    thumbnail.load("" + rowData.picUrl, 16);
                }
            }
            // Stored after loading so the next bind of this holder can tell whether the URL
            // changed.
            thumbnail.setTag("" + rowData.picUrl);
        }

        /**
         * Alpha and the placeholder are reset first because holders are reused; expired
         * (expiredFlag 1) is checked before playFlag 0, so an expired event shows the expired text
         * even if it was never uploaded, and both cases dim the thumbnail and marks to half
         * opacity.
         */
        void bindStatus(EventBean rowData) {
            thumbContainer.setAlpha(1.0f);
            statusTag.setAlpha(1.0f);
            aiMarkLayout.setAlpha(1.0f);
            notUploadHolder.setVisibility(View.GONE);
            if (rowData.expiredFlag == 1) {
                statusTag.setText(PubUtils.getString(AppContextHolder.getAppContext(), R.string.lds_playback_video_statue_expired));
                statusTag.setVisibility(View.VISIBLE);
                thumbContainer.setAlpha(0.5f);
                aiMarkLayout.setAlpha(0.5f);

            } else if (rowData.getPlayFlag() == 0) {
                //未上传
                statusTag.setText(rowData.getTagName());
                statusTag.setVisibility(View.VISIBLE);
                thumbContainer.setAlpha(0.5f);
                aiMarkLayout.setAlpha(0.5f);
                notUploadHolder.setVisibility(View.VISIBLE);
            } else {
                statusTag.setVisibility(View.GONE);
            }
        }
    }

    public interface OnItemClickListener {
        /**
         * Position is the row index as computed in onEventClick.
         */
        void onItemClick(View view, int position);
    }

    public interface FeedBackClickListener {
        /**
         * Position is the row index as computed in onCommentClick.
         */
        void onFeedBackClick(View view, int position);
    }
}
