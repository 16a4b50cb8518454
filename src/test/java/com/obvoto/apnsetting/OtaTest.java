/*
 * Tests of the over-the-air path. SendOTA dials a USSD code, and WaitingSMS waits for the
 * operator's SMS, routing by its sender and text or by a timer. OTATimeout counts retries in
 * preferences, and Popup shows an intent's message and button. SMS replies are fed as raw PDUs in
 * the SMS_RECEIVED broadcast. Timeouts come from advancing the main looper's clock by the app's
 * OTATimeout string, with phone.run carrying out every screen start that follows.
 */
package com.obvoto.apnsetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The over-the-air request, its reply, time-out and help, and the popup. */
@RunWith(RobolectricTestRunner.class)
public class OtaTest extends AppCase {

    /** An SMS as the phone's radio hands it on: a GSM SMS-DELIVER PDU with a UCS-2 body. */
    private void sms(String sender, String body) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // A zero-length service-centre address, so the next octet is the PDU's first octet.
        pdu.write(0);
        // The first octet marks an SMS-DELIVER.
        pdu.write(0x04);
        // The address length counts digits, not octets.
        pdu.write(sender.length());
        pdu.write(0x81);
        // Digits pack two per octet, low nibble first, padded with F when odd. For example, 123
        // becomes 123F and then the octets 0x21 and 0xF3. Only hex digits parse, so a sender with
        // + or letters throws NumberFormatException.
        String digits = sender.length() % 2 == 0 ? sender : sender + "F";
        for (int i = 0; i < digits.length(); i += 2) {
            pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        }
        // Protocol identifier 0, then data coding 0x08, which is UCS-2.
        pdu.write(0);
        pdu.write(0x08);
        // The seven-octet service-centre timestamp.
        pdu.writeBytes(new byte[]{0x62, 0x21, 0x51, 0, 0, 0, 0});
        byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
        // For UCS-2 the length counts octets, so a five-character body gives 10. write keeps only
        // the low eight bits, so bodies over 127 characters would give a wrong length.
        pdu.write(text.length);
        pdu.writeBytes(text);
        Intent received = new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{pdu.toByteArray()});
        // Sent as an ordered broadcast, like SMS_RECEIVED. run then lets the receiver and any
        // screens it starts proceed.
        phone.app.sendOrderedBroadcast(received, null);
        phone.run();
    }

    private void waitingSms() throws Exception {
        phone("52005");
        phone.launch(WaitingSMS.class);
    }

    private void timeout() {
        // Moves the clock forward by exactly the timeout, so a post delayed by that amount runs.
        // The resource must hold an integer, or parseInt throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Integer.parseInt(string(R.string.OTATimeout))));
        phone.run();
    }

    @Test
    public void sendOtaDialsTheUssdCodeThenWaitsForTheSms() throws Exception {
        phone("52005");
        phone.launch(SendOTA.class);
        phone.tap("bOTASetting");
        Intent call = phone.otherApps.get(0);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The dialled code is read back as the scheme-specific part of the call intent's data.
        assertEquals("*104#", call.getData().getSchemeSpecificPart());
        // Back from the dialler must land on WaitingSMS.
        phone.back();
        assertEquals(WaitingSMS.class, top());
    }

    @Test
    public void sendOtaWithoutTheOperatorsNetworkShowsPopup() throws Exception {
        // The SIM operator's network is absent, so a popup appears and nothing is dialled.
        phone("52005", "52099");
        phone.launch(SendOTA.class);
        phone.tap("bOTASetting");
        assertEquals(Popup.class, top());
        assertEquals(string(R.string.noNetworkMessage), text(R.id.tvMessage));
        assertTrue(phone.otherApps.isEmpty());
    }

    @Test
    public void successReplyLeadsToFinishOta() throws Exception {
        waitingSms();
        // A sender with a 66 prefix still matches, and the success text may sit inside a longer
        // reply.
        sms("66" + string(R.string.otaSender), "Your " + string(R.string.otaSuccess) + ".");
        assertEquals(FinishOTA.class, top());
        // Once FinishOTA is up, the timer must not move the app elsewhere.
        timeout();
        assertEquals(FinishOTA.class, top());
    }

    @Test
    public void otherReplyWaitsForASecondMessageThenManualSetting() throws Exception {
        waitingSms();
        // A stranger's SMS is ignored even when it carries the success text.
        sms("999", string(R.string.otaSuccess));
        assertEquals(WaitingSMS.class, top());
        sms(string(R.string.otaSender), "Please set the APN yourself");
        assertEquals(WaitingSMS.class, top());
        // A reply from the operator without the success text sets manual to 1 and keeps waiting.
        assertEquals("1", prefs().getString("manual", "0"));
        sms(string(R.string.otaSender), string(R.string.otaSuccess));
        // With manual already 1, a later success reply still leads to ManualSetting.
        assertEquals(ManualSetting.class, top());
    }

    @Test
    public void timeoutLeadsToOtaTimeoutOrAfterAFailedReplyToManualSettingAndEndsWithTheScreen() throws Exception {
        waitingSms();
        timeout();
        assertEquals(OTATimeout.class, top());
        // Each waitingSms builds a new Phone over the same application, so preferences carry
        // across rounds. manual stays 1 after the failed reply.
        waitingSms();
        sms(string(R.string.otaSender), "failed");
        timeout();
        assertEquals(ManualSetting.class, top());
        waitingSms();
        // Finishing WaitingSMS before the timer fires means the timeout must start no screen.
        phone.top().finish();
        phone.run();
        timeout();
        assertEquals(null, phone.top());
    }

    @Test
    public void backWhileWaitingAsksToWait() throws Exception {
        waitingSms();
        phone.back();
        // Back asks the user to wait instead of leaving.
        assertEquals(Popup.class, top());
        assertEquals(string(R.string.OTAWaitingExit), text(R.id.tvMessage));
        phone.tap("bClickButton");
        assertEquals(WaitingSMS.class, top());
        sms(string(R.string.otaSender), string(R.string.otaSuccess));
        // After bClickButton, WaitingSMS still takes the reply.
        assertEquals(FinishOTA.class, top());
    }

    @Test
    public void otaTimeoutCountsTriesUpToManualSetting() throws Exception {
        phone("52005");
        phone.launch(OTATimeout.class);
        // Each OTATimeout launch adds one to retrytimes. Nothing resets it between the launches in
        // this test.
        assertEquals(1, prefs().getInt("retrytimes", 0));
        phone.tap("bTryAgain");
        assertEquals(SendOTA.class, top());
        phone.launch(OTATimeout.class);
        assertEquals(OTATimeout.class, top());
        phone.launch(OTATimeout.class);
        // The third launch reaches 3 and goes to ManualSetting instead.
        assertEquals(ManualSetting.class, top());
        assertEquals(3, prefs().getInt("retrytimes", 0));
    }

    @Test
    public void finishOtaOpensHelpOtaWhichCloses() throws Exception {
        phone("52005");
        phone.launch(FinishOTA.class);
        phone.tap("bFinishOTA");
        assertEquals(HelpOTA.class, top());
        phone.tap("bHelpOTA");
        assertEquals(null, phone.top());
    }

    private Activity popup(String message, String button) {
        // Popup reads the extras Message and Button.
        Intent intent = new Intent(phone.app, Popup.class).putExtra("Message", message).putExtra("Button", button);
        return Robolectric.buildActivity(Popup.class, intent).setup().get();
    }

    @Test
    public void popupShowsItsExtrasAndClosesOnEitherControlOrPause() throws Exception {
        phone("52005");
        Activity popup = popup("m", "b");
        assertEquals("b", ((android.widget.Button) popup.findViewById(R.id.bClickButton)).getText().toString());
        popup.onBackPressed();
        // Back alone must not close the popup.
        assertFalse(popup.isFinishing());
        popup.findViewById(R.id.bClose).performClick();
        assertTrue(popup.isFinishing());
        // Pausing the popup finishes it.
        assertTrue(Robolectric.buildActivity(Popup.class, popup.getIntent()).setup().pause().get().isFinishing());
        // A missing Message or Button extra makes Popup finish at once.
        assertTrue(popup("m", null).isFinishing());
        assertTrue(popup(null, "b").isFinishing());
    }
}
