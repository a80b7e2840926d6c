/*
 * Robolectric shadow of ContextImpl that skips service-intent validation when the app's target SDK
 * is below 21. Implicit service intents then start as they would on such a device; at 21 or above,
 * Robolectric's own check still runs.
 */
package com.belnofen.ortho;

import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The host's part: Android accepts an implicit service intent from an app that targets an SDK
 * below 21 (this one targets 10); Robolectric rejects it at any target. This restores Android's rule.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class ShadowOldServiceIntents extends ShadowContextImpl {

	@Override
	protected void validateServiceIntent(Intent service) {
		if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion < 21) {
			return;
		}
		super.validateServiceIntent(service);
	}
}
