/*
 * Builds a job-management screen with a three-page pager (recruiting, offline, expired), plus
 * adapters and background tasks for paged company and job lists. onCreateView inflates the root
 * and three pages from one layout, and initView wires the header tabs and pager. Only the first
 * page gets a list, and it is filled with six empty Job objects. The company and job tasks POST a
 * page index and identifiers, parse the JSON reply and append into the shared lists allCompanies,
 * allJobs and allCompanys that the adapters read. The field p chooses which list onRefresh and
 * onLoadMore drive, comType switches between paged and single-company behaviour, and firstLoading
 * makes the loading dialog appear only for the first request after it is set.
 */
package com.torvovo.cloudresume.manage.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import com.torvovo.cloudresume.util.HttpUtils_2;
import com.torvovo.cloudresume.util.JsonUtils;
import com.torvovo.cloudresume.util.NetworkUtil;
import com.torvovo.cloudresume.view.CustomLoadingDialog;
import com.torvovo.cloudresume.view.MyToast;
import com.torvovo.cloudresume.view.MyViewPager;
import com.torvovo.cloudresume.view.RoundedImageView;
import com.torvovo.cloudresume.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as click listener for the three tab headers and as pull listener for XListView; onRefresh
 * and onLoadMore branch on p, not on the pager page currently shown.
 */
public class CompanyManageFragment extends Fragment implements View.OnClickListener, XListView.IXListViewListener{
	private View view;
	
	private XListView list_company;
	private XListView list_job;
	private CompanyAdapter companyAdapter;
	private JobAdapter jobAdapter;
	private MyApplication myApplication;
	private List<Company> allCompanies;
	private List<Job> allJobs;
	/**
	 * Keyed by the String form of a job's id (getId()+""), so JobAdapter can find the company for
	 * a job row; QueryJobAsyncTask fills it from the reply's "company" map.
	 */
	private Map<String, Company> allCompanys;
	private Intent intent;
	private CustomLoadingDialog customLoadingDialog;
	private TextView tv_company;
	private TextView tv_job;

	/**
	 * Shared loader instance; every logo in the adapters goes through it asynchronously, so rows
	 * bind before images arrive.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Passed unchanged to every displayImage call in the adapters.
	 */
	private DisplayImageOptions options;
	private List<Company> companies;
	private Map<String,Company> companys;
	private List<Job> jobs;
	private Company company;
	

	private boolean flagCompany = true;
	private boolean flagJob = true;
	private boolean companyEndPage = false;
	private boolean jobEndPage = false;
	private boolean isRefreshCompany = false;
	private boolean isRefreshJob = false;
	
	/**
	 * Page counters sent as "startIndex"; each is incremented after every reply with resultCode
	 * "0", even an empty one, and onRefresh resets the job counter (and the company counter in
	 * comType 1) back to 1.
	 */
	private int companyStartIndex = 1;
	private int jobStartIndex = 1;
	
	private String companyUrl = "http://203.0.113.10:8280/cloudresume_db/restful/companyServlet";
	private String jobUrl = "http://203.0.113.10:8280/cloudresume_db/restful/jobServlet";
	
	/**
	 * Sent as the "comId" parameter by both query tasks.
	 */
	private int hrId = 0;
	/**
	 * 1 means the company list is paged and each row binds its own company; any other value makes
	 * the company task load a single Company and the adapter bind every row from index 0.
	 */
	private int comType = 0;
	
	/**
	 * Read and cleared in both tasks' onPreExecute, so only the first request after it is set
	 * shows the dialog; onRefresh sets it again.
	 */
	private boolean firstLoading=true;
	
	private int inWhichViewPager = 0; //0:招聘中，1：已下线，2：过期
	//viewpager
	private MyViewPager viewPager;
	private List<View> viewList;
	private TextView tv_proceedJobs,tv_offlineJobs,tv_maturedJobs;
	private RelativeLayout header_jobs_proceed, header_jobs_offline, header_jobs_matured;
	private TextView tv_jobs_proceed, tv_jobs_offline, tv_jobs_matured;
	private View proceedView;
	private View offlineView;
	private View maturedView;
	private JobsAdapter jobsAdapter;
	private ArrayList<Job> proceedJobsList;
	private XListView list_jobsProceed;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The three pages are inflated with a null parent because ViewPagerAdapter adds and
		// removes them from the pager itself.
		view = inflater.inflate(R.layout.fragment_company_jobs, container, false);
		proceedView = inflater.inflate(R.layout.layout_viewpager_companyjobs, null);
		offlineView = inflater.inflate(R.layout.layout_viewpager_companyjobs, null);
		maturedView = inflater.inflate(R.layout.layout_viewpager_companyjobs, null);
		// getData only calls initView, so all view wiring finishes before the root view is
		// returned.
		getData();
		
		return view;
	}
	
	private void getData(){
		initView();
	}
	
	private void initView(){
		//viewpager
		viewPager = (MyViewPager)view.findViewById(R.id.viewPager);
		tv_proceedJobs = (TextView)view.findViewById(R.id.tv_jobs_proceed);
		tv_offlineJobs = (TextView)view.findViewById(R.id.tv_jobs_offline);
		tv_maturedJobs = (TextView)view.findViewById(R.id.tv_jobs_matured);
		header_jobs_proceed = (RelativeLayout)view.findViewById(R.id.header_jobs_proceed);
		header_jobs_proceed.setOnClickListener(this);
		header_jobs_offline = (RelativeLayout)view.findViewById(R.id.header_jobs_offline);
		header_jobs_offline.setOnClickListener(this);
		header_jobs_matured = (RelativeLayout)view.findViewById(R.id.header_jobs_matured);
		header_jobs_matured.setOnClickListener(this);
		
		// All three pages come from the same layout, so the same id resolves to a different label
		// in each page; each gets its own text here.
		tv_jobs_proceed = (TextView)proceedView.findViewById(R.id.tv_jobs);
		tv_jobs_proceed.setText("在招");
		tv_jobs_offline = (TextView)offlineView.findViewById(R.id.tv_jobs);
		tv_jobs_offline.setText("下线");
		tv_jobs_matured = (TextView)maturedView.findViewById(R.id.tv_jobs);
		tv_jobs_matured.setText("到期");
		
		// The insertion order fixes the page indices 0, 1, 2 that onClick, changeCurrentPageStyle
		// and inWhichViewPager all use.
		viewList = new ArrayList<View>();
		viewList.add(proceedView);
		viewList.add(offlineView);
		viewList.add(maturedView);
		viewPager.setAdapter(new ViewPagerAdapter());
		viewPager.setOnPageChangeListener(new ViewPagerChangeListener());
		viewPager.setCurrentItem(0);
		
		// Only the recruiting page gets a list and adapter; the other two pages show just their
		// label.
		list_jobsProceed = (XListView)proceedView.findViewById(R.id.list_companyjobs);
		// Six new Job objects give six rows; JobsAdapter never reads Job fields, so their contents
		// do not matter.
		proceedJobsList = new ArrayList<Job>();
		Job s1 = new Job();
		Job s2 = new Job();
		Job s3 = new Job();
		Job s4 = new Job();
		Job s5 = new Job();
		Job s6 = new Job();
		proceedJobsList.add(s1);
		proceedJobsList.add(s2);
		proceedJobsList.add(s3);
		proceedJobsList.add(s4);
		proceedJobsList.add(s5);
		proceedJobsList.add(s6);
		jobsAdapter = new JobsAdapter(getActivity());
		list_jobsProceed.setAdapter(jobsAdapter);
		list_jobsProceed.setXListViewListener(this);
		// Both pull gestures are off, so this list never calls back into onRefresh or onLoadMore
		// even though the fragment is registered as its listener.
		list_jobsProceed.setPullLoadEnable(false);
		list_jobsProceed.setPullRefreshEnable(false);
		list_jobsProceed.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// jobId is the fixed string "1", and the position extra is the clicked position
				// minus one; for example, a click reported at 3 sends 2.
				intent = new Intent(getActivity(),CompanyJobDetailActivity.class);
				intent.putExtra("jobId", "1");
				intent.putExtra("position", arg2-1);
				System.out.println("****输出点击传入的参数****"+(arg2-1));
				startActivity(intent);
			}
			
		});
	}
	
	/**
	 * Colours exactly one header orange and the other two white, and records the page; any value
	 * other than 0 or 1 is treated as page 2.
	 */
	private void changeCurrentPageStyle(int currentPage){
		if(currentPage == 0){
			tv_proceedJobs.setTextColor(getResources().getColor(R.color.cloud_resume_orange));
			tv_offlineJobs.setTextColor(getResources().getColor(R.color.cloud_resume_white));
			tv_maturedJobs.setTextColor(getResources().getColor(R.color.cloud_resume_white));
			inWhichViewPager = 0;
		}else if(currentPage == 1){
			tv_proceedJobs.setTextColor(getResources().getColor(R.color.cloud_resume_white));
			tv_offlineJobs.setTextColor(getResources().getColor(R.color.cloud_resume_orange));
			tv_maturedJobs.setTextColor(getResources().getColor(R.color.cloud_resume_white));
			inWhichViewPager = 1;
		}else{
			tv_proceedJobs.setTextColor(getResources().getColor(R.color.cloud_resume_white));
			tv_offlineJobs.setTextColor(getResources().getColor(R.color.cloud_resume_white));
			tv_maturedJobs.setTextColor(getResources().getColor(R.color.cloud_resume_orange));
			inWhichViewPager = 2;
		}
	}
	
	private void getCompanyData(){
		// The task only starts when a connection is present; otherwise a toast is shown and
		// nothing is queued.
		if(NetworkUtil.CheckNetWork(getActivity())){
			flagCompany = false;
			new QueryCompanyAsyncTask().execute();
		}else{
			MyToast.makeText(getActivity(), "当前设备没有网络连接！");
		}
	}

	private void getJobData(){
		if(NetworkUtil.CheckNetWork(getActivity())){
			flagJob = false;
			new QueryJobAsyncTask().execute();
		}else{
			MyToast.makeText(getActivity(), "当前设备没有网络连接！");
		}
	}

	/**
	 * Selects the list for onRefresh and onLoadMore: 0 is the company list, 1 is the job list, and
	 * any other value makes both do nothing.
	 */
	private int p=0;
	
	private TextView[] tv_cursor = new TextView[2];
	/**
	 * Resets both tabs to 18sp black, so a caller can then highlight one of them.
	 */
	private void initTextView(){
		tv_company.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
		tv_job.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
		tv_company.setTextColor(getResources().getColor(R.color.text_color_black));
		tv_job.setTextColor(getResources().getColor(R.color.text_color_black));
	}

	
	@Override
	public void onClick(View v) {
		// A header tap moves the pager and sets the page index directly; the resulting
		// onPageSelected then recolours the headers through changeCurrentPageStyle.
		switch(v.getId()){
		case R.id.header_jobs_proceed:
			viewPager.setCurrentItem(0);
			inWhichViewPager = 0;
			break;
		case R.id.header_jobs_offline:
			viewPager.setCurrentItem(1);
			inWhichViewPager = 1;
			break;	
		case R.id.header_jobs_matured:
			viewPager.setCurrentItem(2);
			inWhichViewPager = 2;
			break;	
		}
	}
	
	@Override
	public void onRefresh() {
		if(NetworkUtil.CheckNetWork(getActivity())){
			switch(p){
			// In comType 1 the list is emptied, paging reset and a fresh query started with the
			// dialog re-armed; after that branch, for every comType, companyEndPage is set and
			// allCompanies is cleared again.
			case 0:
				if(comType == 1){
					allCompanies.clear();
					companyAdapter.notifyDataSetChanged();
					companyStartIndex = 1;
					list_company.setPullLoadEnable(true);
					companyEndPage = false;
					isRefreshCompany = true;
					firstLoading=true;
					new QueryCompanyAsyncTask().execute();
				}
				companyEndPage = true;
				allCompanies.clear();
				break;
			case 1:
				// Clears the rows and the company map before the request, so the list stays empty
				// until the reply; isRefreshJob makes onPostExecute clear once more before it
				// appends.
				allJobs.clear();
				allCompanys.clear();
				jobAdapter.notifyDataSetChanged();
				jobStartIndex = 1;
				list_job.setPullLoadEnable(true);
				jobEndPage = false;
				isRefreshJob = true;
				firstLoading=true;
				new QueryJobAsyncTask().execute();
				break;
			}
		}else{
			MyToast.makeText(getActivity(), "当前设备没有网络连接！");
		}
	}

	@Override
	public void onLoadMore() {
		if(NetworkUtil.CheckNetWork(getActivity())){
			switch(p){
			case 0:
				// Load-more for companies only runs in comType 1; clearing isRefreshCompany makes
				// the reply append instead of replace.
				if(comType == 1){
					isRefreshCompany = false;
					new QueryCompanyAsyncTask().execute();
				}
				break;
			case 1:
				// Uses the current jobStartIndex, which the previous successful reply has already
				// advanced.
				isRefreshJob = false;
				new QueryJobAsyncTask().execute();
				break;
			}
		}else{
			MyToast.makeText(getActivity(), "当前设备没有网络连接！");
		}
	}
	
	/**
	 * Stops both list indicators first, then stamps the refresh time only while the fragment is
	 * attached, because formatting needs a Context.
	 */
	private void onLoadCompany() {
		list_company.stopRefresh();
		list_company.stopLoadMore();
		if(getActivity() != null){
			String time = DateUtils.formatDateTime(getActivity().getApplicationContext(),
					System.currentTimeMillis(), 
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
			list_company.setRefreshTime(time);
		}
	}
	private void onLoadJob() {
		list_job.stopRefresh();
		list_job.stopLoadMore();
		if(getActivity() != null){
			String time = DateUtils.formatDateTime(getActivity().getApplicationContext(),
					System.currentTimeMillis(), 
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
			list_job.setRefreshTime(time);
		}
	}
	
	/**
	 * Binds allCompanies to rows; the count comes from the list size even in single-company mode.
	 */
	class CompanyAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private CompanyAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			return allCompanies.size();
		}
		@Override
		public Object getItem(int position) {
			return allCompanies.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CompanyViewHolder companyViewHolder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.activity_attention_company_manage_item, null);
				companyViewHolder = new CompanyViewHolder();
				companyViewHolder.company_logo = (RoundedImageView) convertView
						.findViewById(R.id.company_logo);
				companyViewHolder.company_name = (TextView) convertView
						.findViewById(R.id.company_name);
				companyViewHolder.address = (TextView) convertView
						.findViewById(R.id.address);
				companyViewHolder.time = (TextView) convertView
						.findViewById(R.id.time);
				companyViewHolder.nature = (TextView) convertView
						.findViewById(R.id.nature);
				companyViewHolder.scale = (TextView) convertView
						.findViewById(R.id.scale);
				companyViewHolder.industry = (TextView) convertView
						.findViewById(R.id.industry);
				companyViewHolder.authType = (TextView) convertView
						.findViewById(R.id.authenticate);
				companyViewHolder.rl_com = (RelativeLayout)convertView
						.findViewById(R.id.rl_com);
				convertView.setTag(companyViewHolder);
			} else {
				companyViewHolder = (CompanyViewHolder) convertView.getTag();
			}
			// Restores the four detail fields on every bind, so a recycled row shows them again.
			companyViewHolder.industry.setVisibility(View.VISIBLE);
			companyViewHolder.nature.setVisibility(View.VISIBLE);
			companyViewHolder.scale.setVisibility(View.VISIBLE);
			companyViewHolder.address.setVisibility(View.VISIBLE);
			
			// In comType 1 each row binds its own company; otherwise every row binds from
			// allCompanies.get(0).
			if(comType == 1){
				companyViewHolder.company_name.setText(allCompanies
						.get(position).getName());
				
				companyViewHolder.address.setText(allCompanies.get(position)
						.getAddress());
				
				// Keeps the text after the first '-' and drops the last three characters; a value
				// shaped "yyyy-MM-dd HH:mm:ss" becomes "MM-dd HH:mm". With no '-', indexOf gives
				// -1, so only the tail is cut.
				String time = allCompanies.get(position).getRegistTime();
				if (time != null && !"".equals(time)) {
					time = time.substring(time.indexOf("-") + 1,
							time.length() - 3);
					companyViewHolder.time.setText(time);
				} else {
					companyViewHolder.time.setText("");
				}
				companyViewHolder.scale.setText(allCompanies.get(position)
						.getScale());
				companyViewHolder.industry.setText(allCompanies.get(position)
						.getIndustry());
				companyViewHolder.nature.setText(allCompanies.get(position)
						.getNature());
				
				// The logo path from the entity is appended to a fixed image-host prefix and
				// loaded into the row's image.
				imageLoader.displayImage("http://img.resume-host.example/"+allCompanies.get(position).getLogo(), companyViewHolder.company_logo, options);
				
				// The badge is shown or hidden on every bind, so a recycled row does not keep it.
				if(allCompanies.get(position).getAuthType() == 1){
					companyViewHolder.authType.setVisibility(View.VISIBLE);
					companyViewHolder.authType.setText(getString(R.string.authenticate));
				}else{
					companyViewHolder.authType.setVisibility(View.GONE);
				}
			}else{
				companyViewHolder.company_name.setText(allCompanies.get(0)
						.getName());
				
				companyViewHolder.address.setText(allCompanies.get(0)
						.getAddress());
				imageLoader.displayImage("http://img.resume-host.example/"+allCompanies.get(0).getLogo(), companyViewHolder.company_logo, options);
				String time = allCompanies.get(0).getRegistTime();
				if (time != null && !"".equals(time)) {
					time = time.substring(time.indexOf("-") + 1,
							time.length() - 3);
					companyViewHolder.time.setText(time);
				} else {
					companyViewHolder.time.setText("");
				}
				companyViewHolder.scale.setText(allCompanies.get(0)
						.getScale());
				companyViewHolder.industry.setText(allCompanies.get(0)
						.getIndustry());
				companyViewHolder.nature.setText(allCompanies.get(0)
						.getNature());
				
				if(allCompanies.get(0).getAuthType() == 1){
					companyViewHolder.authType.setVisibility(View.VISIBLE);
					companyViewHolder.authType.setText(getString(R.string.authenticate));
				}
			}
			
			return convertView;
		}
	}
	public class CompanyViewHolder {
		public RoundedImageView company_logo;
		public TextView company_name;
		public TextView address;
		public TextView time;
		public TextView industry;
		public TextView scale;
		public TextView nature;
		public TextView authType;
		public RelativeLayout rl_com;
	}
	
	/**
	 * Binds allJobs to rows and looks up each row's company in allCompanys.
	 */
	class JobAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private JobAdapter(Context context) {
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
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			JobViewHolder jobViewHolder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.fragment_company_manage_com_item, null);
				jobViewHolder = new JobViewHolder();
				jobViewHolder.job_logo = (RoundedImageView)convertView.findViewById(R.id.job_logo);
				jobViewHolder.company_name = (TextView)convertView.findViewById(R.id.company_name);
				jobViewHolder.job_name = (TextView)convertView.findViewById(R.id.job_name);
				jobViewHolder.job_salary = (TextView)convertView.findViewById(R.id.job_salary);
				jobViewHolder.welfare1 = (TextView)convertView.findViewById(R.id.welfare1);
				jobViewHolder.welfare2 = (TextView)convertView.findViewById(R.id.welfare2);
				jobViewHolder.welfare3 = (TextView)convertView.findViewById(R.id.welfare3);
				jobViewHolder.welfare4 = (TextView)convertView.findViewById(R.id.welfare4);
				jobViewHolder.lable = (TextView)convertView.findViewById(R.id.lable);
				jobViewHolder.address = (TextView)convertView.findViewById(R.id.job_address);
				jobViewHolder.time = (TextView)convertView.findViewById(R.id.job_time);
				jobViewHolder.authenticate = (TextView)convertView.findViewById(R.id.authenticate);
				jobViewHolder.status = (TextView)convertView.findViewById(R.id.tv_job_status);
				jobViewHolder.rl_job = (RelativeLayout)convertView.findViewById(R.id.rl_job);
				convertView.setTag(jobViewHolder);
			} else {
				jobViewHolder = (JobViewHolder) convertView.getTag();
			}
			
			// Hides the badge, welfare tags and label on every bind so a recycled row keeps
			// nothing from its previous job; only the needed views are shown again below.
			jobViewHolder.authenticate.setVisibility(View.GONE);
			jobViewHolder.welfare1.setVisibility(View.GONE);
			jobViewHolder.welfare2.setVisibility(View.GONE);
			jobViewHolder.welfare3.setVisibility(View.GONE);
			jobViewHolder.welfare4.setVisibility(View.GONE);
			jobViewHolder.lable.setVisibility(View.GONE);
			jobViewHolder.rl_job.setVisibility(View.VISIBLE);
			
			// 0 shows approved, 1 shows under review, and every other value shows not passed.
			Integer status = allJobs.get(position).getAuditStatus();
			if(status == 0){
				jobViewHolder.status.setText("审核通过");
			}else if(status == 1){
				jobViewHolder.status.setText("审核中");
			}else{
				jobViewHolder.status.setText("未通过");
			}
			
			// For a category like "A-B-C" only the last segment "C" is shown; without a '-' the
			// whole category is shown.
			if(allJobs.get(position).getCategory().indexOf("-")!=-1){
				String []str = allJobs.get(position).getCategory().split("-");
				jobViewHolder.job_name.setText(str[str.length-1]);
			}else{
				jobViewHolder.job_name.setText(allJobs.get(position).getCategory());
			}
			jobViewHolder.job_salary.setText(allJobs.get(position).getWorkPay());
			jobViewHolder.address.setText(allJobs.get(position).getWorkplace());
			
			// Commas are turned into slashes so both separators split the same way; "a,b/c" gives
			// three tags.
			String fuli = allJobs.get(position).getWelfare().replace(",", "/");
			
			// Empty text or "无" shows no tags. Up to four parts fill that many tags; for five or
			// more, only the first four show, and the fourth ends with "…" (for example
			// "p,q,r,s,t" shows "s…" last).
			if(!"".equals(fuli) && !"无".equals(fuli)){
				String[] s = fuli.split("/");
				if(s.length == 1){
					jobViewHolder.welfare1.setVisibility(View.VISIBLE);
					jobViewHolder.welfare1.setText(s[0]);
				}else if(s.length ==2){
					jobViewHolder.welfare1.setVisibility(View.VISIBLE);
					jobViewHolder.welfare1.setText(s[0]);
					jobViewHolder.welfare2.setVisibility(View.VISIBLE);
					jobViewHolder.welfare2.setText(s[1]);
				}else if(s.length == 3){
					jobViewHolder.welfare1.setVisibility(View.VISIBLE);
					jobViewHolder.welfare1.setText(s[0]);
					jobViewHolder.welfare2.setVisibility(View.VISIBLE);
					jobViewHolder.welfare2.setText(s[1]);
					jobViewHolder.welfare3.setVisibility(View.VISIBLE);
					jobViewHolder.welfare3.setText(s[2]);
				}else if(s.length == 4){
					jobViewHolder.welfare1.setVisibility(View.VISIBLE);
					jobViewHolder.welfare1.setText(s[0]);
					jobViewHolder.welfare2.setVisibility(View.VISIBLE);
					jobViewHolder.welfare2.setText(s[1]);
					jobViewHolder.welfare3.setVisibility(View.VISIBLE);
					jobViewHolder.welfare3.setText(s[2]);
					jobViewHolder.welfare4.setVisibility(View.VISIBLE);
					jobViewHolder.welfare4.setText(s[3]);
				}else if(s.length > 4){
					jobViewHolder.welfare1.setVisibility(View.VISIBLE);
					jobViewHolder.welfare1.setText(s[0]);
					jobViewHolder.welfare2.setVisibility(View.VISIBLE);
					jobViewHolder.welfare2.setText(s[1]);
					jobViewHolder.welfare3.setVisibility(View.VISIBLE);
					jobViewHolder.welfare3.setText(s[2]);
					jobViewHolder.welfare4.setVisibility(View.VISIBLE);
					jobViewHolder.welfare4.setText(s[3]+"…");
				}
			}
			
			// Same trimming as the company time: text after the first '-' without the last three
			// characters.
			String time = allJobs.get(position).getOrderTime();
			if(time != null && !"".equals(time)){
				time = time.substring(time.indexOf("-")+1,time.length()-3);
				jobViewHolder.time.setText(time);
			}else{
				jobViewHolder.time.setText("");
			}
			// The company is found by the job's id as a String key. With no entry, the name shows
			// "已注销" and a fixed drawable resource replaces the logo.
			if(allCompanys.get(allJobs.get(position).getId()+"") != null){
				jobViewHolder.company_name.setText(allCompanys.get(allJobs.get(position).getId()+"").getName());
				
				imageLoader.displayImage("http://img.resume-host.example/"+allCompanys.get(allJobs.get(position).getId()+"").getLogo(), jobViewHolder.job_logo, options);
				
				if(allCompanys.get(allJobs.get(position).getId()+"").getAuthType() == 1){
					jobViewHolder.authenticate.setVisibility(View.VISIBLE);
					jobViewHolder.authenticate.setText(getString(R.string.authenticate));
				}
			}else{
				jobViewHolder.company_name.setText("已注销");
				imageLoader.displayImage("drawable://2130837779", jobViewHolder.job_logo, options);
			}
			return convertView;
		}
	}
	public class JobViewHolder {
		public RoundedImageView job_logo;
		public TextView job_name;
		public TextView job_salary;
		public TextView company_name;
		public TextView address;
		public TextView time;
		public TextView welfare1;
		public TextView welfare2;
		public TextView welfare3;
		public TextView welfare4;
		public TextView authenticate;
		public TextView lable;
		public TextView status;
		public RelativeLayout rl_job;
	}
	
	/**
	 * Backs the recruiting page with proceedJobsList; the Job objects themselves are never read.
	 */
	class JobsAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private JobsAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			return proceedJobsList.size();
		}
		
		@Override
		public Object getItem(int position) {
			return proceedJobsList.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ProceedJobsViewHolder proceedJobsViewHolder;
			if (convertView == null) {
				System.out.println("****输出到哪了****"+"1"+position);
				convertView = inflater.inflate(R.layout.fragment_company_job_item, null);
				proceedJobsViewHolder = new ProceedJobsViewHolder();
				proceedJobsViewHolder.job_property = (ImageView)convertView.findViewById(R.id.iv_job_property);
				proceedJobsViewHolder.job_name = (TextView)convertView.findViewById(R.id.tv_job_name);
				proceedJobsViewHolder.job_looked = (TextView)convertView.findViewById(R.id.tv_job_looked);
				proceedJobsViewHolder.job_employ = (TextView)convertView.findViewById(R.id.tv_job_employ);
				proceedJobsViewHolder.job_collection = (TextView)convertView.findViewById(R.id.tv_job_collection);
				proceedJobsViewHolder.job_share = (LinearLayout)convertView.findViewById(R.id.ll_job_operation1);
				proceedJobsViewHolder.job_offline = (LinearLayout)convertView.findViewById(R.id.ll_job_operation2);
				proceedJobsViewHolder.job_edit = (LinearLayout)convertView.findViewById(R.id.ll_job_operation3);
				convertView.setTag(proceedJobsViewHolder);
			} else {
				System.out.println("****输出到哪了****"+"2"+position);
				proceedJobsViewHolder = (ProceedJobsViewHolder) convertView.getTag();
			}
			// Odd positions show the edit action and even positions hide it; for example, position
			// 3 shows it and position 4 does not.
			if(position%2 == 1){
				proceedJobsViewHolder.job_edit.setVisibility(View.VISIBLE);
			}else{
				proceedJobsViewHolder.job_edit.setVisibility(View.GONE);
			}
			// Listeners are reattached on every bind so a recycled row reports its current
			// position, not the one it was first created for.
			proceedJobsViewHolder.job_share.setOnClickListener(new View.OnClickListener(){
				
				@Override
				public void onClick(View v) {
					MyToast.makeText(getActivity(), "你点击了分享按钮"+position);
				}
			});
			proceedJobsViewHolder.job_offline.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					MyToast.makeText(getActivity(), "你点击了下线按钮"+position);
				}
				
			});
			proceedJobsViewHolder.job_edit.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					MyToast.makeText(getActivity(), "你点击了编辑按钮"+position);
				}
				
			});

			return convertView;
		}
	}
	public class ProceedJobsViewHolder{
		public ImageView job_property;
		public TextView job_name;
		public TextView job_looked;
		public TextView job_employ;
		public TextView job_collection;
		public LinearLayout job_offline;
		public LinearLayout job_share;
		public LinearLayout job_edit;
	}
	
	/************************************************ 企业管理 异步加载企业数据******************************************************/
	class QueryCompanyAsyncTask extends AsyncTask<String, Void, String> {
		/**
		 * Only the request that finds firstLoading true shows the dialog, and the flag is shared
		 * with the job task, so whichever task runs first after a reset shows it.
		 */
		protected void onPreExecute() {
			if(firstLoading){
				firstLoading = false;
				 customLoadingDialog = CustomLoadingDialog.createDialog(getActivity());
				customLoadingDialog.show();
			}
		}
		protected String doInBackground(String... params) {
			// Builds the POST form with action, page index, hrId as "comId" and comType; the call
			// runs off the UI thread and its raw string goes to onPostExecute.
			Map<String,Object> map = new HashMap<String,Object>();
			map.put("action", "query_comByhrid");
			map.put("startIndex", companyStartIndex);
			map.put("comId", hrId);
			map.put("comType", comType);
			String result = HttpUtils_2.requestByPost(companyUrl, map);
			return result;
		}
		/**
		 * Runs on the UI thread: it dismisses any dialog, settles the list indicators, then
		 * branches on resultCode. Null or blank text is treated as a network failure.
		 */
		@SuppressWarnings("unchecked")
		protected void onPostExecute(String result) {
			if (customLoadingDialog != null){
				customLoadingDialog.dismiss();
			}
			// In comType 1 the pull indicators are stopped and timestamped; in the single-company
			// mode both pull gestures are turned off instead.
			if(comType == 1){
				onLoadCompany();
			}else{
				list_company.setPullLoadEnable(false);
				list_company.setPullRefreshEnable(false);
			}
			
			if (result != null && !result.trim().equals("")) {
				// The code is compared as a String: "0" is success, "1002" and "1009" have their
				// own messages, and any other value shows the unknown-error toast.
				String resultCode = "" + JsonUtils.getObjectFromJson(result, null, "resultCode",-1);
				if ("0".equals(resultCode)) {
					// 结果处理
					if(comType == 1){
						// Parses a list, advances the page counter, and turns off load-more when
						// the page field equals "1006" or the list is empty. A null list means
						// parsing failed.
						companies = (List<Company>) JsonUtils.getObjectFromJson(result, new Company(), "company", 1);
						String page = "" + JsonUtils.getObjectFromJson(result, null, "page",-1);
						companyStartIndex++;
						
						if("1006".equals(page)){
							list_company.setPullLoadEnable(false);
						}
						
						if (companies == null) {
							MyToast.makeText(getActivity(), "解析数据时发生错误");
						} else if (companies.size() == 0) {
							MyToast.makeText(getActivity(), "暂无企业信息");
							list_company.setPullLoadEnable(false);
						} else {
							// A refresh reply replaces the old rows; other replies append after
							// them.
							if(isRefreshCompany){
								allCompanies.clear();
							}
							allCompanies.addAll(companies);
							companyAdapter.notifyDataSetChanged();
						}
					}else{
						// Parses one Company and makes it the only entry at index 0. If
						// isRefreshCompany is still true, the list is emptied again after the
						// insert and the adapter ends up with no rows.
						company = (Company) JsonUtils.getObjectFromJson(result, new Company(), "company",0);
						allCompanies.clear();
						allCompanies.add(0, company);
						if(isRefreshCompany){
							allCompanies.clear();
						}
						list_company.setPullLoadEnable(false);
						companyAdapter.notifyDataSetChanged();
					}
				}else if("1002".equals(resultCode)){
					MyToast.makeText(getActivity(), "查询失败，请稍后重试");
				}else if("1009".equals(resultCode)){
					MyToast.makeText(getActivity(), getString(R.string.repair_time));
				}else {
					MyToast.makeText(getActivity(), "查询失败，未知错误");
				}
			} else {
				MyToast.makeText(getActivity(), "查询失败，请检查网络或稍后重试");
			}
		}
	}
	/************************************************ 职位管理 异步加载职位数据******************************************************/
	class QueryJobAsyncTask extends AsyncTask<String, Void, String> {
		/**
		 * Uses the same firstLoading flag and dialog field as the company task.
		 */
		protected void onPreExecute() {
			if(firstLoading){
				firstLoading = false;
				 customLoadingDialog = CustomLoadingDialog.createDialog(getActivity());
				customLoadingDialog.show();
			}
		}
		protected String doInBackground(String... params) {
			// Same form shape as the company query, with its own action value and jobStartIndex.
			Map<String,Object> map = new HashMap<String,Object>();
			map.put("action", "job_of_hr");
			map.put("startIndex", jobStartIndex);
			map.put("comId", hrId);
			map.put("comType", comType);
			String result = HttpUtils_2.requestByPost(jobUrl, map);
			return result;
		}
		@SuppressWarnings("unchecked")
		protected void onPostExecute(String result) {
			if (customLoadingDialog != null){
				customLoadingDialog.dismiss();
			}
			// Called for every reply, so the job list's indicators stop whatever the outcome.
			onLoadJob();
			if (result != null && !result.trim().equals("")) {
				String resultCode = "" + JsonUtils.getObjectFromJson(result, null, "resultCode",-1);
				if ("0".equals(resultCode)) {
					// 结果处理
					jobs = (List<Job>) JsonUtils.getObjectFromJson(result, new Job(), "jobs",1);
					// Companies arrive as a map whose keys JobAdapter matches against each job's
					// id.
					companys = (Map<String,Company>) JsonUtils.getObjectFromJson(result, new Company(), "company",2);
					String page = "" + JsonUtils.getObjectFromJson(result, null, "page",-1);
					jobStartIndex++;
					
					// With comType 0 the rows are cleared before any append, so each successful
					// reply replaces the list instead of adding to it.
					if(comType == 0){
						allJobs.clear();
					}
					
					if("1006".equals(page)){
						list_job.setPullLoadEnable(false);
					}
					
					if (jobs == null) {
						MyToast.makeText(getActivity(), "解析数据时发生错误");
					} else if (jobs.size() == 0) {
						MyToast.makeText(getActivity(), "暂无职位信息");
						list_job.setPullLoadEnable(false);
					} else {
						// A refresh empties both the rows and the company map; putAll then
						// overwrites any existing key with the new company.
						if(isRefreshJob){
							allJobs.clear();
							allCompanys.clear();
						}
						allJobs.addAll(jobs);
						allCompanys.putAll(companys);
						jobAdapter.notifyDataSetChanged();
					}
				}else if("1002".equals(resultCode)){
					MyToast.makeText(getActivity(), "查询失败，请稍后重试");
				}else if("1009".equals(resultCode)){
					MyToast.makeText(getActivity(), getString(R.string.repair_time));
				}else {
					MyToast.makeText(getActivity(), "查询失败，未知错误");
				}
			} else {
				MyToast.makeText(getActivity(), "查询失败，请检查网络或稍后重试");
			}
		}
	}
	
	/**
	 * viewpager监听器
	 **/
	class ViewPagerChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/**
		 * Only the selection matters here, so both swipes and header taps go through the same
		 * recolouring.
		 */
		@Override
		public void onPageSelected(int position) {
			changeCurrentPageStyle(position);
		}
	}
	/**
	 * viewpager适配器
	 **/
	class ViewPagerAdapter extends PagerAdapter{

		/**
		 * Always three pages, taken from viewList.
		 */
		@Override
		public int getCount() {
			return viewList.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself as the key, so identity comparison is
			// enough.
			return arg0 == arg1;
		}
		
		/**
		 * Pages are inflated once and reused; each is added to the container and returned as its
		 * own key.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			((ViewPager)container).addView(viewList.get(position));
			return viewList.get(position);
		}
		
		/**
		 * Removes the page from the container but keeps it in viewList, so re-adding it restores
		 * the same instance with its list and state.
		 */
		@Override  
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager)container).removeView(viewList.get(position));
		} 
	}

}
