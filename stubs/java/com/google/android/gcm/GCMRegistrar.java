// Stand-in for GCMRegistrar of Google's old GCM client library (com.google.android.gcm, not obtainable
// here). No server is asked: register() makes a registration id on the device and delivers it to the
// app's GCMIntentService the way the library does, by starting that service with a registration intent.
package com.google.android.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import java.util.UUID;

public final class GCMRegistrar {

	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";

	private GCMRegistrar() {
	}

	/**
	 * Every device can take this stand-in's registrations, so nothing is refused.
	 */
	public static void checkDevice(Context context) {
	}

	/**
	 * @throws IllegalStateException when the manifest declares no &lt;package&gt;.GCMIntentService service
	 */
	public static void checkManifest(Context context) {
		ComponentName service = serviceName(context);
		try {
			context.getPackageManager().getServiceInfo(service, 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("Service " + service.getClassName() + " is not declared in the manifest");
		}
	}

	/**
	 * @return the id stored by the last registration, or "" when not registered
	 */
	public static String getRegistrationId(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(PROPERTY_REG_ID, "");
	}

	public static void register(Context context, String... senderIds) {
		String registrationId = "stub-" + UUID.randomUUID();
		Log.i("GCMRegistrar", "register " + TextUtils.join(",", senderIds) + " -> " + registrationId);
		Intent intent = new Intent(GCMBaseIntentService.ACTION_REGISTRATION);
		intent.setComponent(serviceName(context));
		intent.putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, registrationId);
		context.startService(intent);
	}

	static void setRegistrationId(Context context, String registrationId) {
		context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(PROPERTY_REG_ID, registrationId).commit();
	}

	private static ComponentName serviceName(Context context) {
		return new ComponentName(context.getPackageName(), context.getPackageName() + ".GCMIntentService");
	}
}
