package smarthome.aichat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garnorex.aichat.R;
import com.garnorex.aichat.activity.AIChatActivity;
import com.garnorex.serviceinterface.prefs.SharePreferenceUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import smarthome.Launcher;
import smarthome.PageStandIn;
import standin.AiCloudServer;

/** The AI chat from the page: open, effect chat, assistant, recipe, prompts, voice, cards, close. */
@RunWith(RobolectricTestRunner.class)
public class AiChatJobsTest {

    private AiCloudServer cloud;
    private Activity main;
    private PageStandIn page;

    @Before
    public void setUp() throws Exception {
        cloud = AiCloudServer.start();
        main = Launcher.launch();
        SharePreferenceUtils.setPrefString(RuntimeEnvironment.getApplication(), "httpServer", cloud.url());
        page = new PageStandIn(main);
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    /** The page opens the chat for a room: the chat screen shows the assistant's greeting. */
    @Test
    public void openFromThePageShowsTheChat() throws Exception {
        AIChatActivity chat = open("{\"roomId\":\"r1\",\"aiType\":\"luaEffect\"}");
        assertEquals("luaEffect", chat.getIntent().getStringExtra("aiType"));
        assertEquals("r1", chat.getIntent().getStringExtra("roomId"));
        assertTrue(texts(chat).toString(), texts(chat).contains(chat.getString(R.string.ai_chat_aibot_default_tip)));
    }

    /** A typed request becomes an effect card named after it; its preview goes to the page. */
    @Test
    public void typedRequestGivesAnEffectCardAndAPreview() throws Exception {
        AIChatActivity chat = open("{\"deviceId\":\"d1\",\"aiType\":\"luaEffect\"}");
        send(chat, "red and blue waves");
        assertTrue(waitText(chat, "Red and blue waves effect"));
        assertTrue(cloud.requests().get(0), cloud.requests().get(0).contains("/devices/d1/v3.0/ai/effectModes"));
        JSONObject preview = waitPageCall("onEffectPreview");
        assertNotNull(preview);
        // the request is reported to ELK
        assertTrue(ShadowLog.getLogsForTag("ELK").stream().anyMatch(l -> l.msg.contains("getAiEffects")));
    }

    /** The page shows the hold-to-talk bar on the main screen and hides it; a tap on it opens the chat. */
    @Test
    public void floatingInputBarShowsOnTheMainScreen() throws Exception {
        page.send(new JSONObject().put("handlerName", "AiChat").put("action", "showInputBar").put("callbackId", "c2")
                .put("data", new JSONObject().put("deviceId", "d1").put("aiType", "luaEffect")).toString());
        idle(100);
        View bar = main.findViewById(R.id.hold_to_talk_layout);
        assertNotNull(bar);
        main.findViewById(R.id.ai_chat_keyboard_icon).performClick();
        Activity top = PageStandIn.top(main);
        assertTrue(String.valueOf(top), top instanceof AIChatActivity);
        assertTrue(top.getIntent().getBooleanExtra("from_ai_float_input", false));
        page.send(new JSONObject().put("handlerName", "AiChat").put("action", "hideInputBar").put("callbackId", "c3").toString());
        idle(100);
        assertEquals(null, main.findViewById(R.id.hold_to_talk_layout));
    }

    /** A dish becomes a recipe card; its button pushes the recipe edit page on the page. */
    @Test
    public void recipeCardPushesTheEditPage() throws Exception {
        AIChatActivity chat = open("{\"roomId\":\"r1\",\"aiType\":\"recipeAi\"}");
        send(chat, "pancakes");
        View[] button = new View[1];
        assertTrue(Launcher.waitFor(() -> {
            texts(chat);
            button[0] = find(chat.findViewById(R.id.chat_recyclerview), R.id.generate_recipe);
            return button[0] != null && button[0].getVisibility() == View.VISIBLE && button[0].isEnabled();
        }, 8000));
        assertTrue(cloud.requests().toString(), cloud.requests().get(cloud.requests().size() - 1).contains("/chat/stream/recipe"));
        page.pageCalls();
        button[0].performClick();
        JSONObject[] push = new JSONObject[1];
        assertTrue(Launcher.waitFor(() -> {
            for (JSONObject m : page.pageCalls()) if ("push".equals(m.optString("action"))) push[0] = m;
            return push[0] != null;
        }, 5000));
        assertEquals("Navigator", push[0].getString("handlerName"));
        assertEquals("recipeEditPage", push[0].getJSONObject("data").getString("page"));
        assertTrue(push[0].toString(), push[0].toString().contains("Pancakes"));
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
        assertEquals("close", message.getJSONObject("data").getString("event"));
    }

    /** The assistant's reply is typed out; its control data goes to the page as an AiControl message. */
    @Test
    public void assistantReplyIsTypedAndItsControlsGoToThePage() throws Exception {
        AIChatActivity chat = open("{\"roomId\":\"r1\",\"aiType\":\"generalAi\"}");
        send(chat, "turn the lights off");
        assertTrue(texts(chat).toString(), waitText(chat, "OK, I turned the lights off."));
        JSONObject message = waitPageCall("onMessage");
        assertNotNull(message);
        JSONObject data = message.getJSONObject("data");
        assertEquals("AiControl", data.getString("event"));
        assertTrue(data.toString(), data.toString().contains("room_onoff_control"));
    }

    /** Server errors and an empty request: the user gets a message, nothing is sent for empty text. */
    @Test
    public void serverErrorAndEmptyInput() throws Exception {
        cloud.fail("/devices/", 500);
        AIChatActivity chat = open("{\"deviceId\":\"d1\",\"aiType\":\"luaEffect\"}");
        int before = texts(chat).size();
        send(chat, "");
        idle(500);
        assertEquals(0, cloud.requests().size());
        send(chat, "green");
        assertTrue(texts(chat).toString(), waitText(chat, "server error"));
        assertEquals(1, cloud.requests().size());
        assertTrue(texts(chat).stream().noneMatch(t -> t.contains("Green effect")));
    }

    /** A stream line without code 200 ends the reply there: the text so far stays, nothing goes to the page. */
    @Test
    public void streamLineWithoutCode200EndsTheReply() throws Exception {
        AIChatActivity chat = open("{\"roomId\":\"r1\",\"aiType\":\"generalAi\"}");
        page.pageCalls();
        send(chat, "what is the weather");
        assertTrue(waitText(chat, "Sorry, I did not understand \"what is the weather\"."));
        idle(1000);
        assertTrue(page.pageCalls().stream().noneMatch(m -> "onMessage".equals(m.optString("action"))));
    }

    // ---- helpers

    private AIChatActivity open(String data) throws Exception {
        page.send(new JSONObject().put("handlerName", "AiChat").put("action", "open").put("callbackId", "c1")
                .put("data", new JSONObject(data)).toString());
        Activity top = PageStandIn.top(main);
        assertTrue(String.valueOf(top), top instanceof AIChatActivity);
        idle(300);
        return (AIChatActivity) top;
    }

    /** Waits for native's call of AiChat.action to the page. */
    private JSONObject waitPageCall(String action) throws Exception {
        JSONObject[] found = new JSONObject[1];
        Launcher.waitFor(() -> {
            for (JSONObject m : page.pageCalls()) {
                if ("AiChat".equals(m.optString("handlerName")) && action.equals(m.optString("action"))) found[0] = m;
            }
            return found[0] != null;
        }, 8000);
        return found[0];
    }

    private void send(Activity chat, String text) {
        EditText edit = chat.findViewById(R.id.edit_text);
        edit.setText(text);
        chat.findViewById(R.id.ai_chat_send_text_icon).performClick();
    }

    private boolean waitText(Activity chat, String text) throws InterruptedException {
        return Launcher.waitFor(() -> texts(chat).stream().anyMatch(t -> t.contains(text)), 8000);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
    }

    /** The texts the chat list shows. */
    static List<String> texts(Activity chat) {
        List<String> out = new ArrayList<>();
        RecyclerView list = chat.findViewById(R.id.chat_recyclerview);
        if (list != null) {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
            list.layout(0, 0, 1080, 20000);
            collect(list, out);
        }
        return out;
    }

    private static View find(View v, int id) {
        if (v == null) return null;
        if (v.getId() == id) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), id);
            if (f != null) return f;
        }
        return null;
    }

    private static void collect(View v, List<String> out) {
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }
}
