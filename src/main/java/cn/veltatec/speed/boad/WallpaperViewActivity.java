/*
 * Shows one full-size wallpaper from wallpaper/nm_image at a time, with previous and next buttons
 * that step through the name list passed in by the grid. getBitmapByPosition decodes each
 * displayed image and also keeps the unscaled bitmap in wallpaper_bitmap. setImageView then
 * stretches a copy for display. The save button and the options menu act on wallpaper_bitmap from
 * AsyncTasks, either inserting it into the media store or setting it as the system wallpaper
 * behind a spinner dialog.
 */
package cn.veltatec.speed.boad;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.example.utils.T;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.UUID;

public class WallpaperViewActivity extends Activity {
	/**
	 * Screen size in pixels, static so all instances share it, set in onCreate from the display
	 * metrics.
	 */
	public static int screenw;
	public static int screenh;
	public DisplayMetrics dm;
	public AssetManager manager;
	public Bundle bundle;
	public ArrayList<String> fileNames;
	public ImageView image;
	public Button prev1;
	public Button next1;
	public Button setbizhi;
	public Bitmap bitmap;
	public SharedPreferences sp;
	public Bitmap wallpaper_bitmap;
	public Resources res;
	private ProgressDialog pd_dialog;
	/**
	 * Index into fileNames of the shown image. The nav buttons may leave it at size or -1, and the
	 * modular arithmetic in the handlers folds those values back into range.
	 */
	public int position;
	public ProgressBar pb;
	private static final String NM_IMAGE_DIR = "/assets/wallpaper/nm_image/";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		res = this.getResources();
		setContentView(R.layout.wp_image);
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenh = dm.heightPixels;
		screenw = dm.widthPixels;
		sp = this.getSharedPreferences("ads", MODE_PRIVATE);
		bundle = getIntent().getBundleExtra("bundle");
		fileNames = bundle.getStringArrayList("fileNames");
		position = bundle.getInt("position");
		// Captured once here so the anonymous listeners below can use it.
		final int size = fileNames.size();
		// Order matters here. initView assigns image, pb and manager, which setImageView uses.
		// initPd creates the dialog that the wallpaper tasks show. sp is set above, before initAd
		// reads it.
		initView();
		initAd();
		initPd();
		Bitmap bmp = setImageView(position);
		image.setImageBitmap(bmp);
		pb.setVisibility(View.GONE);
		Toast.makeText(this, res.getString(R.string.aaaa), 5000).show();
		setbizhi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// (position + size) % size maps the sentinel values back to the shown image: with
				// size 10, position 10 gives 0 and -1 gives 9.
				File file = new File(NM_IMAGE_DIR,fileNames.get((position + size) % size));
				showDialog(file);
			}
			public void showDialog(File file){
				String[] mItems = {res.getString(R.string.save_into_pictures_storage),res.getString(R.string.set_wallpapers)};
				AlertDialog.Builder builder = new AlertDialog.Builder(
						WallpaperViewActivity.this);
				builder.setTitle(res.getString(R.string.save_choice));
				builder.setSingleChoiceItems(mItems, 0,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int whichButton) {
								// Index 0 of mItems saves to the media store and index 1 sets the
								// wallpaper; tapping an item acts at once, then dismisses the
								// chooser.
								if(whichButton==0){
									new AsyncTask<Void, Void, Void>(){

										@Override
										protected void onPreExecute() {
											T.toast(WallpaperViewActivity.this, res.getString(R.string.save_pic_ing_notice) + "...");
											super.onPreExecute();
										}

										@Override
										protected void onPostExecute(Void result) {
											T.toast(WallpaperViewActivity.this, res.getString(R.string.save_pic_description) + "content://media/external/images/media/");
										}

										@Override
										protected Void doInBackground(
												Void... params) {
											// Inserted under a random UUID file name; skipped when
											// no bitmap has been decoded yet.
											if(wallpaper_bitmap!=null){
												ContentResolver cr = getContentResolver();
												String name = getApplication().getApplicationInfo().name;
												MediaStore.Images.Media.insertImage(cr,wallpaper_bitmap, UUID.randomUUID()+ ".png", res.getString(R.string.save_pic_description)+ name);
											}
											return null;
										}
									}.execute();
								}else if(whichButton==1){
									// Shown before the task starts and dismissed in onPostExecute,
									// after setBitmap returns or throws.
									pd_dialog.show();
									new AsyncTask<Void, Void, Void>(){
										@Override
										protected Void doInBackground(
												Void... params) {
											try {
												WallpaperManager.getInstance(WallpaperViewActivity.this).setBitmap(wallpaper_bitmap);
											} catch (IOException e) {
												e.printStackTrace();
											}
											return null;
										}
										@Override
										protected void onPostExecute(
												Void result) {
											super.onPostExecute(result);
											pd_dialog.dismiss();
										}
									}.execute();
								}
								dialog.dismiss();
							}
						}).show();
			}
		});
		prev1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pb.setVisibility(View.VISIBLE);
				// At the first image the same image is redisplayed and position is set to size.
				// The next previous press then computes (size + size - 1) % size = size - 1 and
				// wraps to the last image. A next press instead gives (size + 1) % size = 1.
				if (position == 0) {
					Toast.makeText(WallpaperViewActivity.this,
							res.getString(R.string.brain_first_notice),
							Toast.LENGTH_LONG).show();
					Bitmap bmp = setImageView(position);
					image.setImageBitmap(bmp);
					pb.setVisibility(View.GONE);
					Toast.makeText(WallpaperViewActivity.this,
							res.getString(R.string.aaaa), 5000).show();
					position = size;
					
				} else {
					position = (position + size - 1) % size;
					Bitmap bmp = setImageView(position);
					image.setImageBitmap(bmp);
					pb.setVisibility(View.GONE);
					Toast.makeText(WallpaperViewActivity.this,
							res.getString(R.string.aaaa), 5000).show();
				}
			}
		});
		next1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pb.setVisibility(View.VISIBLE);
				// Mirror of the previous button: at the last image position becomes -1. The next
				// press then gives (-1 + 1) % size = 0, the first image, and a previous press
				// gives (-1 + size - 1) % size = size - 2.
				if (position == size - 1) {
					Toast.makeText(WallpaperViewActivity.this,
							res.getString(R.string.brain_last_notice),
							Toast.LENGTH_LONG).show();
					Bitmap bmp = setImageView(position);
					image.setImageBitmap(bmp);
					pb.setVisibility(View.GONE);
					Toast.makeText(WallpaperViewActivity.this,
							res.getString(R.string.aaaa), 5000).show();
					position = -1;
				} else {
					position = (position + 1) % size;
					Bitmap bmp = setImageView(position);
					image.setImageBitmap(bmp);
					pb.setVisibility(View.GONE);
					Toast.makeText(WallpaperViewActivity.this,
							res.getString(R.string.aaaa), 5000).show();
				}
			}
		});
	}

	private void initAd() {
		String net = sp.getString("net", null);
		// Same rule as the grid: the banner appears only for a stored id of exactly 15 characters.
		if (net != null && net.length() == 15) {
			AdView adView = new AdView(this, AdSize.SMART_BANNER,
					net);
			LinearLayout fl_ad = (LinearLayout) findViewById(R.id.adLayout);
			fl_ad.addView(adView);
			adView.loadAd(new AdRequest());
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 1002 is the one onOptionsItemSelected checks.
		menu.add(0, 1002, 0, R.string.set_wallpaper_menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Runs the same background wallpaper task as the dialog's second option, using the last
		// decoded unscaled bitmap.
		if (item.getItemId() == 1002) {
			pd_dialog.show();
			new AsyncTask<Void, Void, Void>(){
				@Override
				protected Void doInBackground(Void... params) {
					try {
						WallpaperManager.getInstance(WallpaperViewActivity.this).setBitmap(wallpaper_bitmap);
					} catch (IOException e) {
						e.printStackTrace();
					}
					return null;
				}
				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					pd_dialog.dismiss();
				}
				
			}.execute();
		}
		// Consumes every menu selection, including ids other than 1002.
		return true;
	}

	public void initView() {
		image = (ImageView) findViewById(R.id.image);
		prev1 = (Button) findViewById(R.id.back);
		next1 = (Button) findViewById(R.id.forward);
		setbizhi = (Button) findViewById(R.id.setsong);
		pb = (ProgressBar) findViewById(R.id.pb_local_wallpaper);
		manager = getAssets();
		ViewGroup.LayoutParams params = image.getLayoutParams();
		params.width = screenh;
		image.setLayoutParams(params);
	}

	public Bitmap getBitmapByPosition(int position) {
		try {
			// Decoding replaces both bitmap and wallpaper_bitmap, so the wallpaper and save
			// actions use the most recently decoded image at its original size. If opening fails,
			// the exception is only printed and the previously decoded bitmap is returned.
			InputStream is = manager.open("wallpaper/nm_image/"
					+ fileNames.get(position));
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
			wallpaper_bitmap = bitmap;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	public Bitmap setImageView(int position) {
		Bitmap temp = getBitmapByPosition(position);
		if (temp != null) {
			int width = temp.getWidth();
			int height = temp.getHeight();
			// Stretch images smaller than the screen up to the screen size
			if (width < dm.widthPixels || height < dm.heightPixels) {
				Matrix matrix = new Matrix();
				// Each axis is scaled on its own, so the aspect ratio is not kept. A 480x800 image
				// on a 720x1280 screen gets d1 = 1.5 and d2 = 1.6, and an axis already at least
				// screen size keeps factor 1.
				double d1 = 1.0D;
				double d2 = 1.0D;
				if (width < dm.widthPixels) {
					d1 = dm.widthPixels * 1.0D / width;
				}
				if (height < dm.heightPixels) {
					d2 = dm.heightPixels * 1.0D / height;
				}
				matrix.postScale((float) d1, (float) d2);
				Bitmap resizeBmp = Bitmap.createBitmap(temp, 0, 0, width,
						height, matrix, true);
				// Only the scaled copy goes to the view; wallpaper_bitmap still holds the original
				// decode.
				temp = null;
				return resizeBmp;
			}
		}
		return temp;
	}

	private void initPd() {
		pd_dialog = new ProgressDialog(this);
		pd_dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd_dialog.setTitle(R.string.settting_wall_dialog_title);
		pd_dialog.setMessage(getResources().getString(R.string.setting_wall_dialog_text));
		pd_dialog.setIcon(R.drawable.set_wall_icon);
		pd_dialog.setIndeterminate(false);
		// Not cancelable by back or an outside touch, so the dialog stays until onPostExecute
		// dismisses it. The neutral button's empty listener only closes the dialog; the background
		// task keeps running.
		pd_dialog.setCancelable(false);
		pd_dialog.setButton3(getResources().getString(R.string.setting_wall_cancel_button),new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
	}
}
