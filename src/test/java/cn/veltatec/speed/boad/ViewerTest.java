/*
 * Opens the wallpaper viewer exactly as the grid does, tapping a grid item and building the viewer
 * from the intent that tap starts, then checks display, stepping, saving, setting the wallpaper
 * and the ad banner. A shadow records the bitmap passed to the wallpaper manager. Background work
 * is awaited by polling the main looper. Each wallpaper is told apart by its top-left colour.
 */
package cn.veltatec.speed.boad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.google.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/** The viewer as the grid opens it: step, save, set wallpaper, and the banner of both screens. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ViewerTest.RecordingWallpaperManager.class)
public class ViewerTest {
	/**
	 * Top-left colours of the three wallpapers in grid order: position 0 is red, 1 green, 2 blue.
	 */
	private static final int RED = 0xFFE53935, GREEN = 0xFF43A047, BLUE = 0xFF1E88E5;

	/** Stands in for Robolectric's WallpaperManager shadow, which cannot load on SDK 35. */
	@Implements(WallpaperManager.class)
	public static class RecordingWallpaperManager {
		/**
		 * Static so tests can read it; a test clears it before a check that needs a fresh call.
		 */
		static Bitmap set;

		@Implementation
		protected int setBitmap(Bitmap bitmap, Rect visibleCrop, boolean allowBackup, int which) {
			set = bitmap;
			return 1;
		}
	}

	private WallpaperGridActivity grid;

	private WallpaperViewActivity openViewer(int position) {
		// Also kept in the grid field so the banner test can inspect the grid's own ad layout.
		grid = Robolectric.buildActivity(WallpaperGridActivity.class).setup().get();
		((GridView) grid.findViewById(R.id.grid)).performItemClick(null, position, position);
		return Robolectric.buildActivity(WallpaperViewActivity.class, shadowOf(grid).getNextStartedActivity())
				.setup().get();
	}

	/** The colour of the wallpaper last decoded for the screen. */
	private static int shown(WallpaperViewActivity viewer) {
		return viewer.wallpaper_bitmap.getPixel(0, 0);
	}

	/**
	 * Polls up to 500 times at 10 ms, about five seconds, idling the main looper each round so
	 * results posted back by background work can run; the final assert fails the test on timeout.
	 */
	private static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	private static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	@Test
	public void showsTheWallpaperStretchedAndSteps() {
		WallpaperViewActivity viewer = openViewer(0);
		// The image holds a 320 by 470 bitmap, so the wallpaper is scaled to that size rather than
		// shown as decoded.
		Bitmap shown = ((BitmapDrawable) viewer.image.getDrawable()).getBitmap();
		assertEquals(320, shown.getWidth());
		assertEquals(470, shown.getHeight());
		assertEquals(RED, shown(viewer));

		// Each step decodes the neighbouring file into wallpaper_bitmap, read back by its corner
		// colour.
		viewer.next1.performClick();
		assertEquals(GREEN, shown(viewer));
		viewer.prev1.performClick();
		assertEquals(RED, shown(viewer));
	}

	@Test
	public void stepsPastEitherEndWrapWithoutCrashing() {
		// Starting at the last item makes the first next run past the end and show the last-item
		// notice.
		WallpaperViewActivity viewer = openViewer(2);
		viewer.next1.performClick();
		assertTrue(ShadowToast.showedToast(text(R.string.brain_last_notice)));
		// The choice dialog must still open right after a boundary notice.
		viewer.setbizhi.performClick();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		viewer.prev1.performClick();
		assertEquals(GREEN, shown(viewer));
		viewer.next1.performClick();
		viewer.next1.performClick();
		viewer.next1.performClick();
		// Getting from green forward to red needs a wrap past the end, and from green backward to
		// blue a wrap past the start.
		assertEquals(RED, shown(viewer));

		viewer.prev1.performClick();
		assertTrue(ShadowToast.showedToast(text(R.string.brain_first_notice)));
		viewer.setbizhi.performClick();
		viewer.next1.performClick();
		assertEquals(GREEN, shown(viewer));
		viewer.prev1.performClick();
		viewer.prev1.performClick();
		viewer.prev1.performClick();
		assertEquals(BLUE, shown(viewer));
	}

	@Test
	public void savesTheWallpaperToThePicturesStore() throws Exception {
		WallpaperViewActivity viewer = openViewer(1);
		viewer.setbizhi.performClick();
		// Item 0 of the choice dialog saves: a progress toast shows at once, and the toast naming
		// the stored image comes once the background save ends.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(text(R.string.save_pic_ing_notice) + "...", ShadowToast.getTextOfLatestToast());
		String saved = text(R.string.save_pic_description) + "content://media/external/images/media/";
		await(() -> saved.equals(ShadowToast.getTextOfLatestToast()));

		// The insert must carry a display name shaped like a random UUID string followed by .png.
		ContentValues values = shadowOf(viewer.getContentResolver()).getInsertStatements().get(0).getContentValues();
		assertTrue(values.getAsString(MediaStore.Images.Media.DISPLAY_NAME).matches("[0-9a-f-]{36}\\.png"));
	}

	@Test
	public void setsTheWallpaperFromTheChoiceAndTheMenu() throws Exception {
		WallpaperViewActivity viewer = openViewer(1);
		viewer.setbizhi.performClick();
		// Item 1 sets the wallpaper, with a progress dialog showing until the background work
		// ends.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Dialog spinner = ShadowDialog.getLatestDialog();
		assertTrue(spinner.isShowing());
		await(() -> !spinner.isShowing());
		// assertSame requires the displayed bitmap object itself, not an equal one, to reach
		// setBitmap.
		assertSame(viewer.wallpaper_bitmap, RecordingWallpaperManager.set);

		// Cleared so the menu path has to make its own call.
		RecordingWallpaperManager.set = null;
		shadowOf(viewer).clickMenuItem(1002);
		// The same dialog object shows again, so both paths share one progress dialog.
		assertTrue(spinner.isShowing());
		await(() -> !spinner.isShowing());
		assertSame(viewer.wallpaper_bitmap, RecordingWallpaperManager.set);
	}

	@Test
	public void bannerShowsOnlyForAFifteenCharacterUnit() {
		// Saved with commit before the activities are built, so both read it while they set up.
		RuntimeEnvironment.getApplication().getSharedPreferences("ads", 0).edit()
				.putString("net", "ca-app-pub-1234").commit();
		WallpaperViewActivity viewer = openViewer(0);
		LinearLayout gridAds = (LinearLayout) grid.findViewById(R.id.adLayout);
		LinearLayout viewerAds = (LinearLayout) viewer.findViewById(R.id.adLayout);
		// ca-app-pub-1234 has 15 characters and gets a banner on both screens; the 16-character
		// unit below gets none.
		assertTrue(gridAds.getChildAt(0) instanceof AdView);
		assertTrue(viewerAds.getChildAt(0) instanceof AdView);

		RuntimeEnvironment.getApplication().getSharedPreferences("ads", 0).edit()
				.putString("net", "ca-app-pub-12345").commit();
		viewer = openViewer(0);
		assertEquals(0, ((LinearLayout) grid.findViewById(R.id.adLayout)).getChildCount());
		assertEquals(0, ((LinearLayout) viewer.findViewById(R.id.adLayout)).getChildCount());
	}
}
