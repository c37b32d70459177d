package net.evneza.instapoker.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.UUID;

import net.evneza.instapoker.InstaPokerActivity;
import net.evneza.instapoker.InstaPokerApplication;
import net.evneza.instapoker.R;

/**
 * Static helpers shared by the views, data sources and caches.
 */
public class Utils {

	static final int greyAlpha = 45;
	private static final String deviceIdKey = "device_unique_id";

	/**
	 * Reads the connectivity state through the application context, so it needs no Context of its
	 * own and works from any thread.
	 */
	public static boolean CheckInternet() {
		Context context = InstaPokerApplication.getAppContext();
		if (context == null) {
			return false;
		}
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static void CopyStream(InputStream is, OutputStream os) throws IOException {
		byte[] buffer = new byte[1024];
		int count;
		while ((count = is.read(buffer)) != -1) {
			os.write(buffer, 0, count);
		}
	}

	/**
	 * Returns null when the file does not exist or does not decode.
	 */
	public static Bitmap decodeBitmap(File file) {
		return ImageLoader.decodeFile(file);
	}

	/**
	 * The views passed in are inflated and never attached, so they are measured and laid out at
	 * their own size before they are drawn.
	 */
	public static Bitmap getBitmapFromView(View view) {
		if (view.getWidth() == 0 || view.getHeight() == 0) {
			int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			view.measure(spec, spec);
			view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		}
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * One id for this install, made on first use and kept in the preferences.
	 */
	public static String getDeviceUniqueId(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(InstaPokerActivity.SHARED_PREFERENCES_DEFAULT, Context.MODE_PRIVATE);
		String id = prefs.getString(deviceIdKey, null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			prefs.edit().putString(deviceIdKey, id).commit();
		}
		return id;
	}

	// Pass in true or false. True enables the button and makes it opaque, false disables it and greys it out.
	public static void greyButton(Button button, boolean greyFlag) {
		button.setEnabled(greyFlag);
		button.getBackground().setAlpha(greyFlag ? 255 : greyAlpha);
		button.setTextColor(button.getContext().getResources().getColor(greyFlag ? R.color.white : R.color.transparent_gray));
	}

	/**
	 * The same for an image button and the label drawn over it.
	 */
	public static void greyButton(ImageButton button, TextView label, boolean greyFlag) {
		button.setEnabled(greyFlag);
		button.setImageAlpha(greyFlag ? 255 : greyAlpha);
		if (button.getBackground() != null) {
			button.getBackground().setAlpha(greyFlag ? 255 : greyAlpha);
		}
		label.setTextColor(label.getContext().getResources().getColor(greyFlag ? R.color.white : R.color.transparent_gray));
	}

	public static float lerp(float from, float to, float progress) {
		return from + (to - from) * progress;
	}

	public static int lerp(int from, int to, float progress) {
		return Math.round(from + (to - from) * progress);
	}

	public static Point lerp(Point from, Point to, float progress) {
		return new Point(lerp(from.x, to.x, progress), lerp(from.y, to.y, progress));
	}

	public static String makeSHA1Hash(String input) throws NoSuchAlgorithmException {
		MessageDigest digest = MessageDigest.getInstance("SHA-1");
		StringBuilder hex = new StringBuilder();
		for (byte b : digest.digest(input.getBytes())) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}

	/**
	 * The full form of a chip amount: "1250" gives "1,250".
	 */
	public static String toAmount(String amount) {
		return NumberFormat.getIntegerInstance(Locale.US).format(Long.parseLong(amount));
	}

	/**
	 * The short form of a chip amount: "950" stays, "1500" gives "1.5K", "2000000" gives "2M".
	 */
	public static String toShortAmount(String amount) {
		long value = Long.parseLong(amount);
		if (Math.abs(value) < 1000) {
			return Long.toString(value);
		}
		String[] units = {"K", "M", "B"};
		double shortValue = value;
		int unit = -1;
		while (Math.abs(shortValue) >= 1000 && unit < units.length - 1) {
			shortValue /= 1000;
			unit++;
		}
		String number = String.format(Locale.US, "%.1f", shortValue);
		if (number.endsWith(".0")) {
			number = number.substring(0, number.length() - 2);
		}
		return number + units[unit];
	}
}
