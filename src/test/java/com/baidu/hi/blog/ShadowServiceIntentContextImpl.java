package com.baidu.hi.blog;

import android.content.Intent;
import android.os.Build;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Android's own rule for service intents: an implicit one is refused only from target SDK 21
 * (Robolectric refuses it at any target).
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ShadowServiceIntentContextImpl extends ShadowContextImpl {

	@Implementation
	@Override
	protected void validateServiceIntent(Intent service) {
		// A component or a package alone makes the intent explicit. Below target 21 the call
		// returns, and implicit starts go through.
		if (service.getComponent() == null && service.getPackage() == null
				&& RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
			throw new IllegalArgumentException("Service Intent must be explicit: " + service);
		}
	}
}
