package taotu.host;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host glue: lets MainActivity (a TabActivity) show its tab screens under Robolectric.
 * Robolectric's own TabHost shadow never creates the tab contents, and the real LocalActivityManager
 * cannot launch activities in its ActivityThread; so the real TabHost runs, and the tab activities are
 * created, started and resumed by Robolectric, their windows shown in the tab content as on a device.
 */
@Implements(LocalActivityManager.class)
public class TabActivityHost {

	private final Map<String, ActivityController<? extends Activity>> started = new HashMap<>();
	private String current;

	@Implementation
	protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
		ActivityController<? extends Activity> tab = started.get(id);
		if (tab == null) {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			tab = Robolectric.buildActivity(type, intent).create().start().postCreate(null).resume();
			started.put(id, tab);
		} else if (!id.equals(current)) {
			started.get(current).pause();
			tab.resume();
		}
		current = id;
		return tab.get().getWindow();
	}

	@Implementation
	protected Activity getCurrentActivity() {
		return current == null ? null : started.get(current).get();
	}

	@Implementation
	protected Activity getActivity(String id) {
		ActivityController<? extends Activity> tab = started.get(id);
		return tab == null ? null : tab.get();
	}

	@Implementation
	protected void dispatchResume() {
		if (current != null)
			started.get(current).resume();
	}

	@Implementation
	protected void dispatchPause(boolean finishing) {
		if (current != null)
			started.get(current).pause();
	}

	/** The real TabHost, in place of Robolectric's stand-in. */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	/** The real TabSpec, in place of Robolectric's stand-in. */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
