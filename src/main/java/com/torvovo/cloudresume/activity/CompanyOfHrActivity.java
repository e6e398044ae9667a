/*
 * Shows a list of job postings handed in through the launching Intent. A click on a row opens a
 * detail screen for that job. The activity and its inner adapter share the job list and the saved
 * latitude and longitude. onCreate loads the list and the location, and the adapter reads both
 * each time it builds a row. Each row fills in the name, salary, place, date, logo, welfare tags,
 * job-type icon and an optional distance.
 */
package com.torvovo.cloudresume.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvovo.cloudresume.entity.JobSao;
import com.torvovo.cloudresume.util.StringUtil;
import com.torvovo.cloudresume.view.RoundedImageView;

import java.text.DecimalFormat;
import java.util.List;

public class CompanyOfHrActivity extends BaseActivity {
	private ListView com_hr_listview;
	/**
	 * Read once from the Intent bundle and never changed afterwards, so adapter positions and
	 * click positions index the same entries.
	 */
	private List<JobSao> jobs;
	private MyAdapter myAdapter;
	private ImageLoader imageLoader = ImageLoader.getInstance ();
	private DisplayImageOptions options;
	private Intent intent;
	private TextView tv_header;
	private SharedPreferences sharedPreferences;
	/**
	 * Kept as strings. "0" and "" both mean that no usable location is stored, and the distance
	 * check relies on that.
	 */
	private String latitude = "0", longitude = "0";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comofhr);
		tv_header = (TextView) findViewById(R.id.tv_header);
		tv_header.setText("职位列表");
		// The caller must put a Bundle under "jobList" holding a serializable list under
		// "joblist". If either is missing, jobs is null and the adapter's getCount fails.
		jobs = (List<JobSao>) this.getIntent().getBundleExtra("jobList").getSerializable("joblist");
		com_hr_listview = (ListView) findViewById(R.id.com_hr_listview);
		options = new DisplayImageOptions.Builder ()
		.showImageOnLoading (R.drawable.image_loading_200_200)
		.showImageForEmptyUri(R.drawable.image_loading_200_200)
		.showImageOnFail(R.drawable.image_loading_200_200)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.build();
		myAdapter = new MyAdapter(CompanyOfHrActivity.this);
		com_hr_listview.setAdapter(myAdapter);
		com_hr_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The click position indexes jobs directly. This works because the ListView here
				// has no header rows and the adapter maps position to list index one to one.
				intent = new Intent(CompanyOfHrActivity.this, WorkDetailNewActivity.class);
				intent.putExtra("jobid", jobs.get(arg2).getJobId());
				startActivity(intent);
			}
		});
		// Reading these fields here, before any row is built, lets getView use the stored
		// coordinates. If no location was saved, both stay "0" and the distance stays hidden.
		sharedPreferences = getSharedPreferences("com.torvovo.cloudresume.activity_temp", MODE_PRIVATE);
		latitude = sharedPreferences.getString("latitude", "0");
		longitude = sharedPreferences.getString("longitude", "0");
	}
	
	/**
	 * Adapter over the shared jobs list, using the ViewHolder pattern so recycled rows skip the
	 * findViewById calls.
	 */
	class MyAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private  MyAdapter(Context context){
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return jobs.size();
		}

		@Override
		public Object getItem(int position) {
			return jobs.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is just the position, with no stable id from the job.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if(convertView == null){
				convertView = inflater.inflate(R.layout.fragment_work_list_item, null);
				holder = new ViewHolder();
				holder.job_logo = (RoundedImageView) convertView.findViewById(R.id.job_logo);
				holder.company_name = (TextView) convertView.findViewById(R.id.company_name);
				holder.job_name = (TextView) convertView.findViewById(R.id.job_name);
				holder.property = (ImageView)  convertView.findViewById(R.id.iv_job_property);
				holder.job_salary = (TextView) convertView.findViewById(R.id.job_salary);
				holder.address = (TextView) convertView.findViewById(R.id.address);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.authenticate = (TextView) convertView.findViewById(R.id.authenticate);
				holder.welfare1 = (TextView) convertView.findViewById(R.id.welfare1);
				holder.welfare2 = (TextView) convertView.findViewById(R.id.welfare2);
				holder.welfare3 = (TextView) convertView.findViewById(R.id.welfare3);
				holder.welfare4 = (TextView) convertView.findViewById(R.id.welfare4);
				holder.distance = (TextView) convertView.findViewById(R.id.distance);
				holder.lable = (TextView) convertView.findViewById(R.id.lable);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Recycled rows keep the visibility set for an earlier job, so every optional view is
			// reset to GONE before the current job decides what to show.
			holder.authenticate.setVisibility(View.GONE);
			holder.welfare1.setVisibility(View.GONE);
			holder.welfare2.setVisibility(View.GONE);
			holder.welfare3.setVisibility(View.GONE);
			holder.welfare4.setVisibility(View.GONE);
			holder.lable.setVisibility(View.GONE);
			holder.property.setVisibility(View.GONE);
			// The distance is shown only when both the saved location and the job's coordinates
			// are non-empty. The saved location must also differ from the "0" default, so a
			// missing saved location hides the distance.
			if(!"".equals(latitude) && !"".equals(longitude) && !"0".equals(latitude) && !"0".equals(longitude) && !"".equals(jobs.get(position).getLng()) && !"".equals(jobs.get(position).getLat())){
				DecimalFormat df = new DecimalFormat("0.00");
				// Parses the four coordinate strings as doubles and formats the result from
				// StringUtil.Distance with two decimals plus "km". A non-numeric coordinate would
				// make parseDouble throw.
				holder.distance.setText(df.format(StringUtil.Distance(Double.parseDouble(latitude), Double.parseDouble(longitude),
						Double.parseDouble(jobs.get(position).getLat()), Double.parseDouble(jobs.get(position).getLng())))+"km");
			}else{
				holder.distance.setText("");
			}
			// With an empty job name, the row falls back to the last dash-separated part of the
			// category. For "A-B-C" the name shown is "C", and a category with no dash is shown
			// whole.
			if(!"".equals(jobs.get(position).getJobName())){
				holder.job_name.setText(jobs.get(position).getJobName());
			}else{
				if(jobs.get(position).getCategory().indexOf("-")!=-1){
					String[] category=jobs.get(position).getCategory().split("-");
					holder.job_name.setText(category[category.length-1]);
				}else{
					holder.job_name.setText(jobs.get(position).getCategory());
				}
			}
			// The work property codes "1", "2" and "3" choose the full-time, part-time and
			// internship icons. An empty value or "0" leaves the icon hidden.
			if(!"".equals(jobs.get(position).getWorkPropertyId()) && !"0".equals(jobs.get(position).getWorkPropertyId())){
				holder.property.setVisibility(View.VISIBLE);
					if("2".equals(jobs.get(position).getWorkPropertyId()))
						holder.property.setImageResource(R.drawable.icon_job_parttime);
					else if("1".equals(jobs.get(position).getWorkPropertyId())){
						holder.property.setImageResource(R.drawable.icon_job_fulltime);
					}else if("3".equals(jobs.get(position).getWorkPropertyId()))
						holder.property.setImageResource(R.drawable.icon_job_internship);
				
				}
			holder.job_salary.setText(jobs.get(position).getWorkPay());
			// Commas are turned into slashes so both separators split the same way. For
			// "a,b/c,d,e" this gives five parts, so welfare1 to welfare4 show a, b, c and "d…".
			// Parts after the fourth are dropped.
			String fuli = jobs.get(position).getWelfare().replace(",", "/");
			// An empty welfare string, or the single "none" marker checked here, leaves all four
			// tags hidden.
			if(!"".equals(fuli) && !"无".equals(fuli)){
				String[] fulis = fuli.split("/");
				if(fulis.length == 1){
					holder.welfare1.setVisibility(View.VISIBLE);
					holder.welfare1.setText(fulis[0]);
				}else if(fulis.length == 2){
					holder.welfare1.setVisibility(View.VISIBLE);
					holder.welfare1.setText(fulis[0]);
					holder.welfare2.setVisibility(View.VISIBLE);
					holder.welfare2.setText(fulis[1]);
				}else if(fulis.length == 3){
					holder.welfare1.setVisibility(View.VISIBLE);
					holder.welfare1.setText(fulis[0]);
					holder.welfare2.setVisibility(View.VISIBLE);
					holder.welfare2.setText(fulis[1]);
					holder.welfare3.setVisibility(View.VISIBLE);
					holder.welfare3.setText(fulis[2]);
				}else if(fulis.length == 4){
					holder.welfare1.setVisibility(View.VISIBLE);
					holder.welfare1.setText(fulis[0]);
					holder.welfare2.setVisibility(View.VISIBLE);
					holder.welfare2.setText(fulis[1]);
					holder.welfare3.setVisibility(View.VISIBLE);
					holder.welfare3.setText(fulis[2]);
					holder.welfare4.setVisibility(View.VISIBLE);
					holder.welfare4.setText(fulis[3]);
				}else if(fulis.length > 4){
					holder.welfare1.setVisibility(View.VISIBLE);
					holder.welfare1.setText(fulis[0]);
					holder.welfare2.setVisibility(View.VISIBLE);
					holder.welfare2.setText(fulis[1]);
					holder.welfare3.setVisibility(View.VISIBLE);
					holder.welfare3.setText(fulis[2]);
					holder.welfare4.setVisibility(View.VISIBLE);
					holder.welfare4.setText(fulis[3]+"…");
				}
			}
			holder.address.setText(jobs.get(position).getWorkplace());
			
			// For a value shaped like "YYYY-MM-DD hh:mm:ss", the substring starts after the first
			// dash and drops the last nine characters (the space and the clock time), leaving
			// "MM-DD". A shorter string would make substring throw.
			String time = jobs.get(position).getReleaseTime();
			if(time!= null && !"".equals(time)){
				time = time.substring(time.indexOf("-")+1, time.length()-9);
				holder.time.setText(time);
			}else{
				holder.time.setText("");
			}
			holder.company_name.setText(jobs.get(position).getComName());
			// The image loader fetches the logo asynchronously. Placeholders, caching and EXIF
			// handling come from the options built in onCreate.
			imageLoader.displayImage(jobs.get(position).getComLogo(), holder.job_logo, options);
			// The verified label appears only for auth type "1". The reset above hides it for any
			// other value.
			if("1".equals(jobs.get(position).getAuthType())){
				holder.authenticate.setVisibility(View.VISIBLE);
				holder.authenticate.setText(getString(R.string.authenticate));
			}
			String actNumText = jobs.get(position).getActNum();
			// Only the exact string "0" hides the activity label. Any other value, including one
			// that is not a number, is shown with the activity suffix.
			if ("0".equals(actNumText)) {
				holder.lable.setVisibility(View.GONE);
			} else {
				holder.lable.setVisibility(View.VISIBLE);
				holder.lable.setText(actNumText+"条活动");
			}
			return convertView;
		}
		
	}
	
	/**
	 * Holds the row's child views, stored as the row's tag so getView can reuse them when Android
	 * passes back a recycled row.
	 */
	public class ViewHolder {
		public RoundedImageView job_logo;
		public TextView company_name;
		public TextView job_name;
		public ImageView property;
		public TextView job_salary;
		public TextView address;
		public TextView time;
		public TextView authenticate;
		public TextView welfare1, welfare2, welfare3, welfare4,distance,lable;
	}
}
