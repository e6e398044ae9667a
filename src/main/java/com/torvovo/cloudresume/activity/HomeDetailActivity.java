package com.torvovo.cloudresume.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.torvovo.cloudresume.R;
import com.torvovo.cloudresume.entity.Company;
import com.torvovo.cloudresume.entity.News;
import com.torvovo.cloudresume.view.MyImageView;

import java.util.ArrayList;

/**
 * Shows one News item as up to three text paragraphs and three images; the company button appears
 * only when a Company extra came with it.
 */
public class HomeDetailActivity extends BaseActivity implements View.OnClickListener{
	private DisplayImageOptions options;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private TextView tv_title,tv_time,tv_content1,tv_content2,tv_content3,
		tv_header;
	private MyImageView iv_pic1,iv_pic2,iv_pic3;
	private Button btn_watch_company_detail;
	private News news;
	private Company company;
	private Intent intent;
	private ArrayList<String> imageUrlList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_detail);
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			// Both extras may be missing; initView reads news without a null check, so the caller
			// must always supply "news".
			news = (News) bundle.getSerializable("news");
			company = (Company) bundle.getSerializable("company");
		}
		initView();
	}
	private void initView(){
		tv_header = (TextView) findViewById(R.id.tv_header);
		tv_header.setText(getString(R.string.dynamic_details));
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(news.getTitle());
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_time.setText(news.getPublishTime());
		tv_content1 = (TextView) findViewById(R.id.tv_content1);
		btn_watch_company_detail = (Button) findViewById(R.id.btn_watch_company_detail);
		if(company != null){
			btn_watch_company_detail.setVisibility(View.VISIBLE);
			btn_watch_company_detail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					intent = new Intent(HomeDetailActivity.this, CompanyDetailActivity.class);
					intent.putExtra("comId", company.getId() + "");
					startActivity(intent);
				}
			});
		}
		// An empty string hides the paragraph; only "" is tested, so a null content still shows as
		// text.
		if(!"".equals(news.getContent1())){
			// Two ideographic spaces indent the first line of each paragraph by two full-width
			// characters.
			tv_content1.setText("\u3000\u3000" + news.getContent1());
		}else{
			tv_content1.setVisibility(View.GONE);
		}
		tv_content2 = (TextView) findViewById(R.id.tv_content2);
		if(!"".equals(news.getContent2())){
			tv_content2.setText("\u3000\u3000" + news.getContent2());
		}else{
			tv_content2.setVisibility(View.GONE);
		}
		tv_content3 = (TextView) findViewById(R.id.tv_content3);
		if(!"".equals(news.getContent3())){
			tv_content3.setText("\u3000\u3000" + news.getContent3());
		}else{
			tv_content3.setVisibility(View.GONE);
		}
		// RGB_565 drops alpha and uses two bytes per pixel, half of ARGB_8888, which keeps the
		// three full-width pictures cheaper in memory.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.image_loading_720_450)
		.showImageForEmptyUri(R.drawable.image_loading_720_450)
		.showImageOnFail(R.drawable.image_loading_720_450)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.imageScaleType(ImageScaleType.EXACTLY) 
		.bitmapConfig(Bitmap.Config.RGB_565)
		.considerExifParams(true)
		.build();
		iv_pic1 = (MyImageView) findViewById(R.id.iv_pic1);
		// Each image field is a path relative to the image host; "" hides the view, so it never
		// receives a listener-driven load.
		if(!"".equals(news.getImage1())){
			imageLoader.displayImage("http://img.resumeapp.example/" + news.getImage1(), iv_pic1, options);
		}else{
			iv_pic1.setVisibility(View.GONE);
		}
		iv_pic2 = (MyImageView) findViewById(R.id.iv_pic2);
		if(!"".equals(news.getImage2())){
			imageLoader.displayImage("http://img.resumeapp.example/" + news.getImage2(), iv_pic2, options);
		}else{
			iv_pic2.setVisibility(View.GONE);
		}
		iv_pic3 = (MyImageView) findViewById(R.id.iv_pic3);
		if(!"".equals(news.getImage3())){
			imageLoader.displayImage("http://img.resumeapp.example/" + news.getImage3(), iv_pic3, options);
		}else{
			iv_pic3.setVisibility(View.GONE);
		}
		iv_pic1.setOnClickListener(this);
		iv_pic2.setOnClickListener(this);
		iv_pic3.setOnClickListener(this);
	}
	/**
	 * The list holds only the non-empty images, in order, so the index passed in is a position
	 * among shown pictures only while no earlier image is empty; with image1 empty, tapping pic2
	 * sends index 1 into a one-element list.
	 */
	private void intentToShower(int index){
		imageUrlList = new ArrayList<String>();
		if(!"".equals(news.getImage1())){
			imageUrlList.add("http://img.resumeapp.example/" + news.getImage1());
		}
		if(!"".equals(news.getImage2())){
			imageUrlList.add("http://img.resumeapp.example/" + news.getImage2());
		}
		if(!"".equals(news.getImage3())){
			imageUrlList.add("http://img.resumeapp.example/" + news.getImage3());
		}
		intent = new Intent(HomeDetailActivity.this, ImageShowerActivity.class);
		intent.putExtra("index", index);
		intent.putStringArrayListExtra("list", imageUrlList);
		startActivity(intent);
	}
	@Override
	public void onClick(View v) {
		// Hidden pictures get no clicks, so only visible ones reach this switch.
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

		default:
			break;
		}
	}
	
}
