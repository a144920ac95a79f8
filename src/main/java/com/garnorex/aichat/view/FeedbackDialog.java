/*
 * Shows a feedback dialog anchored to the bottom of the screen and stretched to its full width,
 * with a row of single-select tags and a free-text box. The tag labels are read from string
 * resources in the constructor. onCreate then finds the views and builds the tag adapter, in that
 * order, because the adapter setup uses the tag layout that initViews finds. Tag clicks update
 * selectedTag and repaint every tag. Submit passes the chosen tag text and the trimmed content to
 * the listener, as long as at least one of the two is present.
 */
package com.garnorex.aichat.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garnorex.aichat.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.Set;

public class FeedbackDialog extends Dialog {
    private TagFlowLayout tagLayout;
    private EditText contentInput;
    private TextView submitButton;
    /**
     * Index into tags of the chosen tag, or -1 when none is selected; both onSubmitClick and
     * updateTagColors read it.
     */
    private int selectedTag = -1;
    private ImageView closeButton;
    private FeedbackSubmitListener submitListener;
    /**
     * Five labels in a fixed order; a tag's position in the flow layout is its index in this
     * array.
     */
    private String[] tags;

    public interface FeedbackSubmitListener {
        void onSubmit(String tag, String content);
    }

    public FeedbackDialog(Context context) {
        super(context, R.style.myDialogTheme2);
        initTags(context);
    }

    private void initTags(Context context) {
        Resources resources = context.getResources();
        tags = new String[] {
            resources.getString(R.string.ai_feedback_tag_illusion),
            resources.getString(R.string.ai_feedback_tag_operational_error),
            resources.getString(R.string.ai_feedback_tag_misunderstanding),
            resources.getString(R.string.ai_feedback_tag_unsupported_feature),
            resources.getString(R.string.ai_feedback_tag_others)
        };
    }

    private void setupTagAdapter() {
        // The adapter is built over the label array, so each tag view's position matches its index
        // in tags.
        TagAdapter adapter = new TagAdapter(tags) {
            @Override
            public View getView(FlowLayout parent, int position, Object o) {
                return createView(parent, position, (String) o);
            }
            
            // Each tag is a new TextView inflated from the item layout. The parent supplies its
            // layout params, but the view is not attached to it here.
            public View createView(FlowLayout parent, int position, String tag) {
                TextView textView = (TextView) LayoutInflater.from(getContext())
                        .inflate(R.layout.item_feedback_tag, parent, false);
                textView.setText(tag);
                return textView;
            }
        };
        tagLayout.setAdapter(adapter);
        // 设置最大可选择数量为1
        tagLayout.setMaxSelectCount(1);
        // 设置点击监听
        tagLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // 更新选中的标签状态
                Set<Integer> selectedSet = tagLayout.getSelectedList();
                if (selectedSet != null && !selectedSet.isEmpty()) {
                    // 单选模式下，取第一个选中的位置
                    selectedTag = selectedSet.iterator().next();
                } else {
                    selectedTag = -1;
                }
                // 更新所有标签的样式
                updateTagColors();
                return true;
            }
        });
    }

    private void initViews() {
        closeButton = findViewById(R.id.iv_feedback_close);
        tagLayout = findViewById(R.id.fl_feedback_tags);
        contentInput = findViewById(R.id.et_feedback_content);
        submitButton = findViewById(R.id.btn_feedback_submit);

        closeButton.setOnClickListener(v -> onCloseClick(v));
        submitButton.setOnClickListener(v -> onSubmitClick(v));
        
        if (getWindow() != null) {
            getWindow().setGravity(Gravity.BOTTOM);
            DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            attributes.width = displayMetrics.widthPixels;
            getWindow().setAttributes(attributes);
        }
    }

    /**
     * Closing only dismisses; onSubmitClick is the only path that calls the submit listener.
     */
    private void onCloseClick(View view) {
        dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    private void onSubmitClick(View view) {
        // 获取选中的tag文本
        String selectedTagText = selectedTag >= 0 && selectedTag < tags.length ? tags[selectedTag] : "";
        // 获取输入框内容
        String content = contentInput.getText().toString().trim();
        
        // 检查是否为空
        if (TextUtils.isEmpty(selectedTagText) && TextUtils.isEmpty(content)) {
            // Submitting needs a tag or some text, not both. Whitespace-only text counts as empty
            // because of the trim above, and the dialog stays open after the tip.
            Toast.makeText(getContext(), R.string.ai_chat_feedback_empty_tip, Toast.LENGTH_SHORT).show();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
            return;
        }
        
        dismiss();
        if (submitListener != null) {
            submitListener.onSubmit(selectedTagText, content);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Repaints every tag from selectedTag, not just the clicked one, so the previously selected
     * tag goes back to the normal style. A child may be the TextView itself or a container whose
     * first child is the TextView; any other child is skipped.
     */
    private void updateTagColors() {
        for (int i = 0; i < tags.length; i++) {
            View tagView = tagLayout.getChildAt(i);
            TextView textView = null;

            if (tagView instanceof TextView) {
                textView = (TextView) tagView;
            } else if (tagView instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) tagView;
                textView = (TextView) viewGroup.getChildAt(0);
            }

            if (textView != null) {
                if (i == selectedTag) {
                    textView.setBackgroundResource(R.drawable.ai_chat_feedback_tag_selected);
                    textView.setTextColor(Color.WHITE);
                } else {
                    textView.setBackgroundResource(R.drawable.ai_chat_feedback_tag_normal);
                    textView.setTextColor(getContext().getResources().getColor(R.color.text_second_color));
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_ai_feedback);
        setCanceledOnTouchOutside(true);
        initViews();
        setupTagAdapter();
    }

    public void setOnFeedbackSubmitListener(FeedbackSubmitListener listener) {
        this.submitListener = listener;
    }
}
