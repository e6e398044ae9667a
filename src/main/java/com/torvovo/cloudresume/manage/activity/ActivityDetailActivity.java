/*
 * Shows one activity record passed in the launching intent under "activities". onCreate checks the
 * extra, then initView binds the widgets and calls setData, which fills the texts, hides empty
 * text and image slots and starts up to three image loads that share one DisplayImageOptions.
 * Tapping a shown image calls intentToShower, which sends the non-empty image URLs and the tapped
 * image's position to ImageShowerActivity. If the extra is missing, a toast is shown and the
 * screen closes without binding any views.
 */
package com.torvovo.cloudresume.manage.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.torvovo.cloudresume.activity.BaseActivity;
import com.torvovo.cloudresume.activity.ImageShowerActivity;
import com.torvovo.cloudresume.activity.R;
import com.torvovo.cloudresume.entity.Activities;
import com.torvovo.cloudresume.view.MyImageView;
import com.torvovo.cloudresume.view.MyToast;

import java.util.ArrayList;

/**
 * 显示单个活动信息的Activity
 * 
 */
public class ActivityDetailActivity extends BaseActivity implements View.OnClickListener{
	private TextView tv_header;
	private TextView tv_title;
	private TextView tv_organizers;
	private TextView tv_start_time;
	private TextView tv_end_time;
	private TextView tv_venue;
	private TextView tv_content1;
	private TextView tv_content2;
	private TextView tv_content3;
	private MyImageView iv_pic1;
	private MyImageView iv_pic2;
	private MyImageView iv_pic3;
	
	/**
	 * Read once in onCreate; setData and intentToShower both read it and rely on onCreate having
	 * rejected a null record before initView runs.
	 */
	private Activities activities;
	private DisplayImageOptions options;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private Intent intent;
    private ArrayList<String> imageUrlList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_event_detail);
        
        // A missing bundle and a missing or null "activities" entry end the same way, with a toast
        // and finish(); no views are looked up then, so setData never runs without a record.
        Bundle bundle = this.getIntent().getExtras();
        if(bundle != null) {
        	activities = (Activities)bundle.getSerializable("activities");
        	if(activities != null) {
        		//Bundle排除法没有问题后，继续执行下面抬头语句
        		initView();
        	}	
        	else {
        		MyToast.makeText(this, getString(R.string.program_exception));
        		finish();
        	}
        }
        else {
        	MyToast.makeText(this, getString(R.string.program_exception));
			finish();
        }
	}
	
	/**
	 * 找到所有控件并初始化
	 */
	private void initView() {
		tv_header = (TextView)findViewById(R.id.tv_header);
		tv_title = (TextView)findViewById(R.id.tv_title);
		tv_organizers = (TextView)findViewById(R.id.tv_organizers);
		tv_start_time = (TextView)findViewById(R.id.tv_start_time);
		tv_end_time = (TextView)findViewById(R.id.tv_end_time);
		tv_venue = (TextView)findViewById(R.id.tv_venue);
		tv_content1 = (TextView)findViewById(R.id.tv_content1);
		tv_content2 = (TextView)findViewById(R.id.tv_content2);
		tv_content3 = (TextView)findViewById(R.id.tv_content3);
		iv_pic1 = (MyImageView)findViewById(R.id.iv_pic1);
		iv_pic2 = (MyImageView)findViewById(R.id.iv_pic2);
		iv_pic3 = (MyImageView)findViewById(R.id.iv_pic3);
		setData();
	}
	
	/**
	 * Each optional field is shown only when it is not exactly the empty string; otherwise its
	 * view is set to GONE so the layout closes the gap instead of leaving a blank block.
	 */
	private void setData() {
		tv_header.setText("活动");
		tv_organizers.setText(activities.getOrganizers());
		tv_start_time.setText(activities.getHoldTime());
		tv_end_time.setText(activities.getEndTime());
		tv_venue.setText(activities.getActivitiesPlace());
		tv_title.setText(activities.getTitle());
		
		if(!"".equals(activities.getContent1())) {
			// Two full-width spaces are prepended to indent the first line of the paragraph; the
			// same prefix is used for all three content blocks.
			tv_content1.setText("　　" + activities.getContent1());
		}
		else {
			tv_content1.setVisibility(View.GONE);
		}
		
		if(!"".equals(activities.getContent2())) {
			tv_content2.setText("　　" + activities.getContent2());
		}
		else {
			tv_content2.setVisibility(View.GONE);
		}
		
		if(!"".equals(activities.getContent3())) {
			tv_content3.setText("　　" + activities.getContent3());
		}
		else {
			tv_content3.setVisibility(View.GONE);
		}
		
		//为imageloader配置参数
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.image_loading_720_450)
		.showImageForEmptyUri(R.drawable.image_loading_720_450)
		.showImageOnFail(R.drawable.image_loading_720_450)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)//图片质量
		.considerExifParams(true)
		.build();
		
		// The options built just above use one placeholder for loading, an empty URI and a
		// failure, cache in memory and on disk, and decode as RGB_565 at 2 bytes per pixel instead
		// of 4. Each image name is appended to the same base URL that intentToShower uses, so the
		// two must change together.
		if(!"".equals(activities.getImage1())){
			imageLoader.displayImage("http://img.photos.example/" + activities.getImage1(), iv_pic1, options);
        }
        else{
        	iv_pic1.setVisibility(View.GONE);
        }
		
		if(!"".equals(activities.getImage2())){
			imageLoader.displayImage("http://img.photos.example/" + activities.getImage2(), iv_pic2, options);
        }
        else{
        	iv_pic2.setVisibility(View.GONE);
        }
		
		if(!"".equals(activities.getImage3())){
			imageLoader.displayImage("http://img.photos.example/" + activities.getImage3(), iv_pic3, options);
        }
        else{
        	iv_pic3.setVisibility(View.GONE);
        }
		
		//为图片设置监听
		iv_pic1.setOnClickListener(this);
		// Listeners go on all three views, but a view set to GONE cannot be tapped, so onClick
		// only ever receives images that are actually shown.
		iv_pic2.setOnClickListener(this);
		iv_pic3.setOnClickListener(this);
	}
	
	/**
	 * @param number 点击图片时标注，0为第一张，1为第二张，2为第三张
	 */
	private void intentToShower(int number) {
		// The list is rebuilt on every click from the non-empty images only, always in the order
		// 1, 2, 3. The clicked picture's position in this list is sent as "index".
		imageUrlList = new ArrayList<String>();
		if(!"".equals(activities.getImage1())){
			imageUrlList.add("http://img.photos.example/" + activities.getImage1());
        }
        if(!"".equals(activities.getImage2())){
        	imageUrlList.add("http://img.photos.example/" + activities.getImage2());
        }
        if(!"".equals(activities.getImage3())){
        	imageUrlList.add("http://img.photos.example/" + activities.getImage3());
        }
        
        intent = new Intent(this, ImageShowerActivity.class);
        // The tapped slot number is lowered by one for each empty slot before it, which gives its
        // position in the compacted list. Example: image1 empty, image2 and image3 present,
        // tapping iv_pic3 gives number 2, so 2 - 1 - 0 = 1, pointing at image3 in the list
        // [image2, image3].
        intent.putExtra("index", number - ("".equals(activities.getImage1()) && number > 0 ? 1 : 0) - ("".equals(activities.getImage2()) && number > 1 ? 1 : 0));
        intent.putStringArrayListExtra("list", imageUrlList);
        startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		// Slot numbers 0, 1 and 2 correspond to iv_pic1 to iv_pic3 and must stay in step with the
		// empty-slot adjustment in intentToShower.
		switch(v.getId()) {
		case R.id.iv_pic1 :
			intentToShower(0);
			break;
		case R.id.iv_pic2 :
			intentToShower(1);
			break;
		case R.id.iv_pic3 :
			intentToShower(2);
			break;
		}
	}
}
