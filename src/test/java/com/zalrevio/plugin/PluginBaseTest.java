/*
 * Tests MMKVPlugin's key-value stores opened by ID, GrowingIoPlugin's track action, and the
 * UIToast and NotificationController helpers, checked through Robolectric shadows. MMKV calls go
 * through data, which asserts OK on every step, so a sequence of calls also proves each step
 * succeeded.
 */
package com.zalrevio.plugin;

import static com.zalrevio.AppRunner.exec;
import static com.zalrevio.AppRunner.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Vibrator;

import com.zalrevio.AppRunner;
import com.zalrevio.AppTestBase;
import com.zalrevio.core.utils.NotificationController;
import com.zalrevio.core.utils.UIToast;

import java.util.Arrays;
import java.util.Collections;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PluginBaseTest extends AppTestBase {

    /**
     * Runs an MMKVPlugin action, asserts OK and returns the data field, or null through opt when
     * the reply has none.
     */
    private Object data(String action, Object... args) throws Exception {
        PluginResult result = exec(activity, "MMKVPlugin", action, args).last();
        assertEquals(PluginResult.Status.OK.ordinal(), result.getStatus());
        return json(result).opt("data");
    }

    @Test
    public void mmkvStoresReadsEnumeratesRemovesAndKeepsValuesAcrossClose() throws Exception {
        // An ID is opened with mmkvWithID before other actions use it; keys and values are
        // strings.
        data("mmkvWithID", "store");
        data("setValue", "store", "a", "1");
        data("setValue", "store", "b", "2");
        data("setValue", "store", "c", "3");
        assertEquals("1", data("getValueForKey", "store", "a"));
        data("removeValueForKey", "store", "a");
        // Removes by list. After a and b are gone, only c remains in the enumeration.
        data("removeValuesForKeys", "store", new JSONArray("[\"b\"]"));
        assertEquals("{\"c\":\"3\"}", data("enumerateAll", "store").toString());

        // Values survive closing and reopening the same ID.
        data("close", "store");
        data("mmkvWithID", "store");
        assertEquals("3", data("getValueForKey", "store", "c"));
        data("clearAll", "store");
        assertEquals("{}", data("enumerateAll", "store").toString());

        // The empty string is accepted as an ID.
        data("mmkvWithID", "");
        data("setValue", "", "d", "4");
        assertEquals("4", data("getValueForKey", "", "d"));
    }

    @Test
    public void mmkvRefusesEmptyKeyAndValueAndUnopenedId() throws Exception {
        data("mmkvWithID", "store");
        // With the store open, an empty key or an empty value gives 1001.
        for (Object[] args : new Object[][]{{"store", "", "v"}, {"store", "k", ""}}) {
            PluginResult result = exec(activity, "MMKVPlugin", "setValue", args).last();
            assertEquals(PluginResult.Status.ERROR.ordinal(), result.getStatus());
            assertEquals(1001, json(result).getInt("code"));
        }
        data("close", "store");
        // After close, setValue and a second close both give -1, so the ID has to be reopened
        // first.
        for (String action : new String[]{"setValue", "close"}) {
            PluginResult result = exec(activity, "MMKVPlugin", action, "store", "k", "v").last();
            assertEquals(PluginResult.Status.ERROR.ordinal(), result.getStatus());
            assertEquals(-1, json(result).getInt("code"));
        }
        // An unknown action is not handled, so exec reports handled false instead of posting an
        // error result.
        assertEquals(false, exec(activity, "MMKVPlugin", "unknown").handled);
    }

    @Test
    public void growingIoTracksAndFailsWithoutObject() throws Exception {
        // track takes an event name and a JSON object; without the object it answers error -1.
        PluginResult ok = exec(activity, "GrowingIoPlugin", "track", "open", new JSONObject("{\"page\":\"home\"}")).last();
        assertEquals(PluginResult.Status.OK.ordinal(), ok.getStatus());
        PluginResult missing = exec(activity, "GrowingIoPlugin", "track", "open").last();
        assertEquals(PluginResult.Status.ERROR.ordinal(), missing.getStatus());
        assertEquals(-1, json(missing).getInt("code"));
    }

    @Test
    public void toastShowsText() {
        // Both overloads, with and without a context, show their text.
        UIToast.show("hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        UIToast.show(activity, "again");
        assertEquals("again", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void notificationOpensUrlAndCancels() {
        // Id 7 is the key for lookup and cancel, and the content intent carries the URL as its
        // data.
        NotificationController.send(activity, "https://example.org/n", 7, "ticker", "title", "content");
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(7);
        assertEquals("title", shadowOf(notification).getContentTitle());
        assertEquals("https://example.org/n", shadowOf(notification.contentIntent).getSavedIntent().getDataString());
        assertTrue(notification.getSmallIcon() != null);
        NotificationController.cancel(activity, 7);
        assertNull(shadowOf(manager).getNotification(7));
    }

    @Test
    public void foregroundAndVibrate() {
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = activity.getComponentName();
        shadowOf(am).setTasks(Collections.singletonList(task));
        // Foreground is true only while the top task's top activity is this activity. The task
        // info is changed in place after being set, and the next check sees that change.
        assertTrue(NotificationController.isForeground(activity));
        task.topActivity = new ComponentName("other.app", "other.app.Main");
        assertEquals(false, NotificationController.isForeground(activity));
        shadowOf(am).setTasks(Collections.emptyList());
        assertEquals(false, NotificationController.isForeground(activity));

        // The expected pattern alternates 100 and 400 milliseconds, twice.
        NotificationController.playVibrator(activity);
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(Arrays.equals(new long[]{100, 400, 100, 400}, shadowOf(vibrator).getPattern()));
    }
}
