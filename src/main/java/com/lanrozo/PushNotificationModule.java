/*
 * Bridges JavaScript to Android local notifications. display posts a notification at once, while
 * schedule stores its payload in SharedPreferences and sets an AlarmManager alarm; AlarmReceiver
 * then drops the stored entry and posts it. Each notification is posted with its id as tag and 0
 * as number, and each alarm is keyed by a push:id data URI, so cancel and cancelAll can find both.
 * The stored entries are the record of pending alarms that cancelAll walks.
 */
package com.lanrozo;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.PermissionAwareActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.UUID;

/**
 * Shows, schedules and cancels local notifications for JavaScript.
 * A shown notification is kept as a payload {id, title, body, channelId, data}; a press on it
 * opens the app's launch activity with the payload, which getInitialPressEvent gives once.
 */
public class PushNotificationModule extends NativePushNotificationSpec
{
	/**
	 * Intent extra holding a payload as JSON text, carried by alarms and by the launch intent a
	 * press opens.
	 */
	static final String EXTRA_PAYLOAD = "com.lanrozo.push.PAYLOAD";
	/**
	 * Channel for notifications that name none; show creates it on first use.
	 */
	static final String DEFAULT_CHANNEL = "default";
	/**
	 * SharedPreferences file that maps each scheduled id to its payload JSON.
	 */
	private static final String PREFS = "com.lanrozo.push.scheduled";
	/**
	 * Request code that tells this module's permission answer apart from others the activity
	 * receives.
	 */
	private static final int PERMISSION_REQUEST = 7301;
	
	public PushNotificationModule (ReactApplicationContext reactContext)
	{
		super(reactContext);
	}
	
	@Override
	public void getInitialPressEvent (Promise promise)
	{
		// With no current activity or no payload extra, the promise resolves with null.
		Activity activity = getReactApplicationContext().getCurrentActivity();
		Intent intent = activity == null ? null : activity.getIntent();
		String payload = intent == null ? null : intent.getStringExtra(EXTRA_PAYLOAD);
		if (payload == null) {
			promise.resolve(null);
			return;
		}
		// Taken off the intent so the same press is not given a second time.
		intent.removeExtra(EXTRA_PAYLOAD);
		try {
			JSONObject json = new JSONObject(payload);
			WritableMap event = Arguments.createMap();
			// getString needs an id, so a payload without one rejects with E_INVALID_JSON; title
			// and body fall back to empty text.
			event.putString("id", json.getString("id"));
			event.putString("title", json.optString("title"));
			event.putString("body", json.optString("body"));
			WritableMap data = Arguments.createMap();
			JSONObject d = json.optJSONObject("data");
			if (d != null) {
				// Every data value is sent as a string; a nested object becomes its JSON text.
				for (Iterator<String> keys = d.keys(); keys.hasNext(); ) {
					String k = keys.next();
					data.putString(k, d.optString(k));
				}
			}
			event.putMap("data", data);
			promise.resolve(event);
		} catch (JSONException e) {
			promise.reject("E_INVALID_JSON", e.getMessage(), e);
		}
	}
	
	@Override
	public void getPermissionStatus (Promise promise)
	{
		// Resolves "granted" or "denied" without asking the user.
		promise.resolve(status(getReactApplicationContext()));
	}
	
	@Override
	public void requestPermission (Promise promise)
	{
		Context ctx = getReactApplicationContext();
		// Before API 33 there is no runtime permission to ask for; the user switches notifications
		// on in the system settings.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || "granted".equals(status(ctx))) {
			// The answer is the current status, which below API 33 depends only on whether
			// notifications are switched on.
			promise.resolve(status(ctx));
			return;
		}
		Activity activity = getReactApplicationContext().getCurrentActivity();
		// requestPermissions needs an activity that implements PermissionAwareActivity, as React
		// Native's own activity does.
		if (!(activity instanceof PermissionAwareActivity)) {
			promise.reject("E_NO_ACTIVITY", "No activity to ask for the notification permission");
			return;
		}
		((PermissionAwareActivity) activity).requestPermissions(
			new String[] { Manifest.permission.POST_NOTIFICATIONS }, PERMISSION_REQUEST,
			(requestCode, permissions, results) -> {
				// Returning false leaves other request codes to their own listeners; the answer is
				// read again from status, so a grant while notifications are switched off still
				// resolves "denied".
				if (requestCode != PERMISSION_REQUEST) return false;
				promise.resolve(status(ctx));
				return true;
			});
	}
	
	@Override
	public void createChannel (String id, String name, double importance, Promise promise)
	{
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				// The double from JavaScript is cast to an int importance level, for example 3.0
				// becomes 3 (IMPORTANCE_DEFAULT); below API 26 there are no channels, and the id
				// resolves untouched.
				manager(getReactApplicationContext())
					.createNotificationChannel(new NotificationChannel(id, name, (int) importance));
			}
			promise.resolve(id);
		} catch (RuntimeException e) {
			promise.reject("E_CHANNEL", e.getMessage(), e);
		}
	}
	
	/**
	 * The FCM message: {"messageId", "notification": {"title", "body", "channelId"}, "data": {..}}.
	 */
	@Override
	public void display (String _jsonFCMMessage, Promise promise)
	{
		try {
			JSONObject message = new JSONObject(_jsonFCMMessage);
			// notification is required and a missing one rejects; a missing messageId gets a
			// random UUID as the id.
			JSONObject payload = payload(message.getJSONObject("notification"), message.optJSONObject("data"),
				message.optString("messageId", UUID.randomUUID().toString()));
			// Posted under that id, so a second display with the same messageId replaces the
			// first.
			show(getReactApplicationContext(), payload);
			promise.resolve(payload.getString("id"));
		} catch (JSONException e) {
			promise.reject("E_INVALID_JSON", e.getMessage(), e);
		}
	}
	
	/**
	 * The trigger notification: {"notification": {"id", "title", "body", "channelId", "data"},
	 * "trigger": {"timestamp": ms since the epoch}}.
	 */
	@Override
	public void schedule (String _jsonTriggerNotification, Promise promise)
	{
		try {
			JSONObject trigger = new JSONObject(_jsonTriggerNotification);
			JSONObject n = trigger.getJSONObject("notification");
			// A missing trigger or timestamp rejects with E_INVALID_JSON before anything is
			// scheduled.
			long at = trigger.getJSONObject("trigger").getLong("timestamp");
			JSONObject payload = payload(n, n.optJSONObject("data"), n.optString("id", UUID.randomUUID().toString()));
			Context ctx = getReactApplicationContext();
			String id = payload.getString("id");
			AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
			// Every alarm uses request code 0 and the per-id data URI keeps them apart, so
			// scheduling the same id again reuses this PendingIntent with the new payload and
			// replaces the earlier alarm.
			PendingIntent pi = PendingIntent.getBroadcast(ctx, 0, alarmIntent(ctx, id).putExtra(EXTRA_PAYLOAD, payload.toString()),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			// Exact alarms need the user's leave from API 31 on; without it the alarm is inexact.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !am.canScheduleExactAlarms()) {
				am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, at, pi);
			} else {
				am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, at, pi);
			}
			// Stored so that cancelAll can find the alarm later; AlarmReceiver removes the entry
			// when the alarm fires.
			prefs(ctx).edit().putString(id, payload.toString()).apply();
			promise.resolve(id);
		} catch (JSONException e) {
			promise.reject("E_INVALID_JSON", e.getMessage(), e);
		}
	}
	
	@Override
	public void cancel (String _jsonTriggerNotification, Promise promise)
	{
		try {
			JSONObject trigger = new JSONObject(_jsonTriggerNotification);
			JSONObject n = trigger.optJSONObject("notification");
			// Accepts either the whole trigger object or a bare notification object holding the
			// id; no id rejects with E_INVALID_JSON.
			String id = (n != null ? n : trigger).getString("id");
			cancelId(getReactApplicationContext(), id);
			promise.resolve(null);
		} catch (JSONException e) {
			promise.reject("E_INVALID_JSON", e.getMessage(), e);
		}
	}
	
	@Override
	public void cancelAll (Promise promise)
	{
		Context ctx = getReactApplicationContext();
		// Only alarms recorded in the prefs are cancelled here; shown notifications are cleared
		// below.
		for (String id : prefs(ctx).getAll().keySet()) {
			cancelId(ctx, id);
		}
		// Clears every notification of this app that is still showing, whether displayed or
		// scheduled.
		manager(ctx).cancelAll();
		promise.resolve(null);
	}
	
	@Override
	public void addListener (String eventName)
	{
		// Events are sent through the context's emitter; nothing to count here.
	}
	
	@Override
	public void removeListeners (double count)
	{
	}
	
	private static void cancelId (Context ctx, String id)
	{
		// FLAG_NO_CREATE returns the matching pending alarm, same data URI and request code 0, or
		// null without making a new one.
		PendingIntent pi = PendingIntent.getBroadcast(ctx, 0, alarmIntent(ctx, id),
			PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
		if (pi != null) {
			((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE)).cancel(pi);
			pi.cancel();
		}
		prefs(ctx).edit().remove(id).apply();
		// Also removes a notification already shown under this id, matching the tag and number
		// show posts with.
		manager(ctx).cancel(id, 0);
	}
	
	private static String status (Context ctx)
	{
		// Below API 33 there is no runtime permission, so only the app's notification switch
		// decides.
		boolean granted = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
			|| ContextCompat.checkSelfPermission(ctx, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
		return granted && manager(ctx).areNotificationsEnabled() ? "granted" : "denied";
	}
	
	private static JSONObject payload (JSONObject notification, JSONObject data, String id) throws JSONException
	{
		JSONObject p = new JSONObject();
		p.put("id", id);
		p.put("title", notification.optString("title"));
		p.put("body", notification.optString("body"));
		// A notification naming no channel goes to the default one, so {"title": "Hi"} gets
		// channelId "default".
		p.put("channelId", notification.optString("channelId", DEFAULT_CHANNEL));
		// data is included only when present, so getInitialPressEvent sends an empty map for a
		// payload without it.
		if (data != null) p.put("data", data);
		return p;
	}
	
	/** Posts the payload's notification under its id (as the tag), creating the default channel if needed. */
	static void show (Context ctx, JSONObject payload) throws JSONException
	{
		NotificationManager nm = manager(ctx);
		String id = payload.getString("id");
		String channel = payload.getString("channelId");
		// Channels other than the default are not created here; createChannel makes them.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && DEFAULT_CHANNEL.equals(channel) && nm.getNotificationChannel(channel) == null) {
			nm.createNotificationChannel(new NotificationChannel(channel, "Default", NotificationManager.IMPORTANCE_DEFAULT));
		}
		int icon = ctx.getApplicationInfo().icon;
		NotificationCompat.Builder b = new NotificationCompat.Builder(ctx, channel)
			.setSmallIcon(icon != 0 ? icon : android.R.drawable.ic_dialog_info)
			.setContentTitle(payload.optString("title"))
			.setContentText(payload.optString("body"))
			.setAutoCancel(true);
		// Null when the package has no launcher activity; a press then opens nothing.
		Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
		if (launch != null) {
			launch.putExtra(EXTRA_PAYLOAD, payload.toString());
			// id.hashCode() as request code keeps each notification's press intent separate, since
			// the launch intents differ only in extras, which PendingIntent matching ignores.
			b.setContentIntent(PendingIntent.getActivity(ctx, id.hashCode(), launch,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		}
		// Tag id with number 0 is the key that cancelId cancels by.
		nm.notify(id, 0, b.build());
	}
	
	private static Intent alarmIntent (Context ctx, String id)
	{
		// The data URI keeps one pending alarm per notification id.
		return new Intent(ctx, AlarmReceiver.class).setData(Uri.fromParts("push", id, null));
	}
	
	private static NotificationManager manager (Context ctx)
	{
		return (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	private static SharedPreferences prefs (Context ctx)
	{
		return ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
	
	/** Shows a scheduled notification when its alarm goes off (declared in the manifest). */
	public static class AlarmReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive (Context context, Intent intent)
		{
			// An alarm intent without a payload does nothing.
			String payload = intent.getStringExtra(EXTRA_PAYLOAD);
			if (payload == null) return;
			try {
				JSONObject p = new JSONObject(payload);
				// The id leaves the prefs before posting, so cancelAll no longer treats it as
				// pending.
				prefs(context).edit().remove(p.getString("id")).apply();
				show(context, p);
			} catch (JSONException ignored) {
				// Written by schedule, so always well formed.
			}
		}
	}
}
