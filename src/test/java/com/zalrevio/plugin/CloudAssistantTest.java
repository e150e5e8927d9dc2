package com.zalrevio.plugin;

import static com.zalrevio.AppRunner.exec;
import static com.zalrevio.AppRunner.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.zalrevio.AppIntegrate;
import com.zalrevio.AppRunner;
import com.zalrevio.app.LauncherActivity;
import com.zalrevio.core.activity.MysoftActivity;
import com.zalrevio.util.MysoftAesCrypt;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stub.server.ThirdUserServer;

@RunWith(RobolectricTestRunner.class)
public class CloudAssistantTest {
    private ThirdUserServer server;
    private String host;
    private ActivityController<MysoftActivity> controller;

    @Before
    public void setUp() throws Exception {
        // The scheme links below must be encrypted with the same secret given here to be accepted;
        // a different one is refused at 673.
        server = new ThirdUserServer("YOUR_APP_ID", "YOUR_APP_SECRET", "YOUR_HMAC_SALT");
        // start returns the host that the link's param points the app at.
        host = server.start();
    }

    @After
    public void tearDown() {
        // controller stays null if a test fails before starting the app.
        if (controller != null) controller.pause().stop().destroy();
        server.stop();
    }

    private Intent scheme(String secret, String userId) throws Exception {
        // The param names the stub's host, a user id, tenant t1, an app code and a message text of
        // "hi", which the checks read back.
        JSONObject param = new JSONObject().put("host", host).put("wzs_user_id", userId).put("tenant_id", "t1")
                .put("app_code", "app").put("msg_info", new JSONObject().put("text", "hi"));
        String encrypted = MysoftAesCrypt.encrypt(secret, param.toString());
        // The encrypted text is escaped with Uri.encode so characters that have a meaning in a
        // query do not change it.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("zalrevio://yzs/app-jump?param=" + Uri.encode(encrypted)));
    }

    /**
     * results 0 means no answer is expected: it waits 300 ms, idles, and checks the callback is
     * still empty. Any other value waits for that many results and returns the data of the last
     * one, which must have OK status.
     */
    private static JSONObject register(MysoftActivity activity, int results) throws Exception {
        AppRunner.Results callback = exec(activity, "CloudAssistantPlugin", "registerCloudAssistant");
        if (results == 0) {
            Thread.sleep(300);
            AppRunner.idle();
            assertEquals(0, callback.size());
            return null;
        }
        PluginResult result = callback.await(results);
        assertEquals(PluginResult.Status.OK.ordinal(), result.getStatus());
        return json(result).getJSONObject("data");
    }

    @Test
    public void schemeThatStartsTheAppReachesTheCallback() throws Exception {
        controller = AppRunner.start(scheme("YOUR_APP_SECRET", "u42"));
        JSONObject data = register(controller.get(), 1);
        // The stub builds the user name from the id, so u42 gives user_u42; tenant and message
        // come back from the link's param.
        assertEquals("user_u42", data.getJSONObject("userInfo").getJSONObject("data").getString("user_name"));
        assertEquals("t1", data.getJSONObject("userInfo").getJSONObject("data").getString("tenant_id"));
        assertEquals("hi", data.getJSONObject("passMessage").getJSONObject("data").getString("text"));
    }

    @Test
    public void schemeThroughOnNewIntentReachesTheCallback() throws Exception {
        controller = AppRunner.start();
        MysoftActivity activity = controller.get();
        // Registering before the link arrives shows a callback that is already waiting gets the
        // later answer.
        AppRunner.Results callback = exec(activity, "CloudAssistantPlugin", "registerCloudAssistant");
        // The launcher hands the link on; the running single-task activity gets it as a new intent.
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, scheme("YOUR_APP_SECRET", "u7")).setup().get();
        // The link goes to the running activity through onNewIntent, not through a fresh create.
        controller.newIntent(shadowOf(launcher).getNextStartedActivity());
        JSONObject data = json(callback.await(1)).getJSONObject("data");
        assertEquals("u7", data.getJSONObject("userInfo").getJSONObject("data").getString("wzs_user_id"));
    }

    @Test
    public void serverErrorReachesTheCallback() throws Exception {
        // An empty wzs_user_id still reaches the callback with an OK result; the stub's error is
        // inside userInfo.
        controller = AppRunner.start(scheme("YOUR_APP_SECRET", ""));
        JSONObject userInfo = register(controller.get(), 1).getJSONObject("userInfo");
        assertEquals(ThirdUserServer.CODE_NO_USER, userInfo.getInt("code"));
        assertEquals("wzs_user_id不能为空", userInfo.getString("message"));
    }

    @Test
    public void wrongSecretAndMissingInitAreRefused() throws Exception {
        controller = AppRunner.start(scheme("another-secret", "u1"));
        // A link encrypted with the wrong secret gives no callback result at all.
        assertNull(register(controller.get(), 0));
        // parseScheme reports the same link as -8002.
        assertEquals(-8002, AppIntegrate.parseScheme(scheme("another-secret", "u1")));

        // After init with empty values, both the passed message and the user info answer with code
        // -8001.
        AppIntegrate.init(controller.get(), "", "");
        assertEquals(-8001, AppIntegrate.getPassMessage().getInt("code"));
        // A one-element array holds the result, because the lambda can only capture effectively
        // final locals.
        JSONObject[] userInfo = new JSONObject[1];
        AppIntegrate.getUserInfo(result -> userInfo[0] = result);
        AppRunner.waitFor(() -> userInfo[0] != null);
        assertEquals(-8001, userInfo[0].optInt("code"));
    }
}
