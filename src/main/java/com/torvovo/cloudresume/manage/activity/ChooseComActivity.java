/*
 * Lets the user pick one company from a list returned by the server and hands the choice back to
 * the calling screen. onCreate reads type, comType and cid from the launching extras. initView
 * titles the screen with type, starts QueryApplyAsyncTask with cid and binds MyAdapter to the list
 * field. When the reply arrives the list field is replaced and the adapter, which reads that field
 * directly, is refreshed. Tapping a row writes its name and id into the launch intent and finishes
 * with RESULT_OK.
 */
package com.torvovo.cloudresume.manage.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torvovo.cloudresume.activity.BaseActivity;
import com.torvovo.cloudresume.activity.R;
import com.torvovo.cloudresume.entity.Company;
import com.torvovo.cloudresume.util.HttpUtils_2;
import com.torvovo.cloudresume.util.JsonUtils;
import com.torvovo.cloudresume.view.CustomLoadingDialog;
import com.torvovo.cloudresume.view.MyToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChooseComActivity extends BaseActivity {
	private String url = "http://203.0.113.10:8280/cloudresume_db/restful/companyServlet";

	private ListView list_choose;

	private List<Company> list;

	private TextView tv_header;

	private CustomLoadingDialog customLoadingDialog;

	private MyAdapter myAdapter;

	private Intent intent;

	private String type;

	private int cid;

	private int comType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_com);
		intent = getIntent();
		// Extras must be present; type becomes the header title and cid the query parameter.
		type = intent.getExtras().getString("type");
		comType = intent.getExtras().getInt("comType");
		cid = intent.getExtras().getInt("cid");
		initView();

	}

	private void initView() {
		// An empty list exists before the adapter is bound, so getCount has something to read
		// until the reply replaces it.
		list = new ArrayList<Company>();

		// Starting the task before the adapter is set still works: onPostExecute runs on the main
		// thread after initView returns, so myAdapter is assigned by then.
		new QueryApplyAsyncTask().execute(cid + "");
		tv_header = (TextView) findViewById(R.id.tv_header);
		tv_header.setText(type);
		list_choose = (ListView) findViewById(R.id.list_choose);

		myAdapter = new MyAdapter(this);
		list_choose.setAdapter(myAdapter);
		list_choose.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The launch intent itself is reused, so its original extras go back as well; the
				// id is returned as a string under comid.
				intent.putExtra("result", list.get(arg2).getName());
				intent.putExtra("comid", list.get(arg2).getId() + "");
				setResult(RESULT_OK, intent);

				finish();
			}
		});
	}

	class MyAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		private MyAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Reads the activity field at call time, so a list reassigned by the query is picked
			// up after notifyDataSetChanged.
			return list.size();
		}

		@Override
		public Object getItem(int arg0) {
			return list.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mViewHolder;
			// Rows are inflated once and their text view cached in a ViewHolder tag for recycling.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.activity_choose_com_list, null);
				mViewHolder = new ViewHolder();
				mViewHolder.textView = (TextView) convertView.findViewById(R.id.choose_item);
				convertView.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) convertView.getTag();
			}

			mViewHolder.textView.setText(list.get(position).getName());
			return convertView;
		}

	}

	public class ViewHolder {
		public TextView textView;
	}

	/**
	 * 按HR查询公司列表
	 */
	class QueryApplyAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			customLoadingDialog = CustomLoadingDialog.createDialog(ChooseComActivity.this);
			customLoadingDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("action", "query_By_hrid");
			map.put("cid", params[0]);
			String result = HttpUtils_2.requestByPost(url, map);
			return result;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(String result) {

			if (customLoadingDialog != null) {
				customLoadingDialog.dismiss();
			}
			if (result != null && !result.trim().equals("")) {
				String resultCode = "" + JsonUtils.getObjectFromJson(result, null, "resultCode", -1);
				if ("0".equals(resultCode)) {
					list = (List<Company>) JsonUtils.getObjectFromJson(result, new Company(), "company", 1);
					// A failed parse leaves a fresh empty list plus a toast; an empty result only
					// toasts, since the adapter already shows zero rows.
					if (list == null) {
						list = new ArrayList<Company>();
						MyToast.makeText(ChooseComActivity.this, "解析数据时发生错误");
					} else if (list.size() == 0) {
						MyToast.makeText(ChooseComActivity.this, "没有搜索到相应公司");
					} else {
						myAdapter.notifyDataSetChanged();
					}
				} else if ("1009".equals(resultCode)) {
					MyToast.makeText(ChooseComActivity.this, getString(R.string.repair_time));
				} else {
					MyToast.makeText(ChooseComActivity.this, "获取失败，请稍后重试");
				}
			} else {
				MyToast.makeText(ChooseComActivity.this, "获取列表失败，请检查网络或稍后重试");
			}
		}
	}
}
