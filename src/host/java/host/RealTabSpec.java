/*
 * Host part: a pass-through shadow of TabHost.TabSpec. Robolectric's own shadow builds no real tabs, so this
 * one, with no methods of its own, lets the real Android code run.
 */
package host;

import android.widget.TabHost;
import org.robolectric.annotation.Implements;

@Implements(TabHost.TabSpec.class)
public class RealTabSpec {
}
