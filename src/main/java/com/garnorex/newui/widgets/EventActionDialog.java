/*
 * Bottom-anchored dialog that shows one event (device name, time, keyword tags, a thumbnail with
 * AI marks and a status label) above share, download and delete actions. setContentLayout must run
 * first, because it looks up every view and starts the actions disabled. One of the bind methods
 * then fills the views from either a list item or a detail bean, and setActionsEnabled and
 * showFileSize update them later. A tap on an action dismisses the dialog and then calls the
 * registered ActionListener. Each bind first resets the visibility and alpha left by the previous
 * one.
 */
package com.garnorex.newui.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.garnorex.R;
import com.garnorex.base.application.AppContextHolder;
import com.garnorex.base.views.common.LDSTextView;
import com.garnorex.bean.EventBean;
import com.garnorex.newui.ai.widget.AiMarkLayoutView;
import com.garnorex.newui.cloud_play_back.repos.beans.EventItemDetailBean;
import com.garnorex.newui.repos.beans.EventListItemBean;
import com.garnorex.serviceinterface.utils.PubUtils;
import com.garnorex.utils.ClickUtils;
import com.garnorex.utils.DateFormatUtils;
import com.garnorex.view.LDSImageView;
import com.garnorex.view.dialogs.ProgressDialog2;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class EventActionDialog extends ProgressDialog2 implements View.OnClickListener {
    ImageView ivClose;
    TextView tvTitle;
    LDSTextView tvName;
    LDSTextView tvTime;
    LDSTextView tvSize;
    LDSImageView ivThumbnail;
    TagFlowLayout keywordLayout;
    RelativeLayout rlImage;
    LinearLayout llEvent;

    RelativeLayout rlThumbContainer;
    ImageView imgNotUploadHolder;
    LDSTextView statusTextView;

    AiMarkLayoutView aiMarkLayout;

    View layoutShare, layoutDownload, layoutDelete;
    ImageView imgShare, imgDownload, imgDelete;
    LDSTextView tvShare, tvDownload, tvDelete;
    View lineDel;

    private ActionListener listener;

    public EventActionDialog(Context context, int defStyleRes) {
        super(context, defStyleRes);
    }

    /**
     * Close-button handler: dismisses the dialog, then records the click for analytics.
     */
    private void dismissOnClick(View v) {
        EventActionDialog.this.dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Calls super first so the layout exists before initViews looks up views; any bind or setter
     * called before this would hit null fields.
     */
    @Override
    public void setContentLayout(int layoutResId) {
        super.setContentLayout(layoutResId);

        initViews();
    }

    /**
     * Loads the event's picture into the thumbnail. prepareLoad registers a listener whose
     * callbacks act only when the reported url equals the bean's picUrl, so a result for another
     * url changes nothing. On success the AI marks are shown only when the event has at least one
     * position. The image view's tag keeps the url of the last bind; if it differs, the
     * placeholder is set before loading so the old picture isn't shown meanwhile.
     */
    void bindEventPicture(final EventBean dataBean) {
        aiMarkLayout.setVisibility(View.GONE);
        imgNotUploadHolder.setVisibility(View.GONE);

        ivThumbnail.prepareLoad("" + dataBean.picUrl, 16, new LDSImageView.OnImageLoadListener() {
            @Override
            public void onLoadFailed(View view, String url) {
                if (url.equals(dataBean.picUrl)) {
                    imgNotUploadHolder.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onLoadSuccess(View view, String url, int width, int height) {
                if (url.equals(dataBean.picUrl)) {
                    if (null != dataBean.positions && dataBean.positions.size() > 0) {
                        aiMarkLayout.setVisibility(View.VISIBLE);
                        aiMarkLayout.setMarks(dataBean.getAiMarksList());
                    } else {
                        aiMarkLayout.setVisibility(View.GONE);
                    }
                }

            }
        }, R.drawable.shape_c4_all);

        // An empty url skips loading and shows the placeholder plus the not-uploaded marker.
        if (TextUtils.isEmpty(dataBean.picUrl)) {
            ivThumbnail.setImageDrawable(ContextCompat.getDrawable(AppContextHolder.getAppContext(), R.drawable.shape_c4_all));
            imgNotUploadHolder.setVisibility(View.VISIBLE);
        } else {
            // A null tag means nothing was bound yet, and an equal tag means the same picture, so
            // loading over it directly is enough.
            String preTag = (String) ivThumbnail.getTag();
            if (null == preTag || preTag.equals("" + dataBean.picUrl)) {
                ivThumbnail.load("" + dataBean.picUrl, 16);
            } else {
                ivThumbnail.setImageDrawable(ContextCompat.getDrawable(AppContextHolder.getAppContext(), R.drawable.shape_c4_all));
                ivThumbnail.load("" + dataBean.picUrl, 16);
            }

        }
        // Stored as a string, with a null url becoming "null", so the next bind compares strings
        // with strings.
        ivThumbnail.setTag("" + dataBean.picUrl);
    }

    /**
     * Same loading flow as bindEventPicture for a detail bean, except that a successful load
     * leaves the AI marks hidden.
     */
    void bindDetailPicture(final EventItemDetailBean dataBean) {
        aiMarkLayout.setVisibility(View.GONE);
        imgNotUploadHolder.setVisibility(View.GONE);

        ivThumbnail.prepareLoad("" + dataBean.getPicUrl(), 16, new LDSImageView.OnImageLoadListener() {
            @Override
            public void onLoadFailed(View view, String url) {
                if (url.equals(dataBean.getPicUrl())) {
                    imgNotUploadHolder.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onLoadSuccess(View view, String url, int width, int height) {
            }
        }, R.drawable.shape_c4_all);

        if (TextUtils.isEmpty(dataBean.getPicUrl())) {
            ivThumbnail.setImageDrawable(ContextCompat.getDrawable(AppContextHolder.getAppContext(), R.drawable.shape_c4_all));
            imgNotUploadHolder.setVisibility(View.VISIBLE);
        } else {
            String preTag = (String) ivThumbnail.getTag();
            if (null == preTag || preTag.equals("" + dataBean.getPicUrl())) {
                ivThumbnail.load("" + dataBean.getPicUrl(), 16);
            } else {
                ivThumbnail.setImageDrawable(ContextCompat.getDrawable(AppContextHolder.getAppContext(), R.drawable.shape_c4_all));
                ivThumbnail.load("" + dataBean.getPicUrl(), 16);
            }
        }
        ivThumbnail.setTag("" + dataBean.getPicUrl());
    }

    /**
     * Resets alpha and the not-uploaded marker first, then picks one status. Expired (expiredFlag
     * 1) wins over a playFlag of 0. Either case dims the thumbnail and the marks to half alpha,
     * and the unplayable case also shows the tag name and the not-uploaded marker. Any other
     * combination hides the label.
     */
    void updateEventStatus(EventBean dataBean) {
        rlThumbContainer.setAlpha(1.0f);
        statusTextView.setAlpha(1.0f);
        aiMarkLayout.setAlpha(1.0f);
        imgNotUploadHolder.setVisibility(View.GONE);

        if (dataBean.expiredFlag == 1) {
            statusTextView.setText(PubUtils.getString(AppContextHolder.getAppContext(), R.string.lds_playback_video_statue_expired));
            statusTextView.setVisibility(View.VISIBLE);

            rlThumbContainer.setAlpha(0.5f);
            aiMarkLayout.setAlpha(0.5f);
        } else if (dataBean.getPlayFlag() == 0) {
            statusTextView.setText(dataBean.getTagName());
            statusTextView.setVisibility(View.VISIBLE);

            rlThumbContainer.setAlpha(0.5f);
            aiMarkLayout.setAlpha(0.5f);
            imgNotUploadHolder.setVisibility(View.VISIBLE);
        } else {
            statusTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up every view and makes this dialog the click listener of the three action layouts, so
     * onClick dispatches by view id. The actions start disabled until the caller enables them.
     */
    void initViews() {
        ivClose = (ImageView) findViewById(R.id.iv_close);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        ivClose.setOnClickListener(view -> dismissOnClick(view));
        tvTitle.setText(PubUtils.getString(AppContextHolder.getAppContext(), R.string.lds_more));

        tvName = (LDSTextView) findViewById(R.id.tv_name);
        tvTime = (LDSTextView) findViewById(R.id.tv_time);
        tvSize = (LDSTextView) findViewById(R.id.tv_size);
        ivThumbnail = (LDSImageView) findViewById(R.id.iv_thumbnail);
        keywordLayout = (TagFlowLayout) findViewById(R.id.fl_keyword);
        rlImage = (RelativeLayout) findViewById(R.id.rl_image);
        llEvent = (LinearLayout) findViewById(R.id.ll_event);

        aiMarkLayout = (AiMarkLayoutView) findViewById(R.id.aiMarkLayout);
        statusTextView = (LDSTextView) findViewById(R.id.tvEventStatuesTag);
        rlThumbContainer = (RelativeLayout) findViewById(R.id.rlThumbContainer);
        imgNotUploadHolder = (ImageView) findViewById(R.id.imgNotUploadHolder);

        layoutShare = findViewById(R.id.layout_share);
        layoutShare.setOnClickListener(this);
        layoutDownload = findViewById(R.id.layout_download);
        layoutDownload.setOnClickListener(this);
        layoutDelete = findViewById(R.id.layout_del);
        layoutDelete.setOnClickListener(this);

        imgShare = (ImageView) findViewById(R.id.img_share);
        tvShare = (LDSTextView) findViewById(R.id.tv_share);
        imgDownload = (ImageView) findViewById(R.id.img_download);
        tvDownload = (LDSTextView) findViewById(R.id.tv_download);
        imgDelete = (ImageView) findViewById(R.id.img_del);
        tvDelete = (LDSTextView) findViewById(R.id.tv_del);
        lineDel = findViewById(R.id.line_del);

        setActionsEnabled(false);

        getWindow().setGravity(Gravity.BOTTOM);//此处可以设置dialog显示的位置
        getWindow().setWindowAnimations(R.style.LDSBottomDialog_DownToTop);//添加动画
    }

    /**
     * Takes a View visibility constant and applies it to both the delete action and its divider,
     * keeping the two in step.
     */
    public void setDeleteVisible(int visible) {
        layoutDelete.setVisibility(visible);
        lineDel.setVisibility(visible);
    }

    /**
     * Clears the size, marks and status label before refilling, since these views may still hold a
     * previous event. A null bean hides the whole event block, and a null description array
     * empties the tag layout.
     */
    public void bindEventListItem(EventListItemBean dataBean) {
        tvSize.setText("");
        if (null != dataBean) {

            aiMarkLayout.clearMarks();
            statusTextView.setVisibility(View.GONE);

            tvName.setText(dataBean.getDeviceName());
            String strTime = DateFormatUtils.formatLocalTime(getContext(), dataBean.eventTime, "hh:mm");
            tvTime.setText(strTime);
            String[] strings = dataBean.getEventDescList();
            if (null != strings) {
                // Each description becomes one tag view inflated from item_tag; setting a new
                // adapter replaces the previous event's tags.
                List<String> mVals = Arrays.asList(strings);
                TagAdapter tagAdapter = new TagAdapter<String>(mVals) {
                    @Override
                    public View getView(FlowLayout parent, int position, String s) {
                        TextView tv = (LDSTextView) LayoutInflater.from(getContext()).inflate(R.layout.item_tag, parent, false);
                        tv.setText(s);
                        return tv;
                    }
                };
                keywordLayout.setAdapter(tagAdapter);
            } else {
                keywordLayout.removeAllViews();
            }

            updateEventStatus(dataBean);
            bindEventPicture(dataBean);

            llEvent.setVisibility(View.VISIBLE);
        } else {
            llEvent.setVisibility(View.GONE);
        }
    }

    /**
     * Enables or disables the three action layouts and icons together, and switches the three
     * labels between the normal and disabled primary colours.
     */
    public void setActionsEnabled(boolean isEnabled) {
        layoutShare.setEnabled(isEnabled);
        layoutDownload.setEnabled(isEnabled);
        layoutDelete.setEnabled(isEnabled);

        imgShare.setEnabled(isEnabled);
        imgDownload.setEnabled(isEnabled);
        imgDelete.setEnabled(isEnabled);

        if (isEnabled) {
            tvShare.setTextColor(getContext().getResources().getColor(R.color.primary_color));
            tvDownload.setTextColor(getContext().getResources().getColor(R.color.primary_color));
            tvDelete.setTextColor(getContext().getResources().getColor(R.color.primary_color));
        } else {
            tvShare.setTextColor(getContext().getResources().getColor(R.color.primary_color_disable));
            tvDownload.setTextColor(getContext().getResources().getColor(R.color.primary_color_disable));
            tvDelete.setTextColor(getContext().getResources().getColor(R.color.primary_color_disable));
        }
    }

    @Override
    public void onClick(View v) {
        // When ClickUtils.isFastClick reports a repeat within 500 ms, the click is recorded for
        // analytics but no action runs.
        if (ClickUtils.isFastClick(v, 500)) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        int id = v.getId();
        // Each action dismisses before calling the listener; with no listener set, the tap just
        // closes the dialog.
        if (id == R.id.layout_share) {
            dismiss();
            if (null != listener)
                listener.onShare();
        } else if (id == R.id.layout_download) {
            dismiss();
            if (null != listener)
                listener.onDownload();
        } else if (id == R.id.layout_del) {
            dismiss();
            if (null != listener)
                listener.onDelete();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public void setActionListener(ActionListener l) {
        this.listener = l;
    }

    /**
     * Detail-bean counterpart of bindEventListItem. The event time is a string parsed with
     * Long.parseLong, which throws NumberFormatException unless it is a plain decimal number. The
     * event type is a comma-separated list, so "motion,person" gives two tags; tags are built only
     * when the type is non-empty. No status label is computed here.
     */
    public void bindEventDetail(EventItemDetailBean dataBean) {
        tvSize.setText("");
        if (null != dataBean) {
            aiMarkLayout.clearMarks();
            statusTextView.setVisibility(View.GONE);

            tvName.setText(dataBean.getDeviceName());
            String strTime = DateFormatUtils.formatLocalTime(getContext(), Long.parseLong(dataBean.getEventTime()), "hh:mm");
            tvTime.setText(strTime);

            if (!TextUtils.isEmpty(dataBean.getEventType())) {
                List<String> mVals = new ArrayList<>();
                String[] strings = dataBean.getEventType().split(",");
                for (int i = 0; i < strings.length; i++) {
                    mVals.add(strings[i]);
                }

                TagAdapter tagAdapter = new TagAdapter<String>(mVals) {
                    @Override
                    public View getView(FlowLayout parent, int position, String s) {
                        TextView tv = (LDSTextView) LayoutInflater.from(getContext()).inflate(R.layout.item_tag, parent, false);
                        tv.setText(s);
                        return tv;
                    }
                };
                keywordLayout.setAdapter(tagAdapter);
            }

            llEvent.setVisibility(View.VISIBLE);
            bindDetailPicture(dataBean);
        } else {
            llEvent.setVisibility(View.GONE);
        }
    }

    /**
     * Converts bytes to mebibytes with two decimals, using Locale.US so the separator is always a
     * dot: 5242880 bytes gives 5242880 / 1024 / 1024 = 5.00, shown as "5.00M". Zero or negative
     * lengths clear the label.
     */
    public void showFileSize(long length) {
        if (length > 0) {
            String strSize = String.format(Locale.US, "%.2fM", (length / 1024f / 1024f));
            tvSize.setText(strSize);
        } else {
            tvSize.setText("");
        }
    }

    /**
     * Callbacks for the three action buttons; onClick calls them only after the dialog has been
     * dismissed.
     */
    public interface ActionListener {
        void onShare();

        void onDownload();

        void onDelete();
    }
}
