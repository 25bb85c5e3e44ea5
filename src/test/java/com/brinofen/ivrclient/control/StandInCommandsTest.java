/*
 * Checks the commands whose answers StubServer fixes rather than finds in its data: ads, key,
 * sign-in, provider, payment, subscription and purchases.
 */
package com.brinofen.ivrclient.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.Message;

import com.brinofen.ivrclient.net.HttpResult;

import org.junit.Test;

import stubs.StubServer;

/** The ads, key, sign-in and billing commands, against the stand-ins in stubs/StubServer.java. */
public class StandInCommandsTest extends CommandTest {
    @Test
    public void adListsAreTheStandInsAds() throws Exception {
        assertEquals("[ad1, ad2]", ids(send(GetDateThread.CMD_AD_List)));
        assertEquals("[sa1, sa2]", ids(send(GetDateThread.CMD_SPECIAL_ADLIST)));
    }

    @Test
    public void keyIsIssuedOncePerDevice() throws Exception {
        // StubServer makes one user with a random key for each new device and reuses it, so both
        // calls see the same key.
        Object key = field(send(GetDateThread.CMD_KEY), "key");
        assertNotNull(key);
        assertEquals(key, field(send(GetDateThread.CMD_KEY), "key"));
    }

    @Test
    public void authenticationIsThisDevicesUser() throws Exception {
        Object id = field(send(GetDateThread.CMD_AUTHENTICATION), "id");
        assertEquals(id, field(send(GetDateThread.CMD_AUTHENTICATION), "id"));
    }

    @Test
    public void spInfoIsTheStandInsProvider() throws Exception {
        assertEquals("sp1", field(send(GetDateThread.CMD_SP_INFO), "id"));
    }

    @Test
    public void payIsUnpaidAndRecordsNothing() throws Exception {
        // Payment is always answered 402 and recorded nowhere; the test expects the second, fourth
        // and first arguments back in resultObject2, 3 and 4 and the fifth as arg1.
        Message msg = send(GetDateThread.CMD_PAY, "m1", "2", "sms", "m1 issue", 5);
        HttpResult result = (HttpResult) msg.obj;
        assertEquals(402, result.getStatus());
        assertEquals("2", result.getResultObject2());
        assertEquals("m1 issue", result.getResultObject3());
        assertEquals("m1", result.getResultObject4());
        assertEquals(5, msg.arg1);
        assertEquals("[]", ids(send(GetDateThread.CMD_ALL_PURCHASED_LIST, 0)));
    }

    @Test
    public void monthlyIsNotSubscribed() throws Exception {
        Message msg = send(GetDateThread.CMD_USER_MONTHLY, 0, 7, 0);
        assertEquals("0", field(msg, "monthly"));
        assertEquals(7, msg.arg1);
    }

    @Test
    public void purchasesAreThoseOnRecordPagedOrAll() throws Exception {
        // Only this device's purchases are listed, so m5 under another device is left out; a
        // second page of four holds only m4, and the full list, sent without page, holds all four.
        for (String id : new String[] {"m1", "m2", "m3", "m4"})
            StubServer.recordPurchase(DEVICE, "id=" + id + "&type=0");
        StubServer.recordPurchase("another-device", "id=m5&type=0");
        assertEquals("[m4]", ids(send(GetDateThread.CMD_USER_PURCHASED, 1, 2, 0)));
        assertEquals("[m1, m2, m3, m4]", ids(send(GetDateThread.CMD_ALL_PURCHASED_LIST, 0)));
    }
}
