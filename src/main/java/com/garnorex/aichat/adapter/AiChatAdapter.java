/*
 * Feeds a RecyclerView chat transcript from a list of AdapterItem entries. Each add, insert,
 * remove or set is mirrored into the ChatDataStore list kept under the same chat type.
 * getItemViewType takes each item's own view type, onCreateViewHolder inflates one card layout per
 * type, and the full bind picks the holder by its class and casts the item to the class that
 * holder expects. Payload binds refresh only part of a recipe or text card. Card actions go to the
 * ChatEventListener given at construction, and most clicks are also passed to the analytics click
 * tracker.
 */
package com.garnorex.aichat.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.garnorex.aichat.R;
import com.garnorex.aichat.storage.ChatDataStore;
import com.garnorex.aichat.view.BrightnessSliderView;
import com.garnorex.aichat.view.CCTSliderView;
import com.garnorex.aichat.view.ColorSliderView;
import com.garnorex.aichat.view.DeviceBrightnessDialog;
import com.garnorex.aichat.view.EffectAnimationView;
import com.garnorex.aichat.view.FeedbackDialog;
import com.garnorex.aichat.view.GifFrameImageViewView;
import com.garnorex.aichat.view.LightEffectView;
import com.garnorex.aichat.view.RoomTabContainer;
import com.garnorex.aichat.view.ThemeColorView;
import com.garnorex.base.utils.AppUtils;
import com.garnorex.base.views.BubbleView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The ITEM_* constants below are matched against AdapterItem.getViewType() in onCreateViewHolder.
 * A new card type needs a constant here, a branch there, and a holder branch in the full bind.
 */
public class AiChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "AiChatAdapter";

    /**
     * Chat types whose transcript always starts with the default tip message, which the
     * constructor creates or refreshes.
     */
    private static final String CHAT_TYPE_LUA_EFFECT = "luaEffect";
    private static final String CHAT_TYPE_IMAGE_OR_GIF = "imageOrGif";

    /**
     * Payload keys for partial rebinds. Only the first element of the payload list is compared
     * against them, and a missing or unknown payload falls back to a full bind.
     */
    private static final String PAYLOAD_UPDATE_OFFSET = "update_offset";
    private static final String PAYLOAD_UPDATE_WEBVIEW = "update_webview";
    private static final String PAYLOAD_UPDATE_MARKDOWN = "update_markdown";
    private static final String PAYLOAD_UPDATE_FEEDBACK = "update_feedback";

    /**
     * View-type ids. Each must equal what the matching AdapterItem subclass returns from
     * getViewType(), or onCreateViewHolder finds no branch for it.
     */
    private static final int ITEM_RECEIVER_TEXT = 1;
    private static final int ITEM_RECEIVER_LOADING = 2;
    private static final int ITEM_RECEIVER_LUA_EFFECT = 4;
    private static final int ITEM_SENDER_TEXT = 5;
    private static final int ITEM_RECEIVER_EFFECT_IMAGE = 6;
    private static final int ITEM_RECEIVER_LISTENING = 7;
    private static final int ITEM_RECEIVER_RECOMMEND_WORD = 8;
    private static final int ITEM_DEVICE_CONTROL_TURN_ON_OFF = 9;
    private static final int ITEM_DEVICE_CONTROL_BRIGHTNESS_SLIDER = 10;
    private static final int ITEM_DEVICE_CONTROL_CCT_SLIDER = 11;
    private static final int ITEM_DEVICE_CONTROL_COLOR_SLIDER = 12;
    private static final int ITEM_DEVICE_CONTROL_LIGHT_EFFECT = 13;
    private static final int ITEM_DEVICE_CONTROL_ROUTINE = 14;
    private static final int ITEM_RECEIVER_RECIPE_WEBVIEW = 15;
    private static final int ITEM_RECEIVER_RECIPE_MARKDOWN = 16;

    /**
     * In-memory list the RecyclerView reads. Each mutator changes it first and then makes the same
     * change in ChatDataStore, so the index-based calls only line up while both lists keep the
     * same order.
     */
    private List<AdapterItem> datas = new ArrayList<>();

    /**
     * Receives the card actions from every holder. The holders are non-static inner classes and
     * read this field directly, so replacing it affects cards already on screen.
     */
    private ChatEventListener listener;

    /**
     * Key for the ChatDataStore list. It also decides in the constructor whether the default tip
     * is added.
     */
    private String chatType;

    /**
     * Loads the saved history for aibotAi. For the two effect chat types, an empty history gets a
     * fresh tip item, and a non-empty one has its first item's text reset from the current
     * resources, but only if that item is a SimpleTextItem. Every other chat type just copies the
     * history.
     */
    public AiChatAdapter(Context context, String aibotAi, ChatEventListener listener) {
        this.listener = listener;
        this.chatType = aibotAi;
        List<AdapterItem> historyDatas = ChatDataStore.getInstance().getOrCreateList(aibotAi);
        if (CHAT_TYPE_LUA_EFFECT.equals(aibotAi) || CHAT_TYPE_IMAGE_OR_GIF.equals(aibotAi)) {
            if (historyDatas.isEmpty()) {
                AdapterItem tempItem = SimpleTextItem.create(context.getResources().getString((R.string.ai_chat_aibot_default_tip)));
                // Goes through addItem rather than datas.add, so the tip is also written to the
                // store. The next adapter built for this chat type then finds a non-empty history
                // and takes the other branch.
                addItem(tempItem);
            } else {
                AdapterItem firstItem = historyDatas.get(0);
                if (firstItem instanceof SimpleTextItem) {
                    SimpleTextItem simpleTextItem = (SimpleTextItem) firstItem;
                    // The text is changed on the history object itself, and that same reference is
                    // added to datas just below.
                    simpleTextItem.text = context.getResources().getString((R.string.ai_chat_aibot_default_tip));
                }
                // Only the references are copied into datas. Later changes to datas do not touch
                // historyDatas, which is why each mutator also calls the store.
                datas.addAll(historyDatas);
            }
        } else {
            datas.addAll(historyDatas);
        }
    }

    /**
     * Appends to both lists. No notify call is made here, so the caller must tell the
     * RecyclerView, for example with notifyItemInserted(getItemCount() - 1).
     */
    public void addItem(AdapterItem item) {
        datas.add(item);
        ChatDataStore.getInstance().addData(this.chatType, item);
    }

    /**
     * index must be between 0 and the current size. With three items, index 3 appends. An index
     * out of that range makes ArrayList throw before the store call, leaving both lists unchanged.
     * No notify is issued.
     */
    public void insertItem(AdapterItem item, int index) {
        datas.add(index, item);
        ChatDataStore.getInstance().insertData(this.chatType, index, item);
    }

    /**
     * Returns the live list rather than a copy. Changing it directly skips ChatDataStore and any
     * RecyclerView notification.
     */
    public List<AdapterItem> getItems() {
        return datas;
    }

    /**
     * Matches by equals(). Returns the first match when an item appears more than once, and -1
     * when it is absent.
     */
    public int indexOfItem(AdapterItem item) {
        return datas.indexOf(item);
    }

    /**
     * Removes the first equal element from datas, if there is one, and then always asks the store
     * to remove the item too. No notify is issued.
     */
    public void removeItem(AdapterItem item) {
        datas.remove(item);
        ChatDataStore.getInstance().removeData(this.chatType, item);
    }

    /**
     * An out-of-range index makes datas.set throw before the store is reached. The catch swallows
     * the exception, so the call then changes nothing. No notify is issued.
     */
    public void setItem(int index, AdapterItem item) {
        try {
            datas.set(index, item);
            ChatDataStore.getInstance().setDataAt(this.chatType, index, item);
        } catch (Exception e) {
        }
    }

    @Override
    public int getItemCount() {
        return this.datas.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Delegates the view type to the item. Any item whose type has no branch in
        // onCreateViewHolder cannot be shown.
        return this.datas.get(position).getViewType();
    }


    /**
     * Partial bind. Only payloads.get(0) is read, so when RecyclerView merges several payloads for
     * one position, the rest are ignored. An empty list or an unknown key goes to super, which in
     * RecyclerView.Adapter calls the two-argument onBindViewHolder.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Logs the first payload, or the literal text "null" when there is none.
        timber.log.Timber.tag(TAG).i("onBindViewHolder position:" + position + ",payloads:" + (!payloads.isEmpty() ? payloads.get(0) : "null"));
        // An offset update leaves the holder exactly as it was last bound.
        if (!payloads.isEmpty() && PAYLOAD_UPDATE_OFFSET.equals(payloads.get(0))) {
            // Offset updates need no rebinding
        } else if (!payloads.isEmpty() && PAYLOAD_UPDATE_WEBVIEW.equals(payloads.get(0))) {
            AdapterItem item = datas.get(position);
            // Both the holder and the item must have the expected classes. If either check fails,
            // for example because the position now holds another card type, the payload does
            // nothing.
            if (holder instanceof AiRecipeWebViewHolder recipeWebViewHolder) {
                if (item instanceof RecipeWebItem recipeWebItem) {
                    // Reloads the whole HTML document from item.content rather than patching it.
                    // The generate button is then refreshed in case streamDone changed.
                    recipeWebViewHolder.loadHtml(recipeWebItem.content.toString());
                    recipeWebViewHolder.updateGenerateButton(recipeWebItem);
                }
            }
        } else if (!payloads.isEmpty() && PAYLOAD_UPDATE_MARKDOWN.equals(payloads.get(0))) {
            AdapterItem item = datas.get(position);
            // Runs the markdown holder's full bind, which also reloads the recipe image and resets
            // the generate button.
            if (holder instanceof AiRecipeMarkdownViewHolder markdownViewHolder) {
                if (item instanceof RecipeWebItem recipeWebItem) {
                    markdownViewHolder.bind(recipeWebItem);
                }
            }
        } else if (!payloads.isEmpty() && PAYLOAD_UPDATE_FEEDBACK.equals(payloads.get(0))) {
            AdapterItem item = datas.get(position);
            // Only toggles the feedback icon. The click listener set by the last full bind stays
            // in place.
            if (holder instanceof AiReceiverTextViewHolder textViewHolder) {
                if (item instanceof SimpleTextItem simpleTextItem) {
                    textViewHolder.updateFeedbackIcon(simpleTextItem);
                }
            }
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == ITEM_RECEIVER_TEXT) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_receiver_chat_text, parent, false);
            return new AiReceiverTextViewHolder(view);
        } else if (viewType == ITEM_RECEIVER_LOADING) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_receiver_chat_loading, parent, false);
            return new AiReceiverLoadingHolder(view);
        } else if (viewType == ITEM_RECEIVER_EFFECT_IMAGE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_receiver_chat_effect_image, parent, false);
            return new AiReceiverEffectImageHolder(view);
        } else if (viewType == ITEM_RECEIVER_LISTENING) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_receiver_listening, parent, false);
            // RecyclerView.ViewHolder is abstract, so the listening indicator uses an empty
            // anonymous subclass. The full bind has no branch for it, so nothing is ever bound to
            // it.
            return new RecyclerView.ViewHolder(view) {
            };
        } else if (viewType == ITEM_RECEIVER_LUA_EFFECT) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_receiver_chat_effect_lua, parent, false);
            return new AiReceiverLuaEffectViewHolder(view);
        } else if (viewType == ITEM_SENDER_TEXT) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sender_chat_text, parent, false);
            return new AiSenderTextViewHolder(view);
        } else if (viewType == ITEM_RECEIVER_RECOMMEND_WORD) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_receiver_recommend_word, parent, false);
            return new AiReceiverRecommendWordViewHolder(view);
        } else if (viewType == ITEM_DEVICE_CONTROL_TURN_ON_OFF) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_receiver_device_control_onoff_card, parent, false);
            return new AiTurnOnOffViewHolder(view);
        } else if (viewType == ITEM_DEVICE_CONTROL_BRIGHTNESS_SLIDER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_receiver_device_control_brightness_slider_card, parent, false);
            return new AiBrightnessSliderViewHolder(view);
        } else if (viewType == ITEM_DEVICE_CONTROL_CCT_SLIDER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_receiver_device_control_cct_slider_card, parent, false);
            return new AiCCTSliderViewHolder(view);
        } else if (viewType == ITEM_DEVICE_CONTROL_COLOR_SLIDER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_receiver_device_control_color_slider_card, parent, false);
            return new AiColorSliderViewHolder(view);
        } else if (viewType == ITEM_DEVICE_CONTROL_LIGHT_EFFECT) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_receiver_light_effect_card, parent, false);
            return new AiLightEffectViewHolder(view);
        } else if (viewType == ITEM_DEVICE_CONTROL_ROUTINE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_receiver_routine_card, parent, false);
            return new AiRoutineViewHolder(view);
        } else if (viewType == ITEM_RECEIVER_RECIPE_WEBVIEW) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_receiver_recipe_webview, parent, false);
            return new AiRecipeWebViewHolder(view);
        } else if (viewType == ITEM_RECEIVER_RECIPE_MARKDOWN) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_receiver_recipe_markdown, parent, false);
            return new AiRecipeMarkdownViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        AdapterItem item = datas.get(position);
        if (holder instanceof AiReceiverTextViewHolder textViewHolder) {
            textViewHolder.bind((SimpleTextItem) item);
        } else if (holder instanceof AiReceiverLoadingHolder loadingHolder) {
            loadingHolder.bind((DividerItem) item);
        } else if (holder instanceof AiReceiverLuaEffectViewHolder effectImageHolder) {
            effectImageHolder.bind((EffectImageItem) item);
        } else if (holder instanceof AiReceiverEffectImageHolder effectImageHolder) {
            effectImageHolder.bind((EffectModeItem) item);
        } else if (holder instanceof AiSenderTextViewHolder senderTextViewHolder) {
            senderTextViewHolder.bind((TitleItem) item);
        } else if (holder instanceof AiReceiverRecommendWordViewHolder recommendWordViewHolder) {
            recommendWordViewHolder.bind((ListItem) item);
        } else if (holder instanceof AiTurnOnOffViewHolder turnOnOffViewHolder) {
            turnOnOffViewHolder.bind((ItemsGroup) item);
        } else if (holder instanceof AiBrightnessSliderViewHolder brightnessSliderHolder) {
            brightnessSliderHolder.bind((BrightnessItem) item);
        } else if (holder instanceof AiCCTSliderViewHolder cctSliderViewHolder) {
            cctSliderViewHolder.bind((TemperatureItem) item);
        } else if (holder instanceof AiColorSliderViewHolder colorSliderViewHolder) {
            colorSliderViewHolder.bind((ColorItem) item);
        } else if (holder instanceof AiLightEffectViewHolder lightEffectViewHolder) {
            lightEffectViewHolder.bind((ControlItem) item);
        } else if (holder instanceof AiRoutineViewHolder routineViewHolder) {
            routineViewHolder.bind((TextItem) item);
        } else if (holder instanceof AiRecipeWebViewHolder recipeWebViewHolder) {
            timber.log.Timber.tag(TAG).i("onBindViewHolder ItemReceiverRecipeWebView");
            recipeWebViewHolder.bind((RecipeWebItem) item);
        } else if (holder instanceof AiRecipeMarkdownViewHolder recipeMarkdownViewHolder) {
            timber.log.Timber.tag(TAG).i("onBindViewHolder ItemReceiverRecipeMarkdown");
            recipeMarkdownViewHolder.bind((RecipeWebItem) item);
        }

    }


    /**
     * Bot text bubble. The text is rendered as HTML, and a feedback tip icon appears only for
     * items whose selected flag is set.
     */
    public class AiReceiverTextViewHolder extends RecyclerView.ViewHolder {

        private BubbleView bubbleView;
        private TextView textView;
        private ImageView feedbackIcon;

        public AiReceiverTextViewHolder(@NonNull View itemView) {
            super(itemView);
            bubbleView = itemView.findViewById(R.id.receiver_text_view);
            textView = itemView.findViewById(R.id.tv_receiver_text);
            feedbackIcon = itemView.findViewById(R.id.iv_feedback_tip);
        }

        public void bind(SimpleTextItem item) {
            // item.text is parsed as HTML, so tags in the reply show as styled spans, while plain
            // text passes through unchanged.
            textView.setText(Html.fromHtml(item.text));
            if (item.selected) {
                feedbackIcon.setVisibility(View.VISIBLE);
            } else {
                feedbackIcon.setVisibility(View.GONE);
            }
            // The tip also shows later through updateFeedbackIcon, which binds nothing.
            feedbackIcon.setOnClickListener((view) -> {
                onFeedbackClick(item, view);
            });
        }

        /**
         * Routes the dialog result to the adapter listener, and drops it when no listener is set.
         */
        private void notifyFeedback(SimpleTextItem item, String feedback, String extraFeedback) {
            if (listener != null) {
                listener.onFeedbackSubmit(item, feedback, extraFeedback);
            }
        }

        /**
         * Builds a new FeedbackDialog on each click. Its submit callback carries this item
         * together with the two feedback strings.
         */
        private void onFeedbackClick(SimpleTextItem item, View view) {
            FeedbackDialog feedbackDialog = new FeedbackDialog(itemView.getContext());
            feedbackDialog.setOnFeedbackSubmitListener((feedback, extraFeedback) -> {
                notifyFeedback(item, feedback, extraFeedback);
            });
            feedbackDialog.show();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }

        public void updateFeedbackIcon(SimpleTextItem item) {
            if (item.selected) {
                feedbackIcon.setVisibility(View.VISIBLE);
            } else {
                feedbackIcon.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Loading placeholder. Its layout needs no data, so bind ignores the DividerItem.
     */
    public class AiReceiverLoadingHolder extends RecyclerView.ViewHolder {

        public AiReceiverLoadingHolder(@NonNull View itemView) {
            super(itemView);
        }

        public void bind(DividerItem item) {
        }
    }

    /**
     * Effect card for an EffectModeItem. It shows frames loaded from the item's description and
     * has generate-more, favorite and preview actions.
     */
    public class AiReceiverEffectImageHolder extends RecyclerView.ViewHolder {
        private GifFrameImageViewView gifView;
        private TextView generateMoreText;
        private ImageView favoriteIcon;
        private View previewLayout;

        public AiReceiverEffectImageHolder(@NonNull View itemView) {
            super(itemView);
            gifView = itemView.findViewById(R.id.gifView);
            generateMoreText = itemView.findViewById(R.id.generate_more);
            favoriteIcon = itemView.findViewById(R.id.favorite_iv);
            previewLayout = itemView.findViewById(R.id.preview_layout);
        }

        public void bind(EffectModeItem item) {
            gifView.loadFrames(item.description);
            generateMoreText.setOnClickListener((view) -> {
                onGenerateMoreClick(item, view);
            });
            // The icon shows item.selected as it was at bind time. The click handler below does
            // not change it.
            favoriteIcon.setImageResource(item.selected ? R.drawable.ai_chat_favorite_s : R.drawable.ai_chat_favorite_n);
            favoriteIcon.setOnClickListener((view) -> {
                onFavoriteClick(item, view);
            });
            previewLayout.setOnClickListener((view) -> {
                onPreviewClick(item, view);
            });
        }

        /**
         * Parses item.mode.thisStr as JSON and passes the object on. A parse failure, or any
         * exception thrown by the listener, is swallowed, but the click is still tracked.
         */
        private void onPreviewClick(EffectModeItem item, View view) {
            try {
                listener.onEffectConfigClick(new JSONObject(item.mode.thisStr));
            } catch (Exception ignored) {
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }

        /**
         * Calls onEffectImageFavorite when item.selected is true and onEffectImageUnfavorite
         * otherwise. Neither the flag nor the icon is changed here, so updating and redrawing the
         * item is left to the listener side.
         */
        private void onFavoriteClick(EffectModeItem item, View view) {
            if (item.selected) {
                listener.onEffectImageFavorite(item);
            } else {
                listener.onEffectImageUnfavorite(item);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }

        /**
         * Asks for more results, passing the item's title as the description text.
         */
        private void onGenerateMoreClick(EffectModeItem item, View view) {
            listener.onGenerateMore(item.title);
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
    }


    /**
     * Effect card for an EffectImageItem. It plays the item's frame bytes in an
     * EffectAnimationView and shows the mode's name and theme colors.
     */
    public class AiReceiverLuaEffectViewHolder extends RecyclerView.ViewHolder {
        private TextView effectNameText;
        private ThemeColorView themeColorView;
        private EffectAnimationView animationView;
        private TextView generateMoreText;
        private ImageView favoriteIcon;
        private View previewLayout;

        public AiReceiverLuaEffectViewHolder(@NonNull View itemView) {
            super(itemView);
            effectNameText = itemView.findViewById(R.id.effect_name_tv);
            themeColorView = itemView.findViewById(R.id.theme_color_view);
            animationView = itemView.findViewById(R.id.effect_animation_view);
            generateMoreText = itemView.findViewById(R.id.generate_more);
            favoriteIcon = itemView.findViewById(R.id.favorite_iv);
            previewLayout = itemView.findViewById(R.id.preview_layout);
        }

        public void bind(EffectImageItem item) {
            // Gives the item this holder's animation view, replacing any view it was given at an
            // earlier bind. Code that holds only the item can then reach the animation that is
            // playing.
            item.animationView = animationView;
            effectNameText.setText(item.mode.name);
            themeColorView.setCircleColors(item.mode.themeColors);
            favoriteIcon.setImageResource(item.done ? R.drawable.ai_chat_favorite_s : R.drawable.ai_chat_favorite_n);
            // The frame data is set before the frame duration, and both are set before an
            // animation starts. item.timestamp serves as the frame duration.
            animationView.setOneLoopFrameData(item.imageBytes);
            animationView.setFrameDuration(item.timestamp);
            // While item.loading is true the plain frame animation runs. Otherwise the ping-pong
            // animation runs.
            if (item.loading) {
                animationView.startFrameAnimation();
            } else {
                animationView.startPingPongAnimation();
            }
            generateMoreText.setOnClickListener((view) -> {
                onGenerateMoreClick(item, view);
            });
            favoriteIcon.setOnClickListener((view) -> {
                onFavoriteClick(item, view);
            });
            previewLayout.setOnClickListener((view) -> {
                onPreviewClick(item, view);
            });
        }

        private void onPreviewClick(EffectImageItem item, View view) {
            try {
                listener.onEffectConfigClick(new JSONObject(item.mode.thisStr));
            } catch (Exception ignored) {
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }

        /**
         * Leaves the favorite state to the listener. The icon here follows item.done and only
         * changes on the next bind.
         */
        private void onFavoriteClick(EffectImageItem item, View view) {
            listener.onLuaEffectFavorite(item);
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }

        private void onGenerateMoreClick(EffectImageItem item, View view) {
            listener.onGenerateMore(item.title);
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
    }

    /**
     * User message bubble, which shows the TitleItem's title.
     */
    public class AiSenderTextViewHolder extends RecyclerView.ViewHolder {

        private BubbleView bubbleView;

        public AiSenderTextViewHolder(@NonNull View itemView) {
            super(itemView);
            bubbleView = itemView.findViewById(R.id.text_view);
        }

        public void bind(TitleItem item) {
            bubbleView.setText(item.title);
        }
    }

    /**
     * Row of suggested keywords. Tapping one sends its text to the listener.
     */
    public class AiReceiverRecommendWordViewHolder extends RecyclerView.ViewHolder {

        private TagFlowLayout keywordLayout;

        public AiReceiverRecommendWordViewHolder(@NonNull View itemView) {
            super(itemView);
            keywordLayout = itemView.findViewById(R.id.ai_keyword);
        }

        public void bind(ListItem item) {
            // A new TagAdapter is made over item.items on every bind. Each string becomes one
            // inflated tag TextView.
            TagAdapter<String> adapter = new TagAdapter<String>(item.items) {
                @Override
                public View getView(FlowLayout parent, int position, String keyword) {
                    return createTagView(parent, position, keyword);
                }

                public View createTagView(FlowLayout parent, int position, String keyword) {
                    TextView button = (TextView) LayoutInflater.from(itemView.getContext()).inflate(R.layout.item_tag_text, parent, false);
                    button.setText(keyword);
                    return button;
                }

            };
            // The click position indexes item.items, since the adapter was built from that same
            // list.
            keywordLayout.setOnTagClickListener((view, position, parent) -> {
                return onKeywordClick(item, view, position, parent);
            });
            keywordLayout.setAdapter(adapter);
        }

        /**
         * Sends the tapped keyword when a listener is set and always returns false.
         */
        private boolean onKeywordClick(ListItem item, View view, int position, FlowLayout parent) {
            if (listener != null) {
                listener.onRecommendWordClick(item.items.get(position));
            }
            return false;
        }
    }

    /**
     * On/off device card with room tabs. The off, on and arrow buttons forward the ItemsGroup to
     * the listener.
     */
    public class AiTurnOnOffViewHolder extends RecyclerView.ViewHolder {

        private ImageView deviceIcon;
        private ImageView offIcon;
        private ImageView onIcon;
        private View arrowIcon;
        private RoomTabContainer roomTabs;

        public AiTurnOnOffViewHolder(@NonNull View itemView) {
            super(itemView);
            deviceIcon = itemView.findViewById(R.id.iv_device_icon);
            offIcon = itemView.findViewById(R.id.iv_off);
            onIcon = itemView.findViewById(R.id.iv_on);
            arrowIcon = itemView.findViewById(R.id.iv_arrow_right);
            roomTabs = itemView.findViewById(R.id.hsv_room_tabs);
        }

        /**
         * A null item returns at once, so a recycled view keeps its previous tabs and listeners.
         * The tabs are cleared before new ones are added so they do not pile up across binds, and
         * an empty or null list hides the tab row.
         */
        public void bind(ItemsGroup item) {
            if (item == null) return;
            if (item.items != null && !item.items.isEmpty()) {
                roomTabs.setVisibility(View.VISIBLE);
                roomTabs.clearTabs();
                roomTabs.addTabs(item.items);
                roomTabs.setOnRoomTabClickListener((position, room) -> {
                    onRoomTabClick(item, position, room);
                });
            } else {
                roomTabs.setVisibility(View.GONE);
            }
            offIcon.setOnClickListener((view) -> {
                onOffClick(item, view);
            });
            onIcon.setOnClickListener((view) -> {
                onOnClick(item, view);
            });
            arrowIcon.setOnClickListener((view) -> {
                onArrowClick(item, view);
            });
        }

        /**
         * Passes the tab position, the room data and the card's group to the listener. No null
         * check is made here, unlike the slider cards.
         */
        private void onRoomTabClick(ItemsGroup item, int position, ItemData room) {
            listener.onRoomTabClick(position, room, item);
        }

        private void onOffClick(ItemsGroup item, View view) {
            listener.onTurnOff(item);
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }

        private void onOnClick(ItemsGroup item, View view) {
            listener.onTurnOn(item);
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }

        private void onArrowClick(ItemsGroup item, View view) {
            listener.onArrowClick(item);
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
    }


    /**
     * Brightness card. It has a slider, an arrow that opens the listener's detail view, and an
     * optional device-list dialog for setting brightness per device.
     */
    public class AiBrightnessSliderViewHolder extends RecyclerView.ViewHolder {

        private TextView titleText;
        private View arrowView;
        private View deviceListView;
        private BrightnessSliderView slider;

        public AiBrightnessSliderViewHolder(@NonNull View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.tv_brightness_title);
            arrowView = itemView.findViewById(R.id.iv_brightness_arrow);
            deviceListView = itemView.findViewById(R.id.iv_brightness_device_list);
            slider = itemView.findViewById(R.id.brightnessSlider);
        }

        /**
         * The title is only replaced when item.type is non-null, so a null type keeps the text
         * from the view's previous bind. The device-list icon shows only when item.selections is
         * non-empty.
         */
        public void bind(BrightnessItem item) {
            if (item == null) return;
            if (item.type != null) {
                titleText.setText(item.type);
            }
            arrowView.setOnClickListener((view) -> {
                onArrowClick(item, view);
            });

            if (item.selections != null && !item.selections.isEmpty()) {
                deviceListView.setVisibility(View.VISIBLE);
                deviceListView.setOnClickListener((view) -> {
                    onDeviceListClick(item, view);
                });
            } else {
                deviceListView.setVisibility(View.GONE);
            }
            // The progress is set before the new listener is attached, while the previous bind's
            // listener is still on the slider. If the slider reports this change, fromUser is
            // false, so no item is written to.
            slider.setProgress(item.value);
            slider.setOnBrightnessChangeListener(new BrightnessSliderView.OnBrightnessChangeListener() {
                @Override
                public void onProgressChanged(int progress, boolean fromUser) {
                    // A drag updates item.value on each step, but the listener hears only once, on
                    // stop, with the last value. A drag from 20 through 35 to 60 gives a single
                    // onBrightnessChanged call with 60 and a null device.
                    if (fromUser) {
                        item.value = progress;
                    }
                }

                @Override
                public void onStartTracking() {
                }

                @Override
                public void onStopTracking() {
                    if (listener != null) {
                        listener.onBrightnessChanged(item, item.value, null);
                    }
                }
            });
        }

        private void onArrowClick(BrightnessItem item, View view) {
            if (listener != null) {
                listener.onBrightnessClick(item);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }

        /**
         * The dialog path passes the chosen device, while the slider path passes null. The
         * listener tells the two apart by the third argument.
         */
        private void onBrightnessChanged(BrightnessItem item, DeviceBrightnessDialog.DeviceItem selectedDevice, int value) {
            if (listener != null) {
                listener.onBrightnessChanged(item, value, selectedDevice);
            }
        }

        /**
         * Opens a new DeviceBrightnessDialog listing item.selections. Each value it reports is
         * forwarded together with its device.
         */
        private void onDeviceListClick(BrightnessItem item, View view) {
            DeviceBrightnessDialog dialog = new DeviceBrightnessDialog(itemView.getContext());
            dialog.setDevices(item.selections);
            dialog.setOnBrightnessChangeListener((selectedDevice, value) -> {
                onBrightnessChanged(item, selectedDevice, value);
            });
            dialog.show();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
    }

    /**
     * Color-temperature card. It follows the brightness card's pattern: item.value is updated
     * while dragging and reported once when tracking stops.
     */
    public class AiCCTSliderViewHolder extends RecyclerView.ViewHolder {

        private TextView titleText;
        private View arrowView;
        private CCTSliderView slider;

        public AiCCTSliderViewHolder(@NonNull View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.tv_cct_title);
            arrowView = itemView.findViewById(R.id.iv_cct_arrow);
            slider = itemView.findViewById(R.id.cctSlider);
        }

        public void bind(TemperatureItem item) {
            if (item == null) return;
            if (item.type != null) {
                titleText.setText(item.type);
            }
            arrowView.setOnClickListener((view) -> {
                onArrowClick(item, view);
            });

            slider.setProgress(item.value);
            slider.setOnCCTChangeListener(new CCTSliderView.OnCCTChangeListener() {
                @Override
                public void onProgressChanged(int progress, boolean fromUser) {
                    if (fromUser) {
                        item.value = progress;
                    }
                }

                @Override
                public void onStartTracking() {
                }

                @Override
                public void onStopTracking() {
                    if (listener != null) {
                        listener.onCctChanged(item, item.value);
                    }
                }
            });
        }

        private void onArrowClick(TemperatureItem item, View view) {
            if (listener != null) {
                listener.onCctClick(item);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
    }


    /**
     * Hue card. The slider is set from item.hue, and dragging updates both the hue and the packed
     * color.
     */
    public class AiColorSliderViewHolder extends RecyclerView.ViewHolder {

        private TextView titleText;
        private View arrowView;
        private ColorSliderView slider;

        public AiColorSliderViewHolder(@NonNull View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.tv_color_title);
            arrowView = itemView.findViewById(R.id.iv_color_arrow);
            slider = itemView.findViewById(R.id.colorSlider);
        }

        public void bind(ColorItem item) {
            if (item == null) return;
            if (item.type != null) {
                titleText.setText(item.type);
            }
            arrowView.setOnClickListener((view) -> {
                onArrowClick(item, view);
            });

            slider.setProgress(item.hue);
            slider.setOnColorChangeListener(new ColorSliderView.ColorChangeListener() {
                @Override
                public void onDragStarted() {
                }

                @Override
                public void onColorChanged(int color, float hue, boolean fromUser) {
                    // Only user drags change the item, so setting the progress from code cannot
                    // write into it. The listener later receives item.color, not the hue.
                    if (fromUser) {
                        item.hue = hue;
                        item.color = color;
                    }
                }

                @Override
                public void onDragEnded() {
                    if (listener != null) {
                        listener.onColorChanged(item, item.color);
                    }
                }
            });
        }

        private void onArrowClick(ColorItem item, View view) {
            if (listener != null) {
                listener.onColorClick(item);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
    }

    /**
     * Light-effect card. It shows a row of effect previews ending in a more tile, plus favorite,
     * like and dislike buttons whose states are read from controlItem flags.
     */
    public class AiLightEffectViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout effectsContainer;
        private ImageView likeIcon;
        private ImageView dislikeIcon;
        private ImageView favoriteIcon;
        private LottieAnimationView likeAnimation;
        private LottieAnimationView favoriteAnimation;
        private View likeContainer;
        private View dislikeContainer;
        private View favoriteContainer;

        public AiLightEffectViewHolder(@NonNull View itemView) {
            super(itemView);
            effectsContainer = itemView.findViewById(R.id.ll_effects_container);
            likeIcon = itemView.findViewById(R.id.iv_like);
            dislikeIcon = itemView.findViewById(R.id.iv_dislike);
            favoriteIcon = itemView.findViewById(R.id.iv_favorite);
            likeAnimation = itemView.findViewById(R.id.lottie_like);
            favoriteAnimation = itemView.findViewById(R.id.lottie_favorite);
            likeContainer = itemView.findViewById(R.id.ccv_like);
            dislikeContainer = itemView.findViewById(R.id.ccv_dislike);
            favoriteContainer = itemView.findViewById(R.id.ccv_favorite);
        }

        /**
         * Rebuilds the preview row on every bind. removeAllViews first keeps a recycled holder
         * from stacking old tiles. With up to two effects the tiles share the usable width; with
         * more, each is a fixed 140dp. For example, at density 3 and 1080px width: margin 24,
         * usable 1080−96−279 = 705, so two tiles are (705−48)/2 = 328px, one tile is 681px, and
         * three or more are 420px each.
         */
        public void bind(ControlItem controlItem) {
            if (controlItem == null) return;
            effectsContainer.removeAllViews();
            // secondControl.property.effect must be non-null. With zero effects the loop never
            // runs, and Math.max keeps the width formula from dividing by zero.
            int count = controlItem.secondControl.property.effect.size();
            float density = itemView.getContext().getResources().getDisplayMetrics().density;
            int screenWidth = itemView.getContext().getResources().getDisplayMetrics().widthPixels;
            int decorationH = (int) (32 * density);
            int itemMarginH = (int) (8 * density);
            int totalUsable = screenWidth - decorationH - (int) (93 * density);
            int itemWidth = (count <= 2)
                    ? (totalUsable - itemMarginH * count) / Math.max(1, count)
                    : (int) (140 * density);
            for (int i = 0; i < count; i++) {
                View previewView = LayoutInflater.from(itemView.getContext()).inflate(R.layout.item_light_effect_preview, effectsContainer, false);
                LightEffectView effectView = previewView.findViewById(R.id.light_effect_view);

                effectView.setColors(controlItem.secondControl.property.effect.get(i).themeColors);
                LinearLayout.LayoutParams itemParams = (LinearLayout.LayoutParams) previewView.getLayoutParams();
                itemParams.width = itemWidth;
                itemParams.rightMargin = itemMarginH;
                previewView.setLayoutParams(itemParams);
                // Highlights the tile whose index equals controlItem.state. A state outside 0 to
                // count−1 leaves every tile unhighlighted.
                if (i == controlItem.state) {
                    previewView.setBackgroundResource(R.drawable.ai_chat_effect_selected_border);
                } else {
                    previewView.setBackground(null);
                }

                // The lambda needs an effectively final copy of the loop index.
                int selectIndex = i;
                previewView.setOnClickListener((view) -> {
                    onEffectSelected(controlItem, selectIndex, count, view);
                });

                effectsContainer.addView(previewView);
            }

            // The more tile is added after the previews, so container children 0 to count−1 are
            // always previews. onEffectSelected depends on that order.
            View moreView = LayoutInflater.from(itemView.getContext()).inflate(R.layout.item_light_effect_more, effectsContainer, false);
            moreView.setOnClickListener((view) -> {
                onMoreClick(controlItem, view);
            });
            effectsContainer.addView(moreView);

            // The favorite icon follows controlItem.enabled, like follows visible and dislike
            // follows checked.
            favoriteIcon.setImageResource(controlItem.enabled ? R.drawable.ai_chat_effect_favorite_s : R.drawable.ai_chat_effect_favorite);
            favoriteContainer.setOnClickListener((view) -> {
                onFavoriteClick(controlItem, view);
            });
            likeIcon.setImageResource(controlItem.visible ? R.drawable.ai_chat_effect_like_s : R.drawable.ai_chat_effect_like);
            dislikeIcon.setImageResource(controlItem.checked ? R.drawable.ai_chat_effect_dislike_s : R.drawable.ai_chat_effect_dislike);
            likeContainer.setOnClickListener((view) -> {
                onLikeClick(controlItem, view);
            });
            dislikeIcon.setImageResource(controlItem.checked ? R.drawable.ai_chat_effect_dislike_s : R.drawable.ai_chat_effect_dislike);
            dislikeContainer.setOnClickListener((view) -> {
                onDislikeClick(controlItem, view);
            });
        }

        /**
         * Stores the new index in controlItem.state and repaints the borders in place, without a
         * rebind. Only the first count children are visited, so the trailing more tile keeps its
         * background. Resource 0 clears a border.
         */
        private void onEffectSelected(ControlItem controlItem, int selectIndex, int count, View view) {
            controlItem.state = selectIndex;
            for (int j = 0; j < count; j++) {
                View child = effectsContainer.getChildAt(j);
                if (child == null) continue;
                if (selectIndex != j) {
                    child.setBackgroundResource(0);
                } else {
                    child.setBackgroundResource(R.drawable.ai_chat_effect_selected_border);
                }
            }
            if (listener != null) {
                listener.onEffectSelected(controlItem, selectIndex);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }

        private void onMoreClick(ControlItem controlItem, View view) {
            if (listener != null) {
                listener.onMoreEffectsClick(controlItem);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }

        private void onFavoriteClick(ControlItem controlItem, View view) {
            if (listener != null) {
                listener.onFavoriteClick(controlItem);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }

        /**
         * Toggles like. Turning it on also clears dislike and plays the like animation, while
         * turning it off plays nothing. For example, visible false and checked true become visible
         * true and checked false, and both icons are redrawn before the listener is called.
         */
        private void onLikeClick(ControlItem controlItem, View view) {
            controlItem.visible = !controlItem.visible;
            if (controlItem.visible) {
                controlItem.checked = false;
                playAnimation(likeAnimation, likeIcon, "like_import");
            }
            likeIcon.setImageResource(controlItem.visible ? R.drawable.ai_chat_effect_like_s : R.drawable.ai_chat_effect_like);
            dislikeIcon.setImageResource(controlItem.checked ? R.drawable.ai_chat_effect_dislike_s : R.drawable.ai_chat_effect_dislike);
            if (listener != null) {
                listener.onLikeClick(controlItem);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }

        /**
         * Toggles dislike. Turning it on clears like, so the two flags are never both true after a
         * tap. No animation is played.
         */
        private void onDislikeClick(ControlItem controlItem, View view) {
            controlItem.checked = !controlItem.checked;
            if (controlItem.checked) {
                controlItem.visible = false;
            }
            likeIcon.setImageResource(controlItem.visible ? R.drawable.ai_chat_effect_like_s : R.drawable.ai_chat_effect_like);
            dislikeIcon.setImageResource(controlItem.checked ? R.drawable.ai_chat_effect_dislike_s : R.drawable.ai_chat_effect_dislike);
            if (listener != null) {
                listener.onDislikeClick(controlItem);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }

        /**
         * Picks the asset by theme: "like_import" becomes "like_import_black.json" in dark mode
         * and "like_import.json" otherwise. The static icon is hidden while the one-shot animation
         * plays. The end listener restores the icon and removes itself, so repeated taps do not
         * pile up listeners.
         */
        private void playAnimation(LottieAnimationView animationView, ImageView iconView, String assetName) {
            String fileName = assetName + (AppUtils.isDarkMode() ? "_black.json" : ".json");
            iconView.setVisibility(View.INVISIBLE);
            animationView.setVisibility(View.VISIBLE);
            animationView.setAnimation(fileName);
            animationView.setRepeatCount(0);
            animationView.addAnimatorListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    animationView.setVisibility(View.GONE);
                    iconView.setVisibility(View.VISIBLE);
                    animationView.removeAnimatorListener(this);
                }
            });
            animationView.playAnimation();
        }
    }

    /**
     * Routine card. It shows the title, time and repeat text, and the whole card is clickable.
     */
    public class AiRoutineViewHolder extends RecyclerView.ViewHolder {

        private ImageView iconView;
        private TextView titleText;
        private TextView timeText;
        private TextView repeatText;

        public AiRoutineViewHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_routine_icon);
            titleText = itemView.findViewById(R.id.tv_routine_title);
            timeText = itemView.findViewById(R.id.tv_routine_time);
            repeatText = itemView.findViewById(R.id.tv_routine_repeat);
        }

        public void bind(TextItem item) {
            titleText.setText(item.first);
            timeText.setText(item.second);
            repeatText.setText(item.third);
            // item.count is used as a drawable resource id. 0 means no icon, and in that case the
            // image left from a previous bind stays.
            if (item.count != 0) {
                iconView.setImageResource(item.count);
            }
            itemView.setOnClickListener((view) -> {
                onRoutineClick(item, view);
            });
        }

        private void onRoutineClick(TextItem item, View view) {
            if (listener != null) {
                listener.onRoutineClick(item);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
    }

    /**
     * Recipe card that renders HTML in a WebView. The WebView's height is driven by heights that
     * the page's own script reports.
     */
    public class AiRecipeWebViewHolder extends RecyclerView.ViewHolder {
        private WebView webView;
        private View generateButton;

        public AiRecipeWebViewHolder(@NonNull View itemView) {
            super(itemView);
            webView = itemView.findViewById(R.id.webview_recipe);
            generateButton = itemView.findViewById(R.id.generate_recipe);
            setupWebView();
        }

        /**
         * JavaScript must be on for the scripts that buildHtml embeds. The bridge name
         * "AndroidWebView" must match the name those scripts call. Bridge methods run off the UI
         * thread, so the height change is posted to the WebView.
         */
        private void setupWebView() {
            webView.getSettings().setJavaScriptEnabled(true);
            // 添加 JavaScript 接口用于高度回调
            webView.addJavascriptInterface(new Object() {
                @JavascriptInterface
                public void onHeightChanged(final int height) {
                    webView.post(() -> {
                        updateWebViewHeight(height);
                    });
                }

                @JavascriptInterface
                public void onWebViewReady() {
                    // 页面加载完成
                }

                private void updateWebViewHeight(int height) {
                    // Converts the page's CSS-pixel height to device pixels by screen density,
                    // truncating the result. A report of 400 at density 2.75 gives 1100.
                    int dpHeight = (int) (height * webView.getContext().getResources().getDisplayMetrics().density);
                    timber.log.Timber.tag(TAG).i("onHeightChanged height:" + dpHeight + ",webview height:" + webView.getHeight());
                    // Layout params are only changed when the height really differs. The page
                    // reports its height many times, and each change starts a new layout pass.
                    if (webView.getHeight() != dpHeight) {
                        ViewGroup.LayoutParams layoutParams = webView.getLayoutParams();
                        layoutParams.height = dpHeight;
                        webView.setLayoutParams(layoutParams);
                    }
                }
            }, "AndroidWebView");

        }

        /**
         * Full bind: renders item.getContent() and refreshes the generate button.
         */
        public void bind(RecipeWebItem item) {
            loadHtml(item.getContent());
            updateGenerateButton(item);
        }

        /**
         * The button shows only once item.streamDone is true. Its listener is set again each time
         * so that it refers to the current item.
         */
        public void updateGenerateButton(RecipeWebItem item) {
            if (generateButton != null) {
                timber.log.Timber.tag(TAG).i("updateGenerateRecipe show icon:" + item.property);
                generateButton.setVisibility(item.streamDone ? View.VISIBLE : View.GONE);
                generateButton.setOnClickListener((view) -> {
                    onGenerateClick(item, view);
                });
            } else {
                timber.log.Timber.tag(TAG).i("generateRecipe==null");
            }
        }

        /**
         * Wraps the content in the styled page and loads it with no base URL.
         */
        private void loadHtml(String content) {
            String html = buildHtml(content);
            timber.log.Timber.tag(TAG).i("styledHtml:" + html);
            webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
            JSHookAop.loadDataWithBaseURL(webView, null, html, "text/html", "UTF-8", null);
        }

        /**
         * Builds a complete page around content, which is inserted into the #content div without
         * escaping, so it must already be markup. The colors are fixed when the page is built, so
         * a theme change only shows after the page is loaded again.
         */
        private String buildHtml(String content) {
            boolean isDarkMode = AppUtils.isDarkMode();
            // In light mode these values equal the keys of the script's colorMap, so the map
            // changes nothing. In dark mode, inline styles written with the light palette are
            // swapped for the dark one. For example, "rgb(88, 95, 102)" becomes "#585F66" through
            // rgbToHex and is then replaced by linkColor. Any alpha in rgba() is dropped.
            String bgColor = isDarkMode ? "#1F262B" : "#FFFFFF";
            String textColor = isDarkMode ? "#F0F5FA" : "#1F2429";
            String linkColor = isDarkMode ? "#B2BDC7" : "#585F66";
            String lineColor = isDarkMode ? "#394045" : "#E2E7EB";
            // The accent, used for list markers, links and quote borders, is the same in both
            // themes.
            String accentColor = "#FC8E35";

            // Body text uses linkColor, while headings and table headers use textColor.
            // notifyHeight measures #content, or the body if #content is missing, and reports only
            // positive heights. It runs on DOMContentLoaded, on window load, when any image loads
            // or fails, 50ms after each DOM change, and at fixed delays up to 2000ms, so late
            // layout still reaches the Java side.
            return "<!DOCTYPE html><html><head>"
                    + "<meta charset=\"UTF-8\">"
                    + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=no\">"
                    + "<style>"
                    + "* { margin: 0; padding: 0; box-sizing: border-box; }"
                    + "body { font-family: -apple-system, BlinkMacSystemFont, sans-serif; font-size: 15px; line-height: 1.6; color: " + linkColor + "; background-color: " + bgColor + "; word-wrap: break-word; overflow-wrap: break-word; }"
                    + "h1 { font-size: 20px; font-weight: 600; margin: 12px 0 8px 0; color: " + textColor + "; }"
                    + "h2 { font-size: 18px; font-weight: 600; margin: 10px 0 6px 0; color: " + textColor + "; }"
                    + "h3 { font-size: 16px; font-weight: 600; margin: 8px 0 4px 0; color: " + textColor + "; }"
                    + "p { margin: 6px 0; }"
                    + "ul, ol { padding-left: 20px; margin: 6px 0; }"
                    + "li { margin: 4px 0; }"
                    + "li::marker { color: " + accentColor + "; }"
                    + "a { color: " + accentColor + "; text-decoration: none; }"
                    + "img { max-width: 100%; height: auto; border-radius: 8px; margin: 8px 0; }"
                    + "table { width: 100%; border-collapse: collapse; margin: 8px 0; }"
                    + "th, td { padding: 6px 8px; border: 1px solid " + lineColor + "; text-align: left; font-size: 14px; }"
                    + "th { font-weight: 600; color: " + textColor + "; }"
                    + "hr { border: none; border-top: 1px solid " + lineColor + "; margin: 8px 0; }"
                    + "pre, code { font-size: 13px; border-radius: 4px; }"
                    + "blockquote { border-left: 3px solid " + accentColor + "; padding-left: 10px; margin: 8px 0; opacity: 0.8; }"
                    + "</style>"
                    + "</head><body>"
                    + "<div id=\"content\">" + content + "</div>"
                    + "<script>"
                    + "(function() {"
                    + "function notifyHeight() {"
                    + "try {"
                    + "var content = document.getElementById('content');"
                    + "var h = content ? content.scrollHeight : document.body.scrollHeight;"
                    + "if (h > 0) {"
                    + "AndroidWebView.onHeightChanged(h);"
                    + "AndroidWebView.onWebViewReady();"
                    + "}"
                    + "} catch(e) {}"
                    + "}"
                    + "var observer = new MutationObserver(function(mutations) {"
                    + "setTimeout(notifyHeight, 50);"
                    + "});"
                    + "document.addEventListener('DOMContentLoaded', function() {"
                    + "var content = document.getElementById('content');"
                    + "if (content) {"
                    + "observer.observe(content, { childList: true, subtree: true });"
                    + "}"
                    + "document.querySelectorAll('#content img').forEach(function(img) {"
                    + "img.addEventListener('load', notifyHeight);"
                    + "img.addEventListener('error', notifyHeight);"
                    + "if (img.complete) { setTimeout(notifyHeight, 50); }"
                    + "});"
                    + "notifyHeight();"
                    + "});"
                    + "window.onload = function() { notifyHeight(); };"
                    + "setTimeout(notifyHeight, 100);"
                    + "setTimeout(notifyHeight, 300);"
                    + "setTimeout(notifyHeight, 500);"
                    + "setTimeout(notifyHeight, 1000);"
                    + "setTimeout(notifyHeight, 2000);"
                    + "})();"
                    + "</script>"
                    + "<script>"
                    + "document.addEventListener('DOMContentLoaded', function() {"
                    + "function rgbToHex(rgbString) {"
                    + "var matches = rgbString.match(/^rgba?\\(\\s*(\\d+)\\s*,\\s*(\\d+)\\s*,\\s*(\\d+)(?:\\s*,\\s*[\\d.]+)?\\s*\\)$/);"
                    + "if (!matches) return null;"
                    + "var r = parseInt(matches[1], 10);"
                    + "var g = parseInt(matches[2], 10);"
                    + "var b = parseInt(matches[3], 10);"
                    + "return '#' + ((1 << 24) + (r << 16) + (g << 8) + b).toString(16).slice(1).toUpperCase();"
                    + "}"
                    + "var colorMap = {"
                    + "'#FFFFFF': '" + bgColor + "',"
                    + "'#1F2429': '" + textColor + "',"
                    + "'#585F66': '" + linkColor + "',"
                    + "'#E2E7EB': '" + lineColor + "'"
                    + "};"
                    + "document.querySelectorAll('[style]').forEach(function(el) {"
                    + "var style = el.getAttribute('style');"
                    + "if (style) {"
                    + "style = style.replace(/rgba?\\([^)]+\\)/gi, function(match) {"
                    + "var hex = rgbToHex(match);"
                    + "return hex ? hex : match;"
                    + "});"
                    + "for (var key in colorMap) {"
                    + "style = style.replace(new RegExp(key, 'gi'), colorMap[key]);"
                    + "}"
                    + "el.setAttribute('style', style);"
                    + "}"
                    + "});"
                    + "});"
                    + "</script>"
                    + "</body></html>";
        }

        /**
         * Forwards the recipe item when a listener is set and tracks the click.
         */
        private void onGenerateClick(RecipeWebItem item, View view) {
            if (listener != null) {
                listener.onRecipeClick(item);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
    }


    /**
     * Recipe card that lays out a markdown reply in separate views for title, description, meta
     * line, ingredients, steps and free text, with an optional image above them.
     */
    public class AiRecipeMarkdownViewHolder extends RecyclerView.ViewHolder {
        private TextView titleText;
        private TextView descriptionText;
        private TextView metaText;
        private View divider;
        private TextView ingredientsTitle;
        private TextView ingredientsText;
        private TextView stepsTitle;
        private TextView stepsText;
        private TextView contentText;
        private View generateButton;
        private android.widget.ImageView imageView;

        public AiRecipeMarkdownViewHolder(@NonNull View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.tv_recipe_title);
            descriptionText = itemView.findViewById(R.id.tv_recipe_description);
            metaText = itemView.findViewById(R.id.tv_recipe_meta);
            divider = itemView.findViewById(R.id.divider);
            ingredientsTitle = itemView.findViewById(R.id.tv_ingredients_title);
            ingredientsText = itemView.findViewById(R.id.tv_ingredients_list);
            stepsTitle = itemView.findViewById(R.id.tv_steps_title);
            stepsText = itemView.findViewById(R.id.tv_steps_list);
            contentText = itemView.findViewById(R.id.tv_markdown_content);
            generateButton = itemView.findViewById(R.id.generate_recipe);
            imageView = itemView.findViewById(R.id.iv_recipe_image);
        }

        /**
         * Renders the text sections, then loads the image, then shows or hides the generate
         * button.
         */
        public void bind(RecipeWebItem item) {
            String markdown = item.getMarkdown();
            timber.log.Timber.tag(TAG).i("AiRecipeMarkdownViewHolder bind markdown:" + markdown);
            renderMarkdown(markdown);
            loadImage(item.getImageUrl());
            updateGenerateButton(item);
        }

        /**
         * A null or empty URL hides the image. Otherwise Glide loads it with corners rounded by
         * 8dp, which is 24px at density 3. Both callbacks return false, so Glide still handles
         * setting the image into the target. A successful load also calls onImageLoaded.
         */
        private void loadImage(String imageUrl) {
            timber.log.Timber.tag(TAG).i("loadRecipeImage imageUrl: " + imageUrl);
            if (TextUtils.isEmpty(imageUrl)) {
                imageView.setVisibility(View.GONE);
                return;
            }
            imageView.setVisibility(View.VISIBLE);
            int cornerRadius = (int) (8 * itemView.getContext().getResources().getDisplayMetrics().density);
            com.bumptech.glide.load.resource.bitmap.RoundedCorners transformation = new com.bumptech.glide.load.resource.bitmap.RoundedCorners(cornerRadius);
            com.bumptech.glide.Glide.with(itemView.getContext())
                    .load(imageUrl)
                    .transform(transformation)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                            if (listener != null) {
                                listener.onImageLoaded();
                            }
                            return false;
                        }
                    })
                    .into(imageView);
        }

        /**
         * Same rule as the WebView card: the button is visible only when streamDone is true.
         */
        public void updateGenerateButton(RecipeWebItem item) {
            if (generateButton != null) {
                timber.log.Timber.tag(TAG).i("AiRecipeMarkdownViewHolder updateGenerateRecipe show icon:" + item.property);
                generateButton.setVisibility(item.streamDone ? View.VISIBLE : View.GONE);
                generateButton.setOnClickListener((view) -> {
                    onGenerateClick(item, view);
                });
            }
        }

        /**
         * Parses the markdown line by line. All section views are hidden first, so a recycled
         * holder shows no leftover sections. For example, "# Soup", "Quick dinner", "> 20 min", an
         * ingredients heading, "- salt", a steps heading and "1. Boil" give the title Soup, the
         * description, the meta line, "• salt", "1. Boil" and the divider, with the free-text view
         * hidden.
         */
        private void renderMarkdown(String markdown) {
            // Hide all views first
            titleText.setVisibility(View.GONE);
            descriptionText.setVisibility(View.GONE);
            metaText.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            ingredientsTitle.setVisibility(View.GONE);
            ingredientsText.setVisibility(View.GONE);
            stepsTitle.setVisibility(View.GONE);
            stepsText.setVisibility(View.GONE);
            contentText.setVisibility(View.GONE);

            // Null or empty markdown leaves every section hidden.
            if (TextUtils.isEmpty(markdown)) {
                contentText.setVisibility(View.GONE);
                return;
            }

            // Splits on newline only. The trim below removes any trailing carriage return.
            String[] lines = markdown.split("\n");
            // lastSection holds the last recognised heading: empty, then "title", "ingredients" or
            // "steps". It decides where later list items and plain lines go.
            String lastSection = "";
            StringBuilder ingredientsBuilder = new StringBuilder();
            StringBuilder stepsBuilder = new StringBuilder();
            StringBuilder otherContent = new StringBuilder();
            boolean hasTitle = false;
            boolean hasMeta = false;
            boolean hasDescription = false;
            boolean hasIngredients = false;
            boolean hasSteps = false;

            for (String line : lines) {
                line = line.trim();
                if (line.isEmpty()) continue;

                // A "## " line does not start with "# ", so the order of these checks does not
                // matter. A later title line overwrites an earlier one.
                if (line.startsWith("# ")) {
                    // H1 - Title
                    String title = line.substring(2).trim();
                    if (!title.isEmpty()) {
                        titleText.setText(title);
                        titleText.setVisibility(View.VISIBLE);
                        hasTitle = true;
                    }
                    lastSection = "title";
                } else if (line.startsWith("## ")) {
                    // H2 - Section header
                    String sectionTitle = line.substring(3).trim();
                    // A second-level heading counts only if it contains one of the ingredient or
                    // step keywords. Any other heading leaves lastSection as it was.
                    if (sectionTitle.contains("食材") || sectionTitle.contains("原料")) {
                        ingredientsTitle.setText(sectionTitle);
                        ingredientsTitle.setVisibility(View.VISIBLE);
                        hasIngredients = true;
                        lastSection = "ingredients";
                    } else if (sectionTitle.contains("步骤") || sectionTitle.contains("做法")) {
                        stepsTitle.setText(sectionTitle);
                        stepsTitle.setVisibility(View.VISIBLE);
                        hasSteps = true;
                        lastSection = "steps";
                    }
                } else if (line.startsWith("> ")) {
                    // Blockquote - Meta info
                    String meta = line.substring(2).trim();
                    if (!meta.isEmpty()) {
                        metaText.setText(meta);
                        metaText.setVisibility(View.VISIBLE);
                        hasMeta = true;
                    }
                } else if (line.startsWith("- ")) {
                    // List item - Ingredient or other; ignored inside the steps section
                    String text = line.substring(2).trim();
                    if ("ingredients".equals(lastSection)) {
                        if (ingredientsBuilder.length() > 0) ingredientsBuilder.append("\n");
                        ingredientsBuilder.append("• ").append(text);
                    } else if (!"steps".equals(lastSection)) {
                        if (otherContent.length() > 0) otherContent.append("\n");
                        otherContent.append("• ").append(text);
                    }
                } else if (line.matches("^\\d+\\.\\s.*")) {
                    // Numbered list item - Step
                    if ("steps".equals(lastSection)) {
                        if (stepsBuilder.length() > 0) stepsBuilder.append("\n");
                        stepsBuilder.append(line);
                    }
                } else if ("title".equals(lastSection) && !hasDescription) {
                    // Description after title
                    descriptionText.setText(line);
                    descriptionText.setVisibility(View.VISIBLE);
                    hasDescription = true;
                } else if (!"ingredients".equals(lastSection) && !"steps".equals(lastSection)) {
                    // Other content outside the ingredients and steps sections
                    if (otherContent.length() > 0) otherContent.append("\n");
                    otherContent.append(line);
                }
            }

            // Set collected content
            if (ingredientsBuilder.length() > 0) {
                ingredientsText.setText(ingredientsBuilder.toString());
                ingredientsText.setVisibility(View.VISIBLE);
            }

            if (stepsBuilder.length() > 0) {
                stepsText.setText(stepsBuilder.toString());
                stepsText.setVisibility(View.VISIBLE);
            }

            // Free text is shown only when the reply has no title, ingredients or steps heading. A
            // reply with none of these shows its bullets and plain lines as a single block.
            if (otherContent.length() > 0 && !hasTitle && !hasIngredients && !hasSteps) {
                contentText.setText(otherContent.toString());
                contentText.setVisibility(View.VISIBLE);
            }

            // Show divider if we have meta or ingredients
            if (hasMeta || hasIngredients) {
                divider.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Forwards the recipe item when a listener is set and tracks the click.
         */
        private void onGenerateClick(RecipeWebItem item, View view) {
            if (listener != null) {
                listener.onRecipeClick(item);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
    }

    /**
     * Actions from the chat cards. Because it extends DeviceControlListener, one object handles
     * both the chat callbacks and the device-card callbacks. onImageLoaded fires after a recipe
     * image is ready.
     */
    public interface ChatEventListener extends DeviceControlListener {
        void onFeedbackSubmit(SimpleTextItem item, String feedback, String extraFeedback);

        void onRecommendWordClick(String keyword);

        void onEffectConfigClick(JSONObject jsonObject);

        void onEffectImageFavorite(EffectModeItem item);

        void onEffectImageUnfavorite(EffectModeItem item);

        void onLuaEffectFavorite(EffectImageItem item);

        /**
         * Receives the title of the effect item whose generate-more button was tapped.
         */
        void onGenerateMore(String desc);

        void onImageLoaded();
    }

    /**
     * Callbacks for the device-control cards: on/off, brightness, color temperature, color, light
     * effects, routines and recipes.
     */
    public interface DeviceControlListener {
        void onTurnOn(ItemsGroup item);

        void onTurnOff(ItemsGroup item);

        void onArrowClick(ItemsGroup item);

        void onRoomTabClick(int position, ItemData room, ItemsGroup item);

        void onBrightnessClick(BrightnessItem item);

        /**
         * selectedDevice is null when the value comes from the card's own slider, and set when it
         * comes from the per-device dialog.
         */
        void onBrightnessChanged(BrightnessItem item, int value, DeviceBrightnessDialog.DeviceItem selectedDevice);

        void onCctClick(TemperatureItem item);

        void onCctChanged(TemperatureItem item, int progress);

        void onColorClick(ColorItem item);

        /**
         * The second argument is the packed color int from the slider, as the color card passes
         * item.color.
         */
        void onColorChanged(ColorItem item, int progress);

        /**
         * index is the tile position in the preview row, which is already stored in
         * controlItem.state when this is called.
         */
        void onEffectSelected(ControlItem controlItem, int index);

        void onMoreEffectsClick(ControlItem controlItem);

        void onFavoriteClick(ControlItem controlItem);

        void onLikeClick(ControlItem controlItem);

        void onDislikeClick(ControlItem controlItem);

        void onRoutineClick(TextItem item);

        void onRecipeClick(RecipeWebItem item);
    }

    /** What a recommended reply asks for: send it, open an edit page or a device's control, or a toast. */
    public interface OnRecommendClickListener {
        void onRecommendSend(String text, int mode);

        void onJumpPageEdit(String url, String title);

        void onJumpRoutineEdit(String routineId);

        void onApplyRecipe(JSONObject property);

        void onEdit(JSONObject params);

        void onControl();

        void showToast(String text);
    }
}
