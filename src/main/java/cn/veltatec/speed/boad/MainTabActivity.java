/*
 * Hosts the main screen as a tab host whose first tab embeds the wallpaper grid, with two radio
 * buttons acting as the tab switcher. onCreate builds the grid intent, registers the tabs, then
 * wires the radios. The local button selects tab tag "0". The more button leaves the tabs alone
 * and opens a store publisher search instead.
 */
package cn.veltatec.speed.boad;

import android.app.TabActivity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TabHost;

public class MainTabActivity extends TabActivity implements CompoundButton.OnCheckedChangeListener {
	private TabHost tabHost;
	private Intent localIntent;
	private Intent downloadIntent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.second);
		// Must be built before setupIntent, because buildTabSpec captures this intent as the tab
		// content.
		localIntent = new Intent(this, WallpaperGridActivity.class);
		setupIntent();
		initRadios();
	}

	private void initRadios() {
		((RadioButton) findViewById(R.id.local)).setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.more)).setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecking a button also fires this callback; only the newly checked button acts.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.local:
				tabHost.setCurrentTabByTag("0");
				break;
			case R.id.more:
				String str = "market://search?q=pub:Sample Studio";
				Intent marketIntent = new Intent(Intent.ACTION_VIEW);
				// Starts the store view in its own task rather than stacking it on this activity.
				marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				marketIntent.setData(Uri.parse(str));
				try {
					startActivity(marketIntent);
				} catch (ActivityNotFoundException anfe) {
					// No market app installed: fall back to the web store
					Intent intent2 = new Intent(Intent.ACTION_VIEW);
					intent2.setData(Uri.parse("http://market.android.com/search?q=pub:Sample Studio"));
					startActivity(Intent.createChooser(intent2,this.getTitle()));
				}
				break;
			default:
				break;
			}
		}

	}

	private void setupIntent() {
		this.tabHost = getTabHost();
		// These tag strings are what onCheckedChanged passes to setCurrentTabByTag.
		tabHost.addTab(buildTabSpec("0", R.string.local,
				R.drawable.local, localIntent));
		tabHost.addTab(buildTabSpec("1", R.string.wallpaper,
				R.drawable.btn_more, downloadIntent));
	}

	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon,
			final Intent content) {
		return tabHost.newTabSpec(tag).setIndicator(getString(resLabel),getResources().getDrawable(resIcon))
				.setContent(content);
	}

}
