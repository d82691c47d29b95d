package taotu.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import taotu.server.Server;

/**
 * The program's start (README: `mvn -Pstart test`): starts the replacement server, launches the app's
 * launcher activity from the manifest under Robolectric, lets the first screen load its data, prints the
 * texts the screen shows and writes a picture of it to target/start.png. Not a test: the test run leaves it out.
 */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		Server.start();
		Server.reset();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity main = Robolectric.buildActivity(type, launch).setup().get();
		View screen = main.getWindow().getDecorView();
		String shown = "";
		for (int quiet = 0, i = 0; quiet < 10 && i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
			String now = String.join("\n", texts(screen, new ArrayList<String>()));
			quiet = now.equals(shown) ? quiet + 1 : 0;
			shown = now;
		}
		System.out.println("---- " + type.getSimpleName() + " ----");
		System.out.println(shown);
		screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 480, 800);
		Bitmap picture = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		try (FileOutputStream out = new FileOutputStream(System.getProperty("buildDir", "target") + "/start.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("---- picture: " + System.getProperty("buildDir", "target") + "/start.png ----");
	}

	/** the texts of the visible TextViews, in screen order */
	public static List<String> texts(View view, List<String> into) {
		if (view.getVisibility() != View.VISIBLE)
			return into;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			into.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts(((ViewGroup) view).getChildAt(i), into);
		return into;
	}
}
