/*
 * Lists the thumbnail assets under wallpaper/sm_image and shows them in a grid, with an optional
 * banner ad above. init fills fileNames once in onCreate, and GridAdapter reads that list for its
 * count and decodes each thumbnail on demand. A tap hands the full list plus the tapped index to
 * WallpaperViewActivity. Pressing back is intercepted to show a rate-or-exit dialog instead of
 * closing.
 */
package cn.veltatec.speed.boad;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

public class WallpaperGridActivity extends Activity {
	public GridView grid;
	private ArrayList<String> fileNames;
	private AssetManager manager;
	public Resources res;
	/**
	 * Display size in pixels, captured in onCreate and copied into the adapter, which picks the
	 * thumbnail size from it.
	 */
	int x = 0;
	int y = 0;
	public SharedPreferences sp;
	AlertDialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wp_grid);
		manager = this.getAssets();
		res = this.getResources();
		sp = this.getSharedPreferences("ads", MODE_PRIVATE);
		this.initAd();
		init();
		// Read before the adapter is constructed, because GridAdapter copies these values only in
		// its constructor.
		x = this.getWindowManager().getDefaultDisplay().getWidth();
		y = this.getWindowManager().getDefaultDisplay().getHeight();
		grid = (GridView) findViewById(R.id.grid);
		grid.setAdapter(new GridAdapter(this, x, y));
		grid.setOnItemClickListener(new ItemClickHandler());
	}

	private void initAd() {
		String net = sp.getString("net", null);
		// The banner is added only when a stored id exists and has exactly 15 characters;
		// otherwise the ad layout stays empty.
		if (net != null && net.length() == 15) {
			AdView adView = new AdView(this, AdSize.SMART_BANNER,
					net);
			LinearLayout fl_ad = (LinearLayout) findViewById(R.id.adLayout);
			fl_ad.addView(adView);
			adView.loadAd(new AdRequest());
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back press, so the activity only closes through the dialog's
		// exit button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			View dialogLayout = getLayoutInflater().inflate(R.layout.user_define_dialog,
					null);
			builder.setView(dialogLayout);
			builder.setPositiveButton(res.getString(R.string.sa),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Opens this app's own store page, built from the runtime package
							// name.
							String str = "market://details?id="
									+ WallpaperGridActivity.this
											.getPackageName();
							Intent rateIntent = new Intent(Intent.ACTION_VIEW);
							rateIntent.setData(Uri.parse(str));
							WallpaperGridActivity.this
									.startActivity(rateIntent);
						}
					});
			builder.setNegativeButton(res.getString(R.string.exit),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
							finish();
							// Ends the whole process after finishing, not just this activity.
							System.exit(0);
						}
					});
			dialog = builder.create();
			dialog.show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private class GridAdapter extends BaseAdapter {
		int x = 0;
		int y = 0;
		int offsetX = 0;
		int offsetY = 0;
		private Context context;

		public GridAdapter(Context context, int x, int y) {
			this.x = x;
			this.y = y;
			// Margins scale with the display: for a 720 px wide screen offsetX is 15 and getviewX
			// gives (720 - 60) / 3 = 220.
			this.offsetX = x / 48;
			this.offsetY = y / 50;
			this.context = context;
		}

		public int getviewX() {
			return (x - offsetX * 4) / 3;
		}

		public int getviewY() {
			return (y - offsetY * 3) / 3;

		}

		@Override
		public int getCount() {
			return fileNames.size();
		}

		@Override
		public Object getItem(int position) {
			return fileNames.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Reuses recycled item views; the holder caches the ImageView so findViewById runs
			// once per inflated item.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.local_image_grid_item, null);
				holder = new ViewHolder();
				holder.iv = (ImageView) convertView.findViewById(R.id.ItemImage);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The thumbnail box is chosen by display size. 480x800 gets 210x150. 540x960 fails the
			// 900 test and gets 320x250. 720x1280 fails the first test and gets 420x350.
			if (y < 1280 && x < 1280) {
				if (y < 900 && x < 900) {
					if (y <= 800 && x <= 800) {
						ViewGroup.LayoutParams params = holder.iv.getLayoutParams();
						params.height = 150;
						params.width = 210;
						holder.iv.setLayoutParams(params);
					} else {
						ViewGroup.LayoutParams params = holder.iv.getLayoutParams();
						params.height = 150;
						params.width = 220;
						holder.iv.setLayoutParams(params);
					}
				} else {
					ViewGroup.LayoutParams params = holder.iv.getLayoutParams();
					params.height = 250;
					params.width = 320;
					holder.iv.setLayoutParams(params);
				}
			} else {
				ViewGroup.LayoutParams params = holder.iv.getLayoutParams();
				params.height = 350;
				params.width = 420;
				holder.iv.setLayoutParams(params);
			}
			// Decodes the thumbnail file on every call; if the asset cannot be opened, the
			// recycled image view keeps whatever it showed before.
			try {
				InputStream is = manager.open("wallpaper/sm_image/"
						+ fileNames.get(position));
				Bitmap temp = BitmapFactory.decodeStream(is);
				is.close();
				holder.iv.setImageBitmap(temp);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}

	class ViewHolder {
		public ImageView iv;
	}

	private void init() {
		String[] temps;
		try {
			// The viewer opens these same names under wallpaper/nm_image, so both folders need
			// matching file names.
			temps = manager.list("wallpaper/sm_image");
			fileNames = new ArrayList<String>();
			fileNames.addAll(Arrays.asList(temps));
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	class ItemClickHandler implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent i = new Intent(getApplicationContext(),
					WallpaperViewActivity.class);
			// The keys "fileNames" and "position", inside the extra "bundle", are what
			// WallpaperViewActivity.onCreate reads.
			Bundle b = new Bundle();
			b.putStringArrayList("fileNames", fileNames);
			b.putInt("position", position);
			i.putExtra("bundle", b);
			startActivity(i);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
