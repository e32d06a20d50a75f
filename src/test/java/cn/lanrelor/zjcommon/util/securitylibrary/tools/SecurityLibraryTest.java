/*
 * Robolectric tests of SecurityManager, InputSecurityTools and MyCrashHandler, each driven through
 * shadowed Android pieces. They use activity lifecycles for the background warning, package
 * signatures, Build tags, the cache directory and its dialog, the clipboard, and the default
 * uncaught-exception handler. Every check goes through the library's singleton getInstance
 * objects, with listeners collecting callbacks into lists for the assertions.
 */
package cn.lanrelor.zjcommon.util.securitylibrary.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.widget.EditText;

import cn.lanrelor.zjcommon.util.securitylibrary.tools.manager.SecurityManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** SecurityManager, InputSecurityTools and MyCrashHandler. */
@RunWith(RobolectricTestRunner.class)
public class SecurityLibraryTest {

    /**
     * A named activity so that setHijack can be given its simple name as an activity to close.
     */
    public static class SecretActivity extends Activity {
    }

    @Test
    public void hijackWarnsWhenAppLeavesForegroundAndClosesListedActivities() {
        Application app = RuntimeEnvironment.getApplication();
        // The fourth argument lists activities by simple name; sending SecretActivity to the
        // background must show the text as a toast and finish the activity.
        SecurityManager.getInstance().setHijack(app, "Security进入后台", null,
                Collections.singletonList("SecretActivity"));
        ActivityController<SecretActivity> secret = Robolectric.buildActivity(SecretActivity.class).setup();
        secret.pause().stop();
        assertEquals("Security进入后台", ShadowToast.getTextOfLatestToast());
        assertTrue(secret.get().isFinishing());

        ShadowToast.reset();
        // A second setHijack call with new text does not replace the first: the toast still shows
        // the original text and never "again".
        SecurityManager.getInstance().setHijack(app, "again", Arrays.asList(Activity.class.getName()), null);
        Robolectric.buildActivity(Activity.class).setup().pause().stop();
        assertEquals("Security进入后台", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowToast.showedToast("again"));
    }

    @Test
    public void signatureCheckCallsListenerOnlyOnAnotherSignature() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PackageInfo info = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
        // Gives the package a single signature of three known bytes, so its digest is fixed.
        info.signatures = new Signature[] {new Signature(new byte[] {1, 2, 3})};
        String md5 = "5289df737df57326fcdd22597afb1fac"; // MD5 of the bytes 01 02 03
        final List<String> calls = new ArrayList<>();
        SecurityManager.CheckListener listener = new SecurityManager.CheckListener() {
            public void callBack() { calls.add("sign"); }
        };
        // These two calls expect no callback: checkSign gets the digest in upper case,
        // checkSign4Type with "MD5" gets it in lower case.
        SecurityManager.getInstance().checkSign(activity, md5.toUpperCase(), listener);
        SecurityManager.getInstance().checkSign4Type(activity, md5, "MD5", listener);
        assertTrue(calls.isEmpty());
        // The same digest in upper case counts as another signature for checkSign4Type, and a
        // digest with its first two hex digits changed does for checkSign, giving two calls.
        SecurityManager.getInstance().checkSign4Type(activity, md5.toUpperCase(), "MD5", listener);
        SecurityManager.getInstance().checkSign(activity, "00" + md5.substring(2), listener);
        assertEquals(Arrays.asList("sign", "sign"), calls);
    }

    @Test
    public void rootCheckCallsListenerOnlyOnTestKeys() {
        final List<String> calls = new ArrayList<>();
        SecurityManager.CheckListener listener = new SecurityManager.CheckListener() {
            public void callBack() { calls.add("root"); }
        };
        // Only Build.TAGS is set: release-keys gives no call, and a tag list containing test-keys
        // gives exactly one.
        ShadowBuild.setTags("release-keys");
        SecurityManager.getInstance().checkIsRoot(listener);
        assertTrue(calls.isEmpty());
        ShadowBuild.setTags("dev,test-keys");
        SecurityManager.getInstance().checkIsRoot(listener);
        assertEquals(1, calls.size());
    }

    @Test
    public void cacheAmountAndClearDialog() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File dir = new File(activity.getCacheDir(), "img");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "a.bin"))) {
            // 3 * 1024 * 1024 / 2 is 1,572,864 bytes, 1.5 MiB, which getCacheAmount reports as
            // "1.5M".
            out.write(new byte[3 * 1024 * 1024 / 2]);
        }
        assertEquals("1.5M", SecurityManager.getInstance().getCacheAmount(activity));
        final List<String> amounts = new ArrayList<>();
        SecurityManager.getInstance().showClearCacheDialog(activity, "清除缓存", "取消", "确定",
                new SecurityManager.ClearCacheListener() {
                    public void callBack(String amount) { amounts.add(amount); }
                });
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Pressing the positive button clears the cache, and idling the main looper runs anything
        // queued on it, so the listener gets the new amount "0K" before the checks.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("0K"), amounts);
        assertFalse(new File(dir, "a.bin").exists());
    }

    @Test
    public void inputToolsBlockCopyAndClearClipboard() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EditText editText = new EditText(activity);
        InputSecurityTools.getInstance().disableCopyAndPaste(editText);
        // Long clicks are turned off, yet performLongClick still reports the click as handled.
        assertFalse(editText.isLongClickable());
        assertTrue(editText.performLongClick());

        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("pwd", "secret"));
        InputSecurityTools.getInstance().clearClipInfo(activity);
        // clearClipInfo leaves a clip whose first item has empty text rather than removing the
        // clip, so getPrimaryClip is not null here.
        assertEquals("", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void crashHandlerHandsUncaughtExceptionsToListener() throws Exception {
        final List<Throwable> errors = new ArrayList<>();
        // The default handler is global to the JVM, so it is saved and restored in finally to keep
        // this test's handler from catching failures in later tests.
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        try {
            MyCrashHandler.getInstance().init(RuntimeEnvironment.getApplication(), new MyCrashHandler.CrashListener() {
                public void onError(Throwable ex) { errors.add(ex); }
            });
            Thread t = new Thread(new Runnable() {
                public void run() { throw new IllegalStateException("boom"); }
            });
            t.start();
            // The uncaught exception is handed to the default handler on the dying thread before
            // it ends, so after join the listener has already run.
            t.join();
            assertEquals(1, errors.size());
            assertEquals("boom", errors.get(0).getMessage());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }
}
