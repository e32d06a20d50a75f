/*
 * Tests the privacy and child privacy checks against a local agreement server. Each test starts
 * the server on a free port and publishes a type-1 agreement for app "tsl12" with id "42" and
 * version "3". check() calls checkPrivacy and waits until the callback records an event or a
 * dialog appears, running the main looper meanwhile. The callback turns each answer into a string
 * in events, so the tests compare answers in order.
 */
package com.lanrelor.zjprivacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.lanrelor.zjprivacy.interfaces.PrivacyCallBack;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.PrivacyAgreementServer;

/** The privacy library against the privacy agreement server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyCheckUtilsTest {
    private PrivacyAgreementServer server;
    private Activity activity;
    private final List<String> events = new ArrayList<>();
    private final PrivacyCallBack callBack = new PrivacyCallBack() {
        public void onAgree(JSONObject json) { events.add("agree " + json.optString("id")); }
        public void onDisagree() { events.add("disagree"); }
        public void onClickPrivacy(String privacyURL) { events.add("link " + privacyURL); }
        public void onClickUserAgreement(String userAgreementURL) { }
        public void onDataNull() { events.add("none"); }
    };

    @Before
    public void setUp() throws Exception {
        server = new PrivacyAgreementServer().start(0);
        server.publish("tsl12", 1, "42", "3", "隐私政策", "<p>content</p>");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The static dialog-showing flag outlives each test, so it is reset before the next check
        // runs.
        PrivacyCheckUtils.isPrivacyDialogShowing = false;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Waits at most 200 rounds of 20 ms, about 4 seconds, and stops as soon as an event is added
     * or any dialog exists.
     */
    private void check(String appVersion) throws InterruptedException {
        int before = events.size();
        PrivacyCheckUtils.checkPrivacy(activity, server.url() + "/privacy/agreement/get_privacy_agreement",
                "tsl12", appVersion, false, callBack);
        for (int i = 0; i < 200 && events.size() == before && ShadowDialog.getLatestDialog() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Requires that a dialog was created and is showing.
     */
    private Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void agreeStoresVersionUntilAppUpdateAndRecordsOnServer() throws Exception {
        check("1.0");
        Dialog dialog = dialog();
        assertEquals("隐私政策", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        // The right button agrees, and onAgree receives the agreement JSON, whose "id" is "42".
        dialog.findViewById(R.id.btn_right).performClick();
        assertEquals("agree 42", events.get(0));

        // Resetting ShadowDialog keeps the earlier dialog from ending the next wait. The same app
        // version then yields "none", because the agreement is already accepted.
        ShadowDialog.reset();
        check("1.0");
        assertEquals("none", events.get(1));

        // A new app version "1.1" asks again; the left button answers disagree.
        check("1.1");
        dialog().findViewById(R.id.btn_left).performClick();
        assertEquals("disagree", events.get(2));

        PrivacyCheckUtils.agreePrivacy(activity, server.url() + "/privacy/agreement/add_privacy_agreement_record", "tsl12", "42");
        // The record is posted asynchronously, so the server's records are polled for up to 4
        // seconds.
        for (int i = 0; i < 200 && server.records().isEmpty(); i++) Thread.sleep(20);
        Map<String, String> record = server.records().get(0);
        assertEquals("tsl12", record.get("appid"));
        assertEquals("42", record.get("privacyAgreementId"));
    }

    @Test
    public void failedRequestOrAnAnswerThatIsNoJsonReportsNoData() throws Exception {
        // With the server stopped, the failed request is reported as onDataNull ("none").
        server.stop();
        check("1.0");
        assertEquals("none", events.get(0));

        MockWebServer web = new MockWebServer();
        // An HTML body that is not JSON is also reported as "none"; the wait below ends once a
        // second event arrives.
        web.enqueue(new MockResponse().setBody("<html>maintenance</html>"));
        web.start();
        PrivacyCheckUtils.checkPrivacy(activity, web.url("/privacy/agreement/get_privacy_agreement").toString(),
                "tsl12", "1.0", false, callBack);
        for (int i = 0; i < 200 && events.size() == 1; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("none", events.get(1));
        web.shutdown();
    }

    @Test
    public void childAgreementIsAskedUntilAgreedForThisAppVersion() throws Exception {
        // Publishes a type-2 agreement with id "9" and version "4", which the child check shows.
        server.publish("tsl12", 2, "9", "4", "儿童隐私政策", "<p>child</p>");
        String url = server.url() + "/privacy/agreement/get_privacy_agreement";
        ChildPrivacyCheckUtils.isChildPrivacyDialogShowing = false;
        ChildPrivacyCheckUtils.checkPrivacy(activity, url, "tsl12", "1.0", false);
        for (int i = 0; i < 200 && ShadowDialog.getLatestDialog() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Dialog dialog = dialog();
        assertEquals("儿童隐私政策", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        dialog.findViewById(R.id.btn_left).performClick();
        // After the left button is clicked, the child agreement version "4" is stored under
        // CHILD_PRIVACY_VERSION.
        assertEquals("4", com.lanrelor.zjprivacy.utils.SharePreferenceUtils.get(activity, ChildPrivacyCheckUtils.CHILD_PRIVACY_VERSION));

        ShadowDialog.reset();
        ChildPrivacyCheckUtils.checkPrivacy(activity, url, "tsl12", "1.0", false);
        final List<String> answers = new ArrayList<>();
        // This request to the same server is awaited before the test asserts that the second child
        // check, for the same app version, showed no dialog.
        GetSecretKeyUtils.getSecretKey(activity, url + "?appid=tsl12&version=4&type=2", new com.lanrelor.zjprivacy.interfaces.HttpCallBack() {
            public void onHttpSuccess(String result) { answers.add(result); }
            public void onHttpFail() { answers.add("fail"); }
        });
        for (int i = 0; i < 200 && answers.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("{\"code\":200}", answers.get(0));
        assertEquals(null, ShadowDialog.getLatestDialog());
    }
}
