/*
 * Shows the details of one news item picked from the recommendation page. onCreate reads the item
 * id from the launching intent and closes the screen if it is missing or empty. initView then
 * starts QueryNewsTask, which posts the id to the server and, in onPostExecute, fills the title,
 * time, up to three paragraphs and up to three pictures. The same result also yields the
 * publishing company or HR record behind the details button. Tapping a picture builds a list of
 * only the non-empty picture URLs and opens ImageShowerActivity at the matching position.
 */
package com.torvovo.cloudresume.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.torvovo.cloudresume.R;
import com.torvovo.cloudresume.entity.Company;
import com.torvovo.cloudresume.entity.HumanResource;
import com.torvovo.cloudresume.entity.News;
import com.torvovo.cloudresume.util.HttpUtils_2;
import com.torvovo.cloudresume.util.JsonUtils;
import com.torvovo.cloudresume.util.NetworkUtil;
import com.torvovo.cloudresume.view.CustomLoadingDialog;
import com.torvovo.cloudresume.view.MyImageView;
import com.torvovo.cloudresume.view.MyToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 推荐页面点击动态的显示详情
 * 
 */
public class RecommendNewsActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Item id taken from the intent extras; doInBackground sends it as "newsId".
	 */
	private String nid ;
	private String url = "http://203.0.113.10:8280/cloudresume_db/restful/newsServlet";
	private CustomLoadingDialog customLoadingDialog;
	private MyImageView iv_pic1,iv_pic2,iv_pic3;
	private Button btn_watch_company_detail;
	/**
	 * One shared loader instance, used with the same options for all three pictures.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	/**
	 * Set only in onPostExecute; intentToShower reads it, and it can only be reached from picture
	 * listeners that are attached after news is known to be non-null.
	 */
	private News news;
	private Intent intent;
	/**
	 * Exactly one of company or hrcom is filled, chosen by the item's comType; the details button
	 * handler checks company first.
	 */
	private Company company;
	private HumanResource hrcom;
	private TextView tv_header,tv_title,tv_time,tv_content1,tv_content2,tv_content3;
	private ArrayList<String> imageUrlList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_detail);
		Bundle bundle = getIntent().getExtras();
		// A missing bundle and a missing or empty id both end the same way: a toast, then finish,
		// so initView never runs.
		if(bundle != null){
			nid = bundle.getString("nid");
			if(nid != null && !"".equals(nid)){
				initView();
			}else{
				MyToast.makeText(this, this.getString(R.string.program_exception));
				finish();
			}
		}else{
			MyToast.makeText(this, this.getString(R.string.program_exception));
			finish();
		}
	}

	private void initView() {
		tv_header = (TextView)findViewById(R.id.tv_header);
		tv_header.setText(this.getString(R.string.dynamic_details));
		tv_title = (TextView)findViewById(R.id.tv_title);
		tv_time = (TextView)findViewById(R.id.tv_time);
		tv_content1 = (TextView)findViewById(R.id.tv_content1);
		btn_watch_company_detail = (Button)findViewById(R.id.btn_watch_company_detail);
		// The same placeholder is shown while loading, for an empty URI and on failure; RGB_565
		// stores two bytes per pixel instead of four.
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
		// Without a connection the screen stays open but is never filled, and nothing retries the
		// request.
		if(NetworkUtil.CheckNetWork(RecommendNewsActivity.this)){
			new QueryNewsTask().execute();
		}else{
			MyToast.makeText(RecommendNewsActivity.this, "当前设备没有网络连接！");
		}
	}

	@Override
	public void onClick(View v) {
		// Maps each picture view to its fixed slot 0..2; those listeners are attached only to
		// pictures that were actually shown.
		switch(v.getId()){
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
	/**
	 * The shower gets a compacted list that skips empty image names, so the slot index must be
	 * shifted down by the number of empty slots before it.
	 */
	private void intentToShower(int index){
		imageUrlList = new ArrayList<String>();
		if(!"".equals(news.getImage1()))
			imageUrlList.add("http://img.newsimages.example/"+news.getImage1());
		if(!"".equals(news.getImage2()))
			imageUrlList.add("http://img.newsimages.example/"+news.getImage2());
		if(!"".equals(news.getImage3()))
			imageUrlList.add("http://img.newsimages.example/"+news.getImage3());
		intent = new Intent(RecommendNewsActivity.this, ImageShowerActivity.class);
		// Example: image1 empty, image2 and image3 present, third picture tapped: index 2 - 1 - 0
		// = 1, which is image3 in the two-element list.
		intent.putExtra("index", index - (index > 0 && "".equals(news.getImage1()) ? 1 : 0)
				- (index > 1 && "".equals(news.getImage2()) ? 1 : 0));
		intent.putStringArrayListExtra("list", imageUrlList);
		startActivity(intent);
	}
	
	
	/**
	 * 访问服务器获取动态详情的异步方法
	 */
	class QueryNewsTask extends AsyncTask<String, Void, String>{

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the request; onPostExecute dismisses the dialog
			// whatever the result.
			customLoadingDialog = CustomLoadingDialog.createDialog(RecommendNewsActivity.this);
			customLoadingDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			Map<String, Object> map = new HashMap<String, Object>();
			// The server picks the operation from "action"; the id field is named "newsId" here.
			map.put("action", "newsquerybyid");
			map.put("newsId", nid);
			String result = HttpUtils_2.requestByPost(url, map);
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			customLoadingDialog.dismiss();
			if(result != null && !result.trim().equals("")){
				// Prefixing "" turns whatever getObjectFromJson returns, including null, into a
				// String, so the checks below use plain string comparison; "0" means success.
				String resultCode = ""+JsonUtils.getObjectFromJson(result, null, "resultCode", -1);
				if("0".equals(resultCode)){
					news = (News) JsonUtils.getObjectFromJson(result, new News(), "news", 0);//根据服务器端反回的name的值取相应数据
					if(news != null){
						tv_title.setText(news.getTitle());
						tv_time.setText(news.getPublishTime());
						if(!"".equals(news.getContent1())){
							// Each non-empty paragraph starts with two full-width spaces as a
							// first-line indent; an empty one hides its view.
							tv_content1.setText("　　"+news.getContent1());
						}else{
							tv_content1.setVisibility(View.GONE);
						}
						tv_content2 = (TextView)findViewById(R.id.tv_content2);
						if(!"".equals(news.getContent2())){
							tv_content2.setText("　　"+news.getContent2());
						}else{
							tv_content2.setVisibility(View.GONE);
						}
						tv_content3 = (TextView)findViewById(R.id.tv_content3);
						if(!"".equals(news.getContent3())){
							tv_content3.setText("　　"+news.getContent3());
						}else{
							tv_content3.setVisibility(View.GONE);
						}
						iv_pic1 = (MyImageView)findViewById(R.id.iv_pic1);
						// A picture with an empty name is hidden and gets no click listener, so
						// onClick only fires for pictures that are displayed.
						if(!"".equals(news.getImage1())){
							imageLoader.displayImage("http://img.newsimages.example/"
									+news.getImage1(), iv_pic1, options);
							iv_pic1.setOnClickListener(RecommendNewsActivity.this);
						}else{
							iv_pic1.setVisibility(View.GONE);
						}
						
						iv_pic2 = (MyImageView)findViewById(R.id.iv_pic2);
						if(!"".equals(news.getImage2())){
							imageLoader.displayImage("http://img.newsimages.example/"
									+news.getImage2(), iv_pic2, options);
							iv_pic2.setOnClickListener(RecommendNewsActivity.this);
						}else{
							iv_pic2.setVisibility(View.GONE);
						}
						
						iv_pic3 = (MyImageView)findViewById(R.id.iv_pic3);
						if(!"".equals(news.getImage3())){
							imageLoader.displayImage("http://img.newsimages.example/"
									+news.getImage3(), iv_pic3, options);
							iv_pic3.setOnClickListener(RecommendNewsActivity.this);
						}else{
							iv_pic3.setVisibility(View.GONE);
						}
						//判断当前点击的动态是企业发布还是人力发布的。依此跳转到相应的企业详情或人力详情
						if(news.getComType().intValue() == News.ComType.COMPANY.ordinal()){
							company = (Company) JsonUtils.getObjectFromJson(result, new Company(), "company", 0);//根据服务器端反回的name的值取相应数据
						}else if(news.getComType().intValue() == News.ComType.HR.ordinal()){
							hrcom = (HumanResource) JsonUtils.getObjectFromJson(result, new HumanResource(), "company", 0);
						}
						// The button is shown only when one of the two records parsed.
						if(company != null || hrcom != null){
							btn_watch_company_detail.setVisibility(View.VISIBLE);
						}
						btn_watch_company_detail.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// A company is passed on by its id as a string; an HR record is
								// passed as the whole object extra.
								if(company != null){
									intent = new Intent(RecommendNewsActivity.this, CompanyDetailActivity.class);
									intent.putExtra("comId", company.getId() + "");
								}else{
									intent = new Intent(RecommendNewsActivity.this, HrcomDetailActivity.class);
									intent.putExtra("hrcom", hrcom);
								}
								startActivity(intent);
							}
						});
						
					}else{
						MyToast.makeText(RecommendNewsActivity.this, "解析动态信息失败，请稍后重试");
					}	
				}else if("1002".equals(resultCode)){
					MyToast.makeText(RecommendNewsActivity.this, "获取动态信息失败，请稍后重试");
				}else if("1009".equals(resultCode)){
					MyToast.makeText(RecommendNewsActivity.this, RecommendNewsActivity.this.getString(R.string.repair_time));
				}else{
					MyToast.makeText(RecommendNewsActivity.this, "获取动态信息失败，未知错误");
				}					
			}else{
				MyToast.makeText(RecommendNewsActivity.this, "获取动态信息失败，请检查网络或稍后重试");
			}
		}
	}

}
