/*
 * Shows one company's news as a scrolling list that supports pull-to-refresh and page-by-page
 * loading. The company comes from the fragment arguments, and its id is posted with a page index
 * by a background request. The request's result is added to allNews, the list the adapter reads
 * its rows from. startIndex, isRefresh and allNews are shared by the refresh and load-more
 * callbacks and the request's completion handler, so a refresh must reset them before it starts a
 * request. Tapping a row opens a detail screen with that news item and the company.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvovo.cloudresume.R;
import com.torvovo.cloudresume.entity.Company;
import com.torvovo.cloudresume.entity.News;
import com.torvovo.cloudresume.util.HttpUtils_2;
import com.torvovo.cloudresume.util.JsonUtils;
import com.torvovo.cloudresume.util.NetworkUtil;
import com.torvovo.cloudresume.view.MyToast;
import com.torvovo.cloudresume.view.XListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WorkNewsFragment extends Fragment implements XListView.IXListViewListener {

	/**
	 * Shared loader; the options below govern placeholders and caching for every row image.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	private String url = "http://203.0.113.1:8280/cloudresume_db/restful/companyServlet?action=query_comDetailMore";
	private View view;
	private XListView list_news;
	private MyAdapter myAdapter;
	private Intent intent;

	/**
	 * Read once in onCreateView; it must be non-null because every request sends its id.
	 */
	private Company company;
	/**
	 * Holds only the most recently parsed page, while allNews accumulates every page shown.
	 */
	private List<News> news;
	private List<News> allNews;

	/**
	 * Page number sent with the next request: a first load sends 1 and leaves 2 after a successful
	 * response, so the next load-more asks for page 2.
	 */
	private int startIndex = 1;

	/**
	 * Set only by onRefresh and cleared by onLoadMore; it tells onPostExecute whether to empty
	 * allNews before appending.
	 */
	private boolean isRefresh = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater
				.inflate(R.layout.fragment_work_activity, container, false);
		// Assumes the creator put a Serializable Company under "company"; with no arguments
		// bundle, getArguments() returns null and this line throws.
		company = (Company) getArguments().getSerializable("company");
		initView();

		return view;
	}

	private void initView() {
		list_news = (XListView) view.findViewById(R.id.list_events);

		allNews = new ArrayList<News>();

		// One placeholder image covers loading, an empty URI and a failure; images are cached on
		// disk but not in memory.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.image_loading_200_200)
		.showImageForEmptyUri(R.drawable.image_loading_200_200)
		.showImageOnFail(R.drawable.image_loading_200_200).cacheInMemory(false)
		.cacheOnDisk(true).considerExifParams(true)
		.build();

		myAdapter = new MyAdapter(getActivity());
		list_news.setAdapter(myAdapter);

		list_news.setXListViewListener(this);
		list_news.setPullLoadEnable(true);
		list_news.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				intent = new Intent(getActivity(), HomeDetailActivity.class);
				// The row position is shifted down by one before indexing allNews, so list row 1
				// opens allNews index 0.
				intent.putExtra("news", (Serializable) allNews.get(arg2 - 1));
				intent.putExtra("company", company);
				startActivity(intent);
			}
		});

		// The first page is requested only when a network is available; otherwise a toast is shown
		// and the list stays empty.
		if (NetworkUtil.CheckNetWork(getActivity())) {
			new QueryNewsAsyncTask().execute();
		} else {
			MyToast.makeText(getActivity(), "当前设备没有网络连接！");
		}

	}

	@Override
	public void onRefresh() {
		if (NetworkUtil.CheckNetWork(getActivity())) {
			// Clearing and notifying first empties the visible list at once, before the new first
			// page arrives.
			allNews.clear();
			myAdapter.notifyDataSetChanged();
			startIndex = 1;
			// Re-enables paging, which an earlier final or empty page may have turned off.
			list_news.setPullLoadEnable(true);
			isRefresh = true;
			new QueryNewsAsyncTask().execute();
		} else {
			MyToast.makeText(getActivity(), "当前设备没有网络连接！");
		}

	}

	@Override
	public void onLoadMore() {
		if (NetworkUtil.CheckNetWork(getActivity())) {
			isRefresh = false;
			new QueryNewsAsyncTask().execute();
		} else {
			MyToast.makeText(getActivity(), "当前设备没有网络连接！");
		}
	}

	/**
	 * Ends both the refresh and load-more indicators, whichever is running, and stamps the refresh
	 * time only while the fragment is still attached.
	 */
	private void onLoad() {
		list_news.stopRefresh();
		list_news.stopLoadMore();
		if (getActivity() != null)
			list_news.setRefreshTime(DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE));
	}

	class MyAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		private MyAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);

		}

		public int getCount() {
			return allNews.size();
		}

		public Object getItem(int position) {
			return allNews.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are recycled through a ViewHolder stored as the view's tag, so the lookups run only
		 * when a new row view is inflated.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.fragment_work_activity_item, null);
				holder = new ViewHolder();
				holder.tv_label = (TextView) convertView
						.findViewById(R.id.tv_label);
				holder.tv_title = (TextView) convertView
						.findViewById(R.id.tv_title);
				holder.tv_time = (TextView) convertView
						.findViewById(R.id.tv_time);
				holder.tv_content = (TextView) convertView
						.findViewById(R.id.tv_content);
				holder.btn_like = (Button) convertView
						.findViewById(R.id.btn_like);
				holder.btn_comment = (Button) convertView
						.findViewById(R.id.btn_comment);
				holder.iv_pic1 = (ImageView) convertView
						.findViewById(R.id.iv_pic1);
				holder.iv_pic2 = (ImageView) convertView
						.findViewById(R.id.iv_pic2);
				holder.iv_pic3 = (ImageView) convertView
						.findViewById(R.id.iv_pic3);
				holder.layout_pic = (LinearLayout) convertView
						.findViewById(R.id.layout_pic);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Visibility is reset on every bind because a recycled row may still carry hidden
			// images from its previous item.
			holder.iv_pic1.setVisibility(View.VISIBLE);
			holder.iv_pic2.setVisibility(View.VISIBLE);
			holder.iv_pic3.setVisibility(View.VISIBLE);
			holder.layout_pic.setVisibility(View.VISIBLE);
			holder.btn_comment.setVisibility(View.GONE);
			// An empty image name hides only that slot with INVISIBLE, so the remaining pictures
			// keep their positions.
			if (!"".equals(allNews.get(position).getImage1())) {
				imageLoader.displayImage("http://img.resume-pics.example/" + allNews.get(position).getImage1(), holder.iv_pic1, options);
			} else {
				holder.iv_pic1.setVisibility(View.INVISIBLE);
			}

			if (!"".equals(allNews.get(position).getImage2())) {
				imageLoader.displayImage("http://img.resume-pics.example/" + allNews.get(position).getImage2(), holder.iv_pic2, options);
			} else {
				holder.iv_pic2.setVisibility(View.INVISIBLE);
			}

			if (!"".equals(allNews.get(position).getImage3())) {
				imageLoader.displayImage("http://img.resume-pics.example/" + allNews.get(position).getImage3(), holder.iv_pic3, options);
			} else {
				holder.iv_pic3.setVisibility(View.INVISIBLE);
			}

			// With no images at all, the whole picture strip is removed with GONE so it takes no
			// space.
			if ("".equals(allNews.get(position).getImage1()) && "".equals(allNews.get(position).getImage2()) && "".equals(allNews.get(position).getImage3())) {

				holder.layout_pic.setVisibility(View.GONE);
			}

			holder.tv_label.setText("动态");
			holder.tv_label.setBackgroundResource(R.drawable.fragment_home_item_lable_green);
			holder.tv_title.setText(allNews.get(position).getTitle());
			holder.tv_time.setText("发布时间：" + allNews.get(position).getPublishTime());

			holder.tv_content.setText(allNews.get(position).getContent1());

			// Prefixing the empty string turns the praise count into text for the button.
			holder.btn_like.setText(""
			+ allNews.get(position).getPraise());

			return convertView;
		}

	}

	public class ViewHolder {
		public TextView tv_label;
		public TextView tv_title;
		public TextView tv_time;
		public TextView tv_content;
		public ImageView iv_pic1;
		public ImageView iv_pic2;
		public ImageView iv_pic3;
		public Button btn_like;
		public Button btn_comment;
		public LinearLayout layout_pic;

	}

	/**
	 * Runs one page request off the main thread and merges the reply on the main thread; it
	 * ignores its String params.
	 */
	class QueryNewsAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {

			Map<String, Object> map = new HashMap<String, Object>();
			map.put("detailType", "company_detail_news");
			map.put("comId", company.getId());
			// Sent as the page number; it is bumped only after a reply with result code "0".
			map.put("startIndex", startIndex);

			String result = HttpUtils_2.requestByPost(url, map);

			return result;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(String result) {

			// Called before the attachment check, so the list's indicators stop even when the
			// fragment has been detached.
			onLoad();
			if (null == getActivity()) {
				return;
			}
			if (result == null || result.trim().equals("")) {
				MyToast.makeText(getActivity(), "获取动态信息失败，请检查网络或稍后重试");
				return;
			}

			// String concatenation turns a null lookup into "null", which falls through to the
			// unknown-error branch.
			String resultCode = "" + JsonUtils.getObjectFromJson(result, null, "resultCode", -1);

			if ("0".equals(resultCode)) {
				news = (List<News>) JsonUtils.getObjectFromJson(result, new News(), "news", 1);
				String page = "" + JsonUtils.getObjectFromJson(result, null, "page", -1);
				// Advanced even if the page turns out empty or unparsable, so the next load-more
				// asks for the following page.
				startIndex++;
				// A page value of "1006" turns off further load-more while the current page is
				// still shown.
				if ("1006".equals(page)) {
					list_news.setPullLoadEnable(false);
				}
				if (news == null) {
					MyToast.makeText(getActivity(), "解析动态信息发生错误");
				} else if (news.size() == 0) {
					MyToast.makeText(getActivity(), "该企业尚未发布过相关动态");
					list_news.setPullLoadEnable(false);
				} else {
					// On a refresh, rows appended since onRefresh cleared the list are dropped, so
					// the list shows only the fresh first page.
					if (isRefresh) {
						allNews.clear();
					}
					allNews.addAll(news);
					myAdapter.notifyDataSetChanged();
				}
			} else if ("1002".equals(resultCode)) {
				MyToast.makeText(getActivity(), "获取动态信息失败，请稍后尝试");
			} else if("1009".equals(resultCode)) {
				MyToast.makeText(getActivity(), getString(R.string.repair_time));
			} else {
				MyToast.makeText(getActivity(), "获取动态信息失败，未知错误");
			}
		}
	}

}
