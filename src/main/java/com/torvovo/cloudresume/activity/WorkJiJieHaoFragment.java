/*
 * Lists a company's job postings page by page in a pull-to-refresh XListView and opens a detail
 * screen for a tapped row. initView sets up the adapter and image options, then starts the first
 * QueryJiJieHaoAsyncTask. onRefresh clears the list and resets the page counter before fetching,
 * while onLoadMore fetches the next page. Each task posts the company id and page number and
 * parses the jobList reply into a fixed-order list of strings per job, appended to
 * allJiJieHaoList. It then advances startIndex and turns off load-more when the server reports the
 * last page. MyAdapter reads those lists by index, so the parse order and the getView indices must
 * stay in step.
 */
package com.torvovo.cloudresume.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvovo.cloudresume.util.HttpUtils_2;
import com.torvovo.cloudresume.util.JsonUtils;
import com.torvovo.cloudresume.util.NetworkUtil;
import com.torvovo.cloudresume.view.MyToast;
import com.torvovo.cloudresume.view.XListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkJiJieHaoFragment extends Fragment implements XListView.IXListViewListener{
	private View view;
	private String companyId;
	/**
	 * One entry per job; each inner list holds 17 strings in the order onPostExecute adds them: 0
	 * jobId, 1 category, 2 workplace, 3 workPay, 4 welfare, 5 lng, 6 lat, 7 releaseTime, 8
	 * comName, 9 comLogo, 10 authType, 11 descrImage1, 12 remainTime, 13 jobName, 14 actNum, 15
	 * workPropertyId, 16 applysum.
	 */
	private ArrayList<ArrayList<String>> allJiJieHaoList;
	/**
	 * Holds the list being built for the current job; a new list is created for each JSON entry,
	 * so entries never share one.
	 */
	private ArrayList<String> jiJieHaoList;
	private MyAdapter myAdapter;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	
	private Intent intent;
	private XListView list_jijiehao;
	
	private String url = "http://203.0.113.10:8280/cloudresume_db/restful/job/getComJiJieHao";
	
	//页码
	private int startIndex = 1;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_work_activity,container, false);
		Bundle bundle = getArguments();
		companyId = bundle.getString("companyId");
		initView();
		
		return view;
	}	
	
	private void initView(){
		list_jijiehao = (XListView) view.findViewById(R.id.list_events);
		allJiJieHaoList = new ArrayList<ArrayList<String>>();
		// Images are cached on disk but not in memory, and the same placeholder covers loading, an
		// empty URI and failure.
		options = new DisplayImageOptions.Builder()
		       .showImageOnLoading(R.drawable.image_loading_200_200) // resource or drawable
				.showImageForEmptyUri(R.drawable.image_loading_200_200) // resource or drawable
				.showImageOnFail(R.drawable.image_loading_200_200) // resource or drawable
				.cacheInMemory(false)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.build();
		myAdapter = new MyAdapter(getActivity());
		list_jijiehao.setAdapter(myAdapter);
		list_jijiehao.setXListViewListener(this);
		// Load-more starts enabled; onPostExecute turns it off when the last page or an entirely
		// empty result arrives.
		list_jijiehao.setPullLoadEnable(true);
		list_jijiehao.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				intent = new Intent(getActivity(), JiJieHaoDetailActivity.class);
				// The row position is reduced by one before indexing, so position 1 maps to the
				// first job; that job's id (index 0) is passed on and this activity is then
				// finished.
				intent.putExtra("jijiehaoid", allJiJieHaoList.get(arg2-1).get(0));
				startActivity(intent);
				getActivity().finish();
			}
		});
		
		// Without a connection nothing is fetched, and the list stays empty until a refresh
		// succeeds.
		if(NetworkUtil.CheckNetWork(getActivity())){
			new QueryJiJieHaoAsyncTask().execute();
		} else {
			MyToast.makeText(getActivity(), "当前设备没有网络连接！");
		}	
	}
	@Override
	public void onRefresh() {
		if(NetworkUtil.CheckNetWork(getActivity())){
			// Clearing the list and resetting startIndex to 1 before the fetch makes the reply
			// replace the list rather than add to it; load-more is re-enabled because an earlier
			// last-page reply may have turned it off.
			allJiJieHaoList.clear();
			myAdapter.notifyDataSetChanged();
			startIndex = 1;
			list_jijiehao.setPullLoadEnable(true);
			new QueryJiJieHaoAsyncTask().execute();
		} else {
			MyToast.makeText(getActivity(), "当前设备没有网络连接！");
		}	
	}

	@Override
	public void onLoadMore() {
		if(NetworkUtil.CheckNetWork(getActivity())){
			// No reset here: the task uses the current startIndex, which the previous "0" reply
			// already advanced.
			new QueryJiJieHaoAsyncTask().execute();
		} else {
			MyToast.makeText(getActivity(), "当前设备没有网络连接！");
		}	
	}
	private void onLoad() {
        // Both stop calls run whichever gesture started the request; the refresh time is only set
        // while the fragment is attached, since getActivity returns null after detaching.
        list_jijiehao.stopRefresh();
        list_jijiehao.stopLoadMore();
        if(getActivity() != null){
        	String time = DateUtils.formatDateTime(getActivity()
					.getApplicationContext(), System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_ALL
							| DateUtils.FORMAT_SHOW_DATE);
			list_jijiehao.setRefreshTime(time);
        }
    }
	class MyAdapter extends BaseAdapter{
		private LayoutInflater inflater;
		private MyAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			// Counts jobs across all pages loaded so far.
			return allJiJieHaoList.size();
		}
		@Override
		public Object getItem(int position) {
			return allJiJieHaoList.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Holder pattern: the child views are looked up once per inflated row and reused
			// through the tag when a row is recycled.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.fragment_work_jijiehao_item,null);
				holder = new ViewHolder();
				
				holder.job_logo = (ImageView) convertView.findViewById(R.id.job_logo);
				holder.company_logo = (ImageView) convertView.findViewById(R.id.company_logo);
				holder.company_type = (ImageView) convertView.findViewById(R.id.company_type);
				holder.company_tips1 = (ImageView) convertView.findViewById(R.id.company_tips1);
				holder.company_tips2 = (ImageView) convertView.findViewById(R.id.company_tips2);
				
				holder.job_name = (TextView) convertView.findViewById(R.id.job_name);
				holder.job_property = (ImageView) convertView.findViewById(R.id.iv_property);
				holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				
				holder.tv_pay = (TextView) convertView.findViewById(R.id.tv_pay);
				holder.company_name = (TextView) convertView.findViewById(R.id.company_name);
				holder.tv_welfare = (TextView) convertView.findViewById(R.id.tv_welfare);
				holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
				holder.tv_number = (TextView) convertView.findViewById(R.id.tv_number);
				holder.tv_btn = (TextView) convertView.findViewById(R.id.tv_btn);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The title falls back in order: jobName (index 13) if non-empty, else the last
			// dash-separated part of category (index 1), else the whole category; for example,
			// category "A-B-C" shows "C".
			if(!"".equals(allJiJieHaoList.get(position).get(13))){
				holder.job_name.setText(allJiJieHaoList.get(position).get(13));
			} else if(allJiJieHaoList.get(position).get(1).indexOf("-") != -1){
				String[] str = allJiJieHaoList.get(position).get(1).split("-");
				holder.job_name.setText(str[str.length - 1]);
			} else {
				holder.job_name.setText(allJiJieHaoList.get(position).get(1));
			}
			
			// The property icon is set only for codes "1", "2" and "3"; an empty or "0" value
			// skips the block, and any other value makes the view visible without changing its
			// image.
			if(!"".equals(allJiJieHaoList.get(position).get(15)) && !"0".equals(allJiJieHaoList.get(position).get(15))){
				holder.job_property.setVisibility(View.VISIBLE);
				if("2".equals(allJiJieHaoList.get(position).get(15))){
					holder.job_property.setImageResource(R.drawable.icon_job_parttime);
				} else if("1".equals(allJiJieHaoList.get(position).get(15))){
					holder.job_property.setImageResource(R.drawable.icon_job_fulltime);
				} else if("3".equals(allJiJieHaoList.get(position).get(15))){
					holder.job_property.setImageResource(R.drawable.icon_job_internship);
				}
			}
			
			holder.tv_pay.setText(allJiJieHaoList.get(position).get(3));
			holder.tv_time.setText(allJiJieHaoList.get(position).get(12));
			// Commas in the welfare string become slashes, so "a,b,c" shows as "a/b/c".
			String fuli = allJiJieHaoList.get(position).get(4).replace(",", "/");
			holder.tv_welfare.setText(fuli);
			holder.tv_address.setText(allJiJieHaoList.get(position).get(2));
			
			// job_logo shows comLogo (index 9) and company_logo shows descrImage1 (index 11).
			imageLoader.displayImage(allJiJieHaoList.get(position).get(9),
					holder.job_logo, options);
			imageLoader.displayImage(allJiJieHaoList.get(position).get(11),
					holder.company_logo, options);
			holder.company_name.setText(allJiJieHaoList.get(position).get(8));
			
			// An applysum (index 16) of "0" blanks the text so a recycled row does not keep an old
			// count; any other value is shown with the "people signed up" suffix.
			if(!"0".equals(allJiJieHaoList.get(position).get(16))){
				holder.tv_number.setText(allJiJieHaoList.get(position).get(16)+"人已报名");
			} else {
				holder.tv_number.setText("");
			}
			return convertView;
		}
	}
	public class ViewHolder {
		public ImageView job_logo;
		public ImageView company_logo;
		public ImageView company_type;
		public ImageView company_tips1;
		public ImageView company_tips2;
		public TextView job_name;
		public ImageView job_property;
		public TextView tv_time;
		public TextView tv_pay;
		public TextView company_name;
		public TextView tv_welfare;
		public TextView tv_address;
		public TextView tv_number;
		public TextView tv_btn;
	}
		
	class QueryJiJieHaoAsyncTask extends
			AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {

			// 封装输入参数
			JSONObject jObj = new JSONObject();
			try {
				jObj.put("comId", companyId);
				jObj.put("pageNo", startIndex+"");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Runs off the UI thread; the reply, possibly null or blank, is handed to
			// onPostExecute.
			String result = HttpUtils_2.requestByPost(url, jObj);

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// Stops the refresh and load-more indicators first, so they end whatever the outcome.
			onLoad();
			// 解析数据，获取集结号信息
			if (null != result && !result.trim().equals("")) {

				// 获取集结号信息的状态码
				String resultCode = ""+ JsonUtils.getObjectFromJson(result, null,"resultCode", -1);

				if ("0".equals(resultCode)) {
					try {
						JSONObject jObj = new JSONObject(result);
						JSONArray jArray = jObj.getJSONArray("jobList");
						// Values are read in a fixed order. lng, lat, authType, actNum and
						// applysum go through toString, so non-string JSON values are accepted
						// there. The rest are cast, and a non-string value throws
						// ClassCastException.
						for (int i = 0; i < jArray.length(); i++) {
							jiJieHaoList = new ArrayList<String>();
							JSONObject arr = jArray.getJSONObject(i);
							String jiJieHaoId = (String) arr.get("jobId");
							jiJieHaoList.add(jiJieHaoId);
							String jiJieHaoCategory = (String) arr.get("category");
							jiJieHaoList.add(jiJieHaoCategory);
							String jiJieHaoWorkplace = (String) arr.get("workplace");
							jiJieHaoList.add(jiJieHaoWorkplace);

							String jiJieHaoWorkPay = (String) arr.get("workPay");
							jiJieHaoList.add(jiJieHaoWorkPay);
							
							String jiJieHaoWelfare = (String) arr.get("welfare");
							jiJieHaoList.add(jiJieHaoWelfare);
							
							String jiJieHaoLng = arr.get("lng").toString();
							jiJieHaoList.add(jiJieHaoLng);
							
							String jiJieHaoLat = arr.get("lat").toString();
							jiJieHaoList.add(jiJieHaoLat);
							
							String jiJieHaoReleaseTime = (String) arr.get("releaseTime");
							jiJieHaoList.add(jiJieHaoReleaseTime);
							
							String jiJieHaoComName = (String) arr.get("comName");
							jiJieHaoList.add(jiJieHaoComName);
							
							String jiJieHaoComLogo = (String) arr.get("comLogo");
							jiJieHaoList.add(jiJieHaoComLogo);
							
							String jiJieHaoAuthType = arr.get("authType").toString();
							jiJieHaoList.add(jiJieHaoAuthType);
							
							String jiJieHaoDescrImage1 = (String) arr.get("descrImage1");
							jiJieHaoList.add(jiJieHaoDescrImage1);
							
							String jiJieHaoRemainTime = (String) arr.get("remainTime");
							jiJieHaoList.add(jiJieHaoRemainTime);
							
							String jiJieHaoJobName = (String) arr.get("jobName");
							jiJieHaoList.add(jiJieHaoJobName);
							
							String jiJieHaoActNum = arr.get("actNum").toString();
							jiJieHaoList.add(jiJieHaoActNum);
							
							String jiJieHaoWorkProperty = (String) arr.get("workPropertyId");
							jiJieHaoList.add(jiJieHaoWorkProperty);
							
							String jiJieHaoApplysum = arr.get("applysum").toString();
							jiJieHaoList.add(jiJieHaoApplysum);
							
							allJiJieHaoList.add(jiJieHaoList);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (ClassCastException e) {
						e.printStackTrace();
					}
					//获取是否有下一页，Y--无下一页
					String page = ""+ JsonUtils.getObjectFromJson(result, null,"lastPage", -1);
					// startIndex advances after every "0" reply, even if parsing stopped early; a
					// lastPage value of "Y" turns off further loading.
					startIndex ++;
					if("Y".equals(page)){
						list_jijiehao.setPullLoadEnable(false);
					}
					if (null == allJiJieHaoList) {
						MyToast.makeText(getActivity(), "解析集结号信息发生错误");
					} else if (allJiJieHaoList.size() == 0) {
						MyToast.makeText(getActivity(), "没有搜索到集结号相关信息");
						list_jijiehao.setPullLoadEnable(false);
					} else {
						myAdapter.notifyDataSetChanged();
					}
				} else if("1002".equals(resultCode)){
					MyToast.makeText(getActivity(), "获取集结号信息失败，请稍后尝试");
				} else if("1005".equals(resultCode)){
					MyToast.makeText(getActivity(), "获取集结号信息失败，缺少参数");
				}  else if("1008".equals(resultCode)){
					MyToast.makeText(getActivity(), "亲，无相关记录，请持续关注");
				}  else if("1009".equals(resultCode)){
					MyToast.makeText(getActivity(), getString(R.string.repair_time));
				} else{
					MyToast.makeText(getActivity(), "获取集结号信息失败，未知原因");
				}		
			} else {
				// A null or blank reply is treated as a network or server failure.
				MyToast.makeText(getActivity(), "获取集结号信息失败，请检查网络或稍后重试");
			}
		}

	}
	
}
