/*
 * Full-window guide overlay on a translucent black backdrop; tapping layout_home_guide dismisses
 * it at once, with no enter or exit animation.
 */
package com.torvovo.cloudresume.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.torvovo.cloudresume.activity.R;

@SuppressWarnings("deprecation")
public class HomeGuideWindow extends PopupWindow {

	private View contentView;
	private RelativeLayout layout_home_guide;
	
	public HomeGuideWindow(final Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		contentView = inflater.inflate(R.layout.view_home_guide, null);
		setContentView(contentView);
		
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// ARGB with alpha 0xb0, a mostly opaque black that dims the screen around the guide.
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		setBackgroundDrawable(dw);
		
		layout_home_guide = (RelativeLayout) contentView.findViewById(R.id.layout_home_guide);
		// Only taps on layout_home_guide close the overlay.
		layout_home_guide.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

}
