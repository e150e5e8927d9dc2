package com.zalrevio.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;

import com.zalrevio.AppRunner;
import com.zalrevio.core.activity.MysoftActivity;
import com.zalrevio.library_push_base.Push;
import com.zalrevio.library_push_base.bean.BindInfo;
import com.zalrevio.library_push_base.bean.ErrorInfo;
import com.zalrevio.library_push_base.callback.OnBindInfoCallback;
import com.zalrevio.push_xiaomi.XiaomiPushReceiver;
import com.zalrevio.push_xiaomi.activity.PermissionActivity;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.util.Map;
import java.util.concurrent.TimeUnit;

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
    private final TestScheduler time = new TestScheduler();
    private ActivityController<MysoftActivity> controller;
    private Application app;
    private BindInfo bindInfo;
    private Map<String, ErrorInfo> errors;

    @Before
    public void setUp() {
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> time);
        app = RuntimeEnvironment.getApplication();
        controller = AppRunner.start();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        RxJavaPlugins.reset();
    }

    private void bind(long seconds) {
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
        time.advanceTimeBy(seconds, TimeUnit.SECONDS);
    }

    @Test
    public void bindInfoHoldsThePackageManufacturerAndXiaomiId() {
        bind(0);
        assertEquals(app.getPackageName(), bindInfo.getApplicationId());
        assertEquals(1, bindInfo.getPushChannel().size());
        assertTrue(bindInfo.getPushChannel().get("xiaomi").length() > 20);
    }

    @Test
    public void oppoDeviceBindsBothChannels() {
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
        shadowOf(cm).setActiveNetworkInfo(null);
        Push.getInstance().init(app);
        bind(13);
        assertEquals(null, errors);
        time.advanceTimeBy(1, TimeUnit.SECONDS);
        assertEquals("70000001", errors.get("xiaomi").getCode());
        assertEquals(null, bindInfo);
    }

    @Test
    public void permissionGrantReRegistersThroughXiaomi() {
        String[] permissions = {Manifest.permission.READ_PHONE_STATE};
        new XiaomiPushReceiver().onRequirePermissions(app, permissions);
        Intent intent = shadowOf(app).getNextStartedActivity();
        ActivityController<PermissionActivity> screen = Robolectric.buildActivity(PermissionActivity.class, intent).setup();
        assertEquals(permissions[0], shadowOf(screen.get()).getLastRequestedPermission().requestedPermissions[0]);

        long before = registerBroadcasts();
        screen.get().onRequestPermissionsResult(1, permissions, new int[]{PackageManager.PERMISSION_GRANTED});
        AppRunner.idle();
        assertTrue(screen.get().isFinishing());
        assertEquals(before + 1, registerBroadcasts());
    }

    @Test
    public void connectAndDestroyReachEachClient() {
        ShadowBuild.setManufacturer("OPPO");
        Push.getInstance().init(app);
        ShadowLog.clear();
        Push.getInstance().connect(controller.get());
        Push.getInstance().destroy();
        assertEquals(2, ShadowLog.getLogsForTag("XiaomiPushClient").size());
        assertEquals(2, ShadowLog.getLogsForTag("OppoPushClient").size());
    }

    private long registerBroadcasts() {
        return shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "com.xiaomi.mipush.RECEIVE_MESSAGE".equals(i.getAction())).count();
    }
}
