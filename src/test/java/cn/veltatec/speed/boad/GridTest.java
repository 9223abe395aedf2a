/*
 * Drives the tab host and the wallpaper grid under Robolectric, checking the intents the
 * activities start instead of running their targets. One test covers tab zero and the two radio
 * buttons, including the store link's fallback to a chooser. The others check the thumbnail
 * adapter and its size per screen, a tap opening the viewer, and the back-key dialog's rate and
 * exit buttons.
 */
package cn.veltatec.speed.boad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.security.Permission;
import java.util.Arrays;

/** Tabs, grid, open, and rate-or-exit. */
@RunWith(RobolectricTestRunner.class)
public class GridTest {
	@Test
	public void tabZeroHoldsGridAndRadiosSelectItOrOpenTheStore() {
		MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		TabHost host = tabs.getTabHost();
		// Tab content is read back as the intent the tab was given, so the check names the
		// activity class without starting it.
		Intent content = shadowOf(shadowOf(host).getSpecByTag("0")).getContentAsIntent();
		assertEquals(WallpaperGridActivity.class.getName(), content.getComponent().getClassName());
		RadioButton local = (RadioButton) tabs.findViewById(R.id.local);
		RadioButton more = (RadioButton) tabs.findViewById(R.id.more);

		// Checking more must start the store search at once; moving to tab 1 afterwards means
		// checking local has to switch back to tab zero for the last assert to pass.
		more.setChecked(true);
		assertEquals("market://search?q=pub:Sample Studio", shadowOf(tabs).getNextStartedActivity().getDataString());
		host.setCurrentTab(1);
		local.setChecked(true);
		assertEquals("0", host.getCurrentTabTag());

		// With checkActivities on, startActivity fails for an intent nothing resolves; only a
		// chooser is registered, so the market: intent fails and the test expects the fallback, a
		// chooser wrapping the web form of the same search.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		ResolveInfo chooserApp = new ResolveInfo();
		chooserApp.activityInfo = new ActivityInfo();
		chooserApp.activityInfo.packageName = "android";
		chooserApp.activityInfo.name = "Chooser";
		shadowOf(tabs.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_CHOOSER), chooserApp);
		more.setChecked(true);
		Intent chooser = shadowOf(tabs).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent web = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("http://market.android.com/search?q=pub:Sample Studio", web.getDataString());
	}

	@Test
	public void gridShowsEachThumbnailAndATapOpensTheViewer() {
		WallpaperGridActivity activity = Robolectric.buildActivity(WallpaperGridActivity.class).setup().get();
		GridView grid = (GridView) activity.findViewById(R.id.grid);
		// The grid holds three wallpapers; getView with a null convertView builds a fresh item,
		// and at the default screen its thumbnail is 210 by 150.
		assertEquals(3, grid.getAdapter().getCount());
		ImageView thumb = (ImageView) grid.getAdapter().getView(1, null, grid).findViewById(R.id.ItemImage);
		assertEquals(210, thumb.getLayoutParams().width);
		assertEquals(150, thumb.getLayoutParams().height);
		// Item 1's thumbnail comes from the green wallpaper, the same colour the viewer shows for
		// position 1.
		assertEquals(0xFF43A047, ((BitmapDrawable) thumb.getDrawable()).getBitmap().getPixel(0, 0));

		// A null view is enough because only the position and id are used; the bundle must carry
		// the whole name list plus the tapped index so the viewer can step from it.
		grid.performItemClick(null, 2, 2);
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(WallpaperViewActivity.class.getName(), open.getComponent().getClassName());
		Bundle bundle = open.getBundleExtra("bundle");
		assertEquals(Arrays.asList("wp1.png", "wp2.png", "wp3.png"), bundle.getStringArrayList("fileNames"));
		assertEquals(2, bundle.getInt("position"));
	}

	@Test
	public void thumbnailSizeFollowsTheScreenBucket() {
		// width, height of the screen, then the thumbnail's expected width, height
		int[][] buckets = {{800, 800, 210, 150}, {899, 801, 220, 150}, {1279, 900, 320, 250}, {720, 1280, 420, 350}};
		for (int[] b : buckets) {
			// setQualifiers applies to activities built afterwards, so each row builds a new grid
			// under its own screen size.
			RuntimeEnvironment.setQualifiers("w" + b[0] + "dp-h" + b[1] + "dp");
			GridView grid = (GridView) Robolectric.buildActivity(WallpaperGridActivity.class).setup().get()
					.findViewById(R.id.grid);
			ViewGroup.LayoutParams params = grid.getAdapter().getView(0, null, grid)
					.findViewById(R.id.ItemImage).getLayoutParams();
			// Width and height are joined into one string so a failure shows both, with the screen
			// size as the message.
			assertEquals(b[0] + "x" + b[1], b[2] + "x" + b[3], params.width + "x" + params.height);
		}
	}

	@Test
	public void backOffersRateOrExit() {
		WallpaperGridActivity activity = Robolectric.buildActivity(WallpaperGridActivity.class).setup().get();
		// onKeyDown must return true, consuming back so the dialog shows in place of the default
		// handling.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs whatever the button click posted to the main looper before the started
		// intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("market://details?id=cn.veltatec.speed.boad", shadowOf(activity).getNextStartedActivity().getDataString());

		// A second back shows a new dialog, which getLatestAlertDialog picks up below.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// System.exit would end the test JVM: refuse it and record its status instead.
		System.setSecurityManager(new SecurityManager() {
			// Allowing every other permission keeps the rest of the test and Robolectric running
			// under this manager.
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			fail("exit did not call System.exit");
		} catch (SecurityException expected) {
			// The app must ask to exit with status 0.
			assertEquals("exit 0", expected.getMessage());
		} finally {
			// Removed in finally so later tests in the same JVM are not left under this manager.
			System.setSecurityManager(null);
		}
		// The refused exit throws out of the handler, so the activity is finishing only if finish
		// ran before System.exit.
		assertTrue(activity.isFinishing());
	}
}
