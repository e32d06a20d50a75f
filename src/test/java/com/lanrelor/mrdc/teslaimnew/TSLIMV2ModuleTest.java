/*
 * Calls the module registered as tsl-im directly, as the engine would, with IMCloud holding the
 * other users and groups. IMCloud creates them, sends messages in their name, kicks users offline
 * and expires signatures. Each test starts from a new module made by a new WXSDKInstance over the
 * application from WeexPage.createProviders. Each test ends with logoutIM, which also
 * uninitialises the module. Answers are read from Rec recorders, and resetCallbacks swaps in new
 * ones so that last() and lastErrMsg() see only the calls that follow.
 */
package com.lanrelor.mrdc.teslaimnew;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;

import com.alibaba.fastjson.JSONObject;
import com.lanrelor.mrdc.teslacore.util.SharedPreferencesUtil;
import com.lanrelor.mrdc.teslaimnew.bean.TeslaIMMessage;
import com.lanrelor.mrdc.teslaimnew.bean.TeslaImConveration;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;
import com.tencent.imsdk.v2.IMCloud;
import com.tencent.imsdk.v2.V2TIMManager;
import com.lanrelor.mrdc.teslacore.WeexPage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/** The module registered as tsl-im, called as the Weex engine calls it, on the IM stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TSLIMV2ModuleTest {

    /** The recording JSCallback, with lookups into the IM answers. */
    static class Rec extends WeexPage.Rec {
        /**
         * Every module answer here is a map, and its result text sits under errMsg.
         */
        Object lastErrMsg() {
            return last().get("errMsg");
        }

        /** The last pushed map that carries a message. */
        Map lastWithMessage() {
            // The walk goes back from the newest answer, because onMessageRefresh also pushes maps
            // that carry a conversation and no message.
            for (int i = got.size() - 1; i >= 0; i--) {
                if (((Map) got.get(i)).containsKey("message")) return (Map) got.get(i);
            }
            return null;
        }
    }

    /**
     * The application's files directory holds the image and sound files that the media tests send
     * and compare.
     */
    private Application app;
    private TSLIMV2Module module;
    /**
     * ok and err are replaced by resetCallbacks. login, messageList and conversations reset them
     * first, so after one of these helpers they hold only that helper's answers.
     */
    private Rec ok;
    private Rec err;

    @Before
    public void setUp() throws Exception {
        app = WeexPage.createProviders();
        // The module is taken from getModule so it is built the way the engine builds it for a
        // page.
        module = (TSLIMV2Module) new WXSDKInstance(app).getModule("tsl-im");
    }

    @After
    public void tearDown() {
        // logoutIM also uninitialises the module, which is why login always calls initIM before
        // loginIM.
        module.logoutIM();
    }

    /**
     * Builds a JSONObject from alternating keys and values: json("identify", "i2b", "index", 0)
     * gives {identify:"i2b", index:0}. Every key must be a String, and an odd count throws
     * ArrayIndexOutOfBoundsException when the last key has no value.
     */
    private static JSONObject json(Object... kv) {
        JSONObject json = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) json.put((String) kv[i], kv[i + 1]);
        return json;
    }

    private void resetCallbacks() {
        ok = new Rec();
        err = new Rec();
    }

    /**
     * Initialises, then logs in with the signature sig- followed by the user id, and asserts
     * success. It resets again afterwards, so the login answers never reach the test's own checks.
     */
    private void login(String user) {
        resetCallbacks();
        module.initIM(json("appid", "1400000001", "type", "0"), ok, err, null);
        module.loginIM(json("sig", "sig-" + user, "identifier", user), ok, err, null);
        assertEquals("loginIM:ok", ok.lastErrMsg());
        resetCallbacks();
    }

    /**
     * Builds a text message and hands it to IMCloud as sent by from. Give to for a one-to-one
     * message or group for a group message, and leave the other null.
     */
    private static void sendAs(String from, String text, String to, String group) {
        IMCloud.getInstance().sendMessage(from, V2TIMManager.getMessageManager().createTextMessage(text), to, group);
    }

    /**
     * Asks for the history starting at index 0. type selects C2C or Group, and the messages list
     * of the answer is returned.
     */
    private List<TeslaIMMessage> messageList(String identify, String type) {
        resetCallbacks();
        module.getMessageList(json("identify", identify, "index", 0, "type", type), ok, err, null);
        assertEquals("getMessageList:ok", ok.lastErrMsg());
        return (List<TeslaIMMessage>) ok.last().get("messages");
    }

    /**
     * Conversations are keyed by otherSideIdentify, which is the other user's id for a chat and
     * the group id for a group, so i2g finds the group.
     */
    private Map<String, TeslaImConveration> conversations() {
        resetCallbacks();
        module.asyncConversationList(ok, err, null);
        Map<String, TeslaImConveration> byId = new java.util.HashMap<>();
        for (Object c : (Collection) ok.last().get("conversationList")) {
            byId.put(((TeslaImConveration) c).otherSideIdentify, (TeslaImConveration) c);
        }
        return byId;
    }

    @Test
    public void i1_initLoginOfflineAndLogout() {
        resetCallbacks();
        module.initIM(json("appid", "1400000001", "type", "0"), ok, err, null);
        assertEquals("initIM:ok", ok.lastErrMsg());
        module.loginIM(json("sig", "sig-a", "identifier", "i1a"), ok, err, null);
        assertEquals("loginIM:ok", ok.lastErrMsg());
        // timeOut and autoBusy are optional: no error for them
        assertTrue(err.got.isEmpty());
        // checkLoginStatusSync returns the logged-in identifier, and the user id and app id are
        // also stored in SharedPreferences under IMUserId and IMAppId.
        assertEquals("i1a", module.checkLoginStatusSync());
        assertEquals("i1a", SharedPreferencesUtil.get("IMUserId"));
        assertEquals("1400000001", SharedPreferencesUtil.get("IMAppId"));

        Rec offline = new Rec();
        // onUserOffLine keeps the callback and pushes a map whose type names the event:
        // onForceOffline after a kick, and onUserSigExpired after expiry.
        module.onUserOffLine(offline);
        IMCloud.getInstance().kickOffline("i1a");
        assertEquals("onForceOffline", offline.last().get("type"));
        assertNull(module.checkLoginStatusSync());

        module.loginIM(json("sig", "sig-a", "identifier", "i1a"), ok, err, null);
        IMCloud.getInstance().expireUserSig("i1a");
        assertEquals("onUserSigExpired", offline.last().get("type"));
        module.loginIM(json("sig", "sig-a", "identifier", "i1a"), ok, err, null);
        // After the signature expires, logging in again with the same sig fails, while the new
        // sig-b below succeeds.
        assertEquals("loginIM:fail userSig expired", err.lastErrMsg());

        module.loginIM(json("sig", "sig-b", "identifier", "i1a"), ok, err, null);
        assertEquals("i1a", module.checkLoginStatusSync());
        module.logoutIM();
        assertNull(module.checkLoginStatusSync());
        // logoutIM also uninitialises: the next login needs initIM
        module.loginIM(json("sig", "sig-b", "identifier", "i1a"), ok, err, null);
        assertEquals("loginIM:fail sdk not initialized", err.lastErrMsg());

        module.initIM(json("appid", "none", "type", "0"), ok, err, null);
        // An appid the SDK does not accept reports initIM:fail through the ok callback, not
        // through err.
        assertEquals("initIM:fail", ok.lastErrMsg());
    }

    @Test
    public void i2_conversations() {
        // The nickname Bob given to i2b becomes the C2C conversation's name. The group is created
        // with a name, a face URL and both users as members.
        IMCloud.getInstance().addUser("i2b").setNickName("Bob");
        IMCloud.getInstance().createGroup("i2g", "Team", "http://face/team", "i2a", "i2b");
        login("i2a");
        sendAs("i2b", "hello", "i2a", null);
        sendAs("i2b", "hello team", null, "i2g");

        Map<String, TeslaImConveration> list = conversations();
        assertEquals("asyncConversationList:ok", ok.lastErrMsg());
        // The direct message and the group message to i2a each create one conversation, which
        // gives two conversations in all.
        assertEquals(2, list.size());
        TeslaImConveration bob = list.get("i2b");
        assertEquals("C2C", bob.type);
        assertEquals("Bob", bob.name);
        // The single incoming message is unread, and its text is the summary.
        assertEquals(1, bob.unreadNum);
        assertEquals("hello", bob.lastMessageSummary);
        assertEquals("i2a", bob.selfIdentify);
        assertEquals("Group", list.get("i2g").type);

        resetCallbacks();
        module.getTeslaImConversation(json("identify", "i2g"), ok, err, null);
        TeslaImConveration team = (TeslaImConveration) ok.last().get("conversation");
        assertEquals("Group", team.type);
        assertEquals("Team", team.name);
        assertEquals("http://face/team", team.avatar);
        // a group with no conversation yet is looked up as a group too
        IMCloud.getInstance().createGroup("i2h", "Crew", "http://face/crew", "i2a");
        module.getTeslaImConversation(json("identify", "i2h", "type", "Group"), ok, err, null);
        assertEquals("Crew", ((TeslaImConveration) ok.last().get("conversation")).name);

        resetCallbacks();
        module.setReadMesage(json("identify", "i2b"), ok, err, null);
        assertEquals("setReadMesage:ok", ok.lastErrMsg());
        // The next listing shows the unread count cleared to zero.
        assertEquals(0, conversations().get("i2b").unreadNum);

        resetCallbacks();
        module.deleteConversation(json("identify", "i2b"), ok, err, null);
        assertEquals("deleteConversation:ok", ok.lastErrMsg());
        assertFalse(conversations().containsKey("i2b"));
        resetCallbacks();
        module.deleteConversation(json("identify", "i2x"), ok, err, null);
        // An identifier with no conversation answers on err instead of succeeding.
        assertEquals("deleteConversation:fail conversation not found", err.lastErrMsg());
    }

    @Test
    public void i2_setReadMesageAnswersForAConversationNotListedYet() {
        IMCloud.getInstance().addUser("i2d");
        login("i2c");
        sendAs("i2d", "hi", "i2c", null);
        resetCallbacks();
        module.setReadMesage(json("identify", "i2d"), ok, err, null);
        assertEquals("setReadMesage:ok", ok.lastErrMsg());
    }

    @Test
    public void i2_i3_listsAnswerWithAnErrorWhenLoggedOut() {
        login("i2e");
        module.logoutIM();
        module.asyncConversationList(ok, err, null);
        // After logout the list calls answer on err with code 6014. The conversation list puts ->
        // before the code, and getMessageList does not, for both C2C and Group.
        assertEquals("asyncConversationList:fail->6014 not logged in", err.lastErrMsg());
        module.getMessageList(json("identify", "i2f", "index", 0), ok, err, null);
        assertEquals("getMessageList:fail 6014 not logged in", err.lastErrMsg());
        module.getMessageList(json("identify", "i2g", "index", 0, "type", "Group"), ok, err, null);
        assertEquals("getMessageList:fail 6014 not logged in", err.lastErrMsg());
        // No list call reached ok once logged out.
        assertTrue(ok.got.isEmpty());
    }

    @Test
    public void i3_sendGetDeleteAndReceive() {
        IMCloud.getInstance().addUser("i3b");
        login("i3a");
        Rec refresh = new Rec();
        // onMessageRefresh keeps refresh and pushes a map for each new conversation and message.
        // isSend marks sent messages true and received ones false.
        module.onMessageRefresh(refresh);

        Rec immediate = new Rec();
        // The first callback gets the message at once in Sending state, and ok later gets the same
        // send as SendSucc.
        module.sendMessage(json("identify", "i3b", "messageType", "Text", "messageContent", "hello"), immediate, ok, err, null);
        assertEquals("Sending", ((TeslaIMMessage) immediate.last().get("message")).messageStatus);
        assertEquals("sendMessage:ok", ok.lastErrMsg());
        TeslaIMMessage sent = (TeslaIMMessage) ok.last().get("message");
        assertEquals("SendSucc", sent.messageStatus);
        assertEquals("hello", sent.messageContent);
        assertTrue(sent.isSelf);
        assertEquals(true, refresh.lastWithMessage().get("isSend"));
        // the new conversation went to JS too
        TeslaImConveration created = (TeslaImConveration) ((Map) refresh.got.get(0)).get("conversation");
        assertEquals("i3b", created.otherSideIdentify);
        assertEquals("hello", created.lastMessageSummary);

        sendAs("i3b", "hi back", "i3a", null);
        Map received = refresh.lastWithMessage();
        assertEquals(false, received.get("isSend"));
        TeslaIMMessage reply = (TeslaIMMessage) received.get("message");
        assertEquals("hi back", reply.messageContent);
        assertEquals("i3b", reply.sender);
        assertEquals("C2C", reply.type);
        assertFalse(reply.isSelf);

        // History is newest first: the reply is at 0 and the sent message at 1.
        List<TeslaIMMessage> history = messageList("i3b", "C2C");
        assertEquals(2, history.size());
        assertEquals("hi back", history.get(0).messageContent);
        assertEquals(sent.messageId, history.get(1).messageId);
        // a later page past the cached messages answers with an error
        module.getMessageList(json("identify", "i3b", "index", 2, "type", "C2C"), ok, err, null);
        // Two messages are cached, so index 2 lies past them and is reported on err with its
        // index.
        assertEquals("getMessageList:fail index 2 out of range", err.lastErrMsg());

        resetCallbacks();
        // Deleting by messageId removes only that message, so the reply remains as the one entry.
        module.deleteMessage(json("identify", "i3b", "messageId", sent.messageId), ok, err, null);
        assertEquals("deleteMessage:ok", ok.lastErrMsg());
        history = messageList("i3b", "C2C");
        assertEquals(1, history.size());
        assertEquals("hi back", history.get(0).messageContent);
    }

    @Test
    public void i3_failedSendsAndAGroupMessageWhileAChatIsCached() {
        IMCloud.getInstance().addUser("i3d");
        IMCloud.getInstance().createGroup("i3g", "G", "", "i3c", "i3d");
        login("i3c");
        Rec refresh = new Rec();
        module.onMessageRefresh(refresh);

        // a message that cannot be built fails and leaves no hole in the (emptied) message cache
        assertTrue(messageList("i3d", "C2C").isEmpty());
        Rec immediate = new Rec();
        // Video is not a kind the module builds. The send fails at once and err still receives the
        // message marked SendFail.
        module.sendMessage(json("identify", "i3d", "messageType", "Video"), immediate, ok, err, null);
        assertEquals("sendMessage:fail", err.lastErrMsg());
        assertEquals("SendFail", ((TeslaIMMessage) err.last().get("message")).messageStatus);

        module.sendMessage(json("identify", "nobody", "messageType", "Text", "messageContent", "x"), immediate, ok, err, null);
        // A recipient unknown to IMCloud fails with code 20003, and the message again comes back
        // marked SendFail.
        assertTrue(((String) err.lastErrMsg()).startsWith("sendMessage:fail code: 20003"));
        assertEquals("SendFail", ((TeslaIMMessage) err.last().get("message")).messageStatus);

        sendAs("i3d", "one", "i3c", null);
        assertEquals("one", ((TeslaIMMessage) refresh.lastWithMessage().get("message")).messageContent);
        // with the chat cached, a message of the other kind arrives
        messageList("i3d", "C2C");
        sendAs("i3d", "to all", null, "i3g");
        TeslaIMMessage groupMsg = (TeslaIMMessage) refresh.lastWithMessage().get("message");
        assertEquals("to all", groupMsg.messageContent);
        assertEquals("Group", groupMsg.type);
        // The group message reaches refresh with type Group and the group id as otherSideIdentify,
        // even though the C2C history is cached.
        assertEquals("i3g", groupMsg.otherSideIdentify);

        resetCallbacks();
        // A group send needs type Group next to identify. The history then shows it newest first,
        // above the received group message.
        module.sendMessage(json("identify", "i3g", "type", "Group", "messageType", "Text", "messageContent", "hey"), immediate, ok, err, null);
        assertEquals("sendMessage:ok", ok.lastErrMsg());
        List<TeslaIMMessage> history = messageList("i3g", "Group");
        assertEquals("hey", history.get(0).messageContent);
        assertEquals("to all", history.get(1).messageContent);
    }

    @Test
    public void i3_eachKindIsBuiltFromTheKeysOfTeslaIMMessage() throws Exception {
        IMCloud.getInstance().addUser("i3f");
        login("i3e");
        // The image file holds a single byte, and the module builds the message from the file at
        // this path.
        File image = new File(app.getFilesDir(), "e.png");
        Files.write(image.toPath(), new byte[]{9});
        Rec immediate = new Rec();
        module.sendMessage(json("identify", "i3f", "messageType", "Image",
                "teslaImImageMessage", json("path", Uri.fromFile(image).toString())), immediate, ok, err, null);
        TeslaIMMessage sent = (TeslaIMMessage) ok.last().get("message");
        assertEquals("Image", sent.messageType);
        assertEquals(3, sent.teslaImImageMessage.teslaIMImages.size());

        module.sendMessage(json("identify", "i3f", "messageType", "Sound",
                "teslaImSoundMessage", json("path", image.getPath(), "duration", 5)), immediate, ok, err, null);
        sent = (TeslaIMMessage) ok.last().get("message");
        assertEquals("Sound", sent.messageType);
        assertEquals(5, sent.teslaImSoundMessage.duration);
        assertEquals(image.getPath(), sent.teslaImSoundMessage.path);

        module.sendMessage(json("identify", "i3f", "messageType", "Custom", "messageContent", "{\"a\":1}",
                "desc", "d", "ext", "e"), immediate, ok, err, null);
        sent = (TeslaIMMessage) ok.last().get("message");
        assertEquals("Custom", sent.messageType);
        assertEquals("{\"a\":1}", sent.messageContent);
        assertEquals("d", sent.desc);
        assertEquals("e", sent.ext);
        // No kind in this test reported a failure.
        assertTrue(err.got.isEmpty());
    }

    @Test
    public void i4_imageAndSoundData() throws Exception {
        IMCloud.getInstance().addUser("i4b");
        login("i4a");
        File image = new File(app.getFilesDir(), "bob.png");
        File sound = new File(app.getFilesDir(), "bob.amr");
        Files.write(image.toPath(), new byte[]{1, 2, 3});
        Files.write(sound.toPath(), new byte[]{4, 5, 6, 7});
        // i4b sends straight through IMCloud. The files hold known bytes, so the downloads below
        // can be compared with them.
        IMCloud.getInstance().sendMessage("i4b", V2TIMManager.getMessageManager().createImageMessage(image.getPath()), "i4a", null);
        IMCloud.getInstance().sendMessage("i4b", V2TIMManager.getMessageManager().createSoundMessage(sound.getPath(), 2), "i4a", null);
        // Newest first: the sound, sent second, is at 0 and the image is at 1.
        List<TeslaIMMessage> history = messageList("i4b", "C2C");
        TeslaIMMessage soundMsg = history.get(0);
        TeslaIMMessage imageMsg = history.get(1);
        assertEquals(2, soundMsg.teslaImSoundMessage.duration);

        resetCallbacks();
        String uuid = imageMsg.teslaImImageMessage.teslaIMImages.get(0).uuid;
        // The message is found by msgId and the image inside it by uuid. localPath is a Uri whose
        // file holds the image's bytes.
        module.getImImageData(json("msgId", imageMsg.messageId, "uuid", uuid), ok, err, null);
        assertEquals("getImImageData:ok", ok.lastErrMsg());
        String imagePath = (String) ok.last().get("localPath");
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(Uri.parse(imagePath).getPath()).toPath()));

        module.getImSoundData(json("msgId", soundMsg.messageId, "uuid", soundMsg.teslaImSoundMessage.uuid), ok, err, null);
        assertEquals("getImSoundData:ok", ok.lastErrMsg());
        String soundPath = (String) ok.last().get("localPath");
        assertArrayEquals(new byte[]{4, 5, 6, 7}, Files.readAllBytes(new File(Uri.parse(soundPath).getPath()).toPath()));
        // the second time the cached file answers, in the same form
        module.getImSoundData(json("msgId", soundMsg.messageId, "uuid", soundMsg.teslaImSoundMessage.uuid), ok, err, null);
        assertEquals(soundPath, ok.last().get("localPath"));

        // a message that is not cached, or holds no image or sound, is not found
        module.getImImageData(json("msgId", "i4-none", "uuid", uuid + "x"), ok, err, null);
        // The fail text ends with the uuid and a comma, in the same form whether the message is
        // missing or holds no such image. A uuid of none gives "...uuid=none,".
        assertEquals("getImImageData:fail not found uuid=" + uuid + "x,", err.lastErrMsg());
        module.getImImageData(json("msgId", soundMsg.messageId, "uuid", uuid + "x"), ok, err, null);
        assertEquals("getImImageData:fail not found uuid=" + uuid + "x,", err.lastErrMsg());
        module.getImSoundData(json("msgId", "i4-none", "uuid", "none"), ok, err, null);
        assertEquals("getImSoundData:fail not found uuid=none,", err.lastErrMsg());
        module.getImSoundData(json("msgId", imageMsg.messageId, "uuid", "none"), ok, err, null);
        assertEquals("getImSoundData:fail not found uuid=none,", err.lastErrMsg());

        module.getImImageData(json("msgId", imageMsg.messageId, "uuid", "../../x"), ok, err, null);
        // A uuid containing ../ segments is reported as invalid rather than as not found.
        assertEquals("getImImageData:fail invalid uuid=../../x,", err.lastErrMsg());
    }

    @Test
    public void i5_profiles() {
        login("i5a");
        module.setNickName(json("nickName", "Alice"), ok, err, null);
        assertEquals("setNickName:ok", ok.lastErrMsg());
        module.setFaceUrl(json("faceUrl", "http://face/a"), ok, err, null);
        assertEquals("setFaceUrl:ok", ok.lastErrMsg());

        module.getSelfProfile(ok, err, null);
        // getSelfProfile answers with the nickName and faceUrl just set by the two setters.
        assertEquals("Alice", ok.last().get("nickName"));
        assertEquals("http://face/a", ok.last().get("faceUrl"));

        resetCallbacks();
        module.getUsersProfile(json("id", "i5a"), ok, err, null);
        assertEquals("getUsersProfile:ok", ok.lastErrMsg());
        assertEquals("Alice", ok.last().get("nickName"));
        module.getUsersProfile(json("id", "i5-nobody"), ok, err, null);
        // An unknown id answers err with getUsersProfile:failed, the only text here written as
        // failed and not fail.
        assertEquals("getUsersProfile:failed", err.lastErrMsg());

        module.logoutIM();
        module.getSelfProfile(ok, err, null);
        // Once logged out, getSelfProfile fails with a text that starts with the 6014 code.
        assertTrue(((String) err.lastErrMsg()).startsWith("getSelfProfile:failed: 6014"));
    }
}
