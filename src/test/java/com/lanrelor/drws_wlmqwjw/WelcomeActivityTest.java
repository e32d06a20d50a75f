/*
 * Drives the launcher's WelcomeActivity end to end under Robolectric. That covers the privacy
 * check against the local agreement server on port 18731, the permission request through
 * PermissionActivity, the unpacking of the packaged index.zip into the index package dir, and the
 * load of its index.js. answerPermissions plays the system's permission dialog. relaunchUnpacks
 * detects a fresh unpack by changing home.js and seeing whether it is restored.
 * deniedFirstUnpackingOrAnUpdateUnpacksAgain is also run by the base package's tests with their
 * own welcome class. Every test starts the server and clears the static dialog flag before it
 * runs, and stops the server after.
 */
package com.lanrelor.drws_wlmqwjw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.igexin.sdk.PushManager;
import com.lanrelor.drws_base.BaseApplication;
import com.lanrelor.mrdc.teslacore.ui.TSLCoreAbsWeexActivity;
import com.lanrelor.mrdc.teslacore.util.SharedPreferencesUtil;
import com.lanrelor.mrdc.teslacore.util.TSLFileUtil;
import com.lanrelor.mrdc.teslacore.util.TSLRxjavaUtil;
import com.lanrelor.zjprivacy.PrivacyCheckUtils;
import com.obmerex.collect.activitys.WebClientActivity;
import com.yanzhenjie.permission.PermissionActivity;

import io.reactivex.Observable;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.PrivacyAgreementServer;

/** The launcher's privacy check, unpacking of assets/pkg and the index page. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
    /**
     * This test's agreement server. publish offers an agreement to the next launch, and records
     * returns what the app posted back after the user agreed.
     */
    private PrivacyAgreementServer server;

    @Before
    public void setUp() throws Exception {
        // assets/app.json points privacyUrl at this port on this machine
        server = new PrivacyAgreementServer().start(18731);
        // The flag is static, so it is cleared for each test.
        PrivacyCheckUtils.isPrivacyDialogShowing = false;
        // Permissions are granted by default. Tests that exercise the request flow deny them
        // again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(BaseApplication.getPermissions());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls up to 300 rounds, each a 20 ms sleep plus a main looper idle. The assert then fails
     * the test if done is still false.
     */
    private static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 300 && !done.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    /**
     * Returns the most recent dialog, which in these tests is the privacy dialog. A dialog shown
     * after it would be returned instead.
     */
    private static Dialog privacyDialog() throws Exception {
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void agreeUnpacksTheIndexPackageAndLoadsItsStartPage() throws Exception {
        // Publishes agreement id "7" under "tsl12". The checks below expect that id both in the
        // stored preference and in the server's first record.
        server.publish("tsl12", 1, "7", "2", "隐私政策", "<a href=\"http://127.0.0.1/privacy.html\">隐私政策</a>");
        // a first launch: nothing granted yet, and an activity missing from the manifest throws as on a device
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(BaseApplication.getPermissions());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // btn_right is the agree button. The looper idle lets the agree handler's follow-up run
        // before the permission request is answered.
        privacyDialog().findViewById(com.lanrelor.zjprivacy.R.id.btn_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        answerPermissions(activity, true);

        waitFor(() -> activity.mUri != null);
        // mUri must be the file URI of index.js in the index package dir. Only the path is
        // compared.
        assertEquals(new File(TSLFileUtil.getPackageDir("index") + "index.js").toURI().getPath(), activity.mUri.getPath());
        assertTrue(new File(TSLFileUtil.getPackageDir("index") + "home.js").exists());
        // The welcome view is hidden once the page is shown.
        assertEquals(View.GONE, activity.findViewById(R.id.welcome).getVisibility());
        assertEquals(1, activity.mContainer.getChildCount());
        // A client id exists, so push was set up during this launch after agreeing.
        assertNotNull(PushManager.getInstance().getClientid(activity));
        // The accepted agreement is stored as JSON text under the ZJ_PRIVACY key.
        assertTrue(String.valueOf(SharedPreferencesUtil.get("ZJ_PRIVACY")).contains("\"privacyAgreementId\":\"7\""));
        // The consent reaches the server from the background, so the server's records are polled
        // for.
        waitFor(() -> !server.records().isEmpty());
        assertEquals("7", server.records().get(0).get("privacyAgreementId"));

        // the next launch finds this version unpacked and does not copy again
        assertFalse(relaunchUnpacks(WelcomeActivity.class));
    }

    /** Answers AndPermission's request from the activity as the user does in the system's dialog. */
    public static void answerPermissions(Activity activity, boolean grant) throws Exception {
        PermissionActivity permissionActivity;
        do { // AndPermission asks for the rationale first, then for the permissions
            Intent ask = shadowOf(activity).getNextStartedActivity();
            assertEquals(PermissionActivity.class.getName(), ask.getComponent().getClassName());
            shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false); // the system's permission dialog
            permissionActivity = Robolectric.buildActivity(PermissionActivity.class, ask).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
        } while (shadowOf(permissionActivity).getLastRequestedPermission() == null);
        // Reads back exactly the permissions that were requested, so the answer covers those and
        // not the whole base list.
        String[] asked = shadowOf(permissionActivity).getLastRequestedPermission().requestedPermissions;
        // A new int array is all zero, which equals PERMISSION_GRANTED, so the granted case needs
        // no fill. The grant must also reach the shadow application so later permission checks see
        // it.
        int[] results = new int[asked.length];
        if (grant) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        } else {
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        // Delivers the answer straight to the activity with its own request code, as the system
        // does once its dialog closes.
        permissionActivity.onRequestPermissionsResult(shadowOf(permissionActivity).getLastRequestedPermission().requestCode,
                asked, results);
    }

    /** Relaunches with home.js changed and tells whether the launch unpacked index.zip again. */
    private static boolean relaunchUnpacks(Class<? extends TSLCoreAbsWeexActivity> welcome) throws Exception {
        // Overwrites home.js with "changed", 7 bytes long. An unpack restores the packaged file,
        // so an equal length afterwards means the file was unpacked again. This holds as long as
        // the packaged home.js is not itself 7 bytes long.
        File home = new File(TSLFileUtil.getPackageDir("index") + "home.js");
        long size = home.length();
        try (FileWriter w = new FileWriter(home)) {
            w.write("changed");
        }
        TSLCoreAbsWeexActivity again = Robolectric.buildActivity(welcome).setup().get();
        // Advances the looper clock two seconds so that the launch's delayed steps run before mUri
        // is awaited.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        waitFor(() -> again.mUri != null);
        return home.length() == size;
    }

    /** A first launch whose permissions are denied, then launches with them granted. */
    public static void deniedFirstUnpackingOrAnUpdateUnpacksAgain(Class<? extends TSLCoreAbsWeexActivity> welcome) throws Exception {
        // The first launch runs with every base permission denied.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(BaseApplication.getPermissions());
        TSLCoreAbsWeexActivity first = Robolectric.buildActivity(welcome).setup().get();
        // Waits until the activity has started the permission screen before answering it.
        waitFor(() -> shadowOf(first).peekNextStartedActivity() != null);
        // Denying must still let the page load, as the wait for mUri below requires.
        answerPermissions(first, false);
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        waitFor(() -> first.mUri != null);
        // the unpacker runs its jobs in turn: once a later one ends, the first launch's has ended
        AtomicBoolean unpacked = new AtomicBoolean();
        // Only the error callback sets the flag, so the test waits until this job for a missing
        // archive has failed.
        Observable.wrap(TSLRxjavaUtil.doUnArchiver("none.zip", "none")).subscribe(s -> { }, e -> unpacked.set(true));
        waitFor(unpacked::get);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(BaseApplication.getPermissions());
        // The relaunch with permissions granted must unpack again.
        assertTrue(relaunchUnpacks(welcome));

        // from 1.9 to 1.10
        SharedPreferencesUtil.put("indexVersion", "1.9");
        // The stored indexVersion and the package versionName now differ. As text, "1.10" sorts
        // before "1.9".
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "1.10";
        assertTrue(relaunchUnpacks(welcome));
    }

    @Test
    public void aDeniedFirstUnpackingOrAnUpdateUnpacksAgain() throws Exception {
        deniedFirstUnpackingOrAnUpdateUnpacksAgain(WelcomeActivity.class);
    }

    @Test
    public void disagreeClosesAndTheLinkOpensTheWebClient() throws Exception {
        // Agreement id "8" holds a link, so the content WebView has a url to intercept.
        server.publish("tsl12", 1, "8", "3", "隐私政策", "<a href=\"http://127.0.0.1/privacy.html\">隐私政策</a>");
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Dialog dialog = privacyDialog();
        WebView content = dialog.findViewById(com.lanrelor.zjprivacy.R.id.tv_content);
        // Calls the dialog WebView's client directly, as a tap on the link would. The link is
        // expected to start a WebClientActivity with that url and type 2.
        shadowOf(content).getWebViewClient().shouldOverrideUrlLoading(content, "http://127.0.0.1/privacy.html");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebClientActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("http://127.0.0.1/privacy.html", started.getStringExtra("url"));
        assertEquals(2, started.getIntExtra("type", 0));

        // btn_left declines. The activity finishes without reaching the page, so mUri stays null.
        dialog.findViewById(com.lanrelor.zjprivacy.R.id.btn_left).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(null, activity.mUri);
    }

    @Test
    public void noAgreementGoesStraightOnAndARootedDeviceIsWarned() throws Exception {
        // Sets the build tags to test-keys. With those tags, the launch is expected to show the
        // root warning toast. With no agreement published, no dialog appears.
        ShadowBuild.setTags("test-keys");
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        waitFor(() -> activity.mUri != null);
        assertTrue(ShadowDialog.getLatestDialog() == null);
        assertTrue(activity.mUri.getPath().endsWith("/index/index.js"));
        assertTrue(ShadowToast.showedToast("你的手机己ROOT,继续运行有风险"));
    }
}
