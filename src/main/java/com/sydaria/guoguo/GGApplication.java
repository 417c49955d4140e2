package com.sydaria.guoguo;

import android.app.Application;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.util.Log;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.sydaria.guoguo.model.City;
import com.sydaria.guoguo.model.SortModel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * The manifest's Application: holds the app-wide context, the shared HTTP client, the region
 * database and a few caches the screens share.
 */
public class GGApplication extends Application {

	private static final String TAG = "GGApplication";

	/** Name of the database file that holds the region table. */
	private static final String DB_NAME = "guoguo.db";

	/** Region rows shipped with the app: id,name,parent_id,level per line; '#' starts a comment. */
	private static final String REGION_ASSET = "region.txt";

	/** Font file in assets used for the character grids. */
	private static final String FONT_GB2312 = "fonts/gb2312.ttf";

	private static GGApplication instance;

	public static Context applicationContext;

	/** Screen width in pixels, set in onCreate. */
	public static int SCREEN_WIDTH;

	/** GB2312 typeface for the happy-writing character grids; null when the font is missing. */
	public static Typeface typeFace_gb2312;

	/** City list (level 3) of the city picker, built once by CityListActivity. */
	public static List<SortModel> sourceDateList;

	/** Every region row of the city picker's search, built once by CityListActivity. */
	public static List<SortModel> searchSourceList;

	/** True until an update check has been handed to UpdateManager. */
	public static boolean update = true;

	private static HttpUtils httpUtils;

	private static DbUtils dbUtils;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		applicationContext = getApplicationContext();
		// The app-wide state starts afresh with the application (the database is opened on first
		// use, in this application's files).
		dbUtils = null;
		sourceDateList = null;
		searchSourceList = null;
		update = true;
		SCREEN_WIDTH = getResources().getDisplayMetrics().widthPixels;
		try {
			typeFace_gb2312 = Typeface.createFromAsset(getAssets(), FONT_GB2312);
		} catch (RuntimeException e) {
			// Without the font file the grids keep the default typeface (setTypeface(null)).
			Log.e(TAG, "font not loaded: " + FONT_GB2312);
			typeFace_gb2312 = null;
		}
		initImageLoader();
	}

	/**
	 * Most screens call ImageLoader.getInstance().displayImage without configuring it, so it is
	 * configured once here.
	 */
	private void initImageLoader() {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.defaultDisplayImageOptions(options)
				.build();
		ImageLoader.getInstance().init(config);
	}

	public static GGApplication getInstance() {
		return instance;
	}

	public static synchronized HttpUtils getHttpUtils() {
		if (httpUtils == null) {
			httpUtils = new HttpUtils();
		}
		return httpUtils;
	}

	/**
	 * The region database. On first use after install its region table is created and filled
	 * from the shipped asset file.
	 */
	public static synchronized DbUtils getDbUtils() {
		if (dbUtils == null) {
			fillRegionTable(applicationContext);
			dbUtils = DbUtils.create(applicationContext, DB_NAME);
		}
		return dbUtils;
	}

	/**
	 * Creates the City table (DbUtils' default table name: the class name with '.' as '_';
	 * columns id, name, parent_id, level) and inserts the rows of the region file when the table
	 * is empty.
	 */
	private static void fillRegionTable(Context context) {
		String table = City.class.getName().replace('.', '_');
		SQLiteDatabase db = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
		try {
			db.execSQL("CREATE TABLE IF NOT EXISTS " + table
					+ " (id TEXT PRIMARY KEY, name TEXT, parent_id TEXT, level TEXT)");
			if (DatabaseUtils.queryNumEntries(db, table) > 0) {
				return;
			}
			List<City> cities = readRegions(context);
			db.beginTransaction();
			try {
				for (City city : cities) {
					db.execSQL("INSERT INTO " + table + " (id, name, parent_id, level) VALUES (?, ?, ?, ?)",
							new Object[] { city.getId(), city.getCityName(), city.getPid(), city.getLevel() });
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} catch (IOException e) {
			Log.e(TAG, "region file not read", e);
		} finally {
			db.close();
		}
	}

	private static List<City> readRegions(Context context) throws IOException {
		List<City> cities = new ArrayList<City>();
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				context.getAssets().open(REGION_ASSET), "UTF-8"));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.length() == 0 || line.startsWith("#")) {
					continue;
				}
				String[] parts = line.split(",");
				City city = new City();
				city.setId(parts[0].trim());
				city.setCityName(parts[1].trim());
				city.setPid(parts[2].trim());
				city.setLevel(parts[3].trim());
				cities.add(city);
			}
		} finally {
			reader.close();
		}
		return cities;
	}
}
