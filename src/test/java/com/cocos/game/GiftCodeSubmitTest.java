/*
 * Tests startTapTapSubmit against a local MockWebServer whose address is handed over through the
 * "cdk.submit.url" system property. Each test signs in, makes the call, then reads the posted JSON
 * body or waits until the answer line appears under the tag "startTapTapSubmit" with the prefix
 * ":===  ".
 */
package com.cocos.game;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GiftCodeSubmitTest {
    /**
     * As a rule the mock server is started before and shut down after each test.
     */
    @Rule
    public MockWebServer server = new MockWebServer();

    @Before
    public void signIn() {
        Game.start();
        // The posted character_id is compared with getCharacterId(), which this sign-in sets.
        AppActivity.tapTapLogin();
    }

    @After
    public void clearAddress() {
        // The property outlives the test in this JVM, so it is cleared to keep the address from
        // reaching later tests.
        System.clearProperty("cdk.submit.url");
    }

    @Test
    public void signedGiftCodeIsPostedAndTheAnswerLogged() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"code\":0}"));
        System.setProperty("cdk.submit.url", server.url("/cdk/submit").toString());

        AppActivity.startTapTapSubmit("GIFT1");

        // Waits up to ten seconds for the request and parses its body as JSON.
        JSONObject body = new JSONObject(server.takeRequest(10, SECONDS).getBody().readUtf8());
        assertEquals("GIFT1", body.getString("gift_code"));
        assertEquals(AppActivity.getCharacterId(), body.getString("character_id"));
        assertTrue(body.has("client_id") && body.has("nonce_str"));
        long timestamp = body.getLong("timestamp");
        // The timestamp is in seconds and must lie within ten minutes of this machine's clock.
        assertTrue(Math.abs(timestamp - System.currentTimeMillis() / 1000L) < 600);
        byte[] digest = MessageDigest.getInstance("SHA-1").digest((timestamp + "YOUR_SIGN_KEY").getBytes(StandardCharsets.UTF_8));
        // The sign is the SHA-1 of the decimal timestamp followed by the key text, as 40 lowercase
        // hex digits; %040x keeps leading zeros, so a digest starting with byte 0x0a reads "0a…",
        // not "a…".
        assertEquals(String.format("%040x", new BigInteger(1, digest)), body.getString("sign"));
        // The logged line is the prefix followed by the server's body as sent.
        assertEquals(":===  {\"code\":0}", awaitHandled());
    }

    @Test
    public void unreachableServerIsLoggedWithoutThrowing() throws Exception {
        System.setProperty("cdk.submit.url", server.url("/cdk/submit").toString());
        // With the server shut down the connection is refused, and the failure's text must be
        // logged rather than an exception escaping the call.
        server.shutdown();

        AppActivity.startTapTapSubmit("GIFT1");

        assertTrue(awaitHandled().startsWith(":===  java.net.ConnectException"));
    }

    /** What the activity's handler logged once the main looper ran the answer from OkHttp's thread. */
    private static String awaitHandled() throws Exception {
        // Up to 200 rounds of 50 ms, about ten seconds; each round runs what has been posted to
        // the main looper, then looks for the answer line.
        for (int tries = 0; tries < 200; tries++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("startTapTapSubmit")) {
                if (item.msg.startsWith(":===  ")) {
                    return item.msg;
                }
            }
        }
        throw new AssertionError("the answer never reached the main looper");
    }
}
