/*
 * Drives the tsl-contacts module of a page opened through WeexPage and checks the intents it
 * starts and the answers it gives. Dialling and texting start an ordinary activity and answer at
 * once. Picking, editing and creating a contact start a screen for a result under the module's own
 * request code. The test then hands a result to the page with receiveResult, and the module
 * answers through the page, so each screen is read with getNextStartedActivityForResult before its
 * result is delivered.
 */
package com.lanrelor.mrdc.teslacore.module;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;

import com.alibaba.fastjson.JSON;
import com.lanrelor.mrdc.teslacore.WeexPage;
import com.lanrelor.mrdc.teslacore.WeexPage.Rec;
import com.lanrelor.mrdc.teslacore.ui.TSLCoreWXPageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** T5: tsl-contacts; contact screens answer through the page's onActivityResult. */
@RunWith(RobolectricTestRunner.class)
public class TSLContactsModuleTest {
    private TSLCoreWXPageActivity page;
    private TSLContactsModule contacts;

    @Before
    public void setUp() throws Exception {
        WeexPage.start();
        page = WeexPage.open("index.js");
        contacts = WeexPage.module(page, "tsl-contacts");
    }

    @Test
    public void callAndSmsGoToTheDialerAndMessagingApps() {
        // One ok recorder serves both calls, and msg() is read after each one, so each assertion
        // sees the answer of the call just made.
        Rec ok = new Rec();
        contacts.makePhoneCall(JSON.parseObject("{phoneNumber:'10086'}"), ok, new Rec(), new Rec());
        Intent dial = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The number is appended as given to a tel: URI, so '10086' becomes tel:10086.
        assertEquals("tel:10086", dial.getDataString());
        assertEquals("makePhoneCall:ok", ok.msg());

        contacts.sendSMS(JSON.parseObject("{phoneNumber:'10086',sms_body:'hi'}"), ok, new Rec(), new Rec());
        Intent sms = shadowOf(page).getNextStartedActivity();
        // The SMS target uses an smsto: URI, and the body travels separately as the sms_body
        // extra.
        assertEquals("smsto:10086", sms.getDataString());
        assertEquals("hi", sms.getStringExtra("sms_body"));
        assertEquals("sendSMS:ok", ok.msg());
    }

    @Test
    public void contactScreensReportTheirResultToTheModule() {
        Rec ok = new Rec(), fail = new Rec();
        contacts.pickContact(ok, fail, new Rec());
        ShadowActivity.IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(TSLContactsModule.PICK_CONTACT, pick.requestCode);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // A cancelled pick with no data reaches the module through the page and is answered on
        // fail with 'canceled'.
        shadowOf(page).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertEquals("pickContact:fail canceled", fail.msg());

        contacts.editContact(JSON.parseObject("{contactId:'12'}"), ok, fail, new Rec());
        ShadowActivity.IntentForResult edit = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(TSLContactsModule.EDIT_CONTACT, edit.requestCode);
        // contactId is appended to the contacts content URI, so '12' opens the contact at
        // .../contacts/12.
        assertEquals(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "12"), edit.intent.getData());
        // RESULT_OK with data carrying the edited contact's URI is answered on ok.
        shadowOf(page).receiveResult(edit.intent, Activity.RESULT_OK, new Intent().setData(edit.intent.getData()));
        assertEquals("editContact:ok", ok.msg());

        // nickName and mobilePhoneNumber are carried into the insert screen as the NAME and PHONE
        // extras.
        contacts.createConstant(JSON.parseObject("{mobilePhoneNumber:'13800000000',nickName:'Li'}"), ok, fail, new Rec());
        ShadowActivity.IntentForResult create = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(TSLContactsModule.CREATE_CONTACT, create.requestCode);
        assertEquals("Li", create.intent.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("13800000000", create.intent.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        // The result carries a raw contact URI, as a saved contact would, and RESULT_OK turns into
        // createConstant:ok.
        shadowOf(page).receiveResult(create.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/raw_contacts/3")));
        assertEquals("createConstant:ok", ok.msg());
    }
}
