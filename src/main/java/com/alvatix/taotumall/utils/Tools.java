/*
 * Static helpers for the app's screens: login state read from stored preferences, network and
 * device details, end-time countdowns, image download and downsampling, view sizing and text
 * styling, and dialing. They share no state. The two network paths differ: ImageLoaderShow
 * downloads on its own thread and posts the result back to the UI thread, while the IP lookup runs
 * on the caller's thread.
 */
package com.alvatix.taotumall.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;

public class Tools {

	/** 是否已登录（退出登录时 memberId 存为 "-1"） */
	public static boolean isLogin(Context context) {
		// A missing key falls back to "-1", so it counts as logged out, and so does an empty
		// stored id.
		String memberId = MySharedPreference_2.get("memberId", "-1", context);
		return !memberId.equals("-1") && !memberId.equals("");
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo gives null when there is no default network, which makes the result
		// false.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** 从网络加载图片并显示 */
	public static void ImageLoaderShow(final Activity activity, final String url, final ImageView imageView) {
		// The tag is set before the empty-URL return, so an older download still running for this
		// recycled view no longer matches and is dropped.
		imageView.setTag(url);
		if (url == null || url.equals("")) {
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					InputStream in = conn.getInputStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					conn.disconnect();
					activity.runOnUiThread(new Runnable() {
						public void run() {
							// 列表项复用时只显示最后一次请求的图片
							if (url.equals(imageView.getTag())) {
								imageView.setImageBitmap(bitmap);
							}
						}
					});
				} catch (Exception e) {
					// Network failures are only logged and the view keeps its previous image.
					e.printStackTrace();
				}
			}
		}).start();
	}

	/** 距结束时间（yyyy-MM-dd HH:mm:ss）还剩的毫秒数 */
	public static long timeCount(String endTime) {
		// Negative once the end time has passed. An unparsable string yields 0, so the result is
		// minus the current time, a large negative value.
		return fromDateStringToLong(endTime) - System.currentTimeMillis();
	}

	public static long fromDateStringToLong(String time) {
		try {
			// Parsed in the device's default time zone.
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 + 0.5 = 5.0, so 5
		// px.
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/** 本机的 IPv4 地址 */
	public static String getIPAddress(Context context) {
		try {
			// Returns the first non-loopback IPv4 address in interface enumeration order. If there
			// are no interfaces or any exception occurs, it returns "".
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/** 按目标尺寸缩小后读取图片 */
	public static Bitmap getSmallBitmap(String filePath, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		// The smaller ratio keeps both decoded sides at or above the target. Example: 4000x3000
		// into 800x600 gives min(5, 5) = 5, which the decoder rounds down to a power of two, 4.
		options.inSampleSize = Math.max(1, Math.min(options.outWidth / width, options.outHeight / height));
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}

	public static void hideInput(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/** ListView 放在 ScrollView/列表项中时，按所有子项设置高度 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			// measure(0, 0) passes UNSPECIFIED specs, so each item takes its natural height with
			// no width limit.
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Example: three items of 100 px with a 2 px divider give 300 + 2 * 2 = 304 px.
		params.height = totalHeight + listView.getDividerHeight() * (adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}

	/** 添加下划线 */
	public static void addTextViewDownline(TextView textView) {
		textView.setPaintFlags(textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
	}

	/** 添加中划线 */
	public static void addTextViewLine(TextView textView) {
		textView.setPaintFlags(textView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
	}

	public static void callPhone(Context context, String phone) {
		// ACTION_DIAL opens the dialer with the number filled in. The user still has to place the
		// call, so no call permission is needed.
		context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
	}
}
