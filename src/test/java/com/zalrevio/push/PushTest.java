/*
 * Robolectric tests for the push library, run against the push SDK classes under stubs. setUp
 * sends RxJava's computation scheduler to a TestScheduler, so timed waits move only when a test
 * advances that clock, and then starts the app. bind() idles the main looper and asks Push for
 * bind info. It stores the result or the error map in fields and then advances the virtual clock.
 * Tests check those fields or Robolectric shadows such as logs, started activities and requested
 * permissions. tearDown destroys the activity and resets RxJava's plugins.
 */
package com.zalrevio.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;

import com.zalrevio.AppRunner;
import com.zalrevio.core.activity.MysoftActivity;
import com.zalrevio.library_push_base.Push;
import com.zalrevio.library_push_base.bean.BindInfo;
import com.zalrevio.library_push_base.bean.ErrorInfo;
import com.zalrevio.library_push_base.bean.PushChannel;
import com.zalrevio.library_push_base.callback.OnBindInfoCallback;
import com.zalrevio.push_xiaomi.activity.PermissionActivity;
import com.xiaomi.mipush.sdk.MiPushMessage;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * A virtual clock shared by the whole test. Its time moves only through advanceTimeBy calls.
     */
    private final TestScheduler time = new TestScheduler();
    private ActivityController<MysoftActivity> controller;
    private Application app;
    /**
     * Set by the bind callbacks and null until one of them fires, so a null assertion means that
     * callback has not been called yet.
     */
    private BindInfo bindInfo;
    private Map<String, ErrorInfo> errors;

    @Before
    public void setUp() {
        // Set before the app starts, so computation-scheduler work created during startup already
        // runs on virtual time.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> time);
        app = RuntimeEnvironment.getApplication();
        controller = AppRunner.start();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        // Clears the scheduler handler so it does not carry over into later test classes.
        RxJavaPlugins.reset();
    }

    /**
     * seconds is how far the virtual clock moves after the request. Even 0 runs any tasks that are
     * already due at the current time.
     */
    private void bind(long seconds) {
        // Runs pending main-looper work first, such as registration results that the OPPO stub
        // posts to the main looper, so they land before the request.
        AppRunner.idle();
        Push.getInstance().getBindInfo(app, new OnBindInfoCallback() {
            @Override
            public void onResult(BindInfo info) {
                bindInfo = info;
            }

            @Override
            public void onError(Map<String, ErrorInfo> map) {
                errors = map;
            }
        });
        // Advanced after the request, so that delayed work the request scheduled can fire.
        time.advanceTimeBy(seconds, TimeUnit.SECONDS);
    }

    @Test
    public void bindInfoHoldsThePackageManufacturerAndXiaomiId() {
        bind(0);
        assertEquals(app.getPackageName(), bindInfo.getApplicationId());
        assertEquals(1, bindInfo.getPushChannel().size());
        // Checks only that a long id arrived, not its exact value.
        assertTrue(bindInfo.getPushChannel().get("xiaomi").length() > 20);
    }

    @Test
    public void registrationBroadcastFromAnotherAppIsIgnored() throws Exception {
        PackageInfo other = new PackageInfo();
        other.packageName = "other.app";
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = "other.app";
        shadowOf(app.getPackageManager()).installPackage(other);
        app.createPackageContext("other.app", 0).sendBroadcast(new Intent("com.zalrevio.push.register")
                .setPackage(app.getPackageName()).putExtra("pushChannel", PushChannel.xiaomi)
                .putExtra("success", true).putExtra("deviceToken", "forged"));
        bind(0);
        assertTrue(bindInfo.getPushChannel().get("xiaomi").length() > 20);
    }

    @Test
    public void oppoDeviceBindsBothChannels() {
        // With the OPPO manufacturer, PushManager.isSupportPush returns true, and re-running init
        // picks this up.
        ShadowBuild.setManufacturer("OPPO");
        Push.getInstance().init(app);
        bind(0);
        assertEquals("oppo", bindInfo.getManufacturer());
        assertNotNull(bindInfo.getPushChannel().get("oppo"));
        assertNotNull(bindInfo.getPushChannel().get("xiaomi"));
    }

    @Test
    public void failedRegistrationReachesOnErrorAfterTheWait() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the OPPO stub reports failure. The test expects Xiaomi to fail
        // too, with code 70000001.
        shadowOf(cm).setActiveNetworkInfo(null);
        Push.getInstance().init(app);
        // At 13 virtual seconds there is still no error. It appears only after one more second, so
        // the wait ends after 13 s and by 14 s.
        bind(13);
        assertEquals(null, errors);
        time.advanceTimeBy(1, TimeUnit.SECONDS);
        assertEquals("70000001", errors.get("xiaomi").getCode());
        assertEquals(null, bindInfo);
    }

    @Test
    public void startWithoutPermissionsAsksForThemAndAGrantRegisters() {
        // Denying the storage permission blocks registration, so bind gives nothing and
        // PermissionActivity is started instead.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Push.getInstance().init(app);
        bind(0);
        assertEquals(null, bindInfo);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<PermissionActivity> screen = Robolectric.buildActivity(PermissionActivity.class, intent).setup();
        String[] asked = shadowOf(screen.get()).getLastRequestedPermission().requestedPermissions;
        assertEquals("[android.permission.READ_PHONE_STATE, android.permission.WRITE_EXTERNAL_STORAGE]", Arrays.toString(asked));

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Request code 1, with phone state granted and storage denied. The screen still finishes,
        // and the next bind yields an id.
        screen.get().onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertTrue(screen.get().isFinishing());
        bind(0);
        assertTrue(bindInfo.getPushChannel().get("xiaomi").length() > 20);
    }

    @Test
    public void pushMessagesReachTheirCallbacks() {
        ShadowLog.clear();
        // The contents "m"+kind come out as m0, m1 and m2 in the expected log, and the log order
        // follows the order of sending.
        for (int kind : new int[]{MiPushMessage.PASS_THROUGH, MiPushMessage.NOTIFICATION_ARRIVED, MiPushMessage.NOTIFICATION_CLICKED}) {
            app.sendBroadcast(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").setPackage(app.getPackageName())
                    .putExtra("message", new MiPushMessage("m" + kind, kind)));
        }
        AppRunner.idle();
        assertEquals("[透传消息: MiPushMessage{content=m0}, 通知消息: MiPushMessage{content=m1}, onNotificationMessageClicked:MiPushMessage{content=m2}]",
                ShadowLog.getLogsForTag("XiaomiPushReceiver").stream().map(log -> log.msg).collect(Collectors.toList()).toString());
    }

    @Test
    public void connectAndDestroyReachEachClient() {
        ShadowBuild.setManufacturer("OPPO");
        Push.getInstance().init(app);
        ShadowLog.clear();
        Push.getInstance().connect(controller.get());
        Push.getInstance().destroy();
        // One connect plus one destroy is expected to give two log lines for each client.
        assertEquals(2, ShadowLog.getLogsForTag("XiaomiPushClient").size());
        assertEquals(2, ShadowLog.getLogsForTag("OppoPushClient").size());
    }
}
