/*
 * Runs a chat screen where the user types a request or holds to speak one. It sends the request to
 * one of four backend flows, chosen by the AI type that the hosting AIChatActivity reports, and
 * shows the replies as RecyclerView rows. sendUserText adds the user's title row plus a divider
 * and passes the divider's index to a callback; that callback later overwrites the same slot with
 * reply text, recipe HTML or an effect preview. The streaming callback types the reply out one
 * character every 30 ms, then hands the control data to AIChatService (found through ARouter) and
 * reports the outcome through AiChatReporter. Voice input runs through SpeechRecognizerHelper
 * between the input view's hold start and hold end, with a 60-second auto-stop and a wave
 * animation on handler2. Adapter changes are meant to happen on the main thread, which is why
 * showMessages and insertMessages post through the activity.
 */
package com.garnorex.aichat.activity;

import android.Manifest;
import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.github.penfeizhou.animation.apng.APNGDrawable;
import com.github.penfeizhou.animation.loader.AssetStreamLoader;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garnorex.aichat.R;
import com.garnorex.aichat.AiChatReporter;
import com.garnorex.aichat.adapter.AdapterItem;
import com.garnorex.aichat.adapter.AiChatAdapter;
import com.garnorex.aichat.adapter.ControlItem;
import com.garnorex.aichat.adapter.DividerItem;
import com.garnorex.aichat.adapter.EffectImageItem;
import com.garnorex.aichat.adapter.EffectModeItem;
import com.garnorex.aichat.adapter.ListItem;
import com.garnorex.aichat.adapter.PlaceholderItem;
import com.garnorex.aichat.adapter.RecipeWebItem;
import com.garnorex.aichat.adapter.SimpleTextItem;
import com.garnorex.aichat.adapter.TextItem;
import com.garnorex.aichat.adapter.TitleItem;
import com.garnorex.aichat.aicontrol.AiControlData;
import com.garnorex.aichat.aicontrol.AiControlDataTransform;
import com.garnorex.aichat.http.EffectMode;
import com.garnorex.aichat.http.EffectModeApi;
import com.garnorex.base.utils.ColorUtils2;
import com.garnorex.aichat.util.HtmlMarkdownConverter;
import com.garnorex.aichat.view.LdsAichatMagicView;
import com.garnorex.aichat.view.SoundWaveView;
import com.garnorex.aichat.voice.SpeechRecognizerHelper;
import com.garnorex.base.jsbridge2.WVJBWebView;
import com.garnorex.base.ui.BaseFragment;
import com.garnorex.base.utils.DensityUtils;
import com.garnorex.base.utils.HexUtils;
import com.garnorex.base.utils.ToastUtils2;
import com.garnorex.base.views.LDSPermissionGuide;
import com.garnorex.base.views.LDSPermissitonGuideFragment;
import com.garnorex.serviceinterface.AIChatService;
import com.garnorex.serviceinterface.LuaEffectService;
import com.garnorex.serviceinterface.event.Event;
import com.garnorex.serviceinterface.event.JsCallH5ByNativeEvent;
import com.garnorex.serviceinterface.listener.OnBridgeRespListener;
import com.garnorex.serviceinterface.listener.OnHttpCallback;
import com.garnorex.serviceinterface.utils.PubUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

import timber.log.Timber;

public class AiChatVoicePromptFragment extends BaseFragment {

    /**
     * Set from the fragment arguments in initViews. It is sent with stream, effect and preview
     * requests, and it labels reports and failure tips when roomId is empty.
     */
    String deviceId;
    /**
     * Kept so that the runnable passed to the permission request can dismiss the guide shown here;
     * it stays null until the guide first appears.
     */
    private LDSPermissitonGuideFragment permissionGuideFragment;
    AiChatAdapter adapter;
    /**
     * The pending 60-second auto-stop for the current voice session; stopSpeak disposes it so it
     * cannot fire after a normal release.
     */
    private Disposable timeoutDisposable;
    private String aiType;
    /**
     * JSON array text of earlier turns, each with role and message keys, replayed once by
     * restoreHistory.
     */
    private String dialogues;
    private AiChatInputView inputView;

    /**
     * Passed unchanged to every EffectModeApi request so that the backend can tie turns together.
     */
    String sessionId;

    RecyclerView recyclerView;
    private ImageView loadingImageView;
    private SoundWaveView soundWaveView;
    /**
     * A new helper replaces this one on every startVoiceInput, so stopSpeak and onDestroy act only
     * on the most recent session.
     */
    private SpeechRecognizerHelper voiceRecognizer;

    private LdsAichatMagicView magicView;

    /**
     * When true and the microphone permission is missing, initViews starts the permission flow 500
     * ms after setup without waiting for a hold.
     */
    private boolean fromAiFloatInput;

    @Override
    protected int getLayoutId() {
        return R.layout.ai_chat_voice_prompt_fragment;
    }
    /**
     * Source of the random bar heights that waveRunnable feeds to magicView.
     */
    private Random random = new Random();

    /**
     * Sent as hasChange in the close event that onDestroy passes to AIChatService.
     */
    boolean hasChange = false;
    /**
     * Cached by getLuaService after the first successful ARouter lookup.
     */
    private LuaEffectService luaEffectService;
    /**
     * A handler bound to the main looper, so the wave frames and the delayed permission check it
     * posts can touch views directly.
     */
    private Handler handler2 = new Handler(Looper.getMainLooper());

    /**
     * Rebuilt as a new list of 100 values on every wave frame.
     */
    private List waveValues;

    /**
     * Each run builds 100 random floats in [0, 1), hands them to magicView and re-posts itself 100
     * ms later. That gives about ten frames a second until hideWaveView removes the runnable from
     * handler2.
     */
    public Runnable waveRunnable = new Runnable() {
        @Override
        public void run() {
            waveValues = new ArrayList<>();
            for (int i = 0; i < 100; i++) {
                float value = random.nextFloat();
                waveValues.add(value);
            }

            magicView.updateWave(waveValues);

            handler2.postDelayed(this, 100); // 设置下一次更新的延迟（100毫秒）
        }
    };
    /**
     * roomId takes precedence over deviceId in report labels. navigateDeviceControl falls back to
     * it only when both deviceId and groupId are empty.
     */
    String roomId;
    String groupId;

    @Override
    protected void initViews(View view) {
        PubUtils.setLanguage(getContext());
        sessionId = getArguments().getString("sessionId");
        groupId = getArguments().getString("groupId");
        deviceId = getArguments().getString("deviceId");
        roomId = getArguments().getString("roomId");
        aiType = getArguments().getString("aiType");
        dialogues = getArguments().getString("dialogues");
        fromAiFloatInput = getArguments().getBoolean("from_ai_float_input");
        recyclerView = view.findViewById(R.id.chat_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext())); // 设置消息列表 LayoutManager
        // Spacing rule: each row gets 12 dp below it by default. A bubble-type row followed by
        // another bubble row gets -20 dp so the two overlap, a bubble followed by a tip row keeps
        // 12 dp, and a bubble followed by anything else gets -5 dp. A bubble that is the last row
        // keeps the 12 dp default.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view1, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view1, parent, state);
                // 基础间距
                outRect.bottom = DensityUtils.dp2px(getContext(), 12);
                int position = parent.getChildAdapterPosition(view1);
                // A row being removed reports NO_POSITION (-1), and layout can run before the
                // adapter is created, so both cases keep only the base spacing.
                if (position < 0 || adapter == null) return;
                int type = adapter.getItemViewType(position);
                if (isBubbleType(type) && position + 1 < adapter.getItemCount()) {
                    int nextType = adapter.getItemViewType(position + 1);
                    if (isBubbleType(nextType)) {
                        outRect.bottom = DensityUtils.dp2px(getContext(), -20);
                    }else if(isTipType(nextType)){
                        outRect.bottom = DensityUtils.dp2px(getContext(), 12);
                    } else {
                        outRect.bottom = DensityUtils.dp2px(getContext(), -5);
                    }
                }

                // 左右边距
                if (isBubbleType(type) || type == 7) {
                    outRect.left = DensityUtils.dp2px(getContext(), 5);
                    outRect.right = DensityUtils.dp2px(getContext(), 16);
                }else if (isTipType(type)) {
                    outRect.left = DensityUtils.dp2px(getContext(), 16);
                    outRect.right = DensityUtils.dp2px(getContext(), 8);
                }else{
                    outRect.left = DensityUtils.dp2px(getContext(), 16);
                    outRect.right = DensityUtils.dp2px(getContext(), 16);
                }
            }
        });
        loadingImageView = view.findViewById(R.id.ai_speak_loading_view);
        soundWaveView =  view.findViewById(R.id.sound_wave_view);
        magicView = view.findViewById(R.id.magic_view);
        // The adapter takes aiType and a click listener; its rows are the AdapterItem objects
        // added by showMessages and insertMessages.
        adapter = new AiChatAdapter(getContext(),aiType,new com.garnorex.aichat.activity.AiChatVoicePromptListener(this));
        recyclerView.setAdapter(adapter);
        recyclerView.scrollToPosition(adapter.getItemCount() - 1);
        inputView = view.findViewById(R.id.ai_chat_input_view);
        // initView must run before the listener is set, so the input view is fully built when hold
        // and send events start to arrive.
        inputView.initView();
        setTouchListeners(view);
        //延迟500ms，拉起权限申请
        if (fromAiFloatInput &&
            ! EasyPermissions.hasPermissions(getContext(), new String[]{Manifest.permission.RECORD_AUDIO})) {
            handler2.postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkPermissionAndStart();
                }
            }, 500);
        }


        // Hold start goes through the permission check before recording, hold end stops the
        // session, and typed text goes straight to sendUserText.
        inputView.setOnChatInputViewListener(new AiChatInputView.OnChatInputViewListener() {
            @Override
            public void onHoldStart() {
                checkPermissionAndStart();
            }

            @Override
            public void onHoldEnd() {
                stopSpeak();
            }

            @Override
            public void onSendText(String text) {
                sendUserText(text);
            }
        });
        // Only the general AI type fetches recommended words. restoreHistory is called only from
        // this callback, on success or failure, so past dialogues are replayed only for this type.
        if (((AIChatActivity) getActivity()).isGeneralAi()) {
            new EffectModeApi().getDotisRecommendWord(new OnHttpCallback() {
                
                public void onRecommendWords(List recommendWordList) {
                    boolean hasListItem = false;
                    // Every existing ListItem gets the new words in place and is refreshed; a new
                    // list row is inserted at the top only when none exists yet.
                    for (AdapterItem item : (List<AdapterItem>) adapter.getItems()) {
                        if (item instanceof ListItem) {
                            ((ListItem) item).items = recommendWordList;
                            adapter.notifyItemChanged(adapter.getItems().indexOf(item));
                            hasListItem = true;
                        }
                    }
                    if (!hasListItem) {
                        ListItem listItem = ListItem.create(recommendWordList); // 创建列表消息
                        insertMessages(0, listItem); // 显示消息
                    }
                    // History is restored after the list row has been queued, so replayed messages
                    // follow the recommendations.
                    restoreHistory();
                }

                @Override
                public void onFail(int errorCode, String message) {
                    super.onFail(errorCode, message);
                    restoreHistory(); // 失败时也显示历史
                }

                @Override
                public void onResult(Object data) {
                    onRecommendWords((List)data);
                }
            });
        }


    }

    public void logDebug2(String msg) {
        // Tags each log line with the runtime class name, which lets all callbacks in this screen
        // share one log tag.
        Timber.tag(getClass().getSimpleName()).i(msg);
    }

    public LuaEffectService getLuaService() {
        // A failed lookup leaves the field null, so the next call tries ARouter again instead of
        // caching the failure.
        if (luaEffectService == null) {
            luaEffectService = (LuaEffectService) ARouter.getInstance().navigation(LuaEffectService.class);
        }
        return luaEffectService;
    }

    public void checkPermissionAndStart() {
        String[] perms = {Manifest.permission.RECORD_AUDIO};
        // With RECORD_AUDIO already granted, recording starts at once. Otherwise the
        // voice-recognition guide is shown, and its action button starts the system request
        // through requestAudioPermission.
        if (EasyPermissions.hasPermissions(getContext(), perms)) {
            startVoiceInput();
        } else {
            LDSPermissionGuide.VoiceRecognitionGuideParam voiceParam = new LDSPermissionGuide.VoiceRecognitionGuideParam(getContext());
            permissionGuideFragment = LDSPermissionGuide.showGuide(
                    (FragmentActivity) getContext(), voiceParam,
                    new LDSPermissitonGuideFragment.OnGuideClickListener() {
                        @Override
                        public void onActionClick(LDSPermissitonGuideFragment guideFragment) {
                            requestAudioPermission(guideFragment, (FragmentActivity) getContext());
                        }

                        @Override
                        public void onCloseClick() {

                        }
                    }
            );
        }
    }

    /**
     * Starts one listening session. It shows the recipe sound wave or the APNG loading image, adds
     * a placeholder row, creates a new recognizer whose callbacks remove that placeholder, starts
     * listening, arms the 60-second auto-stop and finally starts the magic wave.
     */
    public void startVoiceInput() {
        if(((AIChatActivity)getActivity()).isRecipeAi()){
            showSpeakingAnimation();
        }else {
            playApng("dotis.apng");
        }
        inputView.setSpeedFast(true);
        PlaceholderItem placeholder = PlaceholderItem.create();
        showMessages(placeholder);
        // Called on the main thread, runOnUiThread adds the placeholder at once, so the last index
        // is the placeholder's slot that both callbacks later remove.
        int position = adapter.getItemCount() - 1;
        voiceRecognizer = new SpeechRecognizerHelper(getContext(), new SpeechRecognizerHelper.RecognitionCallback() {
            @Override
            public void onTextReady(String text) {
                // An empty result leaves the placeholder in place. A non-empty one removes it and
                // runs the same send flow as typed text.
                if (!TextUtils.isEmpty(text)) {
                    adapter.removeItem(placeholder);
                    adapter.notifyItemRemoved(position);
                    sendUserText(text);
                }
            }

            @Override
            public boolean isPaused() {
                return isSpeakingLoading();
            }

            @Override
            public void onError(int code, String msg) {
                // On error the placeholder is swapped for a title row showing the recognizer's
                // message. Any exception while doing so is only logged, so a failed callback never
                // escapes to the recognizer.
                try {
                    logDebug2("onError error:" + msg);
                    adapter.removeItem(placeholder);
                    adapter.notifyItemRemoved(position);
                    TitleItem titleItem = TitleItem.create(msg);
                    showMessages(titleItem);
                } catch (Exception e) {
                    logDebug2("startVoiceRecognize onError:" + e.getMessage());
                }

            }

            @Override
            public void onRmsChanged(float rmsdB) {
                // Volume changes drive the sound-wave view; updateSoundWave ignores them while
                // that view is hidden.
                logDebug2("onRmsChanged rmsdb:" + rmsdB);
                updateSoundWave(rmsdB);
            }
        });
        voiceRecognizer.startListening();
        // Fires once, 60 s after recording begins, on the main thread.
        timeoutDisposable = Observable.just(1)
                .delay(60000, TimeUnit.MILLISECONDS)  // 延迟60秒
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer unused) {
                        logDebug2("60s到了，停止语音");
                        // This only resets the input view's hold state and does not call stopSpeak
                        // itself.
                        inputView.resetHoldState();
                    }
                });
        showWaveView();
    }

    public void showWaveView() {
        // The view is made visible before the first frame is posted, so the first frame is drawn
        // on a visible view.
        magicView.setVisibility(View.VISIBLE);
        handler2.post(waveRunnable);
    }

    /**
     * Ends the session in roughly the reverse order of startVoiceInput: it cancels the auto-stop,
     * hides both indicators, stops the recognizer if one was ever created, slows the input view
     * and stops the wave.
     */
    public void stopSpeak() {
        logDebug2("onStopSpeak");
        if (timeoutDisposable != null && !timeoutDisposable.isDisposed()) {
            timeoutDisposable.dispose();
        }
        loadingImageView.setVisibility(View.GONE);
        hideSoundWave();
        if (voiceRecognizer != null) {
            voiceRecognizer.stopListening();
        }
        inputView.setSpeedFast(false);
        hideWaveView();
    }

    public void hideWaveView() {
        // Removing the runnable stops the re-post chain; without it the wave would keep generating
        // frames while hidden.
        handler2.removeCallbacks(waveRunnable);
        magicView.setVisibility(View.GONE);

    }


    /**
     * Replays stored turns. Every Ai entry is appended as a SimpleTextItem, and only the last User
     * entry is kept. For example, User a, Ai b, User c shows b and then sends c.
     */
    private void restoreHistory() {
        if (!TextUtils.isEmpty(dialogues)) {
            try {
                JSONArray dialogueArray = new JSONArray(dialogues);
                String msg = "";
                for (int i = 0; i < dialogueArray.length(); i++) {
                    JSONObject entry = dialogueArray.getJSONObject(i);
                    String sender = entry.optString("role");
                    String msg2 = entry.optString("message");
                    if ("Ai".equals(sender)) {
                        SimpleTextItem aiMsg = SimpleTextItem.create(msg2);
                        adapter.addItem(aiMsg);
                        adapter.notifyItemInserted(adapter.getItemCount() - 1);
                    } else if ("User".equals(sender)) {
                        msg = msg2;
                    }
                }
                // Re-sending the last user message adds it as a new title row and asks the backend
                // for a fresh reply.
                if (!TextUtils.isEmpty(msg)) {
                    sendUserText(msg);
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Inserts on the UI thread at a fixed index; if the fragment is detached and getActivity is
     * null, the items are dropped.
     */
    private void insertMessages(int position, AdapterItem... items) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                updateMessagesAt(items, position);
            });
        }
    }

    final void showMessages(AdapterItem... items) {
        // Appends on the UI thread in argument order; items are dropped without notice when the
        // fragment has no activity.
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                addMessagesToAdapter(items);
            });
        }
    }

    /**
     * Adds each item at the end. When a bubble is added next to another bubble, the earlier row is
     * refreshed so that its bottom offset is computed again with the new neighbour.
     */
    private void addMessagesToAdapter(AdapterItem[] items) {
        for (AdapterItem item : items) {
            adapter.addItem(item);
            if (isBubbleType(item.getViewType())) {
                int itemCount = adapter.getItemCount();
                // itemCount - 1 > 0 means at least two rows exist, so itemCount - 2 is the row
                // before the new one. With 5 rows, row 3 is checked and refreshed with the
                // update_offset payload.
                if (itemCount - 1 > 0) {
                    // 连续气泡时刷新上一条的间距
                    itemCount -= 2;
                    if (isBubbleType(adapter.getItemViewType(itemCount))) {
                        adapter.notifyItemChanged(itemCount, "update_offset");
                    }
                }
            }
        }
        // Runs once after the whole batch, so only the last index is announced as inserted before
        // the smooth scroll.
        scrollToBottom();
    }

    /**
     * Every item is inserted at the same index, so a batch ends up in reverse order: inserting A
     * then B at 0 leaves B above A.
     */
    private void updateMessagesAt(AdapterItem[] items, int position) {
        for (AdapterItem item : items) {
            adapter.insertItem(item, position);
            adapter.notifyItemInserted(position);
        }
        recyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
    }

    // 带消息类型的气泡类型判断
    private boolean isBubbleType(int type) {
        return type == 1 || type == 2 || type == 8 || type == 14 || type == 9 || type == 12 || type == 11
                || type == 10 || type == 15 || type == 16;
    }

    private boolean isTipType(int type){
        // Rows of this type get 12 dp after a bubble and their own side margins.
        return type == 5;
    }

    /**
     * Opens the recipe edit web page with the recipe property object as its params; a null
     * property goes in as a null params value.
     */
    public void jumpToRecipeEdit(JSONObject property) {
        try {
            logDebug2("jumpToRecipeEditPage property:" + (property!=null?property.toString():"null"));
            JSONObject param = new JSONObject();
            param.put("page", "recipeEditPage");
            param.put("params", property);
            pushWebPage(param);
        }catch (Exception e){
            logDebug2("jumpToRecipeEditPage fail:"+e.getMessage());
        }
    }

    public void jumpToRoutineEdit(String routineId) {
        try {
            // An empty routine id shows a toast and returns, so no navigation is attempted.
            if(TextUtils.isEmpty(routineId)){
                ToastUtils2.showToastOnce(getContext(),"create routine fail, can not to edit");
                return;
            }
            logDebug2("jumpToRoutineEditPage routineId:" + routineId);
            JSONObject param = new JSONObject();
            param.put("page","RoutineEditPage");
            JSONObject propertyObj = new JSONObject();
            propertyObj.put("routineId",routineId);
            param.put("params", propertyObj);
            pushWebPage(param);
        }catch (Exception e){
            logDebug2("jumpToRoutineEditPage fail:"+e.getMessage());
        }
    }

    /**
     * Asks the web layer, through EventBus, to push the page named in param.page with
     * param.params. Each response is reported with its code, and with desc as the error message
     * when the code is not 200.
     */
    public void pushWebPage(JSONObject param) {
        try {
            JsCallH5ByNativeEvent navigatorEvent = new JsCallH5ByNativeEvent("Navigator", "push", param.toString(), new OnBridgeRespListener() {
                @Override
                public void onResult(String data, WVJBWebView webView) {
                    logDebug2("navigatorPush:" + param + ",response:" + data);
                    HashMap map = new HashMap();
                    map.put("page",param.optString("page"));
                    map.put("params",param.optJSONObject("params"));
                    try {
                        map.put("code",new JSONObject(data).optInt("code"));
                        map.put("errorMessge",(new JSONObject(data)).optInt("code")!=200?new JSONObject(data).optString("desc"):"");
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                    AiChatReporter.reportEvent("",AiChatReporter.navigatorPushEvent,map);

                }
            });
            // After the push request, the main navigator is told, 300 ms later, that the AI screen
            // moved to a web page. new Handler() binds to the calling thread's looper, so the
            // caller must be on a looper thread such as the main thread.
            EventBus.getDefault().post(navigatorEvent);
            // 延迟300ms通知主导航 Ai 已跳转到 Web 页面
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new Event<>(
                            "ToMainNavigatorEvent",
                            "",
                            "aiPushToWeb",
                            ""));
                }
            }, 300);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles a non-streaming effect reply for the reply slot at position, which holds the divider
     * added by sendUserText.
     */
    class EffectModeCallback extends OnHttpCallback {
        private int position;
        public String userText;

        public EffectModeCallback(int position, String userText) {
            this.position = position;
            this.userText = userText;
        }

        /**
         * result holds the effect mode list under key 0 and the engine parameter JSON under key 1.
         * All handling is skipped while the Lua service cannot be resolved.
         */
        public void onEffectModes(SparseArray result) {
            if (getLuaService() != null) {
                List effectModes = (List) result.get(0);
                JSONObject effectParam = (JSONObject) result.get(1);
                if (effectModes != null && !effectModes.isEmpty()) {
                    logDebug2("onResult: " + effectModes.get(0));
                    // Only the first effect mode in the list is used; the rest are ignored.
                    EffectMode effectMode = (EffectMode) effectModes.get(0);
                    HashMap map = new HashMap();
                    map.put("aiRequestText", userText);
                    map.put("aiResponse", effectMode.thisStr);
                    map.put("effectHash", effectMode.effectHash);
                    AiChatReporter.reportEvent("请求ai灯效成功", AiChatReporter.getAiEffectsEvent, map);
                    // A non-empty prompt replaces the slot with its text. The image produced later
                    // is then appended rather than written over that slot.
                    if (!TextUtils.isEmpty(effectMode.prompt)) {
                        adapter.setItem(position, SimpleTextItem.create(effectMode.prompt));
                        adapter.notifyItemChanged(position);
                    }
                    try {
                        notifyEffectPreview(effectParam);
                        // Image or GIF types that already have a picture URL show it directly.
                        // Every other case renders frames through runLuaEffect, which fills in the
                        // preview when the engine finishes a loop.
                        if (((AIChatActivity) getActivity()).isImageOrGif()
                                && !TextUtils.isEmpty(effectMode.pictureUrl)) {
                            showMessages(EffectModeItem.create(effectMode, userText, effectMode.pictureUrl));
                        } else {
                            runLuaEffect(effectParam, effectMode, userText, position);
                        }
                    } catch (Exception e) {
                        logDebug2("onResult: runLuaEffect fail:" + e.getMessage());
                    }
                } else {
                    // An empty list is treated as a failure with code -1, so the slot shows that
                    // message instead of staying a divider.
                    onFail(-1, "no ai data response");
                }
            }
        }

        @Override
        public void onFail(int errorCode, String message) {
            // Writes the failure message into the reply slot and reports the request text along
            // with the error code.
            super.onFail(errorCode, message);
            adapter.setItem(position, SimpleTextItem.create(message));
            adapter.notifyItemChanged(position);
            HashMap map = new HashMap();
            map.put("aiRequestText", userText);
            AiChatReporter.reportEvent("runAiLuaEffectLoop fail,code:" + errorCode, AiChatReporter.getAiEffectsEvent, map);
        }

        @Override
        public void onResult(Object data) {
            // The HTTP layer delivers the SparseArray described in onEffectModes.
            onEffectModes((SparseArray) data);
        }
    }

    /**
     * Streams a general AI reply into the slot at position. Chunks fill charQueue, and a
     * main-looper loop drains it one character at a time; after the stream ends and the queue is
     * empty, the control actions run.
     */
    private class EffectModeCallbackStream extends OnHttpCallback {
        private boolean streaming;
        private String lastContent;
        private String rawResponse;
        private String messageId;
        /**
         * All typing ticks run on the main looper, so the adapter changes in displayText happen on
         * the UI thread.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());
        private StringBuilder displayed = new StringBuilder();
        /**
         * A thread-safe queue, so chunks can be offered from the network callback while the main
         * loop polls.
         */
        private final LinkedBlockingQueue<String> charQueue = new LinkedBlockingQueue<>();
        private int position;
        public String userText;

        public EffectModeCallbackStream(int position, String userText) {
            this.position = position;
            this.userText = userText;
            // Typing starts in the constructor, before any chunk arrives; the loop simply idles
            // every 30 ms until data or the done flag appears.
            startTyping();
        }

        /**
         * Shows each generated item and, for a ControlItem, sends its first and second control as
         * separate AiControl messages.
         */
        private void onGenerateMessage(AdapterItem item) {
            showMessages(item);
            if (item instanceof ControlItem) {
                ControlItem controlItem = (ControlItem) item;
                AiControlData controlData = controlItem.firstControl;
                if (controlData != null) {
                    sendControlData(controlData, null, false);
                }
                AiControlData effectData = controlItem.secondControl;
                if (effectData != null) {
                    // The second control gets a params object parsed from the first effect's
                    // thisStr, added into its JSON before sending. A missing or unparsable value
                    // leaves params out.
                    sendControlData(effectData, result -> {
                        try {
                            result.put("params", new JSONObject(controlItem.secondControl.property.effect.get(0).thisStr));
                        } catch (Exception ignored) {
                        }
                    }, false);
                }
            }
        }

        /**
         * Marks only the newest reply for feedback. Every SimpleTextItem that is selected is
         * cleared and refreshed; then the row at position is selected and given this reply's
         * messageId.
         */
        private void showFeedbackTip() {
            try {
                List<AdapterItem> items = adapter.getItems();
                for (int i = 0; i < items.size(); i++) {
                    AdapterItem item = items.get(i);
                    if (item instanceof SimpleTextItem && ((SimpleTextItem) item).selected) {
                        ((SimpleTextItem) item).selected = false;
                        adapter.setItem(i, item);
                        adapter.notifyItemChanged(i, "update_feedback");
                        logDebug2("showFeedbackTip: cleared previous at position " + i);
                    }
                }
                AdapterItem target = (AdapterItem) adapter.getItems().get(position);
                if (target instanceof SimpleTextItem) {
                    ((SimpleTextItem) target).selected = true;
                    ((SimpleTextItem) target).extra = messageId;
                    adapter.setItem(position, target);
                    adapter.notifyItemChanged(position, "update_feedback");
                    logDebug2("showFeedbackTip: set true at position " + position);
                }
            } catch (Exception e) {
                logDebug2("showFeedbackTip exception:" + e.getMessage());
            }
        }

        // 逐字显示流式内容，流结束且队列取空后执行 Ai 动作
        private void startTyping() {
            streaming = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    String next = charQueue.poll();
                    if (next != null) {
                        displayed.append(next);
                        displayText(displayed.toString());
                    }
                    // Both conditions must hold: the stream has sent done, and this tick found the
                    // queue empty. Otherwise the next tick is scheduled.
                    if (!streaming && next == null) {
                        showFeedbackTip();
                        try {
                            // rawResponse is the last chunk received, so its data array drives the
                            // actions; a parse or action error is only reported.
                            doAiAction(new JSONObject(rawResponse), userText);
                        } catch (Exception e) {
                            AiChatReporter.reportEvent("parse doAiAction exception:" + e.getMessage(),
                                    AiChatReporter.sendAiControlEvent, new HashMap<>());
                        }
                    } else {
                        handler.postDelayed(this, 30);
                    }
                }
            });
        }

        /**
         * Writes the text typed so far into the reply slot and scrolls to the end.
         */
        public void displayText(String text) {
            try {
                AdapterItem last = (AdapterItem) adapter.getItems().get(adapter.getItemCount() - 1);
                // The update is skipped when the last row already shows exactly this text, which
                // saves redundant refreshes.
                if (!(last instanceof SimpleTextItem) || !((SimpleTextItem) last).text.equals(text)) {
                    adapter.setItem(position, SimpleTextItem.create(text));
                    adapter.notifyItemChanged(position);
                    recyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
                }
            } catch (Exception ignored) {
            }
        }

        /**
         * Passes the data array to AiControlDataTransform, which emits rows through
         * onGenerateMessage. The same array is also parsed with Gson so that any entries not
         * handled there are sent directly.
         */
        public void doAiAction(JSONObject response, String requestText) {
            JSONArray data = response.optJSONArray("data");
            if (data != null) {
                AiControlDataTransform.parseAndDoAction(roomId, deviceId, data.toString(), requestText,
                        item -> onGenerateMessage(item));
                Gson gson = new Gson();
                Type listType = new TypeToken<List<AiControlData>>() {}.getType();
                List<AiControlData> controlDataList = gson.fromJson(data.toString(), listType);
                for (int i = 0; i < controlDataList.size(); i++) {
                    // Each parsed entry gets its rule copied by index from the raw org.json array,
                    // as a JSONObject stored in ruleJson.
                    JSONObject property = data.optJSONObject(i).optJSONObject("property");
                    controlDataList.get(i).property.ruleJson = property.optJSONObject("rule");
                }
                // Entries are sent here only when the transform reports that it has not already
                // handled them, so no control is sent twice.
                if (!AiControlDataTransform.isHandled(controlDataList)) {
                    sendControlDataList(controlDataList, null, false);
                }
            }
        }

        /**
         * Each chunk carries the full content so far. Only the part after the previous content is
         * queued, one character per entry.
         */
        public void onStreamResult(String response) {
            try {
                rawResponse = response;
                JSONObject object = new JSONObject(response);
                String content = object.optString("content");
                messageId = object.optString("id");
                if (!TextUtils.isEmpty(content)) {
                    String newText;
                    // Example: the previous content is Hel and the new content is Hello, so the
                    // text after the first Hel, which is lo, is queued. If the previous text is
                    // not found, the whole content is queued again.
                    if (!TextUtils.isEmpty(lastContent) && content.contains(lastContent)) {
                        newText = content.substring(content.indexOf(lastContent) + lastContent.length());
                    } else {
                        newText = content;
                    }
                    for (int i = 0; i < newText.length(); i++) {
                        String ch = String.valueOf(newText.charAt(i));
                        charQueue.offer(ch);
                    }
                    lastContent = content;
                }
                // done only clears streaming; the typing loop notices it and finishes once the
                // queue is empty.
                if (object.optBoolean("done")) {
                    streaming = false;
                }
            } catch (Exception ignored) {
            }
        }

        /**
         * Stops the typing loop, so doAiAction never runs for this request. Writes the message
         * into the reply slot and refreshes that row.
         */
        @Override
        public void onFail(int errorCode, String message) {
            super.onFail(errorCode, message);
            handler.removeCallbacksAndMessages(null);
            String entry;
            // The failure tip names the room when roomId is set, otherwise the device; it is
            // reported with code 0 and the user's message.
            if (!TextUtils.isEmpty(roomId)) {
                entry = "room(" + roomId + ")";
            } else {
                entry = "device(" + deviceId + ")";
            }
            String errorTip = "【请求失败】入口:" + entry + ";" + message;
            HashMap map = new HashMap();
            map.put("code", 0);
            map.put("userMessage", userText);
            AiChatReporter.reportEvent(errorTip, AiChatReporter.getAiControlEvent, map);
            // The reply slot shows the raw failure message.
            adapter.setItem(position, SimpleTextItem.create(message));
            adapter.notifyItemChanged(position);
        }

        @Override
        public void onResult(Object data) {
            onStreamResult((String) data);
        }
    }

    /**
     * Handles a streamed recipe reply for the slot at position, replacing the slot with a
     * RecipeWebItem that every chunk updates in place.
     */
    private class RecipeCallback extends OnHttpCallback {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private int mode = 0; // 1: markdown，其他: webview
        private int position;
        public String userText;
        public RecipeCallback(int position, String userText) {
            this.position = position;
            this.userText = userText;
        }

        /**
         * The first chunk turns the slot into a RecipeWebItem titled with the user's text. Later
         * chunks replace its content and refresh it with a payload, scrolling on only if the list
         * was already at its last row.
         */
        private void displayHtml(String htmlContent,boolean done,JSONObject property) {
            try {
                AdapterItem item = (AdapterItem) adapter.getItems().get(position);
                logDebug2("htmlContent:"+htmlContent);
                if (item instanceof RecipeWebItem) {
                    RecipeWebItem recipeItem = (RecipeWebItem) item;
                    // content is replaced with the chunk, not appended to it, so every chunk must
                    // carry the whole recipe so far.
                    recipeItem.content=new StringBuilder(htmlContent);

                    if (mode == 1) {
                        recipeItem.setMarkdown(HtmlMarkdownConverter.toMarkdown(htmlContent));
                    }
                    // The property that edit and apply actions use is attached only on the done
                    // chunk, and only when one was found.
                    if(done && property!=null){
                        recipeItem.streamDone=true;
                        recipeItem.property=property;
                    }
                    // atBottom is true when the last visible row is the last row; only then is the
                    // view scrolled after the refresh, so a user reading higher up is not moved.
                    boolean atBottom = false;
                    int scrollY = 0;
                    if (recyclerView != null && recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                        RecyclerView.LayoutManager lm=recyclerView.getLayoutManager();
                        int lastVisible = ((LinearLayoutManager) lm).findLastVisibleItemPosition();
                        int total = lm.getItemCount();
                        int position =total -1;
                        atBottom = (lastVisible == position);
                        logDebug2("lastVisiblePosition:"+lastVisible+",totalItemCount:"+total);
                        if (atBottom && total > 0) {
                             View lastView = recyclerView.getLayoutManager().findViewByPosition(position);
                            if (lastView != null) {
                                // This is the amount by which the last row overflows the list. For
                                // example, a bottom of 2400 px in a 2000 px list gives a scroll of
                                // 400 px. It is measured before the refresh, from the previous
                                // layout.
                                scrollY = lastView.getBottom() - recyclerView.getHeight();
                            }
                        }
                    }
                    // A local String named mode shadows the int field here, which is why the field
                    // is read through this. With the field at its initial 0, the update_webview
                    // payload is used.
                    String mode= this.mode== 1?"update_markdown":"update_webview";
                    adapter.notifyItemChanged(position,mode);
                    int finalScrollY = scrollY;

                    logDebug2("isAtBottom:" + atBottom + ",finalScrollOffset:" + finalScrollY);

                    if (atBottom) {
                        // The scroll is posted so that it runs after the payload refresh has been
                        // queued.
                        recyclerView.post(() -> {
                            recyclerView.scrollBy(0, finalScrollY);
                        });
                    }
                }else {
                    // The first time, the slot holds the divider rather than a RecipeWebItem, so a
                    // new item is built with the same content and done rules.
                    RecipeWebItem recipeItem = RecipeWebItem.createWithMode(mode);
                    recipeItem.content=new StringBuilder(htmlContent);
                    recipeItem.title=userText;
                    if (mode == 1) {
                        recipeItem.setMarkdown(HtmlMarkdownConverter.toMarkdown(htmlContent));
                    }
                    if(done && property!=null){
                        recipeItem.streamDone=true;
                        recipeItem.property=property;
                    }
                    adapter.setItem(position, recipeItem);
                    adapter.notifyItemChanged(position);
                    recyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
                }

            } catch (Exception e) {
                logDebug2("displayHtmlContent exception:"+e.getMessage());
            }
        }

        @Override
        public void onResult(Object data) {
            onRecipeResult((String) data);
        }

        /**
         * On done, the whole payload is reported as a success and the property of the first data
         * entry, if any, is extracted for displayHtml.
         */
        public void onRecipeResult(String data) {
            try {
                logDebug2("onresult111:"+Thread.currentThread().getName());
                JSONObject context = new JSONObject(data);
                String contentStr = context.optString("content");
                boolean done=context.optBoolean("done");
                JSONObject property = null;
                if (done) {
                    HashMap map=new HashMap();
                    map.put("payload",data);
                    AiChatReporter.reportEvent("获取食谱ai成功",AiChatReporter.getAiRecipeEvent,map);

                    JSONArray array = context.optJSONArray("data");
                    if (array != null && array.length() > 0) {
                        JSONObject dataObj = array.optJSONObject(0);
                        if (dataObj != null) {
                            property = dataObj.optJSONObject("property");
                        }
                    }
                }
                // Chunks with empty content are not displayed; a done chunk with empty content
                // therefore attaches no property either.
                if (!TextUtils.isEmpty(contentStr)) {
                    displayHtml(contentStr,done,property);
                }
            } catch (Exception e) {
                logDebug2("RecipeCallbackStream onResult exception:"+e.getMessage());
            }
        }

        @Override
        public void onFail(int errorCode, String message) {
            // Reports the failure with its code and the user's message, then shows the message in
            // the reply slot.
            super.onFail(errorCode, message);
            String errorTip="【食谱请求失败】";
            errorTip=errorTip + message;
            HashMap map=new HashMap();
            map.put("code",errorCode);
            map.put("userMessage",userText);
            AiChatReporter.reportEvent(errorTip,AiChatReporter.getAiControlEvent,map);
            SimpleTextItem element = SimpleTextItem.create(message);
            adapter.setItem(position, element);
            adapter.notifyItemChanged(position);
        }
    }

    private boolean onInputTouch(View v, MotionEvent event) {
        // On a press outside the focused text field's on-screen rectangle, the keyboard is hidden
        // and focus is cleared; presses inside the field are left alone.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View input = inputView.findViewById(R.id.edit_text);
            if (input != null && input.isFocused()) {
                Rect editRect = new Rect();
                input.getGlobalVisibleRect(editRect);
                if (!editRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                    inputView.hideKeyboard();
                    input.clearFocus();
                }
            }
        }
        // Returning false leaves the touch for other handlers, so buttons and scrolling still
        // work.
        return false;
    }

    private boolean onRecyclerTouch(View v, MotionEvent event) {
        // Any press on the message list dismisses the keyboard when the text field has focus, and
        // the touch still passes through to scrolling.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View input = inputView.findViewById(R.id.edit_text);
            if (input != null && input.isFocused()) {
                inputView.hideKeyboard();
                input.clearFocus();
            }
        }
        return false;
    }
    /**
     * The bundle keys here must match the ones initViews reads; the float-input flag uses its own
     * key.
     */
    public static AiChatVoicePromptFragment newInstance(String roomId,String groupId, String deviceId, String sessionId, String aiType, String dialogues,boolean fromAiFloatInput) {
        AiChatVoicePromptFragment fragment = new AiChatVoicePromptFragment();
        Bundle args = new Bundle();
        args.putString("roomId", roomId);
        args.putString("groupId", groupId);
        args.putString("deviceId", deviceId);
        args.putString("sessionId", sessionId);
        args.putString("aiType", aiType);
        args.putString("dialogues", dialogues);
        args.putBoolean("from_ai_float_input", fromAiFloatInput);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Tells AIChatService that the screen is closing and whether hasChange was set; if no service
     * is registered, nothing is sent.
     */
    private void sendCloseEvent() {
        JSONObject param = new JSONObject();
        try {
            param.put("event", "close");
            param.put("hasChange", hasChange);
        } catch (Exception e) {
            e.printStackTrace();
        }
        AIChatService aiChatService = (AIChatService) ARouter.getInstance().navigation(AIChatService.class);
        if (aiChatService != null) {
            aiChatService.onMessage(param);
        }
    }

    /**
     * 通知外部预览灯效参数，并提示应用成功。
     */
    final void notifyEffectPreview(JSONObject effectParam) {
        JSONObject event = new JSONObject();
        try {
            event.put("event", "onEffectPreview");
            event.put("groupId", groupId);
            event.put("deviceId", deviceId);
            event.put("aiType", ((AIChatActivity) getActivity()).getAiType());
            // Image and GIF types send the parameters under imageOrGifParams; every other type
            // uses effectParams.
            if (((AIChatActivity) getActivity()).isImageOrGif()) {
                event.put("imageOrGifParams", effectParam);
            } else {
                event.put("effectParams", effectParam);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        logDebug2("notifyEffectPreview:" + event.toString());
        AIChatService aiChatService = (AIChatService) ARouter.getInstance().navigation(AIChatService.class);
        if (aiChatService != null) {
            aiChatService.onEffectPreview(event);
        }
        // The success toast is shown even when no AIChatService is registered.
        ToastUtils2.showToastOnce(getContext(), getString(R.string.ai_chat_effect_apply_success));
    }

    /**
     * Shows the user's text as a title row followed by a divider. The divider's index becomes the
     * reply slot, and the request goes to the flow that matches the activity's AI type.
     */
    public void sendUserText(String inputStr){
        try {
            if (!TextUtils.isEmpty(inputStr)) {
                inputView.hideKeyboard();
                TitleItem titleItem = TitleItem.create(inputStr);
                showMessages(titleItem, DividerItem.create());
                // On the main thread both rows are added at once, so the last index is the
                // divider, the slot that every callback overwrites with the reply.
                int positionEffect = adapter.getItemCount() - 1;
                // Image or GIF and plain effect types use EffectModeCallback, general AI uses the
                // streaming callback, and recipe AI uses RecipeCallback. Any exception is
                // swallowed and the divider stays in place.
                if(((AIChatActivity)getActivity()).isImageOrGif()){
                    new EffectModeApi().postAiEffectModes(deviceId,inputStr,sessionId,"","", new EffectModeCallback(positionEffect ,inputStr));
                } else if(((AIChatActivity)getActivity()).isGeneralAi()){
                    new EffectModeApi().getAiEffectModesByStream(deviceId,roomId,groupId,inputStr,sessionId, new EffectModeCallbackStream(positionEffect ,inputStr));
                }else if(((AIChatActivity)getActivity()).isRecipeAi()){
                    new EffectModeApi().getAiRecipeByStream(inputStr,sessionId, new RecipeCallback(positionEffect ,inputStr));
                }else{
                    new EffectModeApi().getEffectModes(deviceId,inputStr,sessionId, new EffectModeCallback(positionEffect,inputStr));
                }

            }
        }catch (Exception e){

        }

    }


    /**
     * Used for recipe voice input in place of the APNG, hiding the loading image so that
     * isSpeakingLoading reports false.
     */
    public void showSpeakingAnimation() {
        loadingImageView.setVisibility(View.GONE);
        soundWaveView.setVisibility(View.VISIBLE);
        soundWaveView.startAnimation();
    }

    public boolean isSpeakingLoading(){
        // Returns true exactly while the APNG loading image is visible; the recognizer uses this
        // as its pause signal.
        return loadingImageView.getVisibility() == View.VISIBLE;
    }

    /**
     * Loads the named file from the app assets as an animated PNG and shows it in the loading
     * image; a load failure is only logged.
     */
    private void playApng(String apngAssetName) {
        try {
            AssetStreamLoader apngLoader = new AssetStreamLoader(getContext(), apngAssetName);
            APNGDrawable apngDrawable = new APNGDrawable(apngLoader);
            loadingImageView.setVisibility(View.VISIBLE);
            loadingImageView.setImageDrawable(apngDrawable);
        } catch (Exception e) {
            logDebug2("playApng exception:" + e.getMessage());

        }
    }

    public void hideSoundWave() {
        soundWaveView.setVisibility(View.GONE);
        soundWaveView.stopAnimation();
    }

    public void updateSoundWave(float rmsdB) {
        // Volume updates are dropped while the sound-wave view is hidden.
        if (soundWaveView.getVisibility() == View.VISIBLE) {
            soundWaveView.setVolumeLevel(rmsdB);
        }
    }

    private void setTouchListeners(View view) {
        // The root view and the list get separate handlers, because only the root handler checks
        // whether the touch hit the text field.
        view.setOnTouchListener((v, event) -> onInputTouch(v, event));
        recyclerView.setOnTouchListener((v, event) -> onRecyclerTouch(v, event));
    }

    /**
     * Starts the system RECORD_AUDIO request from the guide under the audio_deny key; the runnable
     * closes the guide if it is still attached.
     */
    private void requestAudioPermission(LDSPermissitonGuideFragment guideFragment, FragmentActivity activity) {
        LDSPermissionGuide.requestPermission(
                guideFragment,
                activity,
                new String[]{Manifest.permission.RECORD_AUDIO},
                "audio_deny",
                new Runnable() {
                    @Override
                    public void run() {
                        if (permissionGuideFragment != null && permissionGuideFragment.isAdded()) {
                            permissionGuideFragment.dismiss();
                        }
                    }
                }
        );
    }

    /**
     * Converts the effect parameters to engine parameters and runs one engine loop; the resulting
     * frames become an effect image row for the request.
     */
    private void runLuaEffect(JSONObject effectModeParam, EffectMode effectMode, String inputStr, int position) throws JSONException {
        JSONObject effectParam2 = new JSONObject();
        effectParam2.put("effectModeParam", effectModeParam);
        JSONObject luaEngineParam = getLuaService().convertParamToLuaEngineParam(effectParam2);
        // Caps the engine loop at 10000 frames.
        luaEngineParam.put("maxFrameCount", 10000);
        if (adapter.getItemCount() > 0) {
            recyclerView.scrollToPosition(adapter.getItemCount() - 1);
        }
        getLuaService().runLuaEffectOneLoop(12, luaEngineParam, luaEngineParam.optString("script"), new LuaEffectService.OnColorChangeListener() {


            // Engine callbacks may come off the main thread, so frame handling hops to the
            // activity's UI thread before touching the adapter.
            @Override
            public void onOnceLoopFramesComplete(byte[] onelooppackets) {
                ((Activity)getContext()).runOnUiThread(()->handleFrames(onelooppackets,luaEngineParam,effectModeParam,effectMode,inputStr,position));
            }


            // Takes theme colours from the engine's defaults when there are any, and otherwise
            // derives them from the frame bytes. It reports them as hex strings and builds an
            // EffectImageItem holding the bytes and the frame duration.
            private void handleFrames(byte[] onelooppackets,JSONObject luaEngineParam,JSONObject effectModeParam,EffectMode effectMode,String inputStr, int position) {
                logDebug2("onOnceLoopFramesComplete onelooppackets size: " + onelooppackets.length+",data:"+ HexUtils.toHex(onelooppackets));
                List<Integer> colorList = getLuaService().getThemeDefaultColors(luaEngineParam);
                List<Integer> themeColors=null;
                boolean isDefault=false;
                // A non-empty default list wins, and isDefault switches the report label from
                // frame data to cpt.
                if(colorList!=null && !colorList.isEmpty()){
                    isDefault=true;
                    themeColors=colorList;
                }else{
                    themeColors = getLuaService().getThemeByFrameData(onelooppackets);
                    logDebug2("getThemeByFrameData themeColors:"+themeColors);
                }
                HashMap map = new HashMap();
                if (themeColors != null) {
                    List<String> colorsStr = new ArrayList<>();
                    for (int i = 0; i < themeColors.size(); i++) {
                        colorsStr.add(ColorUtils2.toHexColor(themeColors.get(i)));
                    }
                    map.put("themeColors", colorsStr);
                }
                map.put("engineParam", luaEngineParam);
                map.put("script", effectModeParam.optString("script"));
                map.put("aiResponse", effectMode.thisStr);
                map.put("aiRequestText", inputStr);
                map.put("effectHash", effectMode.effectHash);
                String fromStr=isDefault?"cpt":"帧数据";
                String eventName="预览灯效,从"+fromStr+"中提取到主题颜色";
                AiChatReporter.reportEvent(eventName, AiChatReporter.previewEvent, map);
                effectMode.themeColors = themeColors;
                EffectImageItem imageItem = EffectImageItem.create(effectMode, inputStr);
                imageItem.imageBytes = onelooppackets;
                imageItem.timestamp = luaEngineParam.optLong("frameDuration");
                // When the slot already shows the prompt, the image is appended as a new row.
                // Otherwise the image replaces the divider slot.
                if (!TextUtils.isEmpty(effectMode.prompt)) {
                    showMessages(imageItem);
                } else {
                    adapter.setItem(position, imageItem);
                    adapter.notifyItemChanged(position);
                    recyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
                }
            }

            @Override
            public void onRunNextFrameFail(int errorCode) {
                HashMap map = new HashMap();
                map.put("engineParam", luaEngineParam);
                map.put("script", effectModeParam.optString("script"));
                map.put("aiResponse", effectMode.thisStr);
                map.put("aiRequestText", inputStr);
                map.put("effectHash", effectMode.effectHash);
                AiChatReporter.reportEvent("预览灯效失败,run_next_frame failed,code:" + errorCode, AiChatReporter.previewEvent, map);
            }
        });
    }

    /**
     * Chooses the control page by priority: deviceId if set, else groupId, else roomId. An empty
     * roomId is still used in that last case.
     */
    public void navigateDeviceControl(String deviceId, String groupId,String romId) {
        try {
            logDebug2("navigatorDeviceControlPage deviceId:" + deviceId);
            JSONObject param = new JSONObject();
            JSONObject propertyObj = new JSONObject();
            if (!TextUtils.isEmpty(deviceId)) {
                param.put("page", "deviceControlPage");
                propertyObj.put("deviceId", deviceId);
            } else if (!TextUtils.isEmpty(groupId)) {
                param.put("page", "groupControlPage");
                propertyObj.put("groupId", groupId);
            }else{
                param.put("page", "roomControlPage");
                propertyObj.put("roomId", romId);
            }
            param.put("params", propertyObj);
            pushWebPage(param);
        }catch (Exception e){

        }

    }

    @Override
    public void onDestroy() {
        sendCloseEvent();
        getLuaService().stopAiLuaEffectLoop();
        if (voiceRecognizer != null) {
            voiceRecognizer.destroy();
        }
        super.onDestroy();
    }

    /**
     * Announces only the last index as inserted, then smooth-scrolls to it.
     */
    public void scrollToBottom() {
        adapter.notifyItemInserted(adapter.getItemCount() - 1);
        recyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
    }

    /**
     * Lets a caller add to or change a control's JSON after it is built and before it is placed
     * under data.
     */
    public interface ControlDataCallback {
        void onControlData(JSONObject result);
    }

    /**
     * Wraps one control in a list; the isManual varargs pass through unchanged to the report.
     */
    final void sendControlData(AiControlData controlData, ControlDataCallback callback,boolean... isManual) {
        List<AiControlData> controlDataList = new ArrayList<>();
        controlDataList.add(controlData);
        sendControlDataList(controlDataList, callback, isManual);
    }

    /**
     * Sends one AiControl message per entry. Each response is handled with the whole list, so with
     * three entries there are three responses and each report describes all three.
     */
    private void sendControlDataList(List<AiControlData> controlDataList, ControlDataCallback callback,boolean... isManual) {
        for (int i = 0; i < controlDataList.size(); i++) {
            JSONObject param = new JSONObject();
            try {
                param.put("event", "AiControl");
                JSONObject data = controlDataList.get(i).toJSONObject();
                if (callback != null) {
                    callback.onControlData(data);
                }
                param.put("data", data);
            } catch (Exception e) {
                e.printStackTrace();
            }

            AIChatService service = (AIChatService) ARouter.getInstance().navigation(AIChatService.class);
            if (service != null) {
                // No message is sent when AIChatService cannot be resolved, and then nothing is
                // reported either.
                service.onMessage(param, (body, webView) -> onControlDataResponse(param, controlDataList, isManual, body, webView));
            }
        }
    }

    /**
     * On code 200, a routineId in the first data entry is written as the label of the newest
     * TextItem. This lets the routine edit action find it later.
     */
    private void onControlDataResponse(JSONObject param, List<AiControlData> controlDataList, boolean[] isManual, String body, WVJBWebView webView) {
        try {
            logDebug2("onMessageControlData:" + param + ",response data:" + body);
            JSONObject response = new JSONObject(body);
            if(response.optInt("code")==200){
                JSONArray data = response.optJSONArray("data");
                if(data!=null&& data.length()>0){
                    JSONObject dataObj=data.optJSONObject(0);
                    if(dataObj!=null && dataObj.has("routineId")){
                        String routineId = String.valueOf(dataObj.optInt("routineId"));
                        List<AdapterItem> items=adapter.getItems();
                        // The scan runs backwards, so only the most recent TextItem is labelled.
                        for(int j =items.size()-1;j>=0;j--){
                            if(items.get(j) instanceof TextItem){
                                TextItem textItem=(TextItem) items.get(j);
                                textItem.label=routineId;
                                logDebug2("onMessageControlData 已赋值 routineId="+routineId);
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            logDebug2("onMessageControlData 解析响应失败:" + e.getMessage());
        }
        // The report is sent whether or not the response parsed, so failed responses are reported
        // too.
        reportSendAi(controlDataList, body, isManual);
    }

    /**
     * isManual true marks the report as manual control; false or no argument marks it as AI control.
     */
    private void reportSendAi(List<AiControlData> controlDataList, String responseData, boolean... isManual) {
        logDebug2("reportSendAi");
        // An empty isManual array counts as AI control.
        String deviceName = isManual.length > 0 && isManual[0] ? "手动控制" : "Ai控制";
        try {
            String roomInfo = "";
            if (!TextUtils.isEmpty(roomId)) {
                roomInfo = "room(" + roomId + ")";
            } else {
                roomInfo = "device(" + deviceId + ")";
            }
            String specificInfo = roomInfo;
            StringBuilder builder = new StringBuilder();
            builder.append("[");
            for (AiControlData controlData : controlDataList) {
                builder.append(controlData.getTargetDesc());
                builder.append(controlData.property.getDesc());
                builder.append(",");
            }
            // Removes the trailing comma, so two entries give a bracketed list such as [A1,B2],
            // where each entry is its target description followed by its property description.
            builder.deleteCharAt(builder.length() - 1);
            String desc = deviceName + ",下发" + specificInfo + ";" + builder.append("]");
            HashMap paramMap = new HashMap();
            try {
                paramMap.put("code", new JSONObject(responseData).optInt("code"));
                // Parse errors here leave code and the error message out of the report, but the
                // payload is still sent.
                paramMap.put("errorMessge", (new JSONObject(responseData)).optInt("code") != 200 ? new JSONObject(responseData).optString("desc") : "");
            }catch (Exception e){
                
            }
            JSONArray list=new JSONArray();
            for (AiControlData controlData : controlDataList) {
                list.put(controlData.toJSONObject());
            }
            paramMap.put("payload",list);
            AiChatReporter.reportEvent(desc, isManual.length > 0 && isManual[0] ? AiChatReporter.sendUserControlEvent : AiChatReporter.sendAiControlEvent, paramMap);
        } catch (Exception e) {
            logDebug2("reportSendAi failed:" + e.getMessage());
        }
    }

    /**
     * Every action first pauses the input view and then routes the click to sending text, a web
     * page or a toast.
     */
    private class AiChatVoicePromptListener implements AiChatAdapter.OnRecommendClickListener {
        @Override
        public void onRecommendSend(String text, int mode) {
            // Only mode 0 sends the recommended text; other modes are ignored here.
            if (mode == 0) {
                inputView.setPaused(true);
                sendUserText(text);
            }
        }

        @Override
        public void onJumpPageEdit(String url,String title) {
            inputView.setPaused(true);
            // An empty URL shows a toast and returns without navigating.
            if (TextUtils.isEmpty(url)) {
                ToastUtils2.showToastOnce(getContext(),"create recipe fail,can not to edit");
                return;
            }
            navigateToBrowser(url,title);

        }

        @Override
        public void onJumpRoutineEdit(String routineId) {
            inputView.setPaused(true);
            jumpToRoutineEdit(routineId);
        }

        @Override
        public void onApplyRecipe(JSONObject property) {
            inputView.setPaused(true);
            jumpToRecipeEdit(property);
        }

        @Override
        public void onEdit(JSONObject params) {
            inputView.setPaused(true);
            jumpToRecipeEdit(params);
        }

        @Override
        public void onControl() {
            inputView.setPaused(true);
            navigateDeviceControl(deviceId,groupId,roomId);
        }

        @Override
        public void showToast(String text) {
            inputView.setPaused(true);
            ToastUtils2.showToastOnce(getContext(),text);
        }

        /**
         * Pushes a web page named after title that opens url with target _blank; the response is
         * only logged and any exception is swallowed.
         */
        private void navigateToBrowser(String url,String title) {
            JSONObject param=new JSONObject();
            try{
                param.put("page",title);
                JSONObject params=new JSONObject();
                params.put("url",url);
                params.put("target","_blank");
                param.put("params",params);
                EventBus.getDefault().post(new JsCallH5ByNativeEvent("Navigator","push", param.toString(), new OnBridgeRespListener() {
                    @Override
                    public void onResult(String data, WVJBWebView webView) {
                        logDebug2("navigatorPush:"+param+",response:"+(data!=null?data:"null"));
                    }
                }));


            }catch (Exception e){

            }

        }
    }
}
