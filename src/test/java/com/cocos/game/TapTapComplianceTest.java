/*
 * Tests the anti-addiction and payment-limit calls of AppActivity against the TapTapCompliance
 * stub and a TapTapLogin stub whose nextAnswer field picks how the next sign-in ends. Each test
 * launches the app and first calls exitTapTapCompliance, so no session is left over from another
 * test. The answers scripts would get are read in order with Game.results, and what reached the
 * stubs is read from their log lines.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.taptap.sdk.kit.internal.callback.TapTapCallback;
import com.taptap.sdk.kit.internal.exception.TapTapException;
import com.taptap.sdk.login.TapTapAccount;
import com.taptap.sdk.login.TapTapLogin;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TapTapComplianceTest {
    @Before
    public void startWithoutSession() {
        Game.start();
        AppActivity.exitTapTapCompliance();
    }

    @Test
    public void signInStartsAntiAddictionWithTheCallbackRegisteredOnce() {
        AppActivity.tapTapLogin();
        AppActivity.tapTapLogin();
        // Two sign-ins give two answers, not three, although anti-addiction starts twice: the
        // callback must be registered only once, since the stub would call a second registration
        // too.
        assertEquals(List.of("500,'认证成功'", "500,'认证成功'"), Game.results("onTapTapComplianceCallback"));
    }

    @Test
    public void cancelledOrFailedSignInIsReported() {
        // nextAnswer decides which callback method the login stub calls: a cancel reaches the
        // script as 1000, a failure as -1 with the exception's message after "登录失败:".
        TapTapLogin.nextAnswer = TapTapCallback::onCancel;
        AppActivity.tapTapLogin();
        TapTapLogin.nextAnswer = callback -> callback.onFail(new TapTapException("offline"));
        AppActivity.tapTapLogin();
        assertEquals(List.of("1000,'用户取消登录'", "-1,'登录失败:offline'"), Game.results("onTapTapComplianceCallback"));
    }

    @Test
    public void antiAddictionNeedsAnAccountAndPrefersItsUnionId() {
        // Without a signed-in account anti-addiction is not started: the script gets 1000 with its
        // message and no startup line is logged.
        AppActivity.startupTapCompliance();
        assertEquals(List.of("1000,'账号信息为空'"), Game.results("onTapTapComplianceCallback"));

        TapTapLogin.nextAnswer = callback -> callback.onSuccess(new TapTapAccount("open-1", "union-1"));
        AppActivity.tapTapLogin();
        // A union id of a single space counts as missing, so the open id is used instead, and it
        // is also the character id.
        TapTapLogin.nextAnswer = callback -> callback.onSuccess(new TapTapAccount("open-2", " "));
        AppActivity.tapTapLogin();
        assertEquals("open-2", AppActivity.getCharacterId());
        assertEquals(List.of("startup userId=union-1", "startup userId=open-2"), messages("TapTapCompliance", "startup"));
    }

    @Test
    public void paymentCheckFollowsTheSessionAndTheLimits() {
        // Before sign-in the stub has no session and fails the check, which reaches the script as
        // -1.
        AppActivity.checkTapPaymentLimit("600");
        AppActivity.tapTapLogin();
        AppActivity.checkTapPaymentLimit("600");
        // 20000 is over the stub's single-payment limit of 10000, so this answers 0 where 600 gave
        // 1.
        AppActivity.checkTapPaymentLimit("20000");
        // A non-integer amount gets no check answer; it goes to the compliance callback as 1200
        // with the text, which is why four calls give only three check results.
        AppActivity.checkTapPaymentLimit("6.00");
        assertEquals(List.of("-1", "1", "0"), Game.results("onTapPaymentCheckResult"));
        assertEquals("1200,'金额格式错误:6.00'", last(Game.results("onTapTapComplianceCallback")));
    }

    @Test
    public void reportedPaymentsCountTowardsTheLimit() {
        AppActivity.submitTapPayment("600");
        AppActivity.tapTapLogin();
        // The pre-sign-in payment answers false, "abc" gives no submit answer and each 10000
        // payment answers true: five results for six calls.
        AppActivity.submitTapPayment("abc");
        for (int i = 0; i < 4; i++) {
            AppActivity.submitTapPayment("10000");
        }
        // The stub now holds at least 40000 for this account, and 40000 + 600 = 40600 is over its
        // total limit of 40000, so the check answers 0.
        AppActivity.checkTapPaymentLimit("600");
        assertEquals(List.of("false", "true", "true", "true", "true"), Game.results("onTapSubmitPaymentResult"));
        assertEquals(List.of("0"), Game.results("onTapPaymentCheckResult"));
    }

    @Test
    public void ageRangeAndPlayTimeLastUntilExitDropsTheSignIn() {
        AppActivity.tapTapLogin();
        String openId = AppActivity.getCharacterId();
        AppActivity.getTapAgeRange();
        AppActivity.getTapRemainingTime();
        AppActivity.exitTapTapCompliance();
        AppActivity.getTapAgeRange();

        // 16 while the session lasts, -1 once exit has dropped it.
        assertEquals(List.of("16", "-1"), Game.results("onTapAgeRangeResult"));
        int remaining = Integer.parseInt(Game.results("onTapRemainingTimeResult").get(0));
        // The stub allows 3600 seconds from startup, so just after sign-in the remaining time is
        // at or just under that.
        assertTrue(remaining <= 3600 && remaining > 3500);
        // Exit also signs the TapTap account out, logged with the same open id that getCharacterId
        // gave.
        assertEquals("logout openId=" + openId, last(messages("TapTapLogin", "logout")));
    }

    @Test
    public void reviewPageIsAskedOfTapTap() {
        AppActivity.openTapTapReview("x");
        // Only checks that something was logged under "TapTapReview"; what is done with the
        // argument is not checked.
        assertFalse(ShadowLog.getLogsForTag("TapTapReview").isEmpty());
    }

    private static List<String> messages(String tag, String prefix) {
        // Messages of the tag that start with the prefix, oldest first.
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).filter(msg -> msg.startsWith(prefix)).toList();
    }

    private static String last(List<String> values) {
        return values.get(values.size() - 1);
    }
}
