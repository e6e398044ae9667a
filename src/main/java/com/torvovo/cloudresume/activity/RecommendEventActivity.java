/*
 * Shows one promotion record fetched by the id passed in the launching intent's extras. onCreate
 * checks the id. initView binds the views, hides the four detail rows and, when a network is
 * available, starts QueryEventAsyncTask, which posts the id to the server off the UI thread.
 * onPostExecute parses the reply into event, calls setData to fill the text and images, and wires
 * the company button according to the record's comType. Image taps go through onClick to
 * intentToShower, which needs event to be set already; this holds because setData is the only
 * place image listeners are added.
 */
package com.torvovo.cloudresume.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.torvovo.cloudresume.entity.Activities;
import com.torvovo.cloudresume.entity.Company;
import com.torvovo.cloudresume.entity.HumanResource;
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
 * 推广活动详情
 */
public class RecommendEventActivity extends BaseActivity implements OnClickListener{
	private TextView tv_header;
	private TextView tv_title;
	private TextView tv_organizers;
	private TextView tv_start_time;
	private TextView tv_end_time;
	private TextView tv_venue;
	private LinearLayout layout_organizers;
	private LinearLayout layout_start_time;
	private LinearLayout layout_end_time;
	private LinearLayout layout_venue;
	private TextView tv_content1;
	private TextView tv_content2;
	private TextView tv_content3;
	private MyImageView iv_pic1;
	private MyImageView iv_pic2;
	private MyImageView iv_pic3;
	private Button btn_watch_company_detail;
	
	/**
	 * Id read from the launch extras under "eid". onCreate continues only when it is non-null and
	 * non-empty, and the query task sends it as the "aid" parameter.
	 */
	private String eid;
	/**
	 * Assigned only in onPostExecute after a parse that returns non-null. setData, intentToShower
	 * and the button handlers all read it, so they can only run after that point.
	 */
	private Activities event;
	private Company company;
	private HumanResource humanResource;
	
	private CustomLoadingDialog customLoadingDialog;
	
	/**
	 * Endpoint for the POST made in doInBackground.
	 */
	private String url = "http://203.0.113.10:8280/cloudresume_db/restful/activitiesServlet";
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	
	private ArrayList<String> imageUrlList;
	/**
	 * Shared by all three launch paths; each one builds a fresh Intent before calling
	 * startActivity.
	 */
	private Intent intent;
	
	//eid ：为查询的活动id
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_event_detail);
		
		// A missing bundle and a missing or empty id end in the same toast and finish(), so
		// initView and the request never run without an id.
		Bundle bundle = this.getIntent().getExtras();
		if(bundle!=null){
			eid = bundle.getString("eid");
			if(null!=eid && !"".equals(eid)){
				this.initView();
			}else{
				MyToast.makeText(RecommendEventActivity.this, this.getString(R.string.program_exception));
				this.finish();
			}
		}else{
			MyToast.makeText(RecommendEventActivity.this, this.getString(R.string.program_exception));
			this.finish();
		}
	}
	
	/**
	 * 初始化ui控件
	 */
	private void initView(){
		tv_header = (TextView)findViewById(R.id.tv_header);
		tv_title = (TextView)findViewById(R.id.tv_title);
		tv_organizers = (TextView)findViewById(R.id.tv_organizers);
		tv_start_time = (TextView)findViewById(R.id.tv_start_time);
		tv_end_time = (TextView)findViewById(R.id.tv_end_time);
		tv_venue = (TextView)findViewById(R.id.tv_venue);
		layout_organizers = (LinearLayout)findViewById(R.id.layout_organizers);
		layout_start_time = (LinearLayout)findViewById(R.id.layout_start_time);
		layout_end_time = (LinearLayout)findViewById(R.id.layout_end_time);
		layout_venue = (LinearLayout)findViewById(R.id.layout_venue);
		tv_content1 = (TextView)findViewById(R.id.tv_content1);
		tv_content2 = (TextView)findViewById(R.id.tv_content2);
		tv_content3 = (TextView)findViewById(R.id.tv_content3);
		iv_pic1 = (MyImageView)findViewById(R.id.iv_pic1);
		iv_pic2 = (MyImageView)findViewById(R.id.iv_pic2);
		iv_pic3 = (MyImageView)findViewById(R.id.iv_pic3);
		btn_watch_company_detail = (Button)findViewById(R.id.btn_watch_company_detail);
		// The four detail rows start hidden. Only setData reveals them, and only for the
		// "activity" status, so other statuses and failed loads never show them.
		layout_organizers.setVisibility(View.GONE);
		layout_start_time.setVisibility(View.GONE);
		layout_end_time.setVisibility(View.GONE);
		layout_venue.setVisibility(View.GONE);
		// Without a connection only a toast is shown. No request is made and nothing retries it,
		// so the screen keeps its empty views.
		if(NetworkUtil.CheckNetWork(RecommendEventActivity.this)){
			new QueryEventAsyncTask().execute();
		}else{
			MyToast.makeText(RecommendEventActivity.this, "当前设备没有网络连接！");
		}
	}
	
	private void setData(){
		// The status decides the header and the detail rows: "activity" shows all four rows, while
		// "venture" and any other value only change the header text.
		if("activity".equals(event.getStatus())){
			tv_header.setText("活动");
			layout_organizers.setVisibility(View.VISIBLE);
			layout_start_time.setVisibility(View.VISIBLE);
			layout_end_time.setVisibility(View.VISIBLE);
			layout_venue.setVisibility(View.VISIBLE);
			tv_organizers.setText(this.event.getOrganizers());
			tv_start_time.setText(this.event.getHoldTime());
			tv_end_time.setText(this.event.getEndTime());
			tv_venue.setText(this.event.getActivitiesPlace());
		}else if("venture".equals(event.getStatus())){
			tv_header.setText("创业");
		}else{
			tv_header.setText("等你来");
		}
		tv_title.setText(this.event.getTitle());
		// These rows are filled for every status, but they stay hidden unless the status was
		// "activity".
		tv_organizers.setText(this.event.getOrganizers());
		tv_start_time.setText(this.event.getHoldTime());
		tv_end_time.setText(this.event.getEndTime());
		tv_venue.setText(this.event.getActivitiesPlace());
		// Each content block gets two full-width spaces as a first-line indent, or is hidden when
		// its text is the empty string.
		if(!"".equals(event.getContent1())){
			tv_content1.setText("　　"+event.getContent1());
		}else{
			tv_content1.setVisibility(View.GONE);
		}
		if(!"".equals(event.getContent2())){
			tv_content2.setText("　　"+event.getContent2());
		}else{
			tv_content2.setVisibility(View.GONE);
		}
		if(!"".equals(event.getContent3())){
			tv_content3.setText("　　"+event.getContent3());
		}else{
			tv_content3.setVisibility(View.GONE);
		}
		// The same placeholder is used for loading, empty URI and failure. Images are cached in
		// memory and on disk and decoded as RGB_565, which takes half the memory of ARGB_8888.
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
		// An image view gets a click listener only when it has an image name, so hidden views
		// never reach intentToShower.
		if(!"".equals(event.getImage1())){
			imageLoader.displayImage("http://img.resume-images.example/"+event.getImage1(), iv_pic1, options);
			iv_pic1.setOnClickListener(this);
		}else{
			iv_pic1.setVisibility(View.GONE);
		}
		if(!"".equals(event.getImage2())){
			imageLoader.displayImage("http://img.resume-images.example/"+event.getImage2(), iv_pic2, options);
			iv_pic2.setOnClickListener(this);
		}else{
			iv_pic2.setVisibility(View.GONE);
		}
		if(!"".equals(event.getImage3())){
			imageLoader.displayImage("http://img.resume-images.example/"+event.getImage3(), iv_pic3, options);
			iv_pic3.setOnClickListener(this);
		}else{
			iv_pic3.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onClick(View v) {
		// Maps the three image views to positions 0, 1 and 2 in the original image order;
		// intentToShower turns that into a position in the compacted list.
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
	 * The list skips empty image names, so the tapped index is reduced by the empty images before it.
	 */
	private void intentToShower(int index){
		imageUrlList = new ArrayList<String>();
		if(!"".equals(event.getImage1())){
			imageUrlList.add("http://img.resume-images.example/"+event.getImage1());
		}
		if(!"".equals(event.getImage2())){
			imageUrlList.add("http://img.resume-images.example/"+event.getImage2());
		}
		if(!"".equals(event.getImage3())){
			imageUrlList.add("http://img.resume-images.example/"+event.getImage3());
		}
		intent = new Intent(RecommendEventActivity.this,ImageShowerActivity.class);
		// Example: image1 empty, image2 and image3 set, and a tap on iv_pic3. Index 2, minus 1 for
		// the empty image1, minus 0 for image2, gives 1, which is image3 in the two-item list.
		intent.putExtra("index", index - (index > 0 && "".equals(event.getImage1()) ? 1 : 0)
				- (index > 1 && "".equals(event.getImage2()) ? 1 : 0));
		intent.putStringArrayListExtra("list", imageUrlList);
		startActivity(intent);
	}
	
	/**
	 * 查询活动异步任务
	 */
	class QueryEventAsyncTask extends AsyncTask<String,Void,String>{
		@Override
		protected void onPreExecute() {
			// The dialog is created here on the UI thread and dismissed as the first step of
			// onPostExecute, so it closes on every outcome.
			customLoadingDialog = CustomLoadingDialog.createDialog(RecommendEventActivity.this);
			customLoadingDialog.show();
		}
		@Override
		protected String doInBackground(String... params) {
			// Runs off the UI thread. The request carries only the action name and eid, and the
			// raw response text goes to onPostExecute.
			String result = null;
			Map<String,Object> map = new HashMap<String,Object>();
			map.put("action", "Activities");
			map.put("aid", eid);
			result = HttpUtils_2.requestByPost(url, map);
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			customLoadingDialog.dismiss();
			if(null!=result && !result.trim().equals("")){
				// Prefixing an empty string turns whatever getObjectFromJson returns into text, so
				// it can be compared with the code strings below.
				String resultCode = ""+JsonUtils.getObjectFromJson(result, null, "resultCode", -1);
				// Code "0" leads to parsing. "1002" and "1009" each get their own message, and any
				// other code falls through to the generic one.
				if("0".equals(resultCode)){
					event = (Activities)JsonUtils.getObjectFromJson(result, new Activities(), "Activities", 0);
					if(null!=event){
						setData();
						// comType 0 reads a Company and opens CompanyDetailActivity with its id as
						// a string. comType 1 reads a HumanResource from the same "company" key
						// and passes the whole object as an extra. Any other value leaves the
						// button as it is.
						if(event.getComType()==0){//企业活动
							btn_watch_company_detail.setVisibility(View.VISIBLE);
							company = (Company)JsonUtils.getObjectFromJson(result, new Company(), "company", 0);
							btn_watch_company_detail.setOnClickListener(new OnClickListener(){
								@Override
								public void onClick(View arg0) {
									intent = new Intent(RecommendEventActivity.this,CompanyDetailActivity.class);
									intent.putExtra("comId", company.getId() + "");
									startActivity(intent);
								}
							});
						}else if(event.getComType()==1){//人力资源机构活动
							btn_watch_company_detail.setVisibility(View.VISIBLE);
							humanResource = (HumanResource)JsonUtils.getObjectFromJson(result, new HumanResource(), "company", 0);
							btn_watch_company_detail.setOnClickListener(new OnClickListener(){
								@Override
								public void onClick(View arg0) {
									intent = new Intent(RecommendEventActivity.this,HrcomDetailActivity.class);
									intent.putExtra("hrcom", humanResource);
									startActivity(intent);
								}
							});
						}
					}else{
						MyToast.makeText(RecommendEventActivity.this, "解析活动数据错误，请稍后重试");
					}
				}else if("1002".equals(resultCode)){
					MyToast.makeText(RecommendEventActivity.this, "查询失败，请稍后重试");
				}else if(("1009").equals(resultCode)){
					MyToast.makeText(RecommendEventActivity.this, RecommendEventActivity.this.getString(R.string.repair_time));
				}else{
					MyToast.makeText(RecommendEventActivity.this, "查询失败，未知错误");
				}
			}else{
				// A null or blank response ends here.
				MyToast.makeText(RecommendEventActivity.this, "查询失败，请检查网络或稍后重试");
			}
		}
	}
}
