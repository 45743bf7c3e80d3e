package com.cynorix.msdk.account;

import static com.cynorix.msdk.MSDKTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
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
import java.util.concurrent.atomic.AtomicInteger;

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
    private static final String[] SECTIONS = {"ats", "tiktok", "discord"};
    private final MSDKAccountManager accounts = MSDKAccountManager.getInstance();
    private final List<String> calls = new ArrayList<>();
    private SdkServer server;
    private ActivityController<MobaGameUnityActivity> host;
    private Activity activity;
    private String did;

    @Before
    public void startTheGameAndItsAccount() throws Exception {
        server = MSDKTestSupport.pointConfigAtServer();
        host = Robolectric.buildActivity(MobaGameUnityActivity.class, new Intent()).setup();
        activity = host.get();
        MSDKManager.getInstance().init(activity);
        MSDKManager.getInstance().initWithAccount();
        waitFor(() -> !MSDKManager.getInstance().getDid().isEmpty());
        did = MSDKManager.getInstance().getDid();
        UnityPlayer.clearMessages();
        accounts.init(activity, did, initCallback());
        assertEquals(0, await("OnCallbackLoginWithDid").getInt("resultCode"));
    }

    @After
    public void dropTestConfig() throws Exception {
        for (String section : SECTIONS) {
            server.setConfigValue(section, null);
        }
        MSDKTestSupport.pointConfigAtServer();
        LoginManager.getInstance().logOut();
        MSDKManager.getInstance().isInitDidAccount = false;
    }

    @Test
    public void initGetsTheDidsGuestAccountAndASecondStartUsesTheSignedCache() throws Exception {
        assertEquals(List.of("init ok"), calls);
        String guest = accounts.getAccountID();
        assertFalse(guest.isEmpty());
        server.setConfigValue("ats", server.atsConfig(3600));
        MSDKTestSupport.pointConfigAtServer();
        accounts.init(activity, did, initCallback());
        assertEquals(0, await("OnCallbackLoginWithDid").getInt("resultCode"));
        waitFor(() -> calls.size() == 2);
        int asked = count("/account/v3/account-id");
        assertEquals(guest, ShareDeviceUtils.getInstance().getATSObject().getAccountID());

        accounts.init(activity, did, initCallback());
        assertEquals(0, await("OnCallbackLoginWithDid").getInt("resultCode"));
        assertEquals(List.of("init ok", "init ok", "init ok"), calls);
        assertEquals(asked, count("/account/v3/account-id"));
        assertEquals(guest, accounts.getAccountID());
    }

    @Test
    public void googleLoginSwitchesToTheGoogleAccountAndAFacebookCancelGivesTheCancelCode() throws Exception {
        String guest = accounts.getAccountID();
        accounts.initGoogle(activity, "gp-server-client");
        accounts.loginWithThirdParty(activity, "GP", null);
        pickGoogleAccount("gp-login-1");
        JSONObject login = await("OnCallbackThirdPartyLogin");
        assertEquals(0, login.getInt("resultCode"));
        assertEquals("GP", login.getString("thirdParty"));
        assertEquals(accounts.getAccountID(), login.getString("accoundID"));
        assertNotEquals(guest, accounts.getAccountID());
        assertEquals("gp-login-1", login.getJSONObject("accountInfoGP").getString("openID"));

        accounts.loginWithThirdParty(activity, "FB", null);
        answerFacebook(Activity.RESULT_CANCELED, null);
        JSONObject cancelled = await("OnCallbackThirdPartyLogin");
        assertEquals(-2, cancelled.getInt("resultCode"));
        assertEquals("FB", cancelled.getString("thirdParty"));
    }

    @Test
    public void bindAndUnbindFacebookAndBindDiscordThroughItsDeepLink() throws Exception {
        accounts.bindingThirdParty(activity, "FB", bindingCallback());
        answerFacebook(Activity.RESULT_OK, facebookUser("fb-bind-1"));
        JSONObject bound = await("OnCallbackThirdPartyBinding");
        assertEquals(0, bound.getInt("resultCode"));
        assertTrue(bound.getBoolean("isBinding"));
        assertEquals("fb-bind-1", bound.getJSONObject("accountTPInfo").getString("openID"));
        assertEquals(2, bound.getJSONObject("accountTPInfo").getInt("thirdTypeID"));

        accounts.unBindingThirdParty(activity, "FB", bindingCallback());
        answerFacebook(Activity.RESULT_OK, facebookUser("fb-bind-1"));
        JSONObject unbound = await("OnCallbackThirdPartyBinding");
        assertEquals(0, unbound.getInt("resultCode"));
        assertFalse(unbound.getBoolean("isBinding"));

        server.setConfigValue("discord", new JSONObject().put("DiscordAuthUri", "https://discord.example/oauth2/authorize?client_id=7"));
        MSDKTestSupport.pointConfigAtServer();
        accounts.bindingThirdParty(activity, "DISCORD", bindingCallback());
        String state = shadowOf(activity).getNextStartedActivity().getData().getQueryParameter("state");
        deepLink("silverblood://discordoauth?code=dc-1&result=0&state=" + state);
        assertTrue(await("OnCallbackThirdPartyBinding").getBoolean("isBinding"));
        assertEquals(List.of("init ok", "bound FB", "unbound FB", "bound DISCORD"), calls);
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
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GoogleSignIn.ACTION_SIGN_IN, started.intent.getAction());
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putExtra(GoogleSignIn.EXTRA_ID, id).putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "id-token-" + id));
    }

    private static Intent facebookUser(String id) {
        return new Intent().putExtra(LoginManager.EXTRA_USER_ID, id).putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "fb-token-" + id);
    }

    /** The Facebook app answers the login the SDK started (after any revoke it runs first). */
    private void answerFacebook(int resultCode, Intent data) {
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoginManager.ACTION, started.intent.getAction());
        shadowOf(activity).receiveResult(started.intent, resultCode, data);
    }

    /** A redirect link opened in the browser comes to the game as the launcher hands it on. */
    private void deepLink(String link) {
        host.newIntent(new Intent().putExtra("__ACTIVITY_TAG_", 400).putExtra("__DEEP_LINK_TAG_", link));
    }

    private int count(String path) {
        int n = 0;
        for (String each : server.paths()) {
            n += each.equals(path) ? 1 : 0;
        }
        return n;
    }

    /** Waits for Unity's MSDKAccountManager object to get method, and hands the message over. */
    private static JSONObject await(String method) throws Exception {
        String[] last = new String[1];
        waitFor(() -> {
            for (String[] message : UnityPlayer.getMessages()) {
                if ("MSDKAccountManager".equals(message[0]) && method.equals(message[1])) {
                    last[0] = message[2];
                }
            }
            return last[0] != null;
        });
        UnityPlayer.clearMessages();
        return new JSONObject(last[0]);
    }
}
