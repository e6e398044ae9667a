/*
 * Shows a list of events passed in through the launching Intent. Each row shows a label, title,
 * time range, text and up to three images, and the user can open an entry's detail screen or
 * toggle a like on it. The list comes from the "activitylist" bundle extra under the key "actlist"
 * and is kept in allEvents, which the adapter reads directly for its count and its rows. Tapping a
 * row starts EventDetailActivity with that entry. Tapping the like button checks the network and
 * the login, then runs PraiseDengNiLaiAsyncTask; that task posts to urlPraise and, on success,
 * writes the returned count back into allEvents and refreshes the adapter.
 */
package com.torvovo.cloudresume.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvovo.cloudresume.MyApplication;
import com.torvovo.cloudresume.R;
import com.torvovo.cloudresume.entity.ActivitiesTemp;
import com.torvovo.cloudresume.util.HttpUtils_2;
import com.torvovo.cloudresume.util.JsonUtils;
import com.torvovo.cloudresume.util.NetworkUtil;
import com.torvovo.cloudresume.view.CustomLoadingDialog;
import com.torvovo.cloudresume.view.MyToast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanEventListActivity extends BaseActivity {
	
	/**
	 * A new dialog is stored here each time a like task starts, and that task's onPostExecute
	 * dismisses it.
	 */
	private CustomLoadingDialog customLoadingDialog;
	private TextView tv_header;
	private ListView list_dengnilai;
	private DengNiLaiAdapter dengnilaiAdapter;
	/**
	 * Shared backing list: the adapter reads its size and rows from here, a row click sends an
	 * entry onward, and the like task updates praise values in place.
	 */
	private List<ActivitiesTemp> allEvents;
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;
    /**
     * Endpoint that the like task posts actId and uid to as a JSON object.
     */
    private String urlPraise = "http://203.0.113.10:8280/cloudresume_db/restful/acti/userPraisAct";
    /**
     * Re-read from MyApplication on every like tap; the value "0" sends the user to LoginActivity
     * instead of posting.
     */
    private String userId = "0";
    private MyApplication myApplication;
    
	/**
	 * Reused for both the detail screen and the login screen.
	 */
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan_event_list);
		initView();
	}

	private void initView() {
		tv_header = (TextView) findViewById(R.id.tv_header);
		tv_header.setText("活动列表");
		list_dengnilai = (ListView) findViewById(R.id.list_dengnilai);
		// Images are cached on disk but not in memory, and the same placeholder is shown while
		// loading, for an empty URI and on failure.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.image_loading_200_200)
				.showImageForEmptyUri(R.drawable.image_loading_200_200)
				.showImageOnFail(R.drawable.image_loading_200_200)
				.cacheInMemory(false).cacheOnDisk(true)
				.considerExifParams(true).build();
		allEvents = new ArrayList<ActivitiesTemp>();
		// Replaces the empty list just created; this must happen before setAdapter, because
		// getCount reads this list's size.
		allEvents = (List<ActivitiesTemp>) getIntent().getBundleExtra(
				"activitylist").getSerializable("actlist");
		dengnilaiAdapter = new DengNiLaiAdapter(this);
		list_dengnilai.setAdapter(dengnilaiAdapter);

		list_dengnilai
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long id) {
						intent = new Intent(ScanEventListActivity.this,
								EventDetailActivity.class);
						// The clicked position is used directly as the index into allEvents, so
						// the rows and the list must stay in the same order.
						intent.putExtra("act", (Serializable) allEvents
								.get(position));
						startActivity(intent);
					}
				});
	}

	/**
	 * Keeps no copy of the data and reads allEvents on every call, so in-place changes appear
	 * after notifyDataSetChanged.
	 */
	class DengNiLaiAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		private DengNiLaiAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return allEvents.size();
		}

		@Override
		public Object getItem(int position) {
			return allEvents.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Final copy that the like listener built below captures, so a tap posts the entry
			// shown at this position.
			final int pos = position;
			DengNiLaiViewHolder dengnilaiViewHolder;
			// A new row is inflated and its views are looked up once into a holder stored as the
			// tag; recycled rows reuse that holder.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.activity_dengnilai_item,
						null);

				dengnilaiViewHolder = new DengNiLaiViewHolder();
				dengnilaiViewHolder.tv_label = (TextView) convertView
						.findViewById(R.id.tv_label);
				dengnilaiViewHolder.tv_title = (TextView) convertView
						.findViewById(R.id.tv_title);
				dengnilaiViewHolder.tv_time = (TextView) convertView
						.findViewById(R.id.tv_time);
				dengnilaiViewHolder.tv_content = (TextView) convertView
						.findViewById(R.id.tv_content);
				dengnilaiViewHolder.btn_like = (Button) convertView
						.findViewById(R.id.btn_like);
				dengnilaiViewHolder.btn_comment = (Button) convertView
						.findViewById(R.id.btn_comment);
				dengnilaiViewHolder.iv_pic1 = (ImageView) convertView
						.findViewById(R.id.iv_pic1);
				dengnilaiViewHolder.iv_pic2 = (ImageView) convertView
						.findViewById(R.id.iv_pic2);
				dengnilaiViewHolder.iv_pic3 = (ImageView) convertView
						.findViewById(R.id.iv_pic3);
				dengnilaiViewHolder.layout_pic = (LinearLayout) convertView
						.findViewById(R.id.layout_pic);
				convertView.setTag(dengnilaiViewHolder);
			} else {
				dengnilaiViewHolder = (DengNiLaiViewHolder) convertView
						.getTag();
			}
			
			// Rows are recycled, so every visibility is reset first; otherwise a view hidden for
			// an earlier entry would stay hidden here.
			dengnilaiViewHolder.iv_pic1.setVisibility(View.VISIBLE);
			dengnilaiViewHolder.iv_pic2.setVisibility(View.VISIBLE);
			dengnilaiViewHolder.iv_pic3.setVisibility(View.VISIBLE);
			dengnilaiViewHolder.layout_pic.setVisibility(View.VISIBLE);
			dengnilaiViewHolder.btn_comment.setVisibility(View.GONE);
			// An empty URL hides its picture with INVISIBLE, which keeps its space so the other
			// pictures stay in their slots. For example, with image1 "", image2 set and image3 "",
			// only iv_pic2 loads and the strip stays visible.
			if (!"".equals(allEvents.get(position).getImage1())) {
				imageLoader.displayImage(allEvents.get(position).getImage1(),
						dengnilaiViewHolder.iv_pic1, options);
			} else {
				dengnilaiViewHolder.iv_pic1.setVisibility(View.INVISIBLE);
			}
			if (!"".equals(allEvents.get(position).getImage2())) {
				imageLoader.displayImage(allEvents.get(position).getImage2(),
						dengnilaiViewHolder.iv_pic2, options);
			} else {
				dengnilaiViewHolder.iv_pic2.setVisibility(View.INVISIBLE);
			}
			if (!"".equals(allEvents.get(position).getImage3())) {
				imageLoader.displayImage(allEvents.get(position).getImage3(),
						dengnilaiViewHolder.iv_pic3, options);
			} else {
				dengnilaiViewHolder.iv_pic3.setVisibility(View.INVISIBLE);
			}
			// The whole picture strip is removed with GONE only when all three URLs are empty, so
			// the row collapses.
			if ("".equals(allEvents.get(position).getImage1())
					&& "".equals(allEvents.get(position).getImage2())
					&& "".equals(allEvents.get(position).getImage3())) {
				dengnilaiViewHolder.layout_pic.setVisibility(View.GONE);
			}

			dengnilaiViewHolder.tv_label
					.setText(allEvents.get(position).getLabel());
			dengnilaiViewHolder.tv_label
					.setBackgroundResource(R.drawable.fragment_home_item_lable_blue);
			dengnilaiViewHolder.tv_time.setVisibility(View.VISIBLE);
			dengnilaiViewHolder.tv_title.setText(allEvents.get(position)
					.getTitle());
			dengnilaiViewHolder.tv_time
					.setText("活动时间：" + allEvents.get(position).getHoldTime() + " 至 "
							+ allEvents.get(position).getEndTime());
			dengnilaiViewHolder.tv_content.setText(allEvents.get(position)
					.getContent1());
			// Appending "" turns the praise value into button text, whatever its type.
			dengnilaiViewHolder.btn_like.setText(allEvents.get(position).getPraise() + "");
			// A new listener is attached on every call, replacing the one left on a recycled row
			// by its earlier entry.
			dengnilaiViewHolder.btn_like.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							myApplication = (MyApplication) getApplication();
							userId = myApplication.getUserId() + "";
							if(NetworkUtil.CheckNetWork(ScanEventListActivity.this)){
								if("0".equals(userId)){
									MyToast.makeText(ScanEventListActivity.this, getString(R.string.please_login));
									intent = new Intent(ScanEventListActivity.this, LoginActivity.class);
									startActivity(intent);
								}else{
									// The arguments follow the order doInBackground reads them in:
									// event id, position as text, then user id.
									new PraiseDengNiLaiAsyncTask().execute(allEvents.get(pos).getId(),pos+"",userId);
								}
							}else{
								MyToast.makeText(ScanEventListActivity.this, "当前设备没有网络连接！");
							}
						}
					});
			
			return convertView;
		}
	}

	public class DengNiLaiViewHolder {
		public TextView tv_label;
		public LinearLayout layout_pic;
		public TextView tv_title;
		public TextView tv_time;
		public TextView tv_content;
		public Button btn_like;
		public Button btn_comment;
		public ImageView iv_pic1;
		public ImageView iv_pic2;
		public ImageView iv_pic3;
	}
	
	class PraiseDengNiLaiAsyncTask extends AsyncTask<String, Void, String> {

		/**
		 * Set in the background from params[1] and read in onPostExecute to find the entry to
		 * update.
		 */
		private int pos = 0;
		@Override
		protected void onPreExecute() {
			customLoadingDialog = CustomLoadingDialog
					.createDialog(ScanEventListActivity.this);
			customLoadingDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			// params[1] must be a decimal int; the caller builds it with pos+"".
			pos = Integer.parseInt(params[1]);
			JSONObject jObj = new JSONObject();
			try {
				jObj.put("actId", params[0]);
				jObj.put("uid", params[2]);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			String result = HttpUtils_2
					.requestByPost(urlPraise, jObj);

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			customLoadingDialog.dismiss();
			// A null or blank response is reported as a network or retry failure.
			if (result != null && !result.trim().equals("")) {
				// A missing resultCode falls back to -1, which becomes "-1" and reaches the
				// generic failure toast.
				String resultCode = "" + JsonUtils.getObjectFromJson(result, null,
						"resultCode", Integer.valueOf(-1));
				if ("0".equals(resultCode)) {
					String prais = "" + JsonUtils.getObjectFromJson(result, null,
							"prais", Integer.valueOf(-1));
					String praisFlag = "" + JsonUtils.getObjectFromJson(result, null,
							"praisFlag", Integer.valueOf(-1));
					// "Y" is reported as a like added; any other value, including the "-1"
					// default, is reported as a like removed.
					if ("Y".equals(praisFlag)) {
						MyToast.makeText(ScanEventListActivity.this, "点赞成功");
					} else {
						MyToast.makeText(ScanEventListActivity.this, "取消点赞");
					}
					// The server's count replaces the local one at the saved position, and the
					// list redraws to show it.
					allEvents.get(pos).setPraise(prais);
					dengnilaiAdapter.notifyDataSetChanged();
				} else if("1009".equals(resultCode)){
					MyToast.makeText(ScanEventListActivity.this, getString(R.string.repair_time));
				} else if("1005".equals(resultCode)){
					MyToast.makeText(ScanEventListActivity.this, "获取活动信息失败，缺少参数");
				} else {
					MyToast.makeText(ScanEventListActivity.this, "点赞失败，请稍后重试");
				}
			} else {
				MyToast.makeText(ScanEventListActivity.this, "点赞失败，请检查网络或稍后重试");
			}
		}
	}

}
