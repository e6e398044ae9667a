/*
 * Lets the user pick a company linked to the HR id passed in the launching intent and returns the
 * choice as an activity result. onCreate checks that id and reads the company type from the
 * application object. initView then builds the list and starts the first QueryCompanyAsyncTask,
 * and pull-to-refresh or load-more start further tasks. Each task posts the HR id, type and page
 * index to the servlet, then on the main thread merges the parsed companies into allCompanys,
 * which MyAdapter renders. Type 1 pages and appends results; any other type shows one company with
 * paging switched off.
 */
package com.torvovo.cloudresume.manage.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvovo.cloudresume.MyApplication;
import com.torvovo.cloudresume.activity.BaseActivity;
import com.torvovo.cloudresume.activity.R;
import com.torvovo.cloudresume.entity.Company;
import com.torvovo.cloudresume.util.HttpUtils_2;
import com.torvovo.cloudresume.util.JsonUtils;
import com.torvovo.cloudresume.util.NetworkUtil;
import com.torvovo.cloudresume.view.CustomLoadingDialog;
import com.torvovo.cloudresume.view.MyToast;
import com.torvovo.cloudresume.view.RoundedImageView;
import com.torvovo.cloudresume.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OwnedCompanyActivity extends BaseActivity implements XListView.IXListViewListener
{
	private XListView list_nearby;
	private Intent intent;
	/**
	 * Holds the last page parsed in onPostExecute for type 1; its items are copied into
	 * allCompanys, which alone backs the adapter.
	 */
	private List<Company> companys;
	private Company company;
	private MyAdapter myAdapter;
	/**
	 * Backing list for MyAdapter, created in initView; onCreate finishes the activity before
	 * initView when the HR id is missing, so the list callbacks never see it null.
	 */
	private List<Company> allCompanys;
	/**
	 * Read from MyApplication in onCreate; the value 1 selects the paged list mode in the task,
	 * the adapter and onPostExecute, and any other value selects the single-company mode.
	 */
	private int comType = 0;
	private int hrId;
 	private MyApplication myApplication;
 	private CustomLoadingDialog customLoadingDialog;
	private String url = "http://203.0.113.10:8280/cloudresume_db/restful/companyServlet";
	/**
	 * Page number sent as startIndex; it starts at 1, is reset to 1 by onRefresh and is
	 * incremented after each successful type-1 reply, so onLoadMore asks for the next page.
	 */
	private int startIndex = 1;
	private ImageLoader imageLoader = ImageLoader.getInstance();
 	/**
 	 * Set by onRefresh and cleared by onLoadMore; onPostExecute reads it to decide whether
 	 * allCompanys is emptied before the new rows are added.
 	 */
 	private boolean isRefresh = false;
 	private TextView tv_header;
 	
 	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_attention);
		Bundle bundle = this.getIntent().getExtras();
		if(bundle != null)
		{
			// getInt gives 0 when the key is absent, and the check below treats 0 as invalid and
			// closes the screen.
			hrId = bundle.getInt("hrId");
			myApplication = (MyApplication) getApplication();
			comType = myApplication.getComType();
			if(hrId != 0)
			{
				initView();
			}else
			{
				MyToast.makeText(OwnedCompanyActivity.this, getString(R.string.program_exception));
				finish();
			}
		}
		else
		{
			MyToast.makeText(OwnedCompanyActivity.this, getString(R.string.program_exception));
			finish();
		}
	}
	/**
	 * Lets onPreExecute show the loading dialog only for the first query; later refresh and
	 * load-more requests use the list's own indicators.
	 */
	private boolean firstLoading = true;
	private DisplayImageOptions options;
	private void initView()
	{
		tv_header = (TextView) findViewById(R.id.tv_header);
		tv_header.setText("所属公司");
		list_nearby = (XListView) findViewById(R.id.list_company);
		allCompanys = new ArrayList<Company>();
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.image_loading_200_200)
		.showImageForEmptyUri(R.drawable.image_loading_200_200)
		.showImageOnFail(R.drawable.image_loading_200_200)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.build();
		
		myAdapter = new MyAdapter(this);
		list_nearby.setAdapter(myAdapter);
		list_nearby.setXListViewListener(this);
		list_nearby.setPullLoadEnable(true);
		list_nearby.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{
				intent = new Intent();
				// List positions run one ahead of allCompanys indexes, so position n maps to
				// element n-1; the four extras go back to the caller through setResult.
				intent.putExtra("comId", allCompanys.get(arg2 - 1).getId());
				intent.putExtra("hrId", allCompanys.get(arg2 - 1).getHrId());
				intent.putExtra("comName", allCompanys.get(arg2 - 1).getName());
				intent.putExtra("comPhone", allCompanys.get(arg2 - 1).getContactWay());
				OwnedCompanyActivity.this.setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
		//开始加载数据
		if(NetworkUtil.CheckNetWork(OwnedCompanyActivity.this))
		{
			new QueryCompanyAsyncTask().execute();
		}
		else
		{
			MyToast.makeText(OwnedCompanyActivity.this, "当前设备没有网络连接！");
		}
	}
	
	@Override
	public void onRefresh()
	{
		if(NetworkUtil.CheckNetWork(OwnedCompanyActivity.this))
		{
			// Clearing and redrawing at once removes the old rows while the first page reloads;
			// paging then restarts from page 1 with load-more enabled again.
			allCompanys.clear();
			myAdapter.notifyDataSetChanged();
			startIndex = 1;
			list_nearby.setPullLoadEnable(true);
			isRefresh = true;
			new QueryCompanyAsyncTask().execute();
		}else
		{
			MyToast.makeText(OwnedCompanyActivity.this, "当前设备没有网络连接！");
		}
	}

	@Override
	public void onLoadMore()
	{
		if(NetworkUtil.CheckNetWork(OwnedCompanyActivity.this))
		{
			// startIndex is left as the last reply advanced it, so this request fetches the
			// following page and its rows are appended.
			isRefresh = false;
			new QueryCompanyAsyncTask().execute();
		}else
		{
			MyToast.makeText(OwnedCompanyActivity.this, "当前设备没有网络连接！");
		}
	}
	
	private void onLoad()
	{
		// Called after every type-1 reply, whatever its outcome, to end both list animations and
		// give the list the current abbreviated date and time as its refresh time.
		list_nearby.stopRefresh();
		list_nearby.stopLoadMore();
		String time = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME|DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_ABBREV_ALL);
		// 设置更新时间
		list_nearby.setRefreshTime(time);
	}
	
	class MyAdapter extends BaseAdapter
	{
		private LayoutInflater inflater;

		private MyAdapter(Context context)
		{
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount()
		{
			// In single-company mode allCompanys holds at most the one parsed company, so this
			// yields one row at most.
			return allCompanys.size();
		}

		@Override
		public Object getItem(int position)
		{
			return allCompanys.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			// A new row is inflated once and its child views are cached in a ViewHolder on the
			// tag; recycled rows reuse those lookups.
			if (convertView == null)
			{
				convertView = this.inflater.inflate(R.layout.activity_attention_company_manage_item, null);
				holder = new ViewHolder();
				holder.company_logo = (RoundedImageView) convertView.findViewById(R.id.company_logo);
				holder.company_name = (TextView) convertView.findViewById(R.id.company_name);
				holder.address = (TextView) convertView.findViewById(R.id.address);
				holder.rl_content= (RelativeLayout) convertView.findViewById(R.id.rl_content);
				holder.ll_content = (LinearLayout) convertView.findViewById(R.id.ll_content);
				// 企业的注册时间、性质、规模、行业
				holder.regitTime = (TextView) convertView.findViewById(R.id.time);
				holder.nature = (TextView) convertView.findViewById(R.id.nature);
				holder.scale = (TextView) convertView.findViewById(R.id.scale);
				holder.industry = (TextView) convertView.findViewById(R.id.industry);
				holder.authType = (TextView) convertView.findViewById(R.id.authenticate);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			// Restored on every bind so a recycled row always shows these three fields.
			holder.industry.setVisibility(View.VISIBLE);
			holder.nature.setVisibility(View.VISIBLE);
			holder.scale.setVisibility(View.VISIBLE);
			if(comType == 1)
			{
				if(allCompanys.get(position) != null)
				{
					holder.company_name.setText(allCompanys.get(position).getName());
					holder.address.setText(allCompanys.get(position).getAddress());
					imageLoader.displayImage("http://img.company-logos.example/"+allCompanys.get(position).getLogo(),holder.company_logo,
							options);
					String time = allCompanys.get(position).getRegistTime();
					if(time != null && !"".equals(time))
					{
						// Keeps the text after the first hyphen and drops the last three
						// characters, so a value shaped like "YYYY-MM-DD hh:mm:ss" becomes "MM-DD
						// hh:mm"; with no hyphen only the tail is trimmed.
						time = time.substring(time.indexOf("-") + 1, time.length() - 3);
						holder.regitTime.setText(time);
					}else
					{
						holder.regitTime.setText("");
					}
					holder.scale.setText(allCompanys.get(position).getScale());
					holder.industry.setText(allCompanys.get(position).getIndustry());
					holder.nature.setText(allCompanys.get(position).getNature());
					imageLoader.displayImage("http://img.company-logos.example/"+allCompanys.get(position).getLogo(),holder.company_logo,
							options);
					// authType is shown or hidden on every bind, so a recycled row does not keep
					// the label from an earlier authenticated company.
					if(allCompanys.get(position).getAuthType() == 1)
					{
						holder.authType.setVisibility(View.VISIBLE);
						holder.authType.setText(getString(R.string.authenticate));
					}else
					{
						holder.authType.setVisibility(View.GONE);
					}
				}
			}else
			{
				// Binds element 0 whatever the position; getCount keeps this mode to a single row,
				// and a null entry leaves the row unbound.
				if(allCompanys.get(0) != null)
				{
					holder.company_name.setText(allCompanys.get(0).getName());
					holder.address.setText(allCompanys.get(0).getAddress());
					imageLoader.displayImage("http://img.company-logos.example/"+allCompanys.get(0).getLogo(),holder.company_logo,
							options);
					String time = allCompanys.get(0).getRegistTime();
					if(time != null && !"".equals(time) )
					{
						time = time.substring(time.indexOf("-") + 1, time.length() - 3);
						holder.regitTime.setText(time);
					}else
					{
						holder.regitTime.setText("");
					}
					holder.scale.setText(allCompanys.get(0).getScale());
					holder.industry.setText(allCompanys.get(0).getIndustry());
					holder.nature.setText(allCompanys.get(0).getNature());
					if(allCompanys.get(0).getAuthType() == 1)
					{
						holder.authType.setVisibility(View.VISIBLE);
						holder.authType.setText(getString(R.string.authenticate));
					}
				}
			}
			return convertView;
		}
	}

	class QueryCompanyAsyncTask extends AsyncTask<String, Void, String>
	{

		@Override
		protected void onPreExecute()
		{
			if(firstLoading)
			{
				firstLoading = false;
				customLoadingDialog = CustomLoadingDialog.createDialog(OwnedCompanyActivity.this);
				customLoadingDialog.show();
			}
		}

		@Override
		protected String doInBackground(String... params)
		{
			Map<String, Object> map = new HashMap<String, Object>();
			// The HR id travels under the key "comId"; startIndex picks the page and comType the
			// kind of reply.
			map.put("action", "query_comByhrid");
			map.put("startIndex", startIndex);
			map.put("comId", hrId);
			map.put("comType", comType);
			// Runs off the main thread; the raw response, possibly null or blank, is handed to
			// onPostExecute.
			String result = HttpUtils_2.requestByPost(url, map);
		    return result;
		}

		@Override
		protected void onPostExecute(String result)
		{
			// Only the first task creates the dialog, but every completion dismisses it, so the
			// first reply closes it on success and failure alike.
			if(customLoadingDialog != null)
				customLoadingDialog.dismiss();
			if(comType == 1)
			{
				onLoad();
			}else
			{
				// Single-company mode has nothing to page, so both pull gestures are switched off
				// after the first reply.
				list_nearby.setPullLoadEnable(false);
				list_nearby.setPullRefreshEnable(false);
			}
			if(null != result && !result.trim().equals(""))
			{
				// The code is turned into text by concatenation so it can be matched against the
				// string codes below.
				String resultCode = JsonUtils.getObjectFromJson(result, null, "resultCode", -1)+"";
				if("0".equals(resultCode))
				{
					// 查询所属的企业列表
					if(comType == 1)
					{
						companys = (List<Company>) JsonUtils.getObjectFromJson(result, new Company(), "company", 1);
						// 判断是否还有更多数据可以加载
						String page = JsonUtils.getObjectFromJson(result, null, "page", -1)+"";
						// Advanced on every successful reply, even an empty page, so the next
						// load-more asks for the page after this one.
						startIndex++;
						// A page value of "1006" turns off load-more, yet this page's rows are
						// still added below.
						if ("1006".equals(page))
						{
							list_nearby.setPullLoadEnable(false);
				 		}
						// 判断是否获取到数据
						if(companys == null)
						{
							MyToast.makeText(OwnedCompanyActivity.this, "解析数据时发生错误");
						}else if (companys.size() == 0)
						{
							MyToast.makeText(OwnedCompanyActivity.this, "您还没有发布任何企业");
							list_nearby.setPullLoadEnable(false);
						}else
						{
							// After a refresh the new first page replaces what allCompanys holds;
							// after a load-more it is appended to earlier pages.
							if(isRefresh) allCompanys.clear();
							allCompanys.addAll(companys);
								myAdapter.notifyDataSetChanged();
						}
					}else
					{
						company = (Company) JsonUtils.getObjectFromJson(result, new Company(), "company", 0);
						// Replacing the contents keeps a repeated reply from adding a second row.
						allCompanys.clear();
						allCompanys.add(0, company);
	 					if(isRefresh) allCompanys.clear();
						list_nearby.setPullLoadEnable(false);
						myAdapter.notifyDataSetChanged();
					}
				}else if("1002".equals(resultCode))
				{
					MyToast.makeText(OwnedCompanyActivity.this, "查询失败，请稍后重试");
				}else if("1009".equals(resultCode))
				{
					MyToast.makeText(OwnedCompanyActivity.this, getString(R.string.repair_time));
				}else
				{
					MyToast.makeText(OwnedCompanyActivity.this, "查询失败，未知错误");
				}
			}else
			{
				MyToast.makeText(OwnedCompanyActivity.this, "查询失败，请检查网络或稍后重试");
			}
		}
	}
	/**
	 * Holds a row's views found once at inflation; getView stores it in the row's tag.
	 */
	public class ViewHolder
	{
		public RoundedImageView company_logo;
		public TextView company_name;
		public TextView address;
		// 相对布局
		public RelativeLayout rl_content;
		// 线性布局
		public LinearLayout ll_content;
		// 企业的规模
		public TextView scale;
		// 企业的性质
		public TextView nature;
		// 注册时间
		public TextView regitTime;
		//认证企业
		public TextView authType;
		// 企业的行业
		public TextView industry;
	}
}
