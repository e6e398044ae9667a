/*
 * Shows the details of one event passed in as a serialized ActivitiesTemp under the extra "act",
 * and closes with an error toast if it is absent. onCreate inflates the layout and calls initView,
 * which binds every view and then calls setData. setData fills the text, hides empty paragraphs
 * and pictures, and loads the remaining pictures through the shared ImageLoader. Tapping a picture
 * builds a list of the non-empty image URLs with no gaps and opens ImageShowerActivity at the
 * matching position. The company button opens CompanyDetailActivity with the event's company id.
 */
package com.torvovo.cloudresume.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.torvovo.cloudresume.R;
import com.torvovo.cloudresume.entity.Activities;
import com.torvovo.cloudresume.entity.ActivitiesTemp;
import com.torvovo.cloudresume.view.MyImageView;
import com.torvovo.cloudresume.view.MyToast;

import java.util.ArrayList;

public class EventDetailActivity extends BaseActivity implements View.OnClickListener{
	
	private TextView tv_header;
	
	private TextView tv_title, tv_organizers, tv_start_time, tv_end_time, tv_venue;
	
	private TextView tv_content1, tv_content2, tv_content3;
	
	private MyImageView iv_pic1, iv_pic2, iv_pic3;
	
	private LinearLayout layout_organizers, layout_start_time, layout_end_time, layout_venue;
	
	private Button btn_watch_company_detail;
	
	/**
	 * Event being shown. It is set in onCreate and read by every later method, so initView must
	 * only run once it is non-null.
	 */
	private ActivitiesTemp activity;
	
	private Intent intent;
	
	/**
	 * Rebuilt on each picture tap; it holds only the non-empty image URLs, in slot order 1 to 3.
	 */
	private ArrayList<String> imageUrlList;
	
	private DisplayImageOptions options;
	
	private String comId;
	
	private Activities event;
	
	/** Shared ImageLoader instance used to display the event pictures. */
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_event_detail);
		
		Bundle bundle = getIntent().getExtras();
		// A missing extras bundle and a missing "act" entry both end the screen with the same
		// toast, so setData never runs against a null event.
		if (bundle != null) {
			activity = (ActivitiesTemp) bundle.getSerializable("act");
			if (activity != null) {
				initView();
			} else {
				MyToast.makeText(EventDetailActivity.this, getString(R.string.program_exception));
				finish();
			}
		} else {
			MyToast.makeText(EventDetailActivity.this, getString(R.string.program_exception));
			finish();
		}
	}
	
	/**
	 * Binds every view before calling setData, because setData writes to all of them.
	 */
	private void initView() {
		tv_header = (TextView) findViewById(R.id.tv_header);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_organizers = (TextView) findViewById(R.id.tv_organizers);
		tv_start_time = (TextView) findViewById(R.id.tv_start_time);
		tv_end_time = (TextView) findViewById(R.id.tv_end_time);
		tv_venue = (TextView) findViewById(R.id.tv_venue);
		
		layout_organizers = (LinearLayout) findViewById(R.id.layout_organizers);
		layout_start_time = (LinearLayout) findViewById(R.id.layout_start_time);
		layout_end_time = (LinearLayout) findViewById(R.id.layout_end_time);
		layout_venue = (LinearLayout) findViewById(R.id.layout_venue);
		
		tv_content1 = (TextView) findViewById(R.id.tv_content1);
		tv_content2 = (TextView) findViewById(R.id.tv_content2);
		tv_content3 = (TextView) findViewById(R.id.tv_content3);
		
		iv_pic1 = (MyImageView) findViewById(R.id.iv_pic1);
		iv_pic2 = (MyImageView) findViewById(R.id.iv_pic2);
		iv_pic3 = (MyImageView) findViewById(R.id.iv_pic3);
		
		btn_watch_company_detail = (Button) findViewById(R.id.btn_watch_company_detail);
		
		setData();
	}
	
	private void setData() {
		tv_header.setText(activity.getLabel());
		tv_organizers.setText(activity.getOrganizers());
		tv_start_time.setText(activity.getHoldTime());
		tv_end_time.setText(activity.getEndTime());
		tv_venue.setText(activity.getActivitiesPlace());
		
		tv_title.setText(activity.getTitle());
		
		// An empty paragraph is hidden rather than left blank; a non-empty one gets the literal
		// leading prefix added before its text.
		if (!"".equals(activity.getContent1())) {
			tv_content1.setText("　　" + activity.getContent1());
		} else {
			tv_content1.setVisibility(View.GONE);
		}
		if (!"".equals(activity.getContent2())) {
			tv_content2.setText("　　" + activity.getContent2());
		} else {
			tv_content2.setVisibility(View.GONE);
		}
		if (!"".equals(activity.getContent3())) {
			tv_content3.setText("　　" + activity.getContent3());
		} else {
			tv_content3.setVisibility(View.GONE);
		}
		
		// Every state (loading, empty URI, failure) shows the same placeholder. Images are cached
		// in memory and on disk, scaled exactly to the view, and decoded as RGB_565.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.image_loading_720_450)
		.showImageForEmptyUri(R.drawable.image_loading_720_450)
		.showImageOnFail(R.drawable.image_loading_720_450)
		.cacheInMemory(true).cacheOnDisk(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.considerExifParams(true)
		.build();
		
		// An empty URL hides its view, so a hidden picture cannot be tapped and intentToShower
		// only receives slots that have an image.
		if (!"".equals(activity.getImage1())) {
			imageLoader.displayImage(activity.getImage1(), iv_pic1, options);
		} else {
			iv_pic1.setVisibility(View.GONE);
		}
		if (!"".equals(activity.getImage2())) {
			imageLoader.displayImage(activity.getImage2(), iv_pic2, options);
		} else {
			iv_pic2.setVisibility(View.GONE);
		}
		if (!"".equals(activity.getImage3())) {
			imageLoader.displayImage(activity.getImage3(), iv_pic3, options);
		} else {
			iv_pic3.setVisibility(View.GONE);
		}
		
		iv_pic1.setOnClickListener(this);
		iv_pic2.setOnClickListener(this);
		iv_pic3.setOnClickListener(this);
		
		btn_watch_company_detail.setVisibility(View.VISIBLE);
		btn_watch_company_detail.setOnClickListener(this);
	}
	
	/**
	 * Converts the tapped slot (0 to 2) into a position in the compacted URL list by subtracting
	 * one for each empty slot before it. For example, with image1 empty and image2 and image3 set,
	 * a tap on slot 2 gives the list [image2, image3] and the index 2 - 1 - 0 = 1, which is
	 * image3.
	 */
	private void intentToShower(int index) {
		imageUrlList = new ArrayList<String>();
		if (!"".equals(activity.getImage1())) {
			imageUrlList.add(activity.getImage1());
		}
		if (!"".equals(activity.getImage2())) {
			imageUrlList.add(activity.getImage2());
		}
		if (!"".equals(activity.getImage3())) {
			imageUrlList.add(activity.getImage3());
		}
		
		intent = new Intent(EventDetailActivity.this, ImageShowerActivity.class);
		intent.putExtra("index", index - (index > 0 && "".equals(activity.getImage1()) ? 1 : 0)
				- (index > 1 && "".equals(activity.getImage2()) ? 1 : 0));
		intent.putStringArrayListExtra("list", imageUrlList);
		startActivity(intent);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_pic1:
			intentToShower(0);
			break;
			
		case R.id.iv_pic2:
			intentToShower(1);
			break;
			
		case R.id.iv_pic3:
			intentToShower(2);
			break;
			
		// Passes the company id read from the event itself.
		case R.id.btn_watch_company_detail:
			intent = new Intent(EventDetailActivity.this, CompanyDetailActivity.class);
			intent.putExtra("comId", activity.getComId());
			startActivity(intent);
			break;

		default:
			break;
		}
	}

}
