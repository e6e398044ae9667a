/*
 * Drives a company-side management screen: it inflates the layout, wires header and tile clicks to
 * either start another activity or show a placeholder toast, and feeds a pull-to-refresh list of
 * job applications. Each refresh, load-more or category pick runs ComJobApplyAsyncTask, which
 * posts the current filters and page number to a servlet. The task parses the JSON reply into one
 * page of applications plus job, user and company maps keyed by application id. It merges them
 * into the accumulated "all" collections that MyAdapter renders. The fields startIndex, isRefresh
 * and firstLoading are shared between the callbacks and the task, so a reset must happen before
 * execute is called.
 */
package com.torvovo.cloudresume.manage.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvovo.cloudresume.MyApplication;
import com.torvovo.cloudresume.activity.R;
import com.torvovo.cloudresume.entity.Company;
import com.torvovo.cloudresume.entity.Job;
import com.torvovo.cloudresume.entity.JobApplication;
import com.torvovo.cloudresume.entity.User;
import com.torvovo.cloudresume.util.HttpUtils_2;
import com.torvovo.cloudresume.util.JsonUtils;
import com.torvovo.cloudresume.util.NetworkUtil;
import com.torvovo.cloudresume.view.ADPager;
import com.torvovo.cloudresume.view.CustomLoadingDialog;
import com.torvovo.cloudresume.view.MyToast;
import com.torvovo.cloudresume.view.MyViewPager;
import com.torvovo.cloudresume.view.RoundedImageView;
import com.torvovo.cloudresume.view.XListView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;

/**
 *Company端HRapply页面
 *CompanycomMessageFragment
 */
public class CompanycomMessageFragment extends Fragment implements XListView.IXListViewListener,View.OnClickListener {

	private ImageView myMessage;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private MyAdapter myAdapter;

	/**
	 * These four fields hold only the page parsed by the latest successful response; they are
	 * overwritten on every call to onPostExecute.
	 */
	private List<JobApplication> hrapplyList;
	private Map<String,Job> jobmap;
	private Map<String,User> usermap;
	private Map<String,Company> commap;
	private Company company;
	/**
	 * The accumulated collections behind MyAdapter. The maps are keyed by the application id as a
	 * String, matching the getId()+"" lookups in getView, so every map entry belongs to one row.
	 */
	private List<JobApplication> allhrapplyList;
	private Map<String,Company> allcommap;
	private Map<String,Job> alljobmap;
	private Map<String,User> allusermap;
	private String applyTime;
	/**
	 * Endpoint that every list request from doInBackground is posted to.
	 */
	private String url="http://203.0.113.10:8280/cloudresume_db/restful/jobApplicationServlet";
	/**
	 * Category filter sent with each request; a picker result of "全部" is stored as the empty
	 * string.
	 */
	private String category;

	/**
	 * When 1, rows show a company looked up per application in allcommap; otherwise every row
	 * shows the single company from the last response.
	 */
	private int comType=0;
	private int cid=0;

	private View choice_com;
	private TextView choice_company;

	private MyApplication myApplication;
	private Intent intent;
	private DisplayImageOptions options;
	/**
	 * True makes onPostExecute clear the accumulated collections before merging, so the page
	 * replaces the list; onLoadMore sets it false so the page is appended.
	 */
	private boolean isRefresh=false;
	/**
	 * Only an execution started while this is true shows the loading dialog; it is reset to true
	 * after a new category pick.
	 */
	private boolean firstLoading = true;
	/**
	 * Page number sent to the server. It starts at 1, is reset to 1 by refresh and by a category
	 * pick, and is incremented after each response whose resultCode is "0".
	 */
	private int startIndex = 1;
	
	/*
	 * 时间
	 */
	private boolean mFired = false;
	private Date nowDate = new Date();
	private DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
	private Calendar calendar;
	private DatePickerDialog datePickerDialog;
	private View view;
	private CustomLoadingDialog customLoadingDialog;


	private ScheduledExecutorService scheduledExecutorService;
	/**
	 * Indicator dots for the ad pager; onPageSelected marks the one matching the selected page.
	 */
	private ImageView[] points;//用来显示轮播中的点
	private int curIndex=0;
	private ArrayList<String> adList;
	private ArrayList<ArrayList<String>> allAdsList;
	private MyViewPager adViewPager;//用来显示广告页面的viewPager
	private AdViewPagerAdapter adViewPagerAdapter;//显示界面viewpager的适配器
	private LinearLayout layout_points;//用来循环更换点的linearLayout
	private ImageView point;
	private View choice_time;
	private TextView time;
	
	private TextView tv_resume_add;
	private TextView tv_resume_unlook;
	private TextView tv_resume_nearby;
	private TextView tv_resume_total;
	private TextView tv_jobs_num;
	private TextView tv_attentions_num;
	private TextView tv_moments_num;
	private TextView tv_message_num;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework attaches the returned view itself.
		view=inflater.inflate(R.layout.fragment_company_recruitment, container,false);
		// Must run after view is assigned, since every lookup in initView goes through view.
		initView();
		return view;
	}
	private TextView tv_header;
	private TextView tv_edit;
    
    private FrameLayout layout_img_text;

	private RelativeLayout rl_resume_add;
	private LinearLayout ll_resume_unlook;
	private LinearLayout ll_resume_nearby;
	private LinearLayout ll_resume_total;
	
	private LinearLayout ll_jobs_num;
	private LinearLayout ll_attentions_num;
	private LinearLayout ll_moments_num;
	private LinearLayout ll_message_num;
	
	private XListView list_hrapply;
	
	/**
	 * Sets the header texts and registers this fragment as click listener on the publish button
	 * and the eight statistic tiles, so that onClick can dispatch by id.
	 */
	private void initView() {
		
		tv_header = (TextView) view.findViewById(R.id.tv_header);
		tv_header.setText("管理");
		
		tv_edit = (TextView) view.findViewById(R.id.tv_edit);
		tv_edit.setText("发职位");
		
		layout_img_text = (FrameLayout) view.findViewById(R.id.layout_img_text);
		layout_img_text.setOnClickListener(this);
		
		tv_resume_add = (TextView) view.findViewById(R.id.tv_resume_add);
		tv_resume_unlook = (TextView) view.findViewById(R.id.tv_resume_unlook);
		tv_resume_nearby = (TextView) view.findViewById(R.id.tv_resume_nearby);
		tv_resume_total = (TextView) view.findViewById(R.id.tv_resume_total);
		
		tv_jobs_num = (TextView) view.findViewById(R.id.tv_jobs_num);
		tv_attentions_num = (TextView) view.findViewById(R.id.tv_attentions_num);
		tv_moments_num = (TextView) view.findViewById(R.id.tv_moments_num);
		tv_message_num = (TextView) view.findViewById(R.id.tv_message_num);
		
		
		rl_resume_add = (RelativeLayout) view.findViewById(R.id.rl_resume_add);
		rl_resume_add.setOnClickListener(this);
		
		ll_resume_unlook = (LinearLayout) view.findViewById(R.id.ll_resume_unlook);
		ll_resume_unlook.setOnClickListener(this);
		
		ll_resume_nearby = (LinearLayout) view.findViewById(R.id.ll_resume_nearby);
		ll_resume_nearby.setOnClickListener(this);
		
		ll_resume_total = (LinearLayout) view.findViewById(R.id.ll_resume_total);
		ll_resume_total.setOnClickListener(this);
		
		ll_jobs_num = (LinearLayout) view.findViewById(R.id.ll_jobs_num);
		ll_jobs_num.setOnClickListener(this);
		
		ll_attentions_num = (LinearLayout) view.findViewById(R.id.ll_attentions_num);
		ll_attentions_num.setOnClickListener(this);
		
		ll_moments_num = (LinearLayout) view.findViewById(R.id.ll_moments_num);
		ll_moments_num.setOnClickListener(this);
		
		ll_message_num = (LinearLayout) view.findViewById(R.id.ll_message_num);
		ll_message_num.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		// Only rl_resume_add, ll_jobs_num and layout_img_text start activities; the other tiles
		// just show a toast.
		switch (v.getId()) {
		
		/**
		 * 简历
		 */
		//新增简历
		case R.id.rl_resume_add:
			intent = new Intent(getActivity(), CompanyResumeActivity.class);
			startActivity(intent);
			break;

			//未查看简历
		case R.id.ll_resume_unlook:
			MyToast.makeText(getActivity(), "我将进入未查看简历界面");
			break;
			
			//附近适合简历
		case R.id.ll_resume_nearby:
			MyToast.makeText(getActivity(), "我将进入附近适合简历界面");
			break;
			
			//累计简历
		case R.id.ll_resume_total:
			MyToast.makeText(getActivity(), "我将进入累计简历界面");
			break;
			
		/**
		 *更多网宿	
		 */
		//职位
		case R.id.ll_jobs_num:
			intent = new Intent(getActivity(),CompanyJobsAvtivity.class);
			startActivity(intent);
			break;
			
			//关注
		case R.id.ll_attentions_num:
			MyToast.makeText(getActivity(), "我将进入关注界面");
			break;
			
			//企业活动
		case R.id.ll_moments_num:
			MyToast.makeText(getActivity(), "我将进入企业活动界面");
			break;
			
			//企业信息包
		case R.id.ll_message_num:
			MyToast.makeText(getActivity(), "我将进入企业信息包界面");
			break;
			
		/**
		 * 发职位
		 */
		case R.id.layout_img_text:
			intent = new Intent(getActivity(), PublishJobActivity.class);
			// The publish screen gets comId as a String extra with the fixed value shown, not the
			// cid field.
			intent.putExtra("comId", "98");
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK reply with request code 1 (the category picker) is handled; anything
		// else is ignored.
		if(resultCode==Activity.RESULT_OK){
			switch (requestCode) {
			case 1:
				choice_company.setText(data.getStringExtra("result"));
				category=data.getStringExtra("result");
				if("全部".equals(category)){
					category="";
				}
				//清空所有数据
				allhrapplyList.clear();
				// allcommap is cleared only for comType 1 because only then does onPostExecute
				// fill it.
				if(comType==1){
					allcommap.clear();
				}
				alljobmap.clear();
				allusermap.clear();
				myAdapter.notifyDataSetChanged();
				//重新允许上拉加载
				firstLoading = true;
				// The list restarts from page 1. Pull-load is re-enabled because a previous
				// last-page or empty response may have switched it off.
				startIndex=1;
				list_hrapply.setPullLoadEnable(true);
				//加载职位申请列表
				new ComJobApplyAsyncTask().execute(applyTime,cid+"",category,comType+"");
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onRefresh() {
		// Without a network the method only shows a toast; nothing is cleared and no task starts.
		if(NetworkUtil.CheckNetWork(getActivity())){
			//清空所有数据
			allhrapplyList.clear();
			if(comType==1){
				allcommap.clear();
			}
			alljobmap.clear();
			allusermap.clear();
			myAdapter.notifyDataSetChanged();
			//重新允许上拉加载
			startIndex=1;
			list_hrapply.setPullLoadEnable(true);
			// The list was already emptied above, and isRefresh makes onPostExecute clear again
			// before merging, so rows appear only when the response arrives.
			isRefresh=true;
			// Only when neither filter has been set yet are both replaced by empty strings; if
			// just one is null it is sent as it is.
			if(applyTime==null&&category==null){
				applyTime="";
				category="";
				new ComJobApplyAsyncTask().execute(applyTime,cid+"",category,comType+"");
			}else{
				new ComJobApplyAsyncTask().execute(applyTime,cid+"",category,comType+"");
			}
		}else{
			MyToast.makeText(getActivity(), "当前设备没有网络连接！");
		}
	}

	@Override
	public void onLoadMore() {
		if(NetworkUtil.CheckNetWork(getActivity())){
			// Keeps the accumulated rows so the next page, chosen by the current startIndex, is
			// appended.
			isRefresh=false;
			if(applyTime==null&&category==null){
				applyTime="";
				category="";
				new ComJobApplyAsyncTask().execute(applyTime,cid+"",category,comType+"");
			}else{
				new ComJobApplyAsyncTask().execute(applyTime,cid+"",category,comType+"");
			}
		}else{
			MyToast.makeText(getActivity(), "当前设备没有网络连接！");
		}
	}
	/**
	 * Stops both the refresh and the load-more indicators whichever one ran. The refresh time
	 * label is updated only while the fragment is still attached, since it needs a Context.
	 */
	private void onLoad() {
		list_hrapply.stopRefresh();
		list_hrapply.stopLoadMore();
		if(getActivity() != null){
			String time = DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME|DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_ABBREV_ALL);
			list_hrapply.setRefreshTime(time);
		}
	}
	/**
	 * 广告ViewPager适配器
	 *AdViewPagerAdapter
	 */
	class AdViewPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			// One page per inner list in allAdsList; each page is an ADPager built from that list.
			return allAdsList.size();
		}
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Identity works because instantiateItem returns the added view itself as the key
			// object.
			return arg0 == arg1;
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ADPager adPager = new ADPager(getActivity());
			adPager.setData(allAdsList.get(position),getActivity());
			((ViewPager)container).addView(adPager);
			return adPager;
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager)container).removeView((ADPager)object);
		}
	}
	
	/**
	 * 广告OnPageChangeListener
	 *AdViewPagerChangeListener
	 */
	class AdViewPagerChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		@Override
		public void onPageSelected(int position) {
			//循环点的显示
			curIndex=position;
			// Each dot is first set focused, then every dot but the selected one is reset; for
			// example, position 2 of 4 leaves dot 2 focused and dots 0, 1 and 3 unfocused.
			for(int i=0;i<points.length;i++){
				points[i].setImageDrawable(getResources().getDrawable(R.drawable.page_indicator_focused));
				if(position!=i){
					points[i].setImageDrawable(getResources().getDrawable(R.drawable.page_indicator_unfocused));
				}
			}
		}
	}
	/**
	 * 在界面上显示数据
	 */
	public class ViewHolder {
		public RoundedImageView uphoto;
		public TextView uname;
		public TextView job;
		public TextView time;
		public TextView state;
		public TextView company_name;
	}
	/**
	 * Renders allhrapplyList and resolves job, user and company details for a row through the
	 * application id string key into the accumulated maps.
	 */
	class MyAdapter extends BaseAdapter{

		private LayoutInflater inflater;
		
		private MyAdapter(Context context){
			inflater=LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			return allhrapplyList.size();
		}
		@Override
		public Object getItem(int position) {
			// Returns null, so callers must read the row data from allhrapplyList by position.
			return null;
		}	
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// A new row is inflated only when no recycled view is offered; recycled rows reuse the
			// ViewHolder stored as their tag.
			if(convertView==null){
				convertView=inflater.inflate(R.layout.fragment_company_hrapply_list, null);
				holder=new ViewHolder();
				//头像
				holder.uphoto=(RoundedImageView) convertView.findViewById(R.id.iv_hrapplyer_uphoto);
				//名字
				holder.uname=(TextView)convertView.findViewById(R.id.name);
				//职位名
				holder.job=(TextView)convertView.findViewById(R.id.job);
				//公司名
				holder.company_name=(TextView) convertView.findViewById(R.id.company);
				//状态
				holder.state=(TextView) convertView.findViewById(R.id.state);
				//时间
				holder.time=(TextView)convertView.findViewById(R.id.time);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder)convertView.getTag();
			}
			
			// Only the segment after the last "-" of the job category is shown; for example,
			// "IT-开发-Java" displays "Java", and a category without "-" is shown whole.
			if(alljobmap.get(allhrapplyList.get(position).getId()+"") != null){
				String categoy=alljobmap.get(allhrapplyList.get(position).getId()+"").getCategory();
				if(categoy.indexOf("-")!=-1){
					String[] str = categoy.split("-");
					categoy=str[str.length-1];
					holder.job.setText(categoy);
				}else{
					holder.job.setText(categoy);
				}
			}
			
			// With comType 1, an application with no company entry shows "已注销". Otherwise the name
			// comes from the company parsed in the latest response.
			if(comType==1){
				if(allcommap.get(allhrapplyList.get(position).getId()+"")!=null){
					holder.company_name.setText(allcommap.get(allhrapplyList.get(position).getId()+"").getName());
				}else{
					holder.company_name.setText("已注销");
				}
			}else{
				holder.company_name.setText(company.getName());
			}
			// Status codes 0, 1 and 2 map to the three labels.
			if(allhrapplyList.get(position).getApplyStatus()==0){
				holder.state.setText("申请中");
			}
			if(allhrapplyList.get(position).getApplyStatus()==1){
				holder.state.setText("已通知");
			}
			if(allhrapplyList.get(position).getApplyStatus()==2){
				holder.state.setText("已录用");
			}
			holder.time.setText(allhrapplyList.get(position).getApplyTime());
			
			// Without a user entry the row shows "已注销" in the name field and a bundled drawable
			// as the photo.
			if(allusermap.get(allhrapplyList.get(position).getId()+"") != null){
				holder.uname.setText(allusermap.get(allhrapplyList.get(position).getId()+"").getName());
				imageLoader.displayImage("http://img.photos.example/"+allusermap.get(allhrapplyList.get(position).getId()+"").getPhoto(), holder.uphoto, options);
			}else{
				holder.uname.setText("已注销");
				imageLoader.displayImage("drawable://2130837779",holder.uphoto,options);
			}
			
			return convertView;
		}
	}
	/**
	 *职位申请
	 */
	class ComJobApplyAsyncTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			// The dialog appears only for the first load; later refreshes and load-mores rely on
			// the list's own indicators.
			if(firstLoading){
				firstLoading = false;
				customLoadingDialog = CustomLoadingDialog.createDialog(getActivity());
				customLoadingDialog.show();
			}
		}
		@Override
		protected String doInBackground(String... params) {
			// Request body: the action name, the four filter params in execute order, and the
			// current page.
			Map<String,Object> map=new HashMap<String,Object>();
			map.put("action", "queryapply_time_job");
			map.put("applyTime", params[0]);
			map.put("cid", params[1]);
			map.put("category", params[2]);
			map.put("comType", params[3]);
			// startIndex is read on the background thread when the task runs, so the value reset
			// or incremented before execute is the page requested.
			map.put("startIndex", startIndex);
			return HttpUtils_2.requestByPost(url,map);
		}
		@Override
		protected void onPostExecute(String result) {
			// Dismisses the dialog if one was ever created, and onLoad stops the list indicators
			// before the reply is examined, whatever the outcome.
			if( customLoadingDialog != null ){
				customLoadingDialog.dismiss();
			}
			//完成加载
			onLoad();
			
			// A null or blank reply is treated as a network failure.
			if(result!=null && !result.trim().equals("")){
				// The casts in this block show the last argument choosing the shape read: -1 a
				// plain value, 0 one object, 1 a list, 2 a map. resultCode "0" means success and
				// "1009" shows the maintenance string resource; any other value gives a generic
				// failure toast.
				String resultCode =  JsonUtils.getObjectFromJson(result,null,"resultCode",-1)+"";
				if("0".equals(resultCode)){

					hrapplyList = (List<JobApplication>)JsonUtils.getObjectFromJson(result,new JobApplication(),"hrapplyList",1);
					System.out.println((comType == 1) + "");
					if( comType == 1  ){
						commap=(Map<String,Company>)JsonUtils.getObjectFromJson(result,new Company(),"comsMap",2);
					}else{
						company=(Company)JsonUtils.getObjectFromJson(result,new Company(),"company",0);
					}
					jobmap=(Map<String,Job>)JsonUtils.getObjectFromJson(result,new Job(),"jobMap",2);
					usermap=(Map<String,User>)JsonUtils.getObjectFromJson(result,new User(),"userMap",2);
					String page =  JsonUtils.getObjectFromJson(result,null,"page",-1)+"";

					// The increment happens on every "0" reply, before the list is checked, so a
					// null or empty page still advances the index.
					startIndex++;
					// A page value of "1006" switches off pull-load; an empty list below does the
					// same.
					if("1006".equals(page)){
						list_hrapply.setPullLoadEnable(false);
					}//没有查询到数据
					// A null list means the reply could not be parsed.
					if(hrapplyList==null){
						MyToast.makeText(getActivity(), "解析数据时发生错误");
					}else{
						if(hrapplyList.size()==0){
							MyToast.makeText(getActivity(), "没有搜索到相应职位");
							list_hrapply.setPullLoadEnable(false);
						}else{
							// On a refresh the old rows and maps are cleared here so the new page
							// replaces them. On load-more, putAll overwrites entries whose
							// application id key already exists.
							if(isRefresh) {
								allhrapplyList.clear();
								if( comType == 1 )
									allcommap.clear();
								alljobmap.clear();
								allusermap.clear();
							}
							allhrapplyList.addAll(hrapplyList);
							if(comType==1){
								// The company map is merged only for comType 1, matching where
								// commap was parsed above.
								allcommap.putAll(commap);
							}
							alljobmap.putAll(jobmap);
							allusermap.putAll(usermap);
							myAdapter.notifyDataSetChanged();
						}
					}
				} else if("1009".equals(resultCode)){
					MyToast.makeText(getActivity(), getString(R.string.repair_time));
				} else{
					MyToast.makeText(getActivity(), "查询失败，请稍后重试");
				}
			}else{
				MyToast.makeText(getActivity(), "获取职位列表失败，请检查网络或稍后重试");
			}
		}
	}
}
