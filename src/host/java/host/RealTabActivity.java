/*
 * Host part: a pass-through shadow of TabActivity. Robolectric's own shadow builds no real tabs, so this
 * one, with no methods of its own (its base is the shadow of its superclass), lets the real Android code run.
 */
package host;

import android.app.TabActivity;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;

@Implements(TabActivity.class)
public class RealTabActivity extends ShadowActivityGroup {
}
