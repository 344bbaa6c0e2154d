/*
 * Opens the app the way a launcher would, inside Robolectric: the activity class is looked up from
 * the package's launch intent, so it follows the manifest. All start-up work is made to finish,
 * and then the visible screen is drawn into a bitmap. If a dialog is showing, it is printed and
 * drawn centred over the screen before the image is written out.
 */
package elnovio.life.weighweightex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The start: Robolectric stands in for the phone. Launches the app's launcher activity from the
 * manifest, lets its start-up work finish, prints the text on the screen and saves a screenshot
 * to target/screen.png. Run with: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		// AsyncTasks run inline on the calling thread, so their results are in place before
		// drawing.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() takes the activity through create, start and resume until it is visible.
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		// Runs any work still posted to the main thread, such as dialogs opened during start-up.
		shadowOf(Looper.getMainLooper()).idle();

		View screen = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's measured size. NATIVE graphics mode is what lets the
		// draw calls below paint real pixels.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		screen.draw(canvas);
		System.out.println("=== " + activity.getTitle());
		print(screen);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			View over = dialog.getWindow().getDecorView();
			System.out.println("=== dialog");
			print(over);
			// The canvas is shifted by half the size difference. For example, a 320-wide screen
			// and a 280-wide dialog give an offset of 20 on each side.
			canvas.translate((screen.getWidth() - over.getWidth()) / 2f, (screen.getHeight() - over.getHeight()) / 2f);
			over.draw(canvas);
		}
		// The relative path resolves against the working directory, which under Maven is the
		// project folder.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/screen.png");
	}

	/**
	 * Walks the view tree depth first, printing non-empty texts in layout order. It does not
	 * descend into views that are not VISIBLE.
	 */
	private static void print(View v) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println(((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
		}
	}
}
