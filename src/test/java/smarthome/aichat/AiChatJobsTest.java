/*
 * Robolectric tests that drive the AI chat end to end. Messages go in through a PageStandIn as if
 * from the web page, and an AiCloudServer answers the chat's HTTP requests. Each test then checks
 * what the chat shows, which calls native makes back to the page, and which requests the server
 * recorded. setUp starts the server and points the "httpServer" preference at it before any chat
 * opens. tearDown resets the RxJava plugins and stops the server. The helpers at the end open the
 * chat through the page, type and send text, and poll with Launcher.waitFor. They also walk view
 * trees to find views by id or exact text and to collect the colours a view draws.
 */
package smarthome.aichat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.speech.SpeechRecognizer;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garnorex.aichat.R;
import com.garnorex.aichat.activity.AIChatActivity;
import com.garnorex.aichat.activity.AiImageEffectActivity;
import com.garnorex.aichat.activity.AiPhotoRecommendTabActivity;
import com.garnorex.aichat.view.EffectAnimationView;
import com.garnorex.aichat.view.GifFrameImageViewView;
import com.google.android.material.tabs.TabLayout;
import com.garnorex.serviceinterface.prefs.SharePreferenceUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import smarthome.Launcher;
import smarthome.PageStandIn;
import standin.AiCloudServer;

/** The AI chat from the page: open, effect chat, assistant, recipe, prompts, voice, cards, close. */
@RunWith(RobolectricTestRunner.class)
public class AiChatJobsTest {

    /**
     * Started fresh for each test. Tests read requests() as a list of request strings, in order,
     * each holding the path and the body or query. Tests call fail(path, status) before the steps
     * that should be refused, and read favorites() for the saved favourites.
     */
    private AiCloudServer cloud;
    /**
     * The main activity from Launcher.launch. After each page message or click,
     * PageStandIn.top(main) is asked for the activity now in front.
     */
    private Activity main;
    /**
     * Carries JSON bridge messages both ways: send delivers a message as from the web page, and
     * pageCalls returns the calls native made to the page.
     */
    private PageStandIn page;

    @Before
    public void setUp() throws Exception {
        cloud = AiCloudServer.start();
        main = Launcher.launch();
        // Must run after the server starts and before a test opens the chat, so that the chat's
        // requests go to cloud's URL.
        SharePreferenceUtils.setPrefString(RuntimeEnvironment.getApplication(), "httpServer", cloud.url());
        page = new PageStandIn(main);
    }

    @After
    public void tearDown() {
        // The voice test swaps the computation scheduler and the error handler; resetting here
        // keeps them from reaching later tests.
        io.reactivex.plugins.RxJavaPlugins.reset();
        cloud.stop();
    }

    /** The page opens the chat for a room: the chat screen shows the assistant's greeting. */
    @Test
    public void openFromThePageShowsTheChat() throws Exception {
        AIChatActivity chat = open("{\"roomId\":\"r1\",\"aiType\":\"luaEffect\"}");
        // open passes the JSON as the message's data, and the chat's intent carries its fields as
        // string extras.
        assertEquals("luaEffect", chat.getIntent().getStringExtra("aiType"));
        assertEquals("r1", chat.getIntent().getStringExtra("roomId"));
        // The greeting is read from resources rather than written out, so the check follows
        // whatever the string resource holds.
        assertTrue(texts(chat).toString(), texts(chat).contains(chat.getString(R.string.ai_chat_aibot_default_tip)));
    }

    /** A typed request becomes an effect card named after it; its preview goes to the page. */
    @Test
    public void typedRequestGivesAnEffectCardAndAPreview() throws Exception {
        AIChatActivity chat = open("{\"deviceId\":\"d1\",\"aiType\":\"luaEffect\"}");
        send(chat, "red and blue waves");
        // The expected card name is the request with a capital first letter and " effect" after
        // it, so "red and blue waves" gives "Red and blue waves effect".
        assertTrue(waitText(chat, "Red and blue waves effect"));
        // The effect request is the first request recorded and uses the device id d1 given at
        // open. No other request reaches the server before it.
        assertTrue(cloud.requests().get(0), cloud.requests().get(0).contains("/devices/d1/v3.0/ai/effectModes"));
        // the card plays the engine's frames: the colours asked for
        RecyclerView list = chat.findViewById(R.id.chat_recyclerview);
        assertTrue(Launcher.waitFor(() -> {
            // texts is called only for its measure and layout of the list, so the card's rows are
            // bound before find looks for the frames view.
            texts(chat);
            View frames = find(list, R.id.effect_animation_view);
            // painted collects the colour of each circle and rectangle drawn. Both colours must
            // appear in one draw for the wait to end within 5 seconds.
            return frames != null && painted(frames).containsAll(List.of(0xFFFF0000, 0xFF0000FF));
        }, 5000));
        // waitPageCall gives null after 8 seconds without a match, so this check fails when no
        // preview reaches the page.
        JSONObject preview = waitPageCall("onEffectPreview");
        assertNotNull(preview);
        // the request is reported to ELK
        assertTrue(ShadowLog.getLogsForTag("ELK").stream().anyMatch(l -> l.msg.contains("getAiEffects")));
    }

    /** A card's looping frames (red, green, blue) each get their share of the loop, the last one too; one loop a card. */
    @Test
    public void theEffectLoopShowsItsLastFrame() throws Exception {
        EffectAnimationView frames = new EffectAnimationView(main);
        frames.setCircleCount(1);
        frames.setFrameDuration(100);
        frames.setOneLoopFrameData(new byte[]{(byte) 0xFF, 0, 0, 0, (byte) 0xFF, 0, 0, 0, (byte) 0xFF});
        frames.startPingPongAnimation();
        // the running loop, stepped through by hand: the test's frame clock would end it at once
        List<?> running = ReflectionHelpers.getField(ReflectionHelpers.callStaticMethod(
                Class.forName("android.animation.AnimationHandler"), "getInstance"), "mAnimationCallbacks");
        // The loop just started is the last callback registered with the framework's
        // AnimationHandler, reached through reflection because its private fields are not public
        // API.
        ValueAnimator loop = (ValueAnimator) running.get(running.size() - 1);
        List<Integer> shown = new ArrayList<>();
        // Steps 0 to 99 give fractions 0.00 to 0.99, so fraction 1.0 is never set; the last frame
        // must show before the very end of the loop.
        for (int step = 0; step < 100; step++) {
            loop.setCurrentFraction(step / 100f);
            shown.addAll(painted(frames));
        }
        assertTrue(shown.toString(), shown.containsAll(List.of(0xFFFF0000, 0xFF00FF00, 0xFF0000FF)));

        // the row bound again: its loop takes the place of the one before
        long loops = running.stream().filter(c -> c instanceof ValueAnimator && ((ValueAnimator) c).isStarted()).count();
        frames.startPingPongAnimation();
        assertEquals(loops, running.stream().filter(c -> c instanceof ValueAnimator && ((ValueAnimator) c).isStarted()).count());
    }

    /** A picture that is no GIF shows on the GIF grid, scaled to its cells. */
    @Test
    public void aPictureThatIsNoGifShowsOnTheGrid() throws Exception {
        File picture = new File(main.getCacheDir(), "small.png");
        // A 10 by 10 bitmap filled with one colour, written as a PNG into the cache, so the grid
        // gets a file that is not a GIF.
        Bitmap small = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        small.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            small.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        GifFrameImageViewView grid = new GifFrameImageViewView(main);
        // The grid is given the file URI as a string. The wait then polls up to 5 seconds until
        // the grid draws the picture's colour.
        grid.loadFrames(Uri.fromFile(picture).toString());
        assertTrue(Launcher.waitFor(() -> painted(grid).contains(0xFF3366CC), 5000));
    }

    /** The page shows the hold-to-talk bar on the main screen and hides it; a tap on it opens the chat. */
    @Test
    public void floatingInputBarShowsOnTheMainScreen() throws Exception {
        // Asks for the bar with the same device and aiType as a chat open. callbackId c2 keeps it
        // apart from the open helper's c1.
        page.send(new JSONObject().put("handlerName", "AiChat").put("action", "showInputBar").put("callbackId", "c2")
                .put("data", new JSONObject().put("deviceId", "d1").put("aiType", "luaEffect")).toString());
        // Runs 100 ms of the main looper so the bar is added before the lookup below.
        idle(100);
        View bar = main.findViewById(R.id.hold_to_talk_layout);
        assertNotNull(bar);
        // Tapping the keyboard icon on the bar opens the chat, with from_ai_float_input set to
        // true on its intent.
        main.findViewById(R.id.ai_chat_keyboard_icon).performClick();
        Activity top = PageStandIn.top(main);
        assertTrue(String.valueOf(top), top instanceof AIChatActivity);
        assertTrue(top.getIntent().getBooleanExtra("from_ai_float_input", false));
        page.send(new JSONObject().put("handlerName", "AiChat").put("action", "hideInputBar").put("callbackId", "c3").toString());
        idle(100);
        // After hideInputBar the bar is gone from the main activity's view tree, not just made
        // invisible, so findViewById gives null.
        assertEquals(null, main.findViewById(R.id.hold_to_talk_layout));
    }

    /** A dish becomes a recipe card; its button pushes the recipe edit page on the page. */
    @Test
    public void recipeCardPushesTheEditPage() throws Exception {
        AIChatActivity chat = open("{\"roomId\":\"r1\",\"aiType\":\"recipeAi\"}");
        send(chat, "pancakes");
        // A one-element array lets the lambda keep the button it finds for the click after the
        // wait.
        View[] button = new View[1];
        assertTrue(Launcher.waitFor(() -> {
            texts(chat);
            button[0] = find(chat.findViewById(R.id.chat_recyclerview), R.id.generate_recipe);
            // The wait lasts up to 8 seconds, until the recipe button is both visible and enabled.
            return button[0] != null && button[0].getVisibility() == View.VISIBLE && button[0].isEnabled();
        }, 8000));
        // The last recorded request is the one checked, so it is the recipe stream that answered
        // the dish.
        assertTrue(cloud.requests().toString(), cloud.requests().get(cloud.requests().size() - 1).contains("/chat/stream/recipe"));
        page.pageCalls();
        button[0].performClick();
        JSONObject[] push = new JSONObject[1];
        assertTrue(Launcher.waitFor(() -> {
            // Looks through every call returned and keeps the last one whose action is push.
            for (JSONObject m : page.pageCalls()) if ("push".equals(m.optString("action"))) push[0] = m;
            return push[0] != null;
        }, 5000));
        assertEquals("Navigator", push[0].getString("handlerName"));
        assertEquals("recipeEditPage", push[0].getJSONObject("data").getString("page"));
        // The dish name appears with a capital first letter somewhere in the push message.
        assertTrue(push[0].toString(), push[0].toString().contains("Pancakes"));
        // then the main screen comes to the front to show the page
        Intent[] front = new Intent[1];
        // getNextStartedActivity takes the next started intent off the application's queue, and
        // the wait polls up to 2 seconds for one to appear.
        assertTrue(Launcher.waitFor(() -> (front[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 2000));
        assertEquals(main.getComponentName(), front[0].getComponent());
        // The flag is tested with a mask because the intent may carry other flags as well.
        assertTrue((front[0].getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
    }

    /** Closing the chat tells the page. */
    @Test
    public void closingTheChatTellsThePage() throws Exception {
        AIChatActivity chat = open("{\"roomId\":\"r1\",\"aiType\":\"generalAi\"}");
        page.pageCalls();
        chat.findViewById(R.id.close_iv).performClick();
        PageStandIn.top(main);
        JSONObject message = waitPageCall("onMessage");
        assertNotNull(message);
        // The event sits inside the message's data object, not at its top level.
        assertEquals("close", message.getJSONObject("data").getString("event"));
    }

    /** The assistant's reply is typed out; its control data goes to the page as an AiControl message. */
    @Test
    public void assistantReplyIsTypedAndItsControlsGoToThePage() throws Exception {
        AIChatActivity chat = open("{\"roomId\":\"r1\",\"aiType\":\"generalAi\"}");
        send(chat, "turn the lights off");
        // The list's texts are the assertion message, shown if the typed reply never appears
        // within 8 seconds.
        assertTrue(texts(chat).toString(), waitText(chat, "OK, I turned the lights off."));
        JSONObject message = waitPageCall("onMessage");
        assertNotNull(message);
        JSONObject data = message.getJSONObject("data");
        assertEquals("AiControl", data.getString("event"));
        // room_onoff_control is looked for anywhere in the data's JSON text, not in one named
        // field.
        assertTrue(data.toString(), data.toString().contains("room_onoff_control"));
    }

    /** Server errors and an empty request: the user gets a message, nothing is sent for empty text. */
    @Test
    public void serverErrorAndEmptyInput() throws Exception {
        // Set before the chat opens, so the effect request for device d1 below gets status 500.
        cloud.fail("/devices/", 500);
        AIChatActivity chat = open("{\"deviceId\":\"d1\",\"aiType\":\"luaEffect\"}");
        int before = texts(chat).size();
        // Empty text is sent. After half a second of looper time, the server has still seen no
        // request.
        send(chat, "");
        idle(500);
        assertEquals(0, cloud.requests().size());
        send(chat, "green");
        assertTrue(texts(chat).toString(), waitText(chat, "server error"));
        // Exactly one request, the failed one for "green": the chat did not retry after the error.
        assertEquals(1, cloud.requests().size());
        // No effect card for the failed request is in the list.
        assertTrue(texts(chat).stream().noneMatch(t -> t.contains("Green effect")));
    }

    /** A stream line without code 200 ends the reply there: the text so far stays, nothing goes to the page. */
    @Test
    public void streamLineWithoutCode200EndsTheReply() throws Exception {
        AIChatActivity chat = open("{\"roomId\":\"r1\",\"aiType\":\"generalAi\"}");
        page.pageCalls();
        send(chat, "what is the weather");
        // The reply up to the line without code 200 stays on screen.
        assertTrue(waitText(chat, "Sorry, I did not understand \"what is the weather\"."));
        idle(1000);
        // After a further second of looper time, no onMessage call has gone to the page for this
        // reply.
        assertTrue(page.pageCalls().stream().noneMatch(m -> "onMessage".equals(m.optString("action"))));
    }


    /** History from the page is replayed (the AI's words shown, the last user request sent again); a prompt tag sends its words. */
    @Test
    public void historyIsReplayedAndAPromptTagIsSent() throws Exception {
        // Three dialogue entries. Only the Ai message is shown, and only the last User message is
        // sent again, so no request carries "hello".
        AIChatActivity chat = open("{\"roomId\":\"r1\",\"aiType\":\"generalAi\",\"dialogues\":[{\"role\":\"User\",\"message\":\"hello\"},"
                + "{\"role\":\"Ai\",\"message\":\"Hi, what shall I do?\"},{\"role\":\"User\",\"message\":\"set the brightness to 30%\"}]}");
        assertTrue(texts(chat).toString(), waitText(chat, "OK, I set the brightness to 30%."));
        assertTrue(texts(chat).contains("Hi, what shall I do?"));
        assertTrue(cloud.requests().stream().noneMatch(r -> r.contains("hello")));
        page.pageCalls();
        // "Warm light" is a prompt tag in the list; tapping it sends its words as a new request.
        withText(chat.findViewById(R.id.chat_recyclerview), "Warm light").performClick();
        assertTrue(texts(chat).toString(), waitText(chat, "OK, I made the light warm."));
        // The second argument narrows the wait to an onMessage whose text holds room_cct_control.
        assertNotNull(waitPageCall("onMessage", "room_cct_control"));
    }

    /** Held to talk: what is heard while holding and after letting go is sent as one request; a recognition error is shown. */
    @Test
    public void voiceInputIsSentAndItsErrorShown() throws Exception {
        // RECORD_AUDIO is granted before the chat opens, so holding the bar goes straight to the
        // recognizer.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        AIChatActivity chat = open("{\"deviceId\":\"d1\",\"aiType\":\"luaEffect\"}");
        View hold = chat.findViewById(R.id.hold_to_talk_layout);
        // A bare down event at (0,0), with down and event time 0 and no meta state, is enough for
        // the hold view's touch handling.
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        // One result while held and one after release. The chat joins them into a single request,
        // seen below as "Red waves slowly effect".
        shadowOf(recognizer).triggerOnResults(heard("red waves"));
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(recognizer).triggerOnResults(heard("slowly"));
        assertTrue(texts(chat).toString(), waitText(chat, "Red waves slowly effect"));
        idle(1000);
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // The latest recognizer is fetched again, because the second hold may have made a new one.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        assertTrue(texts(chat).toString(), waitText(chat, "no match,Please try it again"));
        // a hold of a minute ends by itself, on the main thread
        io.reactivex.schedulers.TestScheduler clock = new io.reactivex.schedulers.TestScheduler();
        List<Throwable> errors = new ArrayList<>();
        io.reactivex.plugins.RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        // Any RxJava error the minute raises is collected here and checked as an empty list below.
        io.reactivex.plugins.RxJavaPlugins.setErrorHandler(errors::add);
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Advancing on a separate thread makes the timer fire off the main looper. join waits for
        // it, and idle then runs whatever it posted to the main looper.
        Thread minute = new Thread(() -> clock.advanceTimeBy(60, java.util.concurrent.TimeUnit.SECONDS));
        minute.start();
        minute.join();
        idle(100);
        // Compared as a string so that any collected errors show in the failure message.
        assertEquals("[]", errors.toString());
        // After the minute, the bar's label is back to the hold-to-talk string.
        assertEquals(chat.getString(R.string.ai_chat_hold_to_talk), ((TextView) chat.findViewById(R.id.hold_to_talk_tv)).getText().toString());
    }

    /**
     * The room card: the rooms come from the page; its on button and a room tab control the lights through
     * the page; the reply's feedback goes to the cloud.
     */
    @Test
    public void roomCardControlsAndFeedback() throws Exception {
        AIChatActivity chat = open("{\"roomId\":\"r1\",\"aiType\":\"generalAi\"}");
        // The prompt tags are already shown before anything is sent.
        assertTrue(waitText(chat, "Warm light"));
        send(chat, "turn the lights off");
        assertTrue(waitText(chat, "OK, I turned the lights off."));
        WebView web = Launcher.webView(main);
        // The chat asks the page's WebView to evaluate window.store.room.data. The test waits
        // until that is the last script evaluated, then answers it through its callback.
        assertTrue(Launcher.waitFor(() -> "window.store.room.data".equals(shadowOf(web).getLastEvaluatedJavascript()), 5000));
        // Two rooms keyed by id, r1 being the room the chat was opened with.
        shadowOf(web).getLastEvaluatedJavascriptCallback()
                .onReceiveValue("{\"r1\":{\"id\":\"r1\",\"name\":\"Living\"},\"r2\":{\"id\":\"r2\",\"name\":\"Kitchen\"}}");
        // 300 ms of looper time lets the room card take in the answer before the list is searched.
        idle(300);
        RecyclerView list = chat.findViewById(R.id.chat_recyclerview);
        // texts is called for its layout, so the room card's rows are bound.
        texts(chat);
        assertNotNull(withText(list, "Living"));
        page.pageCalls();
        // The on button sends an onMessage whose text holds "OnOff":1.
        find(list, R.id.iv_on).performClick();
        assertNotNull(waitPageCall("onMessage", "\"OnOff\":1"));
        // the room's tab: on, then off again
        View living = withText(list, "Living");
        // Two taps on the same tab: the second sends "OnOff":0 and leaves the tab unselected.
        living.performClick();
        living.performClick();
        assertNotNull(waitPageCall("onMessage", "\"OnOff\":0"));
        assertFalse(living.isSelected());
        // feedback on the reply
        View[] tip = new View[1];
        assertTrue(Launcher.waitFor(() -> {
            texts(chat);
            // shown only returns a view whose ancestors are all visible, so a hidden feedback tip
            // does not end the wait.
            tip[0] = shown(list, R.id.iv_feedback_tip);
            return tip[0] != null;
        }, 5000));
        tip[0].performClick();
        // The latest dialog is the feedback form the tip opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.et_feedback_content)).setText("too dim");
        dialog.findViewById(R.id.btn_feedback_submit).performClick();
        // Each recorded request holds its path and body, so one string can be checked for both the
        // feedback path and the typed text.
        assertTrue(Launcher.waitFor(() -> cloud.requests().stream().anyMatch(r -> r.contains("/dotis/feedback") && r.contains("too dim")), 5000));
        // Submitting closes the form.
        assertFalse(dialog.isShowing());
    }

    /** An effect card's favourite: named, its icon uploaded through the page, saved in the cloud; a second tap removes it. */
    @Test
    public void effectFavouriteWithIconUploadAndRemoval() throws Exception {
        AIChatActivity chat = open("{\"deviceId\":\"d1\",\"aiType\":\"luaEffect\"}");
        send(chat, "red and blue waves");
        assertTrue(waitText(chat, "Red and blue waves effect"));
        RecyclerView list = chat.findViewById(R.id.chat_recyclerview);
        page.pageCalls();
        find(list, R.id.favorite_iv).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.effect_name_edittext)).setText("My waves");
        // Confirming the name starts the icon upload through the page.
        dialog.findViewById(R.id.btn_confirm).performClick();
        // the page is asked to upload the icon (a long message: the log holds it in pieces)
        String[] callback = new String[1];
        assertTrue(Launcher.waitFor(() -> {
            // Joins every WVJBWebView log message in order, since the long upload message is split
            // across several entries.
            String all = ShadowLog.getLogsForTag("WVJBWebView").stream().map(l -> l.msg).collect(java.util.stream.Collectors.joining());
            // Matches an uploadFileToAWS message whose fileData is a base64 PNG data URL (its
            // slash escaped by JSON) and captures its callbackId.
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"uploadFileToAWS\",\"data\":\\{\"fileData\":\"data:image\\\\/png;base64,[^\"]+\"[^}]*\\},\"callbackId\":\"([^\"]+)\"").matcher(all);
            if (m.find()) callback[0] = m.group(1);
            return callback[0] != null;
        }, 5000));
        // The page's answer, with a code 200 entry holding the uploaded file's URL, is addressed
        // by responseId to the captured callback.
        page.send(new JSONObject().put("responseId", callback[0]).put("responseData", new JSONObject()
                .put("data", new org.json.JSONArray().put(new JSONObject().put("code", 200)
                        .put("data", new JSONObject().put("fileUrl", "http://files.test/icon.png"))))).toString());
        assertTrue(Launcher.waitFor(() -> cloud.favorites().size() == 1, 5000));
        // favouriteIcon lays out the list and reads which drawable resource the card's star was
        // made from.
        assertTrue(Launcher.waitFor(() -> favouriteIcon(list) == R.drawable.ai_chat_favorite_s, 3000));
        // The save request carries both the chosen name and the uploaded icon's file name.
        assertTrue(cloud.requests().stream().anyMatch(r -> r.contains("/diy/effectModes") && r.contains("My waves") && r.contains("icon.png")));
        // A second tap removes the favourite; no naming dialog is handled here.
        find(list, R.id.favorite_iv).performClick();
        assertTrue(Launcher.waitFor(() -> cloud.favorites().isEmpty(), 5000));
        assertTrue(Launcher.waitFor(() -> favouriteIcon(list) == R.drawable.ai_chat_favorite_n, 3000));
    }


    /**
     * An image/GIF request gives a GIF card, previewed on the page; the recommend screen lists the GIFs with
     * their counts; one opened is previewed, and favourited through the page it is counted in the cloud.
     */
    @Test
    public void gifCardAndTheGifListWithItsFavourite() throws Exception {
        AIChatActivity chat = open("{\"deviceId\":\"d1\",\"aiType\":\"imageOrGif\"}");
        send(chat, "green and pink");
        RecyclerView list = chat.findViewById(R.id.chat_recyclerview);
        assertTrue(Launcher.waitFor(() -> {
            texts(chat);
            // Waits up to 8 seconds for both the GIF view and the "Generate more" button to be in
            // the list.
            return find(list, R.id.gifView) != null && find(list, R.id.generate_more) != null;
        }, 8000));
        // the card plays the GIF's frames: green, then pink
        for (int colour : new int[]{0xFF00C800, 0xFFFF69B4}) {
            // Each colour gets its own 5-second wait, so the two frames need not show in the same
            // draw.
            assertTrue(Launcher.waitFor(() -> painted(find(list, R.id.gifView)).contains(colour), 5000));
        }
        // The address of the first GIF on the server, matched below against the preview once a GIF
        // is opened.
        String gif = cloud.url() + "/gif/1.gif";
        // The GIF card's preview reaches the page with imageOrGifParams in its text.
        assertNotNull(waitPageCall("onEffectPreview", "imageOrGifParams"));
        // the photo tab's recommend screen: the popular GIFs with their favourite counts, and the latest
        ((TabLayout) chat.findViewById(R.id.tab_layout)).getTabAt(1).select();
        idle(300);
        chat.findViewById(R.id.more_recommend_layout).performClick();
        Activity tabs = PageStandIn.top(main);
        assertTrue(String.valueOf(tabs), tabs instanceof AiPhotoRecommendTabActivity);
        View[] count = new View[1];
        assertTrue(cloud.requests().toString(), Launcher.waitFor(() -> {
            View root = tabs.getWindow().getDecorView();
            // The screen is measured and laid out at 1080 by 1920 each poll, so the tab's lists
            // bind their rows before the search.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            count[0] = find(root, R.id.textViewFavorite);
            return count[0] != null;
        }, 5000));
        // The count shows 0 before the GIF is favourited.
        assertEquals("0", ((TextView) count[0]).getText().toString());
        assertNotNull(withText(tabs.getWindow().getDecorView(), tabs.getString(R.string.ai_chat_recommend_tab_latest)));
        // one opened is previewed on the page; favourited through the page, the cloud counts it
        page.pageCalls();
        View row = count[0];
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        // at its end the list asks for the page after its last GIF: there is none, nothing shows twice
        assertTrue(Launcher.waitFor(() -> cloud.requests().stream().anyMatch(r -> r.contains("/device/gif/list sort=heat&id=1&")), 5000));
        idle(500);
        // Half a second later the list still has one item, so the empty next page added nothing
        // and nothing shows twice.
        assertEquals(1, ((RecyclerView) row.getParent()).getAdapter().getItemCount());
        row.performClick();
        Activity effect = PageStandIn.top(main);
        assertTrue(String.valueOf(effect), effect instanceof AiImageEffectActivity);
        // JSON writes slashes as "\/", so the URL is escaped the same way to match the preview
        // message text.
        assertNotNull(waitPageCall("onEffectPreview", gif.replace("/", "\\/")));
        effect.findViewById(R.id.favorite_iv).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.effect_name_edittext)).setText("Green pink");
        dialog.findViewById(R.id.btn_confirm).performClick();
        // Favouriting goes to the page as onFavorite with the chosen name. The test answers it
        // through the callbackId in that message.
        JSONObject favourite = waitPageCall("onFavorite", "Green pink");
        assertNotNull(favourite);
        page.send(new JSONObject().put("responseId", favourite.getString("callbackId"))
                .put("responseData", new JSONObject().put("code", 200).put("data", new org.json.JSONArray().put("f1"))).toString());
        // The request string begins with the method, the path and a space, so this prefix matches
        // the favourite call for GIF 1 only.
        assertTrue(Launcher.waitFor(() -> cloud.requests().stream().anyMatch(r -> r.startsWith("POST /device/gif/favorite/1 ")), 5000));
        ImageView star = effect.findViewById(R.id.favorite_iv);
        // After the page's answer, the star shows the selected drawable.
        assertEquals(R.drawable.ai_chat_favorite_s, shadowOf(star.getDrawable()).getCreatedFromResId());
    }

    /**
     * A photo picked from the album, or taken with the camera, is sent to the cloud and its effect previewed on
     * the page; the camera's file is deleted once sent. A refused photo leaves the way to try again.
     */
    @Test
    public void albumOrCameraPhotoBecomesAnEffect() throws Exception {
        AIChatActivity chat = open("{\"deviceId\":\"d1\",\"aiType\":\"imageOrGif\"}");
        ((TabLayout) chat.findViewById(R.id.tab_layout)).getTabAt(1).select();
        idle(300);
        // The photo entry opens a dialog to choose between the album and the camera.
        chat.findViewById(R.id.ai_chat_photo_take_layout).performClick();
        Dialog choice = ShadowDialog.getLatestDialog();
        withText(choice.getWindow().getDecorView(), "Choose from album").performClick();
        // Choosing the album starts an activity for a result, which the test answers below.
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        assertNotNull(pick);
        File photo = new File(chat.getCacheDir(), "album.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        page.pageCalls();
        // The picked photo's file URI comes back as the result data.
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Activity effect = PageStandIn.top(main);
        assertTrue(String.valueOf(effect), effect instanceof AiImageEffectActivity);
        assertNotNull(waitPageCall("onEffectPreview", "pictureUrl"));
        // The first effect request found. orElse("") keeps the assertion message non-null when
        // there is none.
        String request = cloud.requests().stream().filter(r -> r.contains("/ai/effectModes")).findFirst().orElse("");
        assertTrue(request, request.contains("file") && request.contains("png"));
        // The effect screen's image-effect layout is visible after a photo is sent.
        assertEquals(View.VISIBLE, effect.findViewById(R.id.ai_image_effect_layout).getVisibility());
        // the camera
        effect.findViewById(R.id.effect_iv_back).performClick();
        PageStandIn.top(main);
        // Camera permission is granted before the next tap. The looper then runs 1.6 seconds
        // before that tap.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        idle(1600);
        chat.findViewById(R.id.ai_chat_photo_take_layout).performClick();
        choice = ShadowDialog.getLatestDialog();
        withText(choice.getWindow().getDecorView(), "Take a photo").performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult camera = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera intent names an output URI. The test writes a PNG there, as a camera app
        // would.
        Uri output = camera.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        try (java.io.OutputStream out = chat.getContentResolver().openOutputStream(output)) {
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        // Only requests recorded after this index are searched, so the album's earlier request
        // cannot satisfy the check.
        int before = cloud.requests().size();
        // No result data, since a camera writing to EXTRA_OUTPUT returns the photo through that
        // file.
        shadowOf(chat).receiveResult(camera.intent, Activity.RESULT_OK, null);
        Activity taken = PageStandIn.top(main);
        // A new effect screen opens, not the one from the album photo.
        assertTrue(String.valueOf(taken), taken instanceof AiImageEffectActivity && taken != effect);
        assertTrue(Launcher.waitFor(() -> cloud.requests().subList(before, cloud.requests().size()).stream()
                .anyMatch(r -> r.contains("/ai/effectModes") && r.contains("\"fileType\":\"png\"")), 5000));
        // No cache file whose name starts with "photo" remains after the send; album.png does not
        // match this filter.
        File[] left = chat.getCacheDir().listFiles((dir, name) -> name.startsWith("photo"));
        assertEquals(0, left.length);
        // the cloud refuses the photo: "Generate more" and back are there to try again
        taken.findViewById(R.id.effect_iv_back).performClick();
        PageStandIn.top(main);
        idle(1600);
        // From here requests under "/devices/" get status 500, so the album photo sent next is
        // refused.
        cloud.fail("/devices/", 500);
        chat.findViewById(R.id.ai_chat_photo_take_layout).performClick();
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Choose from album").performClick();
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Activity failed = PageStandIn.top(main);
        // After the refusal, "Generate more" shows, within 5 seconds, for another try.
        assertTrue(Launcher.waitFor(() -> failed.findViewById(R.id.generate_more_effect).isShown(), 5000));
        assertTrue(failed.findViewById(R.id.effect_iv_back).isShown());
    }

    // ---- helpers

    private AIChatActivity open(String data) throws Exception {
        // Bridge message with handlerName AiChat, action open and a fixed callbackId c1. data is
        // parsed from the caller's string, so malformed JSON throws here.
        page.send(new JSONObject().put("handlerName", "AiChat").put("action", "open").put("callbackId", "c1")
                .put("data", new JSONObject(data)).toString());
        Activity top = PageStandIn.top(main);
        assertTrue(String.valueOf(top), top instanceof AIChatActivity);
        // 300 ms of looper time lets the chat's first content load before it is returned.
        idle(300);
        return (AIChatActivity) top;
    }

    /** Waits for native's call of AiChat.action to the page. */
    private JSONObject waitPageCall(String action) throws Exception {
        // An empty holding string matches any call, since every string contains "".
        return waitCall("AiChat", action, "");
    }

    private JSONObject waitPageCall(String action, String holding) throws Exception {
        return waitCall("AiChat", action, holding);
    }

    /** Waits for native's call of handler.action to the page whose text holds the given text. */
    private JSONObject waitCall(String handler, String action, String holding) throws Exception {
        // The first matching call in page order is kept across polls. After 8 seconds without one,
        // null is returned; waitFor's own result is ignored.
        JSONObject[] found = new JSONObject[1];
        Launcher.waitFor(() -> {
            for (JSONObject m : page.pageCalls()) {
                if (found[0] == null && handler.equals(m.optString("handlerName")) && action.equals(m.optString("action"))
                        && m.toString().contains(holding)) found[0] = m;
            }
            return found[0] != null;
        }, 8000);
        return found[0];
    }

    /** The colours a view paints (circles, cells) when drawn. */
    private static List<Integer> painted(View v) {
        List<Integer> out = new ArrayList<>();
        // A canvas without a bitmap that records only the paint colour of each circle and
        // rectangle. A view drawn by other calls yields an empty list.
        v.draw(new android.graphics.Canvas() {
            @Override
            public void drawCircle(float x, float y, float radius, android.graphics.Paint paint) {
                out.add(paint.getColor());
            }

            @Override
            public void drawRect(float left, float top, float right, float bottom, android.graphics.Paint paint) {
                out.add(paint.getColor());
            }
        });
        return out;
    }

    /** The drawable the card's favourite button shows. */
    private static int favouriteIcon(RecyclerView list) {
        // Laid out 1080 wide and up to 20000 tall, so the cards are bound. With several cards,
        // find returns the first star in the tree.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 20000);
        ImageView icon = (ImageView) find(list, R.id.favorite_iv);
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    private static Bundle heard(String text) {
        // A results bundle like the one the recognizer delivers, its RESULTS_RECOGNITION list
        // holding a single entry.
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(java.util.List.of(text)));
        return results;
    }

    /** The visible view of this id. */
    private static View shown(View v, int id) {
        // Stops at any view that is not visible and skips its subtree. The first match in
        // depth-first order is returned.
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v.getId() == id) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = shown(((ViewGroup) v).getChildAt(i), id);
            if (f != null) return f;
        }
        return null;
    }

    /** The view showing exactly this text. */
    private static View withText(View v, String text) {
        // Needs the whole text to be equal, not just contain it. The first match in depth-first
        // order is returned, or null.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = withText(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    private void send(Activity chat, String text) {
        EditText edit = chat.findViewById(R.id.edit_text);
        // The text is set before the tap, since the send icon sends what the edit box holds at
        // that moment.
        edit.setText(text);
        chat.findViewById(R.id.ai_chat_send_text_icon).performClick();
    }

    private boolean waitText(Activity chat, String text) throws InterruptedException {
        // Matches any list text that contains the given text, polling up to 8 seconds.
        return Launcher.waitFor(() -> texts(chat).stream().anyMatch(t -> t.contains(text)), 8000);
    }

    private static void idle(long ms) {
        // Moves the main looper's clock on by ms and runs the tasks that fall due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
    }

    /** The texts the chat list shows. */
    static List<String> texts(Activity chat) {
        List<String> out = new ArrayList<>();
        RecyclerView list = chat.findViewById(R.id.chat_recyclerview);
        if (list != null) {
            // A height of up to 20000 lets the RecyclerView bind rows beyond one screen, so texts
            // from older messages are collected too.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
            list.layout(0, 0, 1080, 20000);
            // Texts are gathered depth-first in layout order. If the activity has no chat list,
            // the result is empty.
            collect(list, out);
        }
        return out;
    }

    private static View find(View v, int id) {
        // Null-safe at the root, unlike shown it ignores visibility, and returns the first match
        // in depth-first order.
        if (v == null) return null;
        if (v.getId() == id) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), id);
            if (f != null) return f;
        }
        return null;
    }

    private static void collect(View v, List<String> out) {
        // Empty text views are skipped, so blank labels do not count toward the list's size.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }
}
