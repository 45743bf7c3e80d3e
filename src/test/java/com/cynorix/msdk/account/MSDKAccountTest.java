/*
 * Robolectric tests of MSDKAccountManager against the shared SdkServer: guest login by DID,
 * third-party login and binding for Google, Facebook, Discord and TikTok, account reset, transfer
 * codes, deletion cool-down, account info, friends and the local session. @Before starts a
 * MobaGameUnityActivity, gets the DID through MSDKManager and logs in with it. Each test then
 * drives a request, answers the sign-in activity or deep link the SDK starts, and reads the result
 * with await, which takes the last message for MSDKAccountManager and clears the log. The
 * callbacks append to calls, so each test checks the whole order of outcomes, starting with "init
 * ok" from @Before.
 */
package com.cynorix.msdk.account;

import static com.cynorix.msdk.MSDKTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.cynorix.msdk.MSDKManager;
import com.cynorix.msdk.MSDKTestSupport;
import com.cynorix.msdk.account.bean.MSDKAccount;
import com.cynorix.msdk.account.bean.MSDKAccountLite;
import com.cynorix.msdk.account.bean.MSDKCDStatus;
import com.cynorix.msdk.account.callback.MSDKAccountInfoCallback;
import com.cynorix.msdk.account.callback.MSDKAccountInitCallback;
import com.cynorix.msdk.account.callback.MSDKBindingCallback;
import com.cynorix.msdk.account.callback.MSDKCDStatusCallback;
import com.cynorix.msdk.core.platform.ShareDeviceUtils;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.privotix.unityplugin.MobaGameUnityActivity;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import msdkstub.SdkServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MSDKAccountTest {
    private final MSDKAccountManager accounts = MSDKAccountManager.getInstance();
    /**
     * Outcomes recorded by the callback helpers, in order.
     */
    private final List<String> calls = new ArrayList<>();
    private SdkServer server;
    /**
     * Kept to pause and resume the activity and to hand it deep-link intents.
     */
    private ActivityController<MobaGameUnityActivity> host;
    private Activity activity;
    private String did;

    @Before
    public void startTheGameAndItsAccount() throws Exception {
        server = MSDKTestSupport.pointConfigAtServer();
        // The game's launcher activity, so deep links reach the SDK the way they do in the game.
        host = Robolectric.buildActivity(MobaGameUnityActivity.class, new Intent()).setup();
        activity = host.get();
        MSDKManager.getInstance().init(activity);
        MSDKManager.getInstance().initWithAccount();
        // Account init needs the DID, so it is awaited before accounts.init.
        waitFor(() -> !MSDKManager.getInstance().getDid().isEmpty());
        did = MSDKManager.getInstance().getDid();
        // Cleared so await sees the login message from this init only.
        UnityPlayer.clearMessages();
        accounts.init(activity, did, initCallback());
        assertEquals(0, await("OnCallbackLoginWithDid").getInt("resultCode"));
    }

    @After
    public void dropTestConfig() throws Exception {
        // Removes any ats config a test set and re-applies the config at once, then logs out of
        // Facebook, turns web login off and drops the cached account.
        server.setConfigValue("ats", null);
        MSDKTestSupport.pointConfigAtServer();
        LoginManager.getInstance().logOut();
        accounts.setFBLoginWithWeb(false);
        accounts.clearLocalCacheAccount();
        MSDKManager.getInstance().isInitDidAccount = false;
    }

    @Test
    public void initGetsTheDidsGuestAccountAndASecondStartUsesTheSignedCache() throws Exception {
        // The only callback so far is the one from @Before.
        assertEquals(List.of("init ok"), calls);
        String guest = accounts.getAccountID();
        assertFalse(guest.isEmpty());
        // With the cache cleared and the ats config on, this init logs in again and stores a
        // signed token whose account id must be the same guest.
        accounts.clearLocalCacheAccount();
        server.setConfigValue("ats", server.atsConfig(3600));
        MSDKTestSupport.pointConfigAtServer();
        accounts.init(activity, did, initCallback());
        assertEquals(0, await("OnCallbackLoginWithDid").getInt("resultCode"));
        waitFor(() -> calls.size() == 2);
        // account-id requests after the signed login; the next init must add none.
        int asked = count("/account/v3/account-id");
        assertEquals(guest, ShareDeviceUtils.getInstance().getATSObject().getAccountID());

        // A third start reads the signed cache: a third "init ok", no new request and the same
        // guest id.
        accounts.init(activity, did, initCallback());
        assertEquals(0, await("OnCallbackLoginWithDid").getInt("resultCode"));
        assertEquals(List.of("init ok", "init ok", "init ok"), calls);
        assertEquals(asked, count("/account/v3/account-id"));
        assertEquals(guest, accounts.getAccountID());
    }

    @Test
    public void googleLoginSwitchesToTheGoogleAccountAndAFacebookCancelGivesTheCancelCode() throws Exception {
        String guest = accounts.getAccountID();
        // initGoogle takes the server client id; the login then starts the Google sign-in that
        // pickGoogleAccount answers.
        accounts.initGoogle(activity, "gp-server-client");
        accounts.loginWithThirdParty(activity, "GP", null);
        pickGoogleAccount("gp-login-1");
        // The login switches to an account other than the guest, whose token becomes the current
        // one; the key accoundID is spelled as the SDK sends it.
        JSONObject login = await("OnCallbackThirdPartyLogin");
        assertEquals(0, login.getInt("resultCode"));
        assertEquals("GP", login.getString("thirdParty"));
        assertEquals(accounts.getAccountID(), login.getString("accoundID"));
        assertNotEquals(guest, accounts.getAccountID());
        assertEquals("gp-login-1", login.getJSONObject("accountInfoGP").getString("openID"));
        assertEquals(login.getString("accountToken"), accounts.getAccountToken());

        accounts.loginWithThirdParty(activity, "FB", null);
        // A cancelled Facebook result is expected to give -2.
        answerFacebook(Activity.RESULT_CANCELED, null);
        JSONObject cancelled = await("OnCallbackThirdPartyLogin");
        assertEquals(-2, cancelled.getInt("resultCode"));
        assertEquals("FB", cancelled.getString("thirdParty"));
    }

    @Test
    public void bindAndUnbindFacebookAndBindDiscordThroughItsDeepLink() throws Exception {
        // Reset first, so binding starts from a fresh guest account.
        accounts.accountReset();
        await("OnCallbackAccountReset");
        accounts.bindingThirdParty(activity, "FB", bindingCallback());
        // Facebook answers with fb-bind-1; the binding message must carry that openID and a
        // thirdTypeID of 2.
        answerFacebook(Activity.RESULT_OK, facebookUser("fb-bind-1"));
        JSONObject bound = await("OnCallbackThirdPartyBinding");
        assertEquals(0, bound.getInt("resultCode"));
        assertTrue(bound.getBoolean("isBinding"));
        assertEquals("fb-bind-1", bound.getJSONObject("accountTPInfo").getString("openID"));
        assertEquals(2, bound.getJSONObject("accountTPInfo").getInt("thirdTypeID"));

        accounts.unBindingThirdParty(activity, "FB", bindingCallback());
        // Unbinding also goes through a Facebook answer with the same user.
        answerFacebook(Activity.RESULT_OK, facebookUser("fb-bind-1"));
        JSONObject unbound = await("OnCallbackThirdPartyBinding");
        assertEquals(0, unbound.getInt("resultCode"));
        assertFalse(unbound.getBoolean("isBinding"));

        accounts.bindingThirdParty(activity, "DISCORD", bindingCallback());
        // The Discord bind opens a URL with a state parameter; the deep link must echo that state
        // to be accepted.
        String state = shadowOf(activity).getNextStartedActivity().getData().getQueryParameter("state");
        deepLink("silverblood://discordoauth?code=dc-1&result=0&state=" + state);
        assertTrue(await("OnCallbackThirdPartyBinding").getBoolean("isBinding"));
        // Every callback outcome in order, after the one from @Before.
        assertEquals(List.of("init ok", "bound FB", "unbound FB", "bound DISCORD"), calls);
    }

    @Test
    public void tikTokLoginGoesThroughTheAppAndItsRedirectAndAFailedUnbindAuthIsAnUnbindFailure() throws Exception {
        // A TikTok package is installed on the shadow package manager so the SDK finds the app and
        // starts its authorize activity.
        PackageInfo tiktok = new PackageInfo();
        tiktok.packageName = "com.zhiliaoapp.musically";
        shadowOf(activity.getPackageManager()).installPackage(tiktok);
        accounts.initTT(activity);
        accounts.loginWithThirdParty(activity, "TIKTOK", null);
        Intent authorize = shadowOf(activity).getNextStartedActivity();
        // The authorize intent must ask for the S256 code challenge method.
        assertEquals("S256", authorize.getStringExtra("code_challenge_method"));
        // Login comes back on the tiktokoauth/callback path with the code.
        deepLink("silverblood://tiktokoauth/callback?code=tt-login-1");
        JSONObject login = await("OnCallbackThirdPartyLogin");
        assertEquals(0, login.getInt("resultCode"));
        assertEquals("tt-login-1", login.getJSONObject("accountInfoTiktok").getString("openID"));

        accounts.unBindingThirdParty(activity, "TIKTOK", bindingCallback());
        // For the unbind the redirect uses the plain tiktokoauth path; the test expects
        // unBindingFailed with -3 and a binding message whose isBinding is false.
        deepLink("silverblood://tiktokoauth?code=tt-login-1");
        JSONObject refused = await("OnCallbackThirdPartyBinding");
        assertFalse(refused.getBoolean("isBinding"));
        assertEquals(List.of("init ok", "unbind failed TIKTOK -3"), calls);
    }

    @Test
    public void facebookWebLoginReturnsThroughItsDeepLinkWithTheStateItWasSent() throws Exception {
        // With web login on, the Facebook login opens a URL whose state the deep link has to echo;
        // exactly one oauth-by-code request to switch to Facebook must follow.
        accounts.setFBLoginWithWeb(true);
        accounts.loginWithThirdParty(activity, "FB", null);
        String state = shadowOf(activity).getNextStartedActivity().getData().getQueryParameter("state");
        deepLink("silverblood://facebookoauth?code=fb-web-1&result=0&state=" + state);
        JSONObject login = await("OnCallbackThirdPartyLogin");
        assertEquals(0, login.getInt("resultCode"));
        assertEquals("fb-web-1", login.getJSONObject("accountInfoFB").getString("openID"));
        assertEquals(1, count("/account/v3/oauth-by-code/switch-to/facebook"));
    }

    @Test
    public void aCancelledGoogleBindAndAFacebookErrorInFriendsModeAreBindFailures() throws Exception {
        accounts.initGoogle(activity, "gp-server-client");
        accounts.bindingThirdParty(activity, "GP", bindingCallback());
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        // The Google picker is answered cancelled with status 12501.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_CANCELED, new Intent().putExtra(GoogleSignIn.EXTRA_STATUS, 12501));
        // A cancelled bind must never be reported as a login.
        for (String[] message : UnityPlayer.getMessages()) {
            assertNotEquals("OnCallbackThirdPartyLogin", message[1]);
        }
        JSONObject cancelled = await("OnCallbackThirdPartyBinding");
        assertEquals(-2, cancelled.getInt("resultCode"));
        assertTrue(cancelled.getBoolean("isBinding"));

        // A friends-mode bind answered with an error extra must fail with -1.
        accounts.bindingThirdPartyFriends(activity, "FB", bindingCallback());
        answerFacebook(Activity.RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_ERROR, "network"));
        assertEquals(-1, await("OnCallbackThirdPartyBinding").getInt("resultCode"));
        assertEquals(List.of("init ok", "bind failed GP -2", "bind failed FB -1"), calls);
    }

    @Test
    public void aDiscordRedirectWithAnotherStateIsIgnoredAndTheWebAuthTimesOut() throws Exception {
        accounts.accountReset();
        await("OnCallbackAccountReset");
        accounts.bindingThirdParty(activity, "DISCORD", bindingCallback());
        // DISCORD_TIMER is moved back by 16000, so on the pause and resume the pending web auth
        // counts as timed out and fails with "time out" and -2.
        MSDKAccountManager.DISCORD_TIMER -= 16000;
        host.pause().resume();
        assertEquals("time out", await("OnCallbackThirdPartyBinding").getString("resultMessage"));

        // Bind requests so far; only the redirect with the right state may add one.
        int bound = count("/account/v3/bind/discord");
        accounts.bindingThirdParty(activity, "DISCORD", bindingCallback());
        // A state one below lastDiscordTimeState is not the one sent, so the redirect is ignored;
        // the log was cleared by await, so any message at all would fail the check.
        deepLink("silverblood://discordoauth?code=dc-forged&result=0&state=" + (accounts.lastDiscordTimeState - 1));
        assertTrue(UnityPlayer.getMessages().isEmpty());
        // A new bind whose redirect echoes lastDiscordTimeState is accepted and sends exactly one
        // bind request.
        accounts.bindingThirdParty(activity, "DISCORD", bindingCallback());
        deepLink("silverblood://discordoauth?code=dc-timeout-1&result=0&state=" + accounts.lastDiscordTimeState);
        assertTrue(await("OnCallbackThirdPartyBinding").getBoolean("isBinding"));
        assertEquals(bound + 1, count("/account/v3/bind/discord"));
        assertEquals(List.of("init ok", "bind failed DISCORD -2", "bound DISCORD"), calls);
    }

    @Test
    public void resetGivesTheDeviceAFreshGuestAccountThatTheNextStartGets() throws Exception {
        String before = accounts.getAccountID();
        // Reset must give a new account id, which a later init, even with a null callback, keeps.
        accounts.accountReset();
        assertEquals(0, await("OnCallbackAccountReset").getInt("resultCode"));
        String fresh = accounts.getAccountID();
        assertNotEquals(before, fresh);
        accounts.init(activity, did, null);
        await("OnCallbackLoginWithDid");
        assertEquals(fresh, accounts.getAccountID());
    }

    @Test
    public void aTransferCodeMovesTheAccountToAnotherDeviceOnlyWithItsPassword() throws Exception {
        String owner = accounts.getAccountID();
        // Creates a transfer code protected by secret-1; the query must return the same code.
        accounts.accountTransferCodeCreate("secret-1");
        String code = await("OnCallbackAccountTransferCodeCreate").getJSONObject("msdkAccountTransferCode").getString("transferCode");
        accounts.accountTransferCodeQuery();
        assertEquals(code, await("OnCallbackAccountTransferCodeQuery").getJSONObject("msdkAccountTransferCode").getString("transferCode"));
        // Reset moves the device to another account before the code is applied.
        accounts.accountReset();
        await("OnCallbackAccountReset");

        // A wrong password is refused with 1203 and its message; the right one logs in as TCODE to
        // the original owner.
        accounts.accountTransferCodeApply(code, "secret-2");
        JSONObject refused = await("OnCallbackAccountTransferCodeApply");
        assertEquals(1203, refused.getInt("resultCode"));
        assertEquals("wrong transfer code password", refused.getString("resultMessage"));
        accounts.accountTransferCodeApply(code, "secret-1");
        JSONObject applied = await("OnCallbackAccountTransferCodeApply");
        assertEquals("TCODE", applied.getString("thirdParty"));
        assertEquals(owner, applied.getString("accoundID"));
        assertEquals(owner, accounts.getAccountID());
    }

    @Test
    public void deletionCoolDownStartsReportsDaysLeftAndIsRevoked() throws Exception {
        MSDKCDStatusCallback callback = cdCallback();
        // Cancelling before any request fails with 1302.
        accounts.requestAccountCancelCD(callback);
        assertEquals(1302, await("OnCallbackAccountCDStatus").getInt("resultCode"));
        accounts.requestAccountToCD(callback);
        assertEquals(0, await("OnCallbackAccountCDStatus").getInt("resultCode"));
        accounts.requestAccountCDStatus(callback);
        // After the request the status has state 1 and 15 in period_left; a cancel then answers
        // with resultAction 2.
        JSONObject status = await("OnCallbackAccountCDStatus").getJSONObject("msdkAccountCDStatus");
        assertEquals(1, status.getInt("state"));
        assertEquals(15, status.getInt("period_left"));
        accounts.requestAccountCancelCD(callback);
        assertEquals(2, await("OnCallbackAccountCDStatus").getInt("resultAction"));
        assertEquals(List.of("init ok", "cancel failed 1302", "requested", "status 1 15", "cancelled"), calls);
    }

    @Test
    public void accountDetailsComeToTheCallbackAndUnity() throws Exception {
        accounts.requestAccountInfo(new MSDKAccountInfoCallback() {
            @Override
            public void accountInfoSuccess(MSDKAccount account) {
                calls.add("info " + account.accountID);
            }

            @Override
            public void accountInfoFailed(int errCode, String errMsg) {
                calls.add("info failed " + errCode);
            }
        });
        JSONObject info = await("OnCallbackAccountInfo");
        assertEquals(accounts.getAccountID(), info.getJSONObject("msdkAccount").getString("accountID"));
        assertEquals(List.of("init ok", "info " + accounts.getAccountID()), calls);
    }

    @Test
    public void facebookFriendsWhoPlayAreUpdatedAndListed() throws Exception {
        // Binds fb-friend-a to the current account, whose id is kept, then resets to a new
        // account.
        accounts.bindingThirdParty(activity, "FB", null);
        answerFacebook(Activity.RESULT_OK, facebookUser("fb-friend-a"));
        await("OnCallbackThirdPartyBinding");
        String friend = accounts.getAccountID();
        accounts.accountReset();
        await("OnCallbackAccountReset");

        // The new account updates friends as fb-friend-b; fb-friend-a must be in the update, and
        // the friends list must name the first account.
        accounts.updateAccountFriends(activity, "FB");
        answerFacebook(Activity.RESULT_OK, facebookUser("fb-friend-b"));
        assertTrue(await("OnCallbackUpdateFriends").getJSONArray("friends").toString().contains("fb-friend-a"));
        accounts.getAccountFriends("FB");
        JSONObject listed = await("OnCallbackGetFriends");
        assertEquals(0, listed.getInt("resultCode"));
        assertTrue(listed.getJSONArray("friends").toString().contains("\"accountID\":\"" + friend + "\""));
    }

    @Test
    public void theSessionKeepsTheAccountUntilItIsClearedAndTakesASyncedOne() throws Exception {
        String id = accounts.getAccountID();
        String token = accounts.getAccountToken();
        assertFalse(token.isEmpty());
        // After clearing, both id and token read as empty.
        accounts.clearLocalCacheAccount();
        assertEquals("", accounts.getAccountID());
        assertEquals("", accounts.getAccountToken());
        // syncAccount with an empty token leaves the session empty; with the token it sets the id
        // and the current token.
        accounts.syncAccount(id, "");
        assertEquals("", accounts.getAccountID());
        accounts.syncAccount(id, token);
        assertEquals(id, accounts.getAccountID());
        assertEquals(token, ShareDeviceUtils.getInstance().getCurrentAccountToken());
    }

    /**
     * Each callback appends one line, with any error code, so tests compare whole sequences.
     */
    private MSDKCDStatusCallback cdCallback() {
        return new MSDKCDStatusCallback() {
            @Override
            public void CDRequestSuccess() {
                calls.add("requested");
            }

            @Override
            public void CDRequestFailed(int errCode, String errMsg) {
                calls.add("request failed " + errCode);
            }

            @Override
            public void CDCancelSuccess() {
                calls.add("cancelled");
            }

            @Override
            public void CDCancelFailed(int errCode, String errMsg) {
                calls.add("cancel failed " + errCode);
            }

            @Override
            public void CDStatusResultSuccess(MSDKCDStatus status) {
                calls.add("status " + status.state + " " + status.period_left);
            }

            @Override
            public void CDStatusResultFailed(int errCode, String errMsg) {
                calls.add("status failed " + errCode);
            }
        };
    }

    private MSDKAccountInitCallback initCallback() {
        return new MSDKAccountInitCallback() {
            @Override
            public void initCallbackSuccess() {
                calls.add("init ok");
            }

            @Override
            public void initCallbackFailed(int errCode, String errMsg) {
                calls.add("init failed " + errCode);
            }
        };
    }

    private MSDKBindingCallback bindingCallback() {
        return new MSDKBindingCallback() {
            @Override
            public void bindingSuccess(String thirdParty, MSDKAccountLite account) {
                calls.add("bound " + thirdParty);
            }

            @Override
            public void bindingFailed(String thirdParty, int errCode, String errMsg) {
                calls.add("bind failed " + thirdParty + " " + errCode);
            }

            @Override
            public void unBindingSuccess(String thirdParty) {
                calls.add("unbound " + thirdParty);
            }

            @Override
            public void unBindingFailed(String thirdParty, int errCode, String errMsg) {
                calls.add("unbind failed " + thirdParty + " " + errCode);
            }
        };
    }

    /** The Google account picker answers the sign-in the SDK started. */
    private void pickGoogleAccount(String id) {
        // Takes the sign-in the SDK started for result, checks it is the Google sign-in action and
        // returns an OK result with the id and an id token built from it.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GoogleSignIn.ACTION_SIGN_IN, started.intent.getAction());
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putExtra(GoogleSignIn.EXTRA_ID, id).putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "id-token-" + id));
    }

    /**
     * Result data for a Facebook login: the user id and a token built from it.
     */
    private static Intent facebookUser(String id) {
        return new Intent().putExtra(LoginManager.EXTRA_USER_ID, id).putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "fb-token-" + id);
    }

    /** The Facebook app answers the login the SDK started (after any revoke it runs first). */
    private void answerFacebook(int resultCode, Intent data) {
        // The main looper is idled first so any step the SDK posts before the login runs, and the
        // login is the next activity started for result.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoginManager.ACTION, started.intent.getAction());
        shadowOf(activity).receiveResult(started.intent, resultCode, data);
    }

    /** A redirect link opened in the browser comes to the game as the launcher hands it on. */
    private void deepLink(String link) {
        // Sent as a new intent to the running activity, with the tag 400 and the link in the
        // extras the launcher reads.
        host.newIntent(new Intent().putExtra("__ACTIVITY_TAG_", 400).putExtra("__DEEP_LINK_TAG_", link));
    }

    /**
     * Number of server requests with exactly this path.
     */
    private int count(String path) {
        int n = 0;
        for (String each : server.paths()) {
            n += each.equals(path) ? 1 : 0;
        }
        return n;
    }

    /** Waits for Unity's MSDKAccountManager object to get method, and hands the message over. */
    private static JSONObject await(String method) throws Exception {
        // One-element array because the lambda cannot assign a local; it keeps the newest matching
        // payload.
        String[] last = new String[1];
        waitFor(() -> {
            for (String[] message : UnityPlayer.getMessages()) {
                if ("MSDKAccountManager".equals(message[0]) && method.equals(message[1])) {
                    last[0] = message[2];
                }
            }
            return last[0] != null;
        });
        // All messages are cleared after the match, other receivers' too, so the next await cannot
        // return this one.
        UnityPlayer.clearMessages();
        return new JSONObject(last[0]);
    }
}
