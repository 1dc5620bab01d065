/*
 * A full-screen translucent dialog that shows an optional image and slides its image wrapper in
 * when created. In manual mode the guide text and OK button stay and OK dismisses it; in automatic
 * mode the background is darkened, the text and button are hidden, and the dialog dismisses itself
 * 700 ms after the slide-in ends, through a handler shared by all instances.
 */
package com.drasavo.android.gallery8.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.ellevan.media.ImageLoader8;
import com.drasavo.android.gallery8.R;

/**
 * instance is static and names the last dialog constructed; autoDismiss belongs to each dialog.
 */
public class DropGuideDialog extends AlertDialog {
	static DropGuideDialog instance;
	static Handler handler;
	boolean autoDismiss=false;
	private String imageUrl;
	public DropGuideDialog(Context context, String imageUrl) {
		this(context, imageUrl, false);
	}

	public DropGuideDialog(Context context, String imageUrl, boolean isAutomatic) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		instance = this;
		// The handler is created once, on the first constructing thread, and bound to that
		// thread's looper; later dialogs reuse it.
		if (handler == null) handler = new Handler();
		autoDismiss = isAutomatic;
		this.imageUrl = imageUrl;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.drop_guide_dialog);
		final View background = findViewById(R.id.background);
		final View view = findViewById(R.id.image_warpper);
		final ImageView image = (ImageView) findViewById(R.id.image);
		final View guideText = findViewById(R.id.guide_text);
		final View ok = findViewById(R.id.ok);
		// A null URL leaves the image view as the layout defines it.
		if (imageUrl != null) {
		    ImageLoader8.getInstance().displayImage(imageUrl, image);
		}
		// Hides the OK button, so in this mode the delayed dismiss posted after the animation is
		// what closes the dialog.
		if (autoDismiss) {
		    background.setBackgroundColor(Color.parseColor("#AA000000"));
			guideText.setVisibility(View.GONE);
			ok.setVisibility(View.GONE);
		}

		final boolean hide = false;
		final int animId = R.anim.slide_in_down;
		if (view != null) {
			final Animation a = AnimationUtils.loadAnimation(
					view.getContext(), animId);
			final float alpha = view.getAlpha();

			a.setAnimationListener(new Animation.AnimationListener() {
				public final void onAnimationEnd(Animation animation) {
					if (hide) {
						view.setVisibility(View.GONE);
						view.setAlpha(alpha);
					}
					// Fires 700 ms after the slide-in ends and dismisses this dialog.
					if (autoDismiss)
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								DropGuideDialog.this.dismiss();
							}
						}, 700);
				}

				public final void onAnimationRepeat(Animation animation) {
				}

				public final void onAnimationStart(Animation animation) {
				}
			});

			// The wrapper is made visible before the animation starts so the slide-in is drawn.
			view.setVisibility(View.VISIBLE);
			view.startAnimation(a);
		}
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DropGuideDialog.this.dismiss();
			}
		});
	}
}
