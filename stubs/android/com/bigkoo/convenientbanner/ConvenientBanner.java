/* Stand-in for the ConvenientBanner picture carousel (com.bigkoo.convenientbanner): a support-v4 ViewPager with
 * one picture per page, network pictures loaded from their URLs, local drawables as placeholder. */
package com.bigkoo.convenientbanner;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.listener.OnItemClickListener;

/**
 * The real ConvenientBanner is a LinearLayout around a looping ViewPager with page indicators;
 * this stub is a plain ViewPager, so paging stops at the first and last picture and no indicator
 * is drawn.
 */
public class ConvenientBanner<T> extends ViewPager {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnItemClickListener onItemClickListener;

	public ConvenientBanner(Context context) {
		super(context);
	}

	public ConvenientBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ConvenientBanner<T> setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
		return this;
	}

	/**
	 * 一张网络图片一页（加载完成前显示本地图片）；没有网络图片时显示本地图片。
	 * 点击网络图片页时把它在 networkImages 中的位置告诉 OnItemClickListener。
	 */
	public void setData(ConvenientBanner<?> banner, List<String> networkImages,
			List<Integer> localImages, Object unused) {
		final List<ImageView> pages = new ArrayList<ImageView>();
		int count = networkImages.isEmpty() ? localImages.size() : networkImages.size();
		for (int i = 0; i < count; i++) {
			final int position = i;
			ImageView image = new ImageView(getContext());
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			if (!localImages.isEmpty())
				image.setImageResource(localImages.get(Math.min(i, localImages.size() - 1)));
			if (!networkImages.isEmpty()) {
				load(image, networkImages.get(i));
				image.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (onItemClickListener != null)
							onItemClickListener.onItemClick(position);
					}
				});
			}
			pages.add(image);
		}
		setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(pages.get(position));
				return pages.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}

	/**
	 * The real library leaves image loading to page holders the app supplies; here each network
	 * page gets its own thread and an uncached download, and a failed load keeps the local
	 * placeholder.
	 */
	private void load(final ImageView image, final String url) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					try {
						final Bitmap bitmap = BitmapFactory.decodeStream(connection.getInputStream());
						if (bitmap != null)
							handler.post(new Runnable() {
								@Override
								public void run() {
									image.setImageBitmap(bitmap);
								}
							});
					} finally {
						connection.disconnect();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/** 高度未定（wrap_content）时取宽度的一半 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			int height = MeasureSpec.getSize(widthMeasureSpec) / 2;
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
