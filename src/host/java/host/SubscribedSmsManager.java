/*
 * Host part: the radio's stand-in is Robolectric's SmsManager shadow, which records what is
 * sent. This subclass answers a fixed subscription id, which the host has no ISms service to
 * give, so that SmsManager.divideMessage can run.
 */
package host;

import android.telephony.SmsManager;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

@Implements(SmsManager.class)
public class SubscribedSmsManager extends ShadowSmsManager {
	@Implementation
	protected int getSubscriptionId() {
		return 1;
	}
}
