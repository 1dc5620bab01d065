/*
 * Supplies a ViewPager with one page per image URL, each showing the image, an optional caption
 * and summary, a loading bar and a progress wheel. instantiateItem inflates a page, wires its
 * listeners and starts an asynchronous load that keeps the image hidden; a delayed task later
 * reveals it with a fade once a drawable is present. setPrimaryItem records the current page's
 * position and text views.
 */
package com.drasavo.android.gallery8.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.ellevan.util.Log8;
import com.drasavo.android.gallery8.R;
import com.todddavies.components.progressbar.ProgressWheel;

public class ImagePagerAdapter extends PagerAdapter {
	/**
	 * hideLoadingOnLoad makes the loading bar show while loading and hide on reveal or failure;
	 * progressWheelEnabled set to false hides each page's wheel.
	 */
	public boolean hideLoadingOnLoad = false, progressWheelEnabled = true;
	/**
	 * Overwritten by every instantiateItem, so it holds the wheel of the most recently created
	 * page, which is not necessarily the one on screen.
	 */
	public ProgressWheel progressWheel;
	public String[] captions, summaries, imageUrls;
	int position;
	TextView captionView, summaryView;
	private Context context;
	private View.OnClickListener[] clickListeners;
	/**
	 * Shared by all pages: once any page's reveal task has run, later pages reveal as soon as
	 * their load completes.
	 */
	boolean imageShown = false;
	public View.OnClickListener itemClickListener;

	private View.OnTouchListener touchListener;

	private ImagePagerAdapter(Context context,
			View.OnClickListener clickListener, String[] imageUrls,
			View.OnTouchListener touchListener) {
		super();
		this.imageUrls = imageUrls;
		this.context = context;
		if (clickListener != null)
			this.clickListeners = new View.OnClickListener[] { clickListener };
		else
			this.clickListeners = null;
		this.touchListener = touchListener;
	}

	public ImagePagerAdapter(Context context,
			View.OnClickListener clickListener,
			View.OnTouchListener onTouchListener, String... imageUrls) {
		this(context, clickListener, imageUrls, onTouchListener);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		// captions and summaries are indexed by the same position, so both must be non-null and at
		// least this long before pages are built.
		return imageUrls.length;
	}

	public int getItemPosition(Object object) {
		// POSITION_NONE makes notifyDataSetChanged destroy and recreate every page.
		return POSITION_NONE;
	}

	public Object instantiateItem(ViewGroup container, final int position) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.item_pager_image, container, false);
		assert view != null;

		final ImageView imageView = (ImageView) view
				.findViewById(R.id.pager_image);
		final ProgressBar loadingBar = (ProgressBar) view
				.findViewById(R.id.pager_loading);

		final TextView captionView = (TextView) view.findViewById(R.id.pager_caption);
		final TextView summaryView = (TextView) view.findViewById(R.id.pager_summary);
		progressWheel = ((ProgressWheel) view.findViewById(R.id.drop_pw));
		// Returning false lets the wheel's click listener still receive the tap after the gray
		// press highlight.
		progressWheel.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundColor(Color.GRAY);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setBackgroundColor(Color.TRANSPARENT);
				}
				return false;
			}
		});

		final ViewGroup captionGroup = (ViewGroup) view
				.findViewById(R.id.pager_caption_viewgroup);

		if (clickListeners != null) {
			imageView.setClickable(true);
			imageView.setOnTouchListener(touchListener);
			try {
				// The listener array holds one entry, so any position past 0 lands in the catch;
				// position 2, for example, gets clickListeners[0], as every page does.
				imageView.setOnClickListener(clickListeners[position]);
			} catch (ArrayIndexOutOfBoundsException ex) {
				imageView.setOnClickListener(clickListeners[0]);
			}
		}

		// With summary "Nice" and caption "Paris", the caption view shows Paris and the summary
		// shows "Nice" in quotes; with only caption "Paris", the caption view shows the were_here
		// string and the summary shows "Paris" in quotes.
		if (TextUtils.isEmpty(captions[position])
				&& TextUtils.isEmpty(summaries[position])) {
			captionGroup.setVisibility(View.GONE);
		} else {
			captionView.setVisibility(View.VISIBLE);
			summaryView.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(summaries[position])) {
				summaryView.setText("\"" + summaries[position] + "\"");
				if (!TextUtils.isEmpty(captions[position])) {
					captionView.setText(captions[position]);
				}
			} else {
				captionView.setText(R.string.were_here);
				if (!TextUtils.isEmpty(captions[position])) {
					summaryView.setText("\"" + captions[position] + "\"");
				}
			}
		}
		if (itemClickListener != null) {
			progressWheel.setOnClickListener(itemClickListener);
		}

		if (!progressWheelEnabled) {
			progressWheel.setVisibility(View.GONE);
		}

		// Kept hidden until retryTask finds a drawable, so the image appears with a fade rather
		// than as the loader sets it.
		imageView.setVisibility(View.GONE);
		final Handler handler = new Handler();
		final Runnable retryTask = new Runnable() {
			@Override
			public void run() {
				imageShown = true;
				Drawable drawable = imageView.getDrawable();
				Log8.debug();
				if (drawable != null) {
					if (loadingBar != null && hideLoadingOnLoad) {
						loadingBar.setVisibility(View.GONE);
					}
					imageView.setVisibility(View.VISIBLE);
					FadeInBitmapDisplayer.animate(imageView, 500);
				}
			}
		};
		ImageLoader.getInstance().displayImage(
				imageUrls[position],
				imageView,
				new SimpleImageLoadingListener() {
					public final void onLoadingStarted(String imageUri, View view) {
						if (loadingBar != null && hideLoadingOnLoad) {
							loadingBar.setVisibility(View.VISIBLE);
						}
						// The reveal runs 1500 ms after loading starts whether or not the image
						// has arrived; with no drawable yet it only marks imageShown.
						handler.postDelayed(retryTask, 1500);
					}

					public final void onLoadingComplete(String imageUri, View view,
							Bitmap loadedBitmap) {
						ImageView imageView = (ImageView) view;
						// If the delayed reveal has not run yet, the image stays hidden and that
						// task reveals it later; otherwise the reveal is posted at once.
						if (!imageShown) {
							imageView.setVisibility(View.GONE);
						}
						else handler.post(retryTask);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						if (loadingBar != null && hideLoadingOnLoad) {
							loadingBar.setVisibility(View.GONE);
						}
					}

				});
		container.addView(view, 0);
		return view;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view.equals(object);
	}

	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	public Parcelable saveState() {
		return null;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		View view = (View) object;
		assert view != null;
		// Records the shown page's caption and summary views and its position.
		captionView = (TextView) view.findViewById(R.id.pager_caption);
		summaryView = (TextView) view.findViewById(R.id.pager_summary);
		this.position = position;
	}
}
