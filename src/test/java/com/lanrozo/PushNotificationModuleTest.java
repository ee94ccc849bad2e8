/*
 * Exercises the PushNotification module, got through PushNotificationPackage, against
 * Robolectric's notification manager and alarm manager shadows. Each module call goes through the
 * call helper, and the test then inspects the shadows. The tests cover channel creation, immediate
 * display and JSON validation. They also cover alarm-based scheduling and cancellation, permission
 * status and permission requests through a host activity, and the one-time press event read from a
 * tapped notification's intent.
 */
package com.lanrozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;


import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.modules.core.PermissionListener;
import com.solberel.msgrelay.d.e.f.g.hm.PushNotificationPackage;

import example.Answer;
import example.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationModuleTest {

    /** The host's activity: asks for permissions and keeps the listener to answer later. */
    public static class HostActivity extends Activity implements PermissionAwareActivity {
        /**
         * Permissions from the most recent request; null until the module asks.
         */
        String[] asked;
        /**
         * Kept so a test can deliver the permission result itself, the way the system would after
         * its dialog.
         */
        PermissionListener listener;

        @Override
        public void requestPermissions(String[] permissions, int requestCode, PermissionListener l) {
            asked = permissions;
            listener = l;
        }
    }

    private Application app;
    private ReactApplicationContext ctx;
    private NativePushNotificationSpec module;
    private ShadowNotificationManager notifications;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Host host = new Host(app);
        ctx = host.context;
        // Looked up by its registered name "PushNotification" and typed as
        // NativePushNotificationSpec, so the tests call it only through the spec's methods.
        module = host.module(new PushNotificationPackage(), "PushNotification");
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private Answer call(java.util.function.Consumer<Promise> c) {
        Answer a = Host.call(c);
        // Idling the main looper after each call lets anything the module posted there run.
        // Without it, shown notifications and late answers would not yet be visible to the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /**
     * Builds schedule and cancel JSON holding a notification id, the title "Later" and a trigger
     * timestamp in epoch milliseconds. For example, trigger("s1", 1000) ends with
     * "trigger":{"timestamp":1000}}.
     */
    private static String trigger(String id, long at) {
        return "{\"notification\":{\"id\":\"" + id + "\",\"title\":\"Later\",\"body\":\"b\"},\"trigger\":{\"timestamp\":" + at + "}}";
    }

    @Test
    public void createChannelMakesTheChannel() {
        // The promise resolves with the channel id, while the name and importance are read back
        // from the notification manager.
        Answer a = call(p -> module.createChannel("news", "News", NotificationManager.IMPORTANCE_HIGH, p));
        assertEquals("news", a.value);
        NotificationChannel ch = notifications.getNotificationChannels().get(0);
        assertEquals("News", ch.getName());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, ch.getImportance());
    }

    @Test
    public void displayShowsTheMessage() {
        Answer a = call(p -> module.display("{\"messageId\":\"m1\",\"notification\":{\"title\":\"Hi\",\"body\":\"There\"}}", p));
        assertEquals("m1", a.value);
        // Shown notifications are looked up by tag equal to the messageId, with id 0.
        Notification n = notifications.getNotification("m1", 0);
        assertEquals("Hi", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("There", n.extras.getString(Notification.EXTRA_TEXT));
        // The JSON names no channel, so the module's default channel constant is expected.
        assertEquals(PushNotificationModule.DEFAULT_CHANNEL, n.getChannelId());
    }

    @Test
    public void malformedJsonIsRejected() {
        // Both unparsable text and parsable JSON lacking the needed parts give E_INVALID_JSON. The
        // checks after these calls confirm that nothing was shown or scheduled.
        assertEquals("E_INVALID_JSON", call(p -> module.display("{\"messageId\":", p)).code);
        assertEquals("E_INVALID_JSON", call(p -> module.display("{\"data\":{}}", p)).code);
        assertEquals("E_INVALID_JSON", call(p -> module.schedule("not json", p)).code);
        assertEquals("E_INVALID_JSON", call(p -> module.schedule("{\"notification\":{}}", p)).code);
        assertEquals(0, notifications.size());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void scheduledNotificationFiresAtItsTime() {
        long at = System.currentTimeMillis() + 60_000;
        assertEquals("s1", call(p -> module.schedule(trigger("s1", at), p)).value);
        // The alarm must be RTC_WAKEUP at exactly the trigger timestamp, and nothing may be shown
        // before it fires.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(at, alarm.triggerAtTime);
        assertNull(notifications.getNotification("s1", 0));

        // Firing delivers the alarm's intent, and idling lets the work it starts finish on the
        // main looper before the title is checked.
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Later", notifications.getNotification("s1", 0).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void cancelledScheduleDoesNotFire() {
        long at = System.currentTimeMillis() + 60_000;
        call(p -> module.schedule(trigger("s2", at), p));
        call(p -> module.schedule(trigger("s3", at), p));
        // Cancel accepts the same trigger JSON used to schedule and settles its promise.
        assertTrue(call(p -> module.cancel(trigger("s2", at), p)).settled);
        // Only s3 is left to go off.
        assertEquals(1, alarms.getScheduledAlarms().size());
        // With s2 cancelled, the next scheduled alarm can only be s3's.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(notifications.getNotification("s2", 0));
        assertNotNull(notifications.getNotification("s3", 0));
    }

    @Test
    public void cancelRemovesTheShownNotification() {
        call(p -> module.display("{\"messageId\":\"m2\",\"notification\":{\"title\":\"x\"}}", p));
        // Cancel also accepts a bare {"id":...} object and removes the shown notification tagged
        // with that id.
        call(p -> module.cancel("{\"id\":\"m2\"}", p));
        assertNull(notifications.getNotification("m2", 0));
    }

    @Test
    public void cancelAllRemovesScheduledAndShown() {
        call(p -> module.display("{\"messageId\":\"m3\",\"notification\":{\"title\":\"x\"}}", p));
        call(p -> module.schedule(trigger("s3", System.currentTimeMillis() + 60_000), p));
        assertTrue(call(module::cancelAll).settled);
        assertEquals(0, notifications.size());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void permissionStatusFollowsThePermission() {
        // A fresh Robolectric app lacks POST_NOTIFICATIONS, so the status starts as denied.
        // Granting the permission gives granted, and turning notifications off app-wide brings
        // back denied even though the permission is still held.
        assertEquals("denied", call(module::getPermissionStatus).value);
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        assertEquals("granted", call(module::getPermissionStatus).value);
        notifications.setNotificationsEnabled(false);
        assertEquals("denied", call(module::getPermissionStatus).value);
    }

    @Test
    public void requestPermissionAsksTheHostActivity() {
        // With no resumed activity the request is rejected with E_NO_ACTIVITY.
        assertEquals("E_NO_ACTIVITY", call(module::requestPermission).code);

        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        // onHostResume makes this activity the React context's current activity, which is where
        // the request goes.
        ctx.onHostResume(activity);
        // This answer stays pending until the listener below is called.
        Answer a = call(module::requestPermission);
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, activity.asked[0]);
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // The permission is granted on the app before the listener runs with grant result 0,
        // PERMISSION_GRANTED, so the pending answer resolves to granted.
        activity.listener.onRequestPermissionsResult(7301, activity.asked, new int[] { 0 });
        assertEquals("granted", a.value);
    }

    @Test
    public void initialPressIsGivenOnce() {
        // Registering HostActivity as a MAIN/LAUNCHER activity gives the package manager a launch
        // activity to resolve when the module builds the notification's tap intent.
        ComponentName launcher = new ComponentName(app, HostActivity.class);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        call(p -> module.display("{\"messageId\":\"m4\",\"notification\":{\"title\":\"Tap\"},\"data\":{\"k\":\"v\"}}", p));
        // The saved intent is what tapping notification m4 would start, carrying its id and data.
        Intent pressed = shadowOf(notifications.getNotification("m4", 0).contentIntent).getSavedIntent();

        // An activity launched with the tapped intent becomes current, and the module reads the
        // press event from it.
        ctx.onHostResume(Robolectric.buildActivity(HostActivity.class, pressed).setup().get());
        ReadableMap event = (ReadableMap) call(module::getInitialPressEvent).value;
        assertNotNull(event);
        assertEquals("m4", event.getString("id"));
        assertEquals("v", event.getMap("data").getString("k"));
        // A second read settles with null, so a press is reported only once.
        Answer again = call(module::getInitialPressEvent);
        assertTrue(again.settled);
        assertNull(again.value);
    }
}
