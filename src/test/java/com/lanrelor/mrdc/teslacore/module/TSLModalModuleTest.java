/*
 * Checks the tsl-modal module of a page opened from index.js. A toast given a 1000 ms duration
 * appears as a dialog fragment tagged "toast" and removes itself once the main looper has run past
 * that time. A loading dialog tagged "loading" has no duration and stays until hideLoading is
 * called.
 */
package com.lanrelor.mrdc.teslacore.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.lanrelor.mrdc.teslacore.R;
import com.lanrelor.mrdc.teslacore.WeexPage;
import com.lanrelor.mrdc.teslacore.ui.TSLCommonDialogFragment;
import com.lanrelor.mrdc.teslacore.ui.TSLCoreWXPageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/** T4: tsl-modal. */
@RunWith(RobolectricTestRunner.class)
public class TSLModalModuleTest {

    @Test
    public void toastHidesItselfAfterItsDurationAndLoadingUntilHidden() throws Exception {
        WeexPage.start();
        TSLCoreWXPageActivity page = WeexPage.open("index.js");
        TSLModalModule modal = WeexPage.module(page, "tsl-modal");

        Map<String, Object> toast = new HashMap<>();
        toast.put("title", "Saved");
        toast.put("duration", 1000);
        modal.showToast(toast);
        WeexPage.idle();
        TSLCommonDialogFragment shown = (TSLCommonDialogFragment) page.getFragmentManager().findFragmentByTag("toast");
        assertNotNull(shown);
        assertEquals("Saved", ((TextView) shown.getCustomView().findViewById(R.id.title)).getText().toString());

        // Advancing the paused main looper by 1100 ms, 100 ms past the toast's duration, runs the
        // delayed dismissal, so both the module's ToastDialog field and the fragment must be gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertNull(modal.ToastDialog);
        assertNull(page.getFragmentManager().findFragmentByTag("toast"));

        Map<String, String> loading = new HashMap<>();
        loading.put("title", "Loading");
        // The loading map carries no duration, so only the explicit hideLoading call below closes
        // this dialog.
        modal.showLoading(loading);
        WeexPage.idle();
        assertNotNull(page.getFragmentManager().findFragmentByTag("loading"));
        modal.hideLoading();
        WeexPage.idle();
        assertNull(page.getFragmentManager().findFragmentByTag("loading"));
    }
}
