/*
 * Launches the app from its package's launch intent, checks that the landing screen shows the
 * Weibo, e-mail and help buttons, and renders the screen to a PNG. No real surface exists for the
 * cover view, so the test calls each registered SurfaceHolder callback itself. It then waits for
 * MainVerticalActivity.b100 to be set again before comparing pixels. Last, help opens
 * FragmentPagerSupport, and back there closes only the help screen.
 */
package com.bravolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;

import com.bravolio.myview.CoverAnimation;
import com.bravolio.myview.DrawThread;
import com.bravolio.tools.DettolConst;

import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start, on a 720 x 1280 xhdpi phone. README's start command runs it: it leaves
 * the drawn landing screen in target/landing.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	@Rule
	public PhotoServiceRule service = new PhotoServiceRule();

	@Test
	public void landingScreenShowsTheCoverAndButtonsAndHelp() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.bravolio");
		LandedActivity landed = Robolectric.buildActivity(LandedActivity.class, launch).setup().get();
		// isShown holds only if the view and every ancestor are visible.
		for (int id : new int[] { R.id.bt_weibo, R.id.bt_email, R.id.bt_help })
			assertTrue(landed.findViewById(id).isShown());

		// Robolectric makes no surfaces: the test announces the cover's, as the window would.
		ViewGroup root = landed.findViewById(R.id.root);
		// The cover is taken as root's last child; the cast fails if the layout puts another view
		// last.
		CoverAnimation cover = (CoverAnimation) root.getChildAt(root.getChildCount() - 1);
		// Clearing the static first means the wait below only passes on a bitmap made in this run.
		MainVerticalActivity.b100 = null;
		for (SurfaceHolder.Callback c : shadowOf(cover).getFakeSurfaceHolder().getCallbacks())
			c.surfaceCreated(cover.getHolder());
		Ui.waitFor(() -> MainVerticalActivity.b100 != null);
		// Compares the centre pixel of the first default tile with the centre of slot 0 in b100
		// (pointX plus half of width, pointY plus half of height), showing that the tile was drawn
		// into slot 0.
		Bitmap tile = BitmapFactory.decodeResource(landed.getResources(), DettolConst.newminidefaultbgID[0]);
		assertEquals(tile.getPixel(tile.getWidth() / 2, tile.getHeight() / 2), MainVerticalActivity.b100.getPixel(
				DettolConst.pointX[0] + DettolConst.width[0] / 2, DettolConst.pointY[0] + DettolConst.height[0] / 2));

		// The screen: the window, and over it the cover's surface, where DrawThread puts the collage.
		View screen = landed.getWindow().getDecorView();
		// Sized to the laid-out decor view: 360 dp x 2.0 xhdpi density gives 720 px across, and
		// 640 dp gives 1280 px down.
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(shot);
		screen.draw(canvas);
		canvas.drawBitmap(MainVerticalActivity.b100, 0, DrawThread.V_B100_TOP[1], null);
		// The path is relative to the working directory, and FileOutputStream throws if target/
		// does not exist.
		try (FileOutputStream out = new FileOutputStream("target/landing.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		landed.findViewById(R.id.bt_help).performClick();
		FragmentPagerSupport help = Ui.next(landed, FragmentPagerSupport.class);
		// Back finishes only the help screen; landed was never asked to finish.
		help.onBackPressed();
		assertTrue(help.isFinishing());
		assertFalse(landed.isFinishing());
	}
}
