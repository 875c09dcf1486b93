/*
 * Static helpers shared by the screens. They convert JSON to maps, check text for null and format,
 * report the network type, decode and save pictures at reduced size, and take file names from
 * URLs. getPdfFileIntent, getDate and SelectIndustry are instance methods, so they need a MyUtil
 * object.
 */
package com.belvovik.until;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MyUtil {

	/** Longest side, in pixels, of a picture decoded by getSampleSizeBitmap. */
	private static final int MAX_SIDE = 800;

	/** An array of JSON objects as maps holding the raw JSON values (null gives an empty list). */
	public static List<Map<String, Object>> returnJsonList(JSONArray array) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		if (array == null) {
			return list;
		}
		for (int i = 0; i < array.length(); i++) {
			JSONObject object = array.optJSONObject(i);
			Map<String, Object> map = new HashMap<String, Object>();
			// An entry that is not an object still adds an empty map, so the list stays as long as
			// the array and indices match.
			if (object != null) {
				for (Iterator<String> keys = object.keys(); keys.hasNext();) {
					String key = keys.next();
					// Values are kept as JSON gives them: nested JSONObject or JSONArray, numbers
					// and strings, and JSONObject.NULL for null.
					map.put(key, object.opt(key));
				}
			}
			list.add(map);
		}
		return list;
	}

	/** Never null: null and "null" give "". */
	public static String filterNull(String str) {
		return str == null || "null".equals(str) ? "" : str;
	}

	public static boolean isMobile(String str) {
		// matches requires the whole string to fit, so spaces or a country prefix fail. Exactly
		// eleven digits starting with 1 pass.
		return str != null && str.matches("1\\d{10}");
	}

	public static boolean isEmail(String str) {
		return str != null && str.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	public static boolean isIdentityCard(String str) {
		// Either 15 digits, or 17 digits followed by a final digit or an X in either case.
		return str != null && str.matches("\\d{15}|\\d{17}[\\dXx]");
	}

	public static void showToast(Context con, String str) {
		Toast.makeText(con, str, Toast.LENGTH_SHORT).show();
	}

	/** 0 when there is no connection, 1 for wifi, 2 for any other network. */
	public static int getNetworkType(Context con) {
		ConnectivityManager cm = (ConnectivityManager) con
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return 0;
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
	}

	/** The picture at path, decoded down-sampled so that its longest side is near MAX_SIDE. */
	public static Bitmap getSampleSizeBitmap(Bitmap bitmap, String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first pass reads only the dimensions, without allocating memory for pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// The power-of-two sample doubles while halving once more would still leave the longest
		// side at 800 or more. For a picture 3000 wide, 3000/2 = 1500 gives sample 2, then 3000/4
		// = 750 stops the loop, so it decodes at 1500. An unreadable file reports no size, so the
		// loop is skipped and the decode below returns null.
		while (Math.max(opts.outWidth, opts.outHeight) / (sample * 2) >= MAX_SIDE) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}

	public static Bitmap getimage(String path) {
		return getSampleSizeBitmap(null, path);
	}

	/** Writes bitmap as a JPEG into file; false when there is no bitmap or writing fails. */
	public static boolean saveCompressBitmap(Bitmap bitmap, File file) {
		if (bitmap == null) {
			return false;
		}
		try {
			FileOutputStream out = new FileOutputStream(file);
			// Quality is 80, and the method returns compress's own success flag.
			boolean done = bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.close();
			return done;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/** Draws view into a PNG file at path. */
	public static void saveScreenBitmap(View view, String path) {
		try {
			// The size is at least 1×1 because createBitmap rejects zero sizes, which a view has
			// before layout.
			Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1),
					Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
			view.draw(new Canvas(bitmap));
			FileOutputStream out = new FileOutputStream(path);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** The last part of url without ".pdf". */
	public static String getFileName(String url) {
		// For example, docs/manual.pdf gives manual. With no slash the whole text is used, and
		// only a lower-case .pdf ending is removed.
		String name = url.substring(url.lastIndexOf('/') + 1);
		return name.endsWith(".pdf") ? name.substring(0, name.length() - 4) : name;
	}

	public Intent getPdfFileIntent(Context con, String path) {
		File file = new File(path);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK lets the intent be started from a context that is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			// From Android N, file URIs handed to other apps are refused. So a FileProvider
			// content URI is used and the viewer is granted read access. The authority must match
			// the provider's declared authority.
			uri = FileProvider.getUriForFile(con, con.getPackageName() + ".provider", file);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} else {
			uri = Uri.fromFile(file);
		}
		intent.setDataAndType(uri, "application/pdf");
		return intent;
	}

	/** A date picker that writes the chosen date (yyyy-MM-dd) into tv. */
	public void getDate(Activity acti, final TextView tv) {
		final Calendar cal = Calendar.getInstance();
		new DatePickerDialog(acti, new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int month, int day) {
				// The picker's month is zero-based, as Calendar's is, so it passes straight
				// through.
				cal.set(year, month, day);
				tv.setText(new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime()));
			}
		}, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show();
	}

	/** A list of industries; the chosen one is written into tv. */
	public void SelectIndustry(Activity acti, final TextView tv) {
		final String[] items = { "机械机电", "医药卫生", "冶金矿产", "石油化工", "水利水电", "交通运输",
				"信息产业", "轻工食品", "服装纺织", "专业服务", "电子电工", "电气自动化及其相关专业" };
		new AlertDialog.Builder(acti).setTitle("选择行业")
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// which is the index of the tapped row in items.
						tv.setText(items[which]);
					}
				}).create().show();
	}
}
