/*
 * A dialog showing the no-location count, the total, a level name picked from that count, and a
 * progress wheel that animates up to the no-location percentage when shown. The constructor reads
 * the counts and sets the text; show starts a background thread that steps the wheel one degree
 * every 10 ms.
 */
package com.drasavo.android.gallery8.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.ellevan.media.PlaceNameProvider;
import com.drasavo.android.gallery8.R;
import com.todddavies.components.progressbar.ProgressWheel;

public class PhotoCountAlertDialog extends AlertDialog {
	ProgressWheel progressWheel;
	int sweepAngle;

	public PhotoCountAlertDialog(Context context) {
		super(context);
		PlaceNameProvider.MediaCount mediaCount = PlaceNameProvider
				.getInstance(context).getMediaCount();
		int notFetched = mediaCount.noLocationCount;
		int total = mediaCount.totalCount;
		float percent = mediaCount.noLocationPercentage;
		// The context must be an Activity, since its layout inflater is taken through a cast.
		View view = ((Activity) context).getLayoutInflater().inflate(
				R.layout.photo_count_dialog, null);
		progressWheel = ((ProgressWheel) view.findViewById(R.id.pw_spinner));
		TextView has = (TextView) view.findViewById(R.id.pc_has);
		TextView total_v = (TextView) view.findViewById(R.id.pc_total);
		TextView level = (TextView) view.findViewById(R.id.level);
		progressWheel.setTextColor(has.getTextColors().getDefaultColor());
		has.setText(String.valueOf(notFetched));
		total_v.setText(String.valueOf(total));
		// Degrees of a full circle; 25 percent gives 90.
		sweepAngle = (int) (percent / 100.0 * 360.0);
		
		// Level by count: 42 is not under 5 but is under 50, so it shows the normal level; 5000 or
		// more shows champion.
		if (notFetched < 5) { //5
			level.setText(R.string.beginner);
		} else if (notFetched < 50) { //50
			level.setText(R.string.normal);
		} else if (notFetched < 500) { //500
			level.setText(R.string.player);
		} else if (notFetched < 5000) { //5000
			level.setText(R.string.expert);
		} else {
			level.setText(R.string.champion);
		}
		
		setView(view);
		setButton(BUTTON_POSITIVE, context.getResources().getText(android.R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});

	}

	@Override
	public void show() {
		super.show();
		progressWheel.setProgress(0);
		new Thread("PhotoCountAlertDialog") {
			public void run() {
				// steps the wheel up to the reached angle
				for (int i = 0; i < sweepAngle; i++) {
					progressWheel.spinning = false;
					progressWheel.progress++;
					if (progressWheel.progress > 360) {
						progressWheel.progress = 0;
					}
					progressWheel.spinHandler.sendEmptyMessage(0);
					// The label is the step over 360 as a percent, so at i = 89 it reads 25%; the
					// final label is for sweepAngle - 1.
					float progress = (float) i / 360.0f;
					progressWheel.setText(Math.round(progress * 100f) + "%");
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}

}
