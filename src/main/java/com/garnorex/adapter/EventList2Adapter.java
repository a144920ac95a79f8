/*
 * RecyclerView adapter for a cloud event list that mixes event rows with fold rows, which
 * summarize a group of folded records. Each list element is a CloudEventEntity whose item type
 * picks the row kind: type 1 inflates item_event_fold and any other type inflates item_event.
 * Event rows show a thumbnail with status and AI marks, the device name, the time in 12- or
 * 24-hour form, keyword tags and a feedback icon, and the row at selectedPosition gets a highlight
 * border. Holders report taps with their layout position minus one. Listeners are copied into
 * holders when the holders are created, so they need to be set before rows are created.
 */
package com.garnorex.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.garnorex.R;
import com.garnorex.base.application.AppContextHolder;
import com.garnorex.base.views.common.LDSTextView;
import com.garnorex.bean.CloudEventEntity;
import com.garnorex.bean.EventBean;
import com.garnorex.newui.ai.widget.AiMarkLayoutView;
import com.garnorex.newui.repos.beans.EventListItemBean;
import com.garnorex.serviceinterface.utils.PubUtils;
import com.garnorex.utils.DateFormatUtils;
import com.garnorex.view.LDSImageView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagFlowLayout;
import com.zhy.view.flowlayout.TagAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class EventList2Adapter extends RecyclerView.Adapter<EventList2Adapter.ViewHolder> {
    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Copied into each holder at creation, and also told about selection changes by
     * setSelectedPosition.
     */
    private OnEventActionListener onEventActionListener;

    private OnFeedBackClickListener onFeedBackClickListener;

    /**
     * Starts from the device's 24-hour setting; set24HourFormat changes it for rows bound
     * afterward.
     */
    private boolean use24HourFormat;

    /**
     * Raw list whose elements are cast to CloudEventEntity; getItemCount treats null as empty.
     */
    private List eventList;

    /**
     * Defaults to 0, so the first row is highlighted until setSelectedPosition is called.
     */
    private int selectedPosition;

    /**
     * Starts true and nothing in this class changes it, so tags show whenever an event has
     * descriptions.
     */
    private boolean showTags = true;

    public interface OnEventActionListener {
        /**
         * fromFold is true for taps on a fold row and false for taps on an event row.
         */
        void onEventClick(int position, boolean fromFold);

        /**
         * Called by setSelectedPosition with the new selection; no holder calls it.
         */
        void onFoldClick(int position);
    }

    public interface OnFeedBackClickListener {
        void onFeedBackClick(View view, int position);
    }

    /**
     * One holder class serves both row kinds: the two-argument constructor sets only the fold
     * views, the three-argument one only the event views, and onBindViewHolder uses only the
     * fields its row kind has.
     */
    public static class ViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
        LDSTextView tvName;
        LDSTextView tvTime;
        ImageView ivComment;

        LDSImageView ivThumbnail;

        TagFlowLayout flKeyword;

        private View layoutFold;

        private TextView tvFold;

        RelativeLayout rlImage;

        LinearLayout llEvent;

        AiMarkLayoutView aiMarkLayout;

        LDSTextView tvEventStatusTag;

        RelativeLayout rlThumbContainer;

        ImageView imgNotUploadHolder;

        View viewEventLine;

        ViewHolder(View view, OnEventActionListener onEventActionListener) {
            super(view);
            this.layoutFold = view.findViewById(R.id.layout_fold);
            this.tvFold = (TextView) view.findViewById(R.id.tv_fold);
            this.layoutFold.setOnClickListener(clickedView -> onFoldClick(onEventActionListener, clickedView));
        }

        /**
         * Reports the layout position minus one, e.g. a row at layout position 3 is reported as 2,
         * then records the click for analytics; nothing is reported when no feedback listener is
         * set.
         */
        private void onCommentClick(OnEventActionListener onEventActionListener, OnFeedBackClickListener onFeedBackClickListener, View view) {
            if (onFeedBackClickListener != null) {
                onFeedBackClickListener.onFeedBackClick(view, getLayoutPosition() - 1);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }

        /**
         * Same position shift as onCommentClick, reported with fromFold false.
         */
        private void onEventClick(OnEventActionListener onEventActionListener, View view) {
            if (onEventActionListener != null) {
                onEventActionListener.onEventClick(getLayoutPosition() - 1, false);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }

        /**
         * Fold rows report through onEventClick with fromFold true, using the same minus-one
         * position.
         */
        private void onFoldClick(OnEventActionListener onEventActionListener, View view) {
            if (onEventActionListener != null) {
                onEventActionListener.onEventClick(getLayoutPosition() - 1, true);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }

        /**
         * Resets alpha and the not-uploaded icon first because holders are recycled. Expired
         * events (expiredFlag 1) get the expired label plus a half-opacity thumbnail and marks.
         * Otherwise, events with playFlag 0 get their tag name, half opacity and the not-uploaded
         * icon. Any other event hides the label.
         */
        void bindStatus(EventBean eventBean) {
            this.rlThumbContainer.setAlpha(1.0f);
            this.tvEventStatusTag.setAlpha(1.0f);
            this.aiMarkLayout.setAlpha(1.0f);
            this.imgNotUploadHolder.setVisibility(8);
            if (eventBean.expiredFlag == 1) {
                this.tvEventStatusTag.setText(PubUtils.getString(AppContextHolder.getContext(), R.string.lds_playback_video_statue_expired));
                this.tvEventStatusTag.setVisibility(0);
                this.rlThumbContainer.setAlpha(0.5f);
                this.aiMarkLayout.setAlpha(0.5f);
            } else if (eventBean.getPlayFlag() == 0) {
                this.tvEventStatusTag.setText(eventBean.getTagName());
                this.tvEventStatusTag.setVisibility(0);
                this.rlThumbContainer.setAlpha(0.5f);
                this.aiMarkLayout.setAlpha(0.5f);
                this.imgNotUploadHolder.setVisibility(0);
            } else {
                this.tvEventStatusTag.setVisibility(8);
            }
        }

        /**
         * Runs after bindStatus in onBindViewHolder and hides the AI marks and not-uploaded icon
         * again, so their final visibility is settled here and by the load callbacks.
         */
        void bindThumbnail(final EventBean eventBean) {
            this.aiMarkLayout.setVisibility(8);
            this.imgNotUploadHolder.setVisibility(8);
            // Both callbacks compare the reported URL with this bean's picUrl and ignore results
            // for any other image.
            this.ivThumbnail.prepareLoad("" + eventBean.picUrl, 16, new LDSImageView.OnImageLoadListener() {
                @Override
                public void onLoadFailed(View view, String url) {
                    if (url.equals(eventBean.picUrl)) {
                        ViewHolder.this.imgNotUploadHolder.setVisibility(0);
                    }
                }

                @Override
                public void onLoadSuccess(View view, String url, int width, int height) {
                    if (url.equals(eventBean.picUrl)) {
                        ArrayList<ArrayList<String>> positions = eventBean.positions;
                        // Marks appear only when the bean has at least one position entry; their
                        // content comes from getAiMarksList.
                        if (positions == null || positions.size() <= 0) {
                            ViewHolder.this.aiMarkLayout.setVisibility(8);
                            return;
                        }
                        ViewHolder.this.aiMarkLayout.setVisibility(0);
                        ViewHolder.this.aiMarkLayout.setMarks(eventBean.getAiMarksList());
                    }
                }
            }, R.drawable.shape_c4_all);
            // With no picture URL no load starts; the placeholder shape and the not-uploaded icon
            // are shown instead.
            if (TextUtils.isEmpty(eventBean.picUrl)) {
                this.ivThumbnail.setImageDrawable(ContextCompat.getDrawable(AppContextHolder.getContext(), R.drawable.shape_c4_all));
                this.imgNotUploadHolder.setVisibility(0);
            } else {
                // The tag holds the URL last bound to this view; null means the view has not been
                // bound before.
                String tag = (String) this.ivThumbnail.getTag();
                if (tag == null || tag.equals("" + eventBean.picUrl)) {
                    this.ivThumbnail.load("" + eventBean.picUrl, 16);
                } else {
                    // A recycled view still shows another event's picture; reset it first
                    this.ivThumbnail.setImageDrawable(ContextCompat.getDrawable(AppContextHolder.getContext(), R.drawable.shape_c4_all));
                    this.ivThumbnail.load("" + eventBean.picUrl, 16);
                }
            }
            // Stored even when the URL is empty, so the next bind compares against "" or, for a
            // null picUrl, "null".
            this.ivThumbnail.setTag("" + eventBean.picUrl);
        }

        /**
         * Event-row constructor; both listeners are captured here, so later setter calls do not
         * reach this holder.
         */
        ViewHolder(View view, OnEventActionListener onEventActionListener, OnFeedBackClickListener onFeedBackClickListener) {
            super(view);
            this.tvName = (LDSTextView) view.findViewById(R.id.tv_name);
            this.tvTime = (LDSTextView) view.findViewById(R.id.tv_time);
            this.ivThumbnail = (LDSImageView) view.findViewById(R.id.iv_thumbnail);
            this.ivComment = (ImageView) view.findViewById(R.id.iv_comment);
            this.flKeyword = (TagFlowLayout) view.findViewById(R.id.fl_keyword);
            this.rlImage = (RelativeLayout) view.findViewById(R.id.rl_image);
            this.llEvent = (LinearLayout) view.findViewById(R.id.ll_event);
            this.aiMarkLayout = (AiMarkLayoutView) view.findViewById(R.id.aiMarkLayout);
            this.tvEventStatusTag = (LDSTextView) view.findViewById(R.id.tvEventStatuesTag);
            this.rlThumbContainer = (RelativeLayout) view.findViewById(R.id.rlThumbContainer);
            this.imgNotUploadHolder = (ImageView) view.findViewById(R.id.imgNotUploadHolder);
            this.viewEventLine = view.findViewById(R.id.view_event_line);
            this.ivComment.setOnClickListener(clickedView -> onCommentClick(onEventActionListener, onFeedBackClickListener, clickedView));
            this.llEvent.setOnClickListener(clickedView -> onEventClick(onEventActionListener, clickedView));
        }
    }

    public EventList2Adapter(Context context, List list) {
        this.eventList = list;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.use24HourFormat = DateFormat.is24HourFormat(context);
    }

    public int getSelectedPosition() {
        return this.selectedPosition;
    }

    public boolean is24HourFormat() {
        return this.use24HourFormat;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // Positions past the end are left unbound, except position 0, which always passes this
        // check.
        if (position == 0 || position < this.eventList.size()) {
            if (getItemViewType(position) == 1) {
                // Fills the fold row text with the number of folded records, formatted with
                // Locale.US so the digits do not depend on the device locale.
                viewHolder.tvFold.setText(String.format(Locale.US, PubUtils.getString(this.context, R.string.lds_incom_records), new Object[]{Integer.valueOf(((CloudEventEntity) this.eventList.get(position)).getFoldLists().size())}));
                return;
            }
            EventListItemBean eventListItemBean = ((CloudEventEntity) this.eventList.get(position)).getEventListItemBean();
            // The divider under an event is hidden when the next row is a fold row. For the last
            // row, e.g. size 5 and position 4, getItemViewType(5) returns the type of element 4
            // itself, which is not 1 here, so the divider shows.
            int nextPosition = position + 1;
            if (nextPosition <= this.eventList.size() && getItemViewType(nextPosition) == 1) {
                viewHolder.viewEventLine.setVisibility(8);
            } else {
                viewHolder.viewEventLine.setVisibility(0);
            }
            // Clears the marks and status label left over from a recycled row before binding this
            // one.
            viewHolder.aiMarkLayout.clearMarks();
            viewHolder.tvEventStatusTag.setVisibility(8);
            // Only the selected row gets the border, and it shows the feedback icon only when its
            // event has video (hasVideo 1); other rows hide the icon and get a transparent
            // background.
            if (this.selectedPosition == position) {
                if (eventListItemBean.getHasVideo() == 1) {
                    viewHolder.ivComment.setVisibility(0);
                } else {
                    viewHolder.ivComment.setVisibility(8);
                }
                viewHolder.rlImage.setBackgroundResource(R.drawable.selected_border_bg);
            } else {
                viewHolder.ivComment.setVisibility(8);
                viewHolder.rlImage.setBackgroundColor(0);
            }
            viewHolder.tvName.setText(eventListItemBean.getDeviceName());
            LDSTextView timeView = viewHolder.tvTime;
            String timeText;
            // 24-hour mode uses HH:mm; otherwise the 12-hour hh:mm pattern goes through
            // formatLocalTime.
            if (this.use24HourFormat) {
                timeText = DateFormatUtils.formatTime(eventListItemBean.eventTime, "HH:mm");
            } else {
                timeText = DateFormatUtils.formatLocalTime(this.context, eventListItemBean.eventTime, "hh:mm");
            }
            timeView.setText(timeText);
            String[] eventDescList = eventListItemBean.getEventDescList();
            // Tags are rebuilt with a new TagAdapter on every bind; with no descriptions, the
            // recycled row's tags are removed.
            if (eventDescList != null && this.showTags) {
                viewHolder.flKeyword.setAdapter(new TagAdapter<String>(Arrays.asList(eventDescList)) {
                    @Override
                    public View getView(FlowLayout flowLayout, int tagPosition, String text) {
                        TextView textView = (LDSTextView) LayoutInflater.from(EventList2Adapter.this.context).inflate(R.layout.item_tag, flowLayout, false);
                        textView.setText(text);
                        return textView;
                    }
                });
            } else {
                viewHolder.flKeyword.removeAllViews();
            }
            // Feedback 1 means feedback was already given: the icon is disabled and swapped for
            // the second drawable.
            if (eventListItemBean.getFeedback() == 1) {
                viewHolder.ivComment.setEnabled(false);
                viewHolder.ivComment.setClickable(false);
                viewHolder.ivComment.setImageDrawable(this.context.getDrawable(R.drawable.ic_events_icon_feedback02));
            } else {
                viewHolder.ivComment.setEnabled(true);
                viewHolder.ivComment.setClickable(true);
                viewHolder.ivComment.setImageDrawable(this.context.getDrawable(R.drawable.ic_events_icon_feedback01));
            }
            // Order matters here: bindThumbnail overrides the visibility of the marks and the
            // not-uploaded icon that bindStatus sets.
            viewHolder.bindStatus(eventListItemBean);
            viewHolder.bindThumbnail(eventListItemBean);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // View type 1 builds a fold row with only the event listener; any other type builds an
        // event row with both listeners.
        if (viewType == 1) {
            return new ViewHolder(this.inflater.inflate(R.layout.item_event_fold, viewGroup, false), this.onEventActionListener);
        }
        return new ViewHolder(this.inflater.inflate(R.layout.item_event, viewGroup, false), this.onEventActionListener, this.onFeedBackClickListener);
    }

    /**
     * Only stores the index and informs the listener; rows show the new highlight when they are
     * next bound.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        OnEventActionListener onEventActionListener = this.onEventActionListener;
        if (onEventActionListener != null) {
            onEventActionListener.onFoldClick(position);
        }
    }

    /**
     * Writes feedback to the selected event's bean so its icon changes on the next bind; skipped
     * for a null or empty list, and selectedPosition must index an entity in the list.
     */
    public void setFeedback2(int feedback) {
        List list = this.eventList;
        if (list != null && list.size() > 0) {
            ((CloudEventEntity) this.eventList.get(this.selectedPosition)).getEventListItemBean().setFeedback(feedback);
        }
    }

    @Override
    public int getItemCount() {
        List list = this.eventList;
        return list == null ? 0 : list.size();
    }

    /**
     * Positions past the end, other than 0, take the type of the last element. Any exception, such
     * as reading position 0 of an empty list, is logged and yields 0, the event-row type.
     */
    @Override
    public int getItemViewType(int position) {
        int itemType;
        try {
            if (position >= this.eventList.size() && position != 0) {
                List list = this.eventList;
                itemType = ((CloudEventEntity) list.get(list.size() - 1)).getItemType();
            } else {
                itemType = ((CloudEventEntity) this.eventList.get(position)).getItemType();
            }
        } catch (Exception e) {
            e.printStackTrace();
            itemType = 0;
        }
        return itemType;
    }

    public void set24HourFormat(boolean use24HourFormat) {
        this.use24HourFormat = use24HourFormat;
    }

    public void setOnFeedBackClickListener(OnFeedBackClickListener onFeedBackClickListener) {
        this.onFeedBackClickListener = onFeedBackClickListener;
    }

    /**
     * Affects holders created after this call, as well as the notifications sent by
     * setSelectedPosition.
     */
    public void setOnItemClickListener(OnEventActionListener onEventActionListener) {
        this.onEventActionListener = onEventActionListener;
    }
}
