/*
 * Checks the two ways the request layer answers. A broadcast request sends its action with int
 * extra "data" set to 100 and the reply in "value", or with "data" set to 200 when the request
 * fails. A callback request passes the reply string to ResultCallback.onResult. listen() registers
 * a receiver on the application and returns a one-element array that the receiver fills, and the
 * tests poll that array with AppHost.waitFor.
 */
package com.jaldania.buyerapp.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.jaldania.buyerapp.TApplication;
import com.jaldania.buyerapp.util.AppConfig;
import com.jaldania.buyerapp.util.RequestHelper;
import com.jaldania.buyerapp.util.ResultCallback;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.xutils.http.RequestParams;

import stubhost.AppHost;
import stubserver.HostRunner;

/** The request layer's answers: the broadcast with data 100 and the reply, 200 on an error, and the callback form. */
@RunWith(HostRunner.class)
public class RequestLayerTest {

    private static Intent[] listen(String action) {
        // A one-element array lets the anonymous receiver store the intent where the test can read
        // it. A later broadcast on the same action overwrites it.
        final Intent[] got = new Intent[1];
        TApplication.instance.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got[0] = intent;
            }
        }, new IntentFilter(action));
        return got;
    }

    @Test
    public void aReplyIsBroadcastWith100AndAFailureWith200() throws Exception {
        Intent[] notices = listen("ACTION_GET_NOTICE");
        new NoticeMoneyRequests().getBuyerNotice();
        assertTrue(AppHost.waitFor(() -> notices[0] != null, 10000));
        assertEquals(100, notices[0].getIntExtra("data", 0));
        // The reply string carried in "value" is JSON whose "error" field is false.
        assertEquals(false, new JSONObject(notices[0].getStringExtra("value")).getBoolean("error"));

        Intent[] failed = listen("ACTION_NOWHERE");
        // An address under the API base with no route gives the failure path, which must broadcast
        // with 200.
        RequestHelper.getAndBroadcast(new RequestParams(AppConfig.buyerApiUrl + "nowhere"), "x", "ACTION_NOWHERE");
        assertTrue(AppHost.waitFor(() -> failed[0] != null, 10000));
        assertEquals(200, failed[0].getIntExtra("data", 0));
    }

    @Test
    public void aCallbackRequestHandsTheReplyToOnResult() throws Exception {
        final String[] reply = new String[1];
        LoginRequests.verifyVersion("host", new ResultCallback() {
            @Override
            public void onResult(String result) {
                reply[0] = result;
            }
        });
        assertTrue(AppHost.waitFor(() -> reply[0] != null, 10000));
        // The callback gets the raw reply text: JSON whose "data" array has a first object with a
        // "bandroidVer" field.
        assertTrue(new JSONObject(reply[0]).getJSONArray("data").getJSONObject(0).has("bandroidVer"));
    }
}
