/*
 * Launches the app as the system would, by resolving the manifest's launcher intent, then follows
 * the splash screen's timed hand-off. The test checks the ad unit stored on start, that nothing
 * starts in the first second and that the tab activity has started by the second, then builds that
 * activity from the very intent the splash sent.
 */
package cn.veltatec.speed.boad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Starts the launcher activity that the manifest names and follows its hand-off. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	@Test
	public void launcherStoresAdUnitAndHandsOffToTabsAfterTwoSeconds() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Going through the package manager ties the test to whatever the manifest marks as
		// launcher instead of a fixed class.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();

		assertEquals("YOUR_AD_UNIT_ID", context.getSharedPreferences("ads", 0).getString("net", null));
		// Nothing may start after one second but the tabs must have started after two, so the
		// hand-off delay lies between those.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(null, shadowOf(splash).peekNextStartedActivity());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
		// The splash must finish itself when it hands off.
		assertTrue(splash.isFinishing());

		MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class, next).setup().get();
		assertEquals("0", tabs.getTabHost().getCurrentTabTag());
		assertNotNull(tabs.findViewById(R.id.local));
		System.out.println("Launched " + launcher.getSimpleName() + ", then " + tabs.getClass().getSimpleName()
				+ " came up on tab " + tabs.getTabHost().getCurrentTabTag());
	}
}
