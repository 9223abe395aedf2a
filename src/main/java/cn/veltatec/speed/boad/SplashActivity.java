/*
 * Shows a full-screen welcome layout and writes the ad unit id into the private "ads" preferences
 * under "net". After a 2000 ms delay it opens the tab screen and finishes itself.
 */
package cn.veltatec.speed.boad;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

public class SplashActivity extends Activity {
	public SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.welcome);
		sp = this.getSharedPreferences("ads", MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("net", "YOUR_AD_UNIT_ID");
		// Committed synchronously before the delayed launch, so the value is stored by the time
		// the grid and viewer run initAd.
		editor.commit();
		Handler mHandler = new Handler();
		mHandler.postDelayed(new MyHandler(), 2000L);

	}

	class MyHandler implements Runnable {
		@Override
		public void run() {
			Intent intent = new Intent(SplashActivity.this,MainTabActivity.class);
			startActivityForResult(intent, 0);
			finish();
		}
	}
}
