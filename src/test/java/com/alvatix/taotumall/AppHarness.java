package com.alvatix.taotumall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alvatix.taotumall.utils.MySharedPreference_2;
import com.alvatix.taotumall.wxapi.WXPayEntryActivity;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import taotu.host.AppRunner;
import taotu.server.Row;
import taotu.server.Server;

/**
 * What every job test shares: the replacement server back at its seed, the app started from its launcher
 * activity, and the user's moves (tap, type, wait for the server's answer, follow to the next screen).
 */
@RunWith(AppRunner.class)
public abstract class AppHarness {

	@Before
	public void serverFromSeed() {
		// The server is started and reset to its seed before every test, so no test sees rows
		// another test wrote.
		Server.start();
		Server.reset();
	}

	/** A new test, a new app: the screens of the test before leave the event bus (MainActivity never unregisters). */
	@After
	public void newEventBus() throws ReflectiveOperationException {
		settle(); // the answers still on their way belong to this test's screens, not to the next test's
		// Clearing the static default instance makes the next getDefault() build a new bus. Old
		// screens registered on the old bus then receive nothing.
		Field bus = de.greenrobot.event.EventBus.class.getDeclaredField("defaultInstance");
		bus.setAccessible(true);
		bus.set(null, null);
	}

	/** The app as the launcher starts it. */
	protected MainActivity launch() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// setup() runs create, start and resume, as a real launch does.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		idle();
		return main;
	}

	/** Logged in as a seed member, saved as LoginActivity saves it. */
	protected void loggedInAs(String memberId) {
		Row member = Server.find("members", "memberId", memberId);
		save("memberId", memberId);
		save("token", member.s("token"));
		save("permission", member.s("permission"));
		save("phone", member.s("phone"));
	}

	protected void save(String key, String value) {
		MySharedPreference_2.save(key, value, RuntimeEnvironment.getApplication());
	}

	protected String pref(String key) {
		// A key never saved reads as "".
		return MySharedPreference_2.get(key, "", RuntimeEnvironment.getApplication());
	}

	/** Runs what the main thread has to do now (the server's answers among it). */
	protected void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits (at most 10 s) until the condition holds, running the main thread meanwhile. */
	protected void await(String what, BooleanSupplier condition) {
		// 500 rounds of 20 ms, so the wait lasts about 10 s plus the time spent in idle.
		for (int i = 0; i < 500; i++) {
			idle();
			if (condition.getAsBoolean())
				return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("still waiting for: " + what);
	}

	/** Lets every request in flight come back. */
	protected void settle() {
		// 15 rounds of 40 ms, about 0.6 s, then one more idle for answers that came back during
		// the last sleep.
		for (int i = 0; i < 15; i++) {
			idle();
			try {
				Thread.sleep(40);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		idle();
	}

	protected void tap(View view) {
		assertNotNull("no such view", view);
		view.performClick();
		// After the click the main thread is run, so what the click posted has happened.
		idle();
	}

	protected void tap(Activity screen, int id) {
		tap(screen.findViewById(id));
	}

	protected void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	protected void type(Activity screen, int id, String text) {
		type(screen.getWindow().getDecorView(), id, text);
	}

	protected String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	/** The screen the app started last, started as Android starts it. */
	protected <T extends Activity> T next(Class<T> type) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("no screen was started, expected " + type.getSimpleName(), intent);
		// The started screen must be exactly this class. It is then built from that same Intent,
		// extras included.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		T screen = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return screen;
	}

	/** taps a tab of MainActivity; the tab's screen */
	protected Activity tab(MainActivity main, int id) {
		tap(main, id);
		// The tab's screen is the activity currently shown by MainActivity's LocalActivityManager.
		return main.getLocalActivityManager().getCurrentActivity();
	}

	/** the screen shown again (the user came back to it) */
	protected void resume(Activity screen) {
		new Instrumentation().callActivityOnResume(screen);
		idle();
	}

	/** WeChat answers the payment through the app's WXPayEntryActivity, then the paying screen is shown again */
	protected void weChatAnswers(Activity payer) {
		assertTrue(next(WXPayEntryActivity.class).isFinishing());
		resume(payer);
	}

	/** Hands a result back to the screen that asked for it, as Android does when the asked screen finishes. */
	protected void answer(Activity asker, Activity answered) {
		// The asker's own request Intent is taken as answered.getIntent(), so receiveResult can
		// pair it with the asker's request code.
		shadowOf(asker).receiveResult(answered.getIntent(), shadowOf(answered).getResultCode(),
				shadowOf(answered).getResultIntent());
		idle();
	}

	/** the first view of that class under root, leaving out what is gone */
	protected static <T> T find(View root, Class<T> type) {
		// Subtrees that are GONE are skipped, but INVISIBLE ones are not. The search is
		// depth-first, and null means nothing was found.
		if (root.getVisibility() == View.GONE)
			return null;
		if (type.isInstance(root))
			return type.cast(root);
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null)
					return found;
			}
		return null;
	}

	protected String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	protected Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}
}
