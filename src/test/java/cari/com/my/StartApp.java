package cari.com.my;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import mobile.tracking.engine.main.IA_Service;

/**
 * README's start command, not a test: starts the launcher activity under Robolectric as Android
 * would, walks through what a person does on a first launch (choose the language given as
 * -Dlang=0 Malay or 1 Chinese, OK, then the final button), and for each screen prints its visible
 * texts and leaves a PNG in target/screens; then leaves the app and prints the requests the
 * stand-in server has had (the lists, the push registration and the usage session).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	private int shots;

	@Test
	public void start() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("cari.com.my", "cari.com.my.SplashActivity");
		Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
		settle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		show(splash, dialog);
		if (dialog == null || !dialog.isShowing())
			return;
		boolean chinese = "1".equals(System.getProperty("lang", "1"));
		((RadioButton) dialog.findViewById(chinese ? R.id.radioLangC : R.id.radioLangM)).setChecked(true);
		dialog.findViewById(R.id.btnfirstlaunch1).performClick();
		settle();
		Dialog last = ShadowDialog.getLatestDialog();
		show(splash, last);
		last.findViewById(R.id.btnfinal).performClick();
		Intent next = shadowOf(splash).getNextStartedActivity();
		ActivityController<NatMain> main = Robolectric.buildActivity(NatMain.class, next).setup();
		settle();
		show(main.get(), null);

		// The person leaves the app: the tracking engine uploads the session it recorded.
		main.pause().stop();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		Intent upload = shadowOf(main.get().getApplication()).getNextStartedService();
		IA_Service service = Robolectric.buildService(IA_Service.class, upload).create().get();
		service.uploadData(service);
		Thread.sleep(2000);
		System.out.println("stand-in server's requests:\n" + Ui.requests());
	}

	private void settle() throws InterruptedException {
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void show(Activity activity, Dialog dialog) throws Exception {
		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		screen.draw(canvas);
		StringBuilder texts = new StringBuilder();
		collect(screen, texts);
		if (dialog != null && dialog.isShowing()) {
			View window = dialog.getWindow().getDecorView();
			canvas.drawARGB(120, 0, 0, 0);
			canvas.save();
			canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
			window.draw(canvas);
			canvas.restore();
			texts.append("[dialog]");
			collect(window, texts);
		}
		File dir = new File("target/screens");
		dir.mkdirs();
		File png = new File(dir, (++shots) + "-" + activity.getClass().getSimpleName() + ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println(png + ": " + texts);
	}

	private void collect(View view, StringBuilder texts) {
		if (!view.isShown())
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			texts.append(" | ").append(((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), texts);
	}
}
