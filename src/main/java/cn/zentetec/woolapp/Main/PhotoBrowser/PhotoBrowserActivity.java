/*
 * Full-screen, swipeable viewer for a list of images passed in the "urls" and "url" intent extras,
 * opening on the page whose URL matches "url". The pager adapter builds one zoomable PhotoView per
 * page and loads it through Glide. Glide's listener writes each page's state into loadedFlags, and
 * page selection reads those flags to decide whether the shared centerImage overlay shows a
 * spinning loading icon, an error icon or nothing. currentIndex ties the two together: a Glide
 * callback changes the overlay only when it reports on the page currently shown.
 */
package cn.zentetec.woolapp.Main.PhotoBrowser;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.zentetec.woolapp.R;

import com.bm.library.PhotoView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;

public class PhotoBrowserActivity extends AppCompatActivity implements View.OnClickListener{

	// 数据相关
	private String currentUrl = "";
	/**
	 * Replaced in onCreate by the "urls" extra; its size fixes both the page count and the length
	 * of loadedFlags.
	 */
	private ArrayList<String> imageUrls = new ArrayList<>();

	// 每页的加载标记：已加载的页存其下标，加载失败为 -2，否则为 -1
	private int currentIndex = -1;
	private int[] loadedFlags = null;

	// view related
	private TextView orderText;
	/**
	 * Set by setPrimaryItem to the page view the pager treats as current.
	 */
	private View currentView;
	private ViewPager viewPager;
	private ImageView closeBtn;
	private ImageView centerImage;
	/**
	 * Built on the first call to showLoadingImage and reused after that.
	 */
	private ObjectAnimator rotateAnimator;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This has to run before setContentView, because the window feature cannot be requested
		// once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_photo_browser);

		imageUrls = getIntent().getStringArrayListExtra("urls");
		currentUrl = getIntent().getStringExtra("url");
		loadedFlags = new int[imageUrls.size()];
		resetLoadedFlags();
		orderText = (TextView) findViewById(R.id.photoOrderTv);
		centerImage = (ImageView) findViewById(R.id.centerIv);
		closeBtn = (ImageView) findViewById(R.id.crossIv);
		closeBtn.setOnClickListener(this);

		viewPager = (ViewPager) findViewById(R.id.pager);
		float density = getResources().getDisplayMetrics().density;
		// Converts 15 dp to pixels for the gap between pages; for example, a density of 2.0 gives
		// 30 px.
		int margin = (int) (density * 15);
		viewPager.setPageMargin(margin);
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return imageUrls.size();
			}

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				if (imageUrls.get(position) == null || "".equals(imageUrls.get(position))) {
					return null;
				}
				PhotoView photoView = new PhotoView(PhotoBrowserActivity.this);
				photoView.enable();
				photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				// SIZE_ORIGINAL loads the full-resolution image so zooming keeps its detail, and
				// dontAnimate drops Glide's fade-in.
				RequestBuilder<Drawable> requestBuilder = Glide.with(PhotoBrowserActivity.this)
						.load(imageUrls.get(position))
						.override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
						.dontAnimate();

				requestBuilder.listener(new RequestListener<Drawable>() {
					@Override
					public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
						// The failure is recorded even when the page is off screen, so selecting
						// it later shows the error icon.
						loadedFlags[position] = -2;
						if (position == currentIndex) {
							hideLoadingIcon();
							showErrorImage();
						}
						// Returning false lets Glide go on to its own handling of the target.
						return false;
					}

					@Override
					public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
						markLoaded(position);
						if (position == currentIndex) {
							hideLoadingIcon();
						}
						return false;
					}

				});
				requestBuilder.into(photoView);
				container.addView(photoView);
				return photoView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Resets the flag so a page rebuilt after scrolling back shows the loading icon
				// until Glide reports again.
				markUnloaded(position);
				container.removeView((View) object);
			}

			@Override
			public void setPrimaryItem(ViewGroup container, int position, Object object) {
				currentView = (View) object;
			}

		});
		// Falls back to the first page when "url" is missing or not in the list; if it matches the
		// third entry, the index is 2.
		currentIndex = indexOfCurrentUrl() == -1 ? 0 : indexOfCurrentUrl();
		viewPager.setCurrentItem(currentIndex);
		viewPager.setTag(currentIndex);
		if (loadedFlags[currentIndex] != currentIndex) {
			showLoadingImage();
		}
		// The counter is 1-based, so index 2 of 5 pages shows "3/5".
		orderText.setText((currentIndex + 1) + "/" + imageUrls.size());
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// The error state is checked first because -2 can never equal a page index.
				if (loadedFlags[position] == -2) {
					showErrorImage();
				} else if (loadedFlags[position] != position) {
					showLoadingImage();
				} else {
					hideLoadingIcon();
				}
				// Must be updated so later Glide callbacks for this page update the overlay.
				currentIndex = position;
				orderText.setText((position + 1) + "/" + imageUrls.size());
				viewPager.setTag(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	@Override
	protected void onDestroy() {
		stopAnimation();
		if (viewPager != null) {
			viewPager.removeAllViews();
			viewPager = null;
		}
		super.onDestroy();
	}

	private void hideLoadingIcon() {
		stopAnimation();
		centerImage.setVisibility(View.GONE);
	}

	/**
	 * Cancels both the property animator and any view Animation still attached to the icon.
	 */
	private void stopAnimation() {
		if (rotateAnimator != null) {
			rotateAnimator.cancel();
		}
		if (centerImage.getAnimation() != null) {
			centerImage.getAnimation().cancel();
		}
	}

	private int indexOfCurrentUrl() {
		if (imageUrls == null || currentUrl == null) {
			return -1;
		}
		for (int i = 0; i < imageUrls.size(); i++) {
			// Requires an exact character match; when the list holds duplicates, the first one
			// wins.
			if (currentUrl.contentEquals(imageUrls.get(i))) {
				return i;
			}
		}
		return -1;
	}

	private void resetLoadedFlags() {
		for (int i = 0; i < loadedFlags.length; i++) {
			loadedFlags[i] = -1;
		}
	}

	private void markLoaded(int index) {
		loadedFlags[index] = index;
	}

	private void markUnloaded(int index) {
		loadedFlags[index] = -1;
	}

	private void showErrorImage() {
		centerImage.setVisibility(View.VISIBLE);
		// The animator is stopped after the icon is made visible, so the error icon does not keep
		// spinning.
		stopAnimation();
		centerImage.setImageResource(R.mipmap.photo_browser_error);
	}

	private void showLoadingImage() {
		centerImage.setVisibility(View.VISIBLE);
		centerImage.setImageResource(R.mipmap.photo_browser_loading);
		// One full turn every 2000 ms, repeating without end; on API 18+, auto-cancel stops
		// another animator on the same property when this one starts.
		if (rotateAnimator == null) {
			rotateAnimator = ObjectAnimator.ofFloat(centerImage, "rotation", 0, 360);
			rotateAnimator.setDuration(2000);
			rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				rotateAnimator.setAutoCancel(true);
			}
		}
		rotateAnimator.start();
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		// Only the close button is registered with this listener, so this is the one click
		// handled.
		if (id == R.id.crossIv) {
			finish();
		}
	}
}
