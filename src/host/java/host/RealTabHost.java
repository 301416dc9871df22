/*
 * Host part: a pass-through shadow of TabHost. Robolectric's own shadow builds no real tabs, so this
 * one, with no methods of its own (its base is the shadow of its superclass), lets the real Android code run.
 */
package host;

import android.widget.TabHost;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
}
