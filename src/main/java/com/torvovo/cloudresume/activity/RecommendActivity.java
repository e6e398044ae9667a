/*
 * Shows a paged list of recommended jobs for the user whose userId arrives in the launching
 * intent. onCreate registers a receiver for the "LocationOk" broadcast and asks the application
 * for a location fix; the broadcast supplies latitude, longitude and city, after which initView
 * wires up the XListView and starts the first QueryRecommendAsyncTask. Each task posts the user,
 * coordinates, city and page number, then on the UI thread adds the parsed jobs and companies to
 * allJobs and allCompanys, which MyAdapter reads to draw rows. Pull-to-refresh and a city change
 * from ProvincesActivity reset the page and the lists, while load-more asks for the next page.
 */
package com.torvovo.cloudresume.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvovo.cloudresume.MyApplication;
import com.torvovo.cloudresume.R;
import com.torvovo.cloudresume.entity.Company;
import com.torvovo.cloudresume.entity.Job;
import com.torvovo.cloudresume.util.HttpUtils_2;
import com.torvovo.cloudresume.util.JsonUtils;
import com.torvovo.cloudresume.util.NetworkUtil;
import com.torvovo.cloudresume.util.StringUtil;
import com.torvovo.cloudresume.view.CustomLoadingDialog;
import com.torvovo.cloudresume.view.MyToast;
import com.torvovo.cloudresume.view.RoundedImageView;
import com.torvovo.cloudresume.view.XListView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecommendActivity extends BaseActivity implements View.OnClickListener,XListView.IXListViewListener{
	/**
	 * Endpoint for every recommendation request; all parameters are sent as a POST built in
	 * doInBackground.
	 */
	private String url="http://203.0.113.10:8280/cloudresume_db/restful/jobServlet";//请求地址
	private Intent intent;
	private DisplayImageOptions options;
	private ImageLoader imageLoader=ImageLoader.getInstance();
	/**
	 * Set by onRefresh and cleared by onLoadMore; onPostExecute reads it to decide whether to
	 * empty the accumulated lists before adding the new page.
	 */
	private boolean isRefresh=false;//判断是否刷新
	/**
	 * When true, the next task shows the loading dialog in onPreExecute and flips this back to
	 * false, so the dialog appears only on the first load and after a city change.
	 */
	private boolean firstLoading=true;//首次加载
	/**
	 * Sent as "startIndex"; onPostExecute increments it after each successful response, and
	 * refresh or a city change resets it to 1.
	 */
	private int startIndex=1;//从1开始
	
	/**
	 * Stays 0 unless the launching intent carries a nonzero "userId"; 0 makes onCreate show an
	 * error and finish.
	 */
	private int userId=0;
	private BroadcastReceiver broadcastReceiver;
	private MyApplication myApplication;
	/**
	 * latitude and longitude are the raw strings from the location broadcast; they go with every
	 * request and are parsed with Double.parseDouble in getView to compute row distances.
	 */
	private String latitude;
	private String longitude;
	/**
	 * Sent as "city"; replaced by the value saved in shared preferences when the user picks
	 * another city.
	 */
	private String location;
	
	//控件
	private TextView tv_header;//标题栏
	private XListView list_recommend;//列表
	private MyAdapter myAdapter;//列表adapter
	private LinearLayout layout_loding;//加载页面
	private ImageView icon_loading;//加载图片
	
	//切换城市
	private TextView tv_text;
	private FrameLayout layout_text;
	private SharedPreferences sharedPreferences;
	
	/**
	 * jobs and companys hold only the page just parsed, while allJobs and allCompanys accumulate
	 * every page and back the adapter.
	 */
	private List<Job> jobs;//解析出来的数据存储在这
	/**
	 * Keyed by the job id as a string, as the lookups in getView and onItemClick show.
	 */
	private Map<String, Company> companys;
	private List<Job> allJobs;
	private Map<String, Company> allCompanys;
	private CustomLoadingDialog customLoadingDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommend);
		
		// With no extras at all, nothing is set up and the screen stays on the inflated layout.
		Bundle bundle=getIntent().getExtras();
		if(bundle!=null){
			userId=bundle.getInt("userId");
			if(userId!=0){
				tv_header=(TextView)findViewById(R.id.tv_header);
				tv_header.setText(getString(R.string.recommend));
				//等待获取定位坐标
				layout_loding=(LinearLayout)findViewById(R.id.layout_loding);
				icon_loading=(ImageView)findViewById(R.id.icon_loading);
				Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
		                this, R.anim.loading_animation);
				icon_loading.startAnimation(hyperspaceJumpAnimation); 
				list_recommend=(XListView)findViewById(R.id.list_recommend);
				
				//注册广播，接收经纬度和城市
				broadcastReceiver = new BroadcastReceiver() {

					@Override
					public void onReceive(Context context, Intent intent) {
						// Failure is reported as "0" in all three extras; only that exact
						// combination finishes the activity, otherwise the loading view is swapped
						// for the list.
						latitude=intent.getStringExtra("latitude");
						longitude=intent.getStringExtra("longitude");
						location=intent.getStringExtra("city");
						if("0".equals(latitude)&&"0".equals(longitude)&&"0".equals(location)){
							MyToast.makeText(RecommendActivity.this, "定位服务暂不可用，请稍后再试");
							finish();
						}else{
							layout_loding.setVisibility(View.GONE);
							list_recommend.setVisibility(View.VISIBLE);
							// Runs on every LocationOk broadcast received, each time creating
							// fresh lists and a fresh adapter and issuing a new request.
							initView();
						}
					}
				};
				IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction("LocationOk");
				registerReceiver(broadcastReceiver, intentFilter);
				myApplication=(MyApplication)getApplication();//请求定位，结果通过广播返回
				// The result comes back later through the LocationOk broadcast, so the list is not
				// set up until then.
				myApplication.requestLocationInfo();
			}else{
				MyToast.makeText(this,getString(R.string.program_exception));
				finish();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver is only created when userId was nonzero, so without this check a receiver
		// that was never registered would be unregistered.
		if(broadcastReceiver!=null){
			unregisterReceiver(broadcastReceiver);//取消注册广播
		}
	}
	
	private void initView(){
		tv_text=(TextView)findViewById(R.id.tv_text);
		tv_text.setText("切换城市");
		layout_text=(FrameLayout)findViewById(R.id.layout_text);
		layout_text.setOnClickListener(this);
		allJobs=new ArrayList<Job>();
		allCompanys=new HashMap<String, Company>();
		
		//初始化工作
		options=new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.image_loading_200_200)
				.showImageForEmptyUri(R.drawable.image_loading_200_200)
				.showImageOnFail(R.drawable.image_loading_200_200)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.build();
		
		// The adapter reads allJobs and allCompanys directly, so every change to them must be
		// followed by notifyDataSetChanged.
		myAdapter=new MyAdapter(this);
		list_recommend.setAdapter(myAdapter);
		list_recommend.setXListViewListener(this);
		// Enabled here and again on refresh or city change; onPostExecute turns it off when the
		// last page or an empty page arrives.
		list_recommend.setPullLoadEnable(true);
		list_recommend.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// Row positions are offset by one from allJobs indices, so position 1 shows
			// allJobs[0]; a job with no entry in allCompanys is not opened.
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position从1开始
				if(allCompanys.get(allJobs.get(position-1).getId()+"")!=null){//说明该工作还存在
					intent=new Intent(RecommendActivity.this,WorkDetailNewActivity.class);
					intent.putExtra("jobid", allJobs.get(position-1).getId()+"");
					startActivity(intent);
				}else{
					MyToast.makeText(RecommendActivity.this, "企业或职位已删除，无法查看");
				}
			}
		});
		
		//请求数据
		if(NetworkUtil.CheckNetWork(this)){
			QueryRecommendAsyncTask queryRecommendAsyncTask=new QueryRecommendAsyncTask();
			queryRecommendAsyncTask.execute();
		}else{
			MyToast.makeText(this,"当前设备没有网络连接！");
		}
	}
	
	@Override
	public void onRefresh() {
		if(NetworkUtil.CheckNetWork(this)){
			// Clearing before the request makes stale rows disappear at once; onPostExecute clears
			// again because isRefresh is true.
			allJobs.clear();
			allCompanys.clear();
			myAdapter.notifyDataSetChanged();
			startIndex=1;//重置起始下标
			list_recommend.setPullLoadEnable(true);
			// Must be set before execute so that onPostExecute sees it.
			isRefresh=true;
			QueryRecommendAsyncTask queryRecommendAsyncTask=new QueryRecommendAsyncTask();
			queryRecommendAsyncTask.execute();
		}else{
			MyToast.makeText(this,"当前设备没有网络连接！");
		}
	}
	
	@Override
	public void onLoadMore() {
		if(NetworkUtil.CheckNetWork(this)){
			// Cleared so the next page is appended rather than replacing the list.
			isRefresh=false;
			QueryRecommendAsyncTask queryRecommendAsyncTask=new QueryRecommendAsyncTask();
			queryRecommendAsyncTask.execute();
		}else{
			MyToast.makeText(this,"当前设备没有网络连接！");
		}
	}
	
	/**
	 * Called at the start of every onPostExecute, success or failure, so both spinners stop and
	 * the header shows the current time as the last refresh.
	 */
	private void onLoad() {
		//进行刷新或停止刷新等ui操作
		list_recommend.stopRefresh();//下拉停止刷新
		list_recommend.stopLoadMore();//上拉停止刷新
		String dateString=DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
				DateUtils.FORMAT_ABBREV_ALL |
				DateUtils.FORMAT_SHOW_DATE |
				DateUtils.FORMAT_SHOW_TIME);
		list_recommend.setRefreshTime(dateString);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_text://切换城市
			intent=new Intent(this,ProvincesActivity.class);
			// Request code 0 is what onActivityResult matches to reload for the new city.
			startActivityForResult(intent, 0);
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==RESULT_OK){
			switch (requestCode) {
			case 0://重新请求数据
				// An empty or missing "location" keeps the current city; latitude and longitude
				// are not changed here, so distances stay relative to the located position.
				sharedPreferences=getSharedPreferences("com.torvovo.cloudresume.activity_temp", 0);
				String location=sharedPreferences.getString("location", "");
				if(!"".equals(location)){
					this.location=location;
				}
				if(NetworkUtil.CheckNetWork(this)){
					allJobs.clear();
					allCompanys.clear();
					myAdapter.notifyDataSetChanged();
					startIndex=1;//重置起始下标
					list_recommend.setPullLoadEnable(true);
					// Resetting this makes the loading dialog show again for the new city.
					firstLoading=true;
					QueryRecommendAsyncTask queryRecommendAsyncTask=new QueryRecommendAsyncTask();
					queryRecommendAsyncTask.execute();
				}else{
					MyToast.makeText(this,"当前设备没有网络连接！");
				}
				break;

			default:
				break;
			}
		}
	}
	
	/**
	 * Draws one row per entry of allJobs, taking company name, logo and certification from
	 * allCompanys.
	 */
	class MyAdapter extends BaseAdapter{
		private LayoutInflater inflater;
		
		private MyAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return allJobs.size();
		}

		@Override
		public Object getItem(int position) {
			return allJobs.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so ids change whenever the lists are rebuilt.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder=null;
			// Rows are recycled; the holder kept in the tag spares repeated findViewById calls.
			if(convertView==null){
				convertView=inflater.inflate(R.layout.fragment_work_list_item, null);
				holder=new ViewHolder();
				holder.job_logo=(RoundedImageView)convertView.findViewById(R.id.job_logo);
				holder.company_name=(TextView)convertView.findViewById(R.id.company_name);
				holder.job_name=(TextView)convertView.findViewById(R.id.job_name);
				holder.job_salary=(TextView)convertView.findViewById(R.id.job_salary);
				holder.address=(TextView)convertView.findViewById(R.id.address);
				holder.time=(TextView)convertView.findViewById(R.id.time);
				holder.distance=(TextView)convertView.findViewById(R.id.distance);
				holder.authenticate=(TextView)convertView.findViewById(R.id.authenticate);
				holder.welfare1=(TextView)convertView.findViewById(R.id.welfare1);
				holder.welfare2=(TextView)convertView.findViewById(R.id.welfare2);
				holder.welfare3=(TextView)convertView.findViewById(R.id.welfare3);
				holder.welfare4=(TextView)convertView.findViewById(R.id.welfare4);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder)convertView.getTag();
			}
			// Every optional view is reset because a recycled row still carries the state of the
			// job it showed before.
			holder.authenticate.setVisibility(View.GONE);
			holder.welfare1.setVisibility(View.GONE);
			holder.welfare2.setVisibility(View.GONE);
			holder.welfare3.setVisibility(View.GONE);
			holder.welfare4.setVisibility(View.GONE);
			holder.distance.setVisibility(View.VISIBLE);
			
			// A category such as "A-B-C" shows only its last part, "C".
			if(allJobs.get(position).getCategory().indexOf("-")!=-1){//说明有子类
				String[] str=allJobs.get(position).getCategory().split("-");
				holder.job_name.setText(str[str.length-1]);//获取数组最后一项
			}else{//没有子类
				holder.job_name.setText(allJobs.get(position).getCategory());
			}
			holder.job_salary.setText(allJobs.get(position).getWorkPay());//设置薪水
			// Commas become slashes so either separator splits the list: "a,b/c,d,e" gives five
			// parts, of which four are shown with an ellipsis on the fourth. An empty string or
			// "无" shows no tags.
			String fuli=allJobs.get(position).getWelfare().replace(",", "/");
			if(!"".equals(fuli)&&!"无".equals(fuli)){//如果福利存在且不为无
				String[] s=fuli.split("/");
				if(s.length==1){
					holder.welfare1.setVisibility(View.VISIBLE);
					holder.welfare1.setText(s[0]);
				}else if(s.length==2){
					holder.welfare1.setVisibility(View.VISIBLE);
					holder.welfare1.setText(s[0]);
					holder.welfare2.setVisibility(View.VISIBLE);
					holder.welfare2.setText(s[1]);
				}else if(s.length==3){
					holder.welfare1.setVisibility(View.VISIBLE);
					holder.welfare1.setText(s[0]);
					holder.welfare2.setVisibility(View.VISIBLE);
					holder.welfare2.setText(s[1]);
					holder.welfare3.setVisibility(View.VISIBLE);
					holder.welfare3.setText(s[2]);
				}else if(s.length==4){
					holder.welfare1.setVisibility(View.VISIBLE);
					holder.welfare1.setText(s[0]);
					holder.welfare2.setVisibility(View.VISIBLE);
					holder.welfare2.setText(s[1]);
					holder.welfare3.setVisibility(View.VISIBLE);
					holder.welfare3.setText(s[2]);
					holder.welfare4.setVisibility(View.VISIBLE);
					holder.welfare4.setText(s[3]);
				}else if(s.length>4){
					holder.welfare1.setVisibility(View.VISIBLE);
					holder.welfare1.setText(s[0]);
					holder.welfare2.setVisibility(View.VISIBLE);
					holder.welfare2.setText(s[1]);
					holder.welfare3.setVisibility(View.VISIBLE);
					holder.welfare3.setText(s[2]);
					holder.welfare4.setVisibility(View.VISIBLE);
					holder.welfare4.setText(s[3]+"…");
				}
			}
			holder.address.setText(allJobs.get(position).getWorkplace());//设置地址
			String time=allJobs.get(position).getOrderTime();//设置时间
			if(time!=null&&!"".equals(time)){
				// For a value shaped "yyyy-MM-dd HH:mm:ss" this keeps "MM-dd HH:mm": it starts
				// after the first dash and drops the last three characters.
				time=time.substring(time.indexOf("-")+1, time.length()-3);//去除掉年份和最后的秒
				holder.time.setText(time);
			}else{
				holder.time.setText("");
			}
			
            if(allJobs.get(position).getLng()!=null&&allJobs.get(position).getLat()!=null){
            	// Two decimals, so a distance of 3.456 is shown as "3.46km"; a job without
            	// coordinates shows no distance.
            	DecimalFormat df = new DecimalFormat("0.00");//设置距离格式
            	holder.distance.setText(df.format(StringUtil.Distance(Double.parseDouble(latitude), Double.parseDouble(longitude),
            			allJobs.get(position).getLat(), allJobs.get(position).getLng()))+"km");
			}else{
				holder.distance.setText("");
			}
            
			//设置logo和公司名称和是否认证
            if(allCompanys.get(allJobs.get(position).getId()+"")!=null){
            	// The company map is looked up by the job's id, so each job carries its own
            	// company entry.
            	holder.company_name.setText(allCompanys.get(allJobs.get(position).getId()+"").getName());//设置公司名称
            	// The logo field is appended to a fixed host prefix; options supply the
            	// placeholder for loading, empty and failed images.
            	imageLoader.displayImage("http://img.jobsite.example/"+allCompanys.get(allJobs.get(position).getId()+"").getLogo(), holder.job_logo,options);//设置logo   
            	//设置是否认证
            	int authType=allCompanys.get(allJobs.get(position).getId()+"").getAuthType();
            	// Only authType 1 shows the badge; any other value leaves it hidden from the reset
            	// above.
            	if(authType==1){
					holder.authenticate.setVisibility(View.VISIBLE);
					holder.authenticate.setText(getString(R.string.authenticate));
				}
            }else{//未找到该公司，说明该公司已被注销
            	// A missing entry gets placeholder text and a drawable loaded through the image
            	// loader's drawable scheme.
            	holder.company_name.setText("已注销企业");
            	imageLoader.displayImage("drawable://2130837779", 
        				holder.job_logo,options);
            }
			
			return convertView;
		}
	}
	
	/**
	 * One task per request; each reads the shared fields startIndex, isRefresh, latitude,
	 * longitude and location when it runs.
	 */
	class QueryRecommendAsyncTask extends AsyncTask<String, Void, String>{
		@Override
		protected void onPreExecute() {
			if(firstLoading){
				firstLoading=false;
				customLoadingDialog=CustomLoadingDialog.createDialog(RecommendActivity.this);
				customLoadingDialog.show();
			}
		}
		
		@Override
		protected String doInBackground(String... args) {
			Map<String, Object> params=new HashMap<String, Object>();
			params.put("action","forme");//找我推荐的接口
			params.put("uid",userId);
			params.put("ulat",latitude);
			params.put("ulng",longitude);
			params.put("city",location);
			params.put("startIndex",startIndex);
			// A null or blank result is treated by onPostExecute as a network failure.
			String result=HttpUtils_2.requestByPost(url, params);
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			// Once a dialog has been created, every later task also calls dismiss on it.
			if(customLoadingDialog!=null){
				customLoadingDialog.dismiss();
			}
			onLoad();//还原界面UI
			if(result!=null&&!result.trim().equals("")){
				// "0" means success; 1002, 1012 and 1009 get their own messages, and any other
				// code a generic failure.
				String resultCode=JsonUtils.getObjectFromJson(result, null, "resultCode", -1)+"";
				if("0".equals(resultCode)){
					jobs=(List<Job>)JsonUtils.getObjectFromJson(result, new Job(), "jobs", 1);
					companys=(Map<String, Company>)JsonUtils.getObjectFromJson(result, new Company(), "company", 2);
					String page=JsonUtils.getObjectFromJson(result, null, "page", -1)+"";//判断是否为最后一页
					// Incremented before the last-page check, so the next load-more asks for the
					// following page even when further loading is then turned off.
					startIndex++;
					if("1006".equals(page)){
						list_recommend.setPullLoadEnable(false);
					}
					if(jobs==null){
						MyToast.makeText(RecommendActivity.this, "解析数据时发生错误");
					}else{
						if(jobs.size()==0){
							MyToast.makeText(RecommendActivity.this, "暂无推荐职位");
							// An empty page also turns off load-more, so the list stops asking
							// past the end.
							list_recommend.setPullLoadEnable(false);
						}else{
							if(isRefresh){//刷新操作就清空数据
								allJobs.clear();
								allCompanys.clear();
							}
							allJobs.addAll(jobs);//将加载到的内容添加进去
							// putAll lets a later page overwrite an entry with the same job id
							// key.
							allCompanys.putAll(companys);
							myAdapter.notifyDataSetChanged();
						}
					}
				}else if("1002".equals(resultCode)){
					MyToast.makeText(RecommendActivity.this, "查询失败，请稍后重试");
				}else if("1012".equals(resultCode)){
					MyToast.makeText(RecommendActivity.this, "你还未填写期望从事职位，请先完善简历信息");
				}else if("1009".equals(resultCode)){
					MyToast.makeText(RecommendActivity.this,getString(R.string.repair_time));
				}else{
					MyToast.makeText(RecommendActivity.this, "查询失败，未知错误");
				}
			}else{
				MyToast.makeText(RecommendActivity.this, "查询失败，请检查网络或稍后重试");
			}
		}
	}
	
	/**
	 * Holds the views of one row so getView can refill a recycled row without searching the layout
	 * again.
	 */
	public class ViewHolder{
		public RoundedImageView job_logo;
		public TextView company_name;
		public TextView job_name;
		public TextView job_salary;
		public TextView address;
		public TextView distance;
		public TextView time;
		public TextView authenticate;
		public TextView welfare1;
		public TextView welfare2;
		public TextView welfare3;
		public TextView welfare4;
	}
}
