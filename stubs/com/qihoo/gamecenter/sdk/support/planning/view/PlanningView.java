// Stand-in for the Qihoo 360 SDK's campaign popup view (a screen, not rebuilt): title, body, an
// info button and an OK button.
package com.qihoo.gamecenter.sdk.support.planning.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PlanningView extends LinearLayout implements View.OnClickListener {
	public interface OnPlanningClickListener {
		void onInfoClick();

		void onConfirmClick();
	}

	private final TextView titleView;
	private final TextView bodyView;
	private final Button infoButton;
	private OnPlanningClickListener listener;

	public PlanningView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setBackgroundColor(Color.WHITE);
		titleView = new TextView(context);
		titleView.setTextColor(Color.BLACK);
		bodyView = new TextView(context);
		bodyView.setTextColor(Color.DKGRAY);
		infoButton = new Button(context);
		infoButton.setText("Info");
		infoButton.setOnClickListener(this);
		Button okButton = new Button(context);
		okButton.setText("OK");
		okButton.setOnClickListener(this);
		addView(titleView);
		addView(bodyView);
		addView(infoButton);
		addView(okButton);
	}

	@Override
	public void onClick(View v) {
		if (listener == null) {
			return;
		}
		if (v == infoButton) {
			listener.onInfoClick();
		} else {
			listener.onConfirmClick();
		}
	}

	public void setOnPlanningClickListener(OnPlanningClickListener listener) {
		this.listener = listener;
	}

	public void setContent(String title, String body, String url) {
		titleView.setText(title);
		bodyView.setText(body);
	}
}
