/*
 * Shows an employer's job postings on three swipeable pages: in recruitment (在招), offline (下线) and
 * expired (到期). Each page holds an XListView with pulling disabled, and its rows carry buttons for
 * that page's job state. onCreate inflates the three page views, then initView wires the
 * ViewPager, the header tabs and the list adapters. Header clicks and page swipes both record the
 * selected index in inWhichViewPager, and page selection recolours the header labels. All three
 * adapters read rows from the single proceedJobsList, and a row tap opens CompanyJobDetailActivity
 * with a flag naming its page.
 */
package com.torvovo.cloudresume.manage.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvovo.cloudresume.activity.BaseActivity;
import com.torvovo.cloudresume.activity.R;
import com.torvovo.cloudresume.entity.Job;
import com.torvovo.cloudresume.view.MyToast;
import com.torvovo.cloudresume.view.MyViewPager;
import com.torvovo.cloudresume.view.XListView;
import com.torvovo.cloudresume.view.XListView.IXListViewListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 企业端中的职位：分为在招、下线、到期
 * 
 */
public class CompanyJobsAvtivity extends BaseActivity implements
		IXListViewListener, OnClickListener {

	/**
	 * Row source for all three adapters; initView fills it once with six default-constructed Job
	 * objects, so every list reports six rows and nothing here adds or removes entries.
	 */
	private ArrayList<Job> proceedJobsList;
	private ProceedJobsAdapter proceedJobsAdapter;
	private MaturedJobsAdapter maturedJobsAdapter;
	private OfflineJobsAdapter offlineJobsAdapter;

	/**
	 * Paged container for the three job pages; its adapter serves the views held in viewList.
	 */
	private MyViewPager viewPager;
	/**
	 * The three page views in the order proceeded, offline, matured; an index into this list is
	 * the page position used by the pager, by onClick and by changeCurrentPageStyle.
	 */
	private List<View> viewList;
	private View proceedView;
	private View offlineView;
	private View maturedView;

	/**
	 * Header labels of the activity layout; changeCurrentPageStyle paints the selected one orange
	 * and the other two white.
	 */
	private TextView tv_proceedJobs;
	private TextView tv_offlineJobs;
	private TextView tv_maturedJobs;

	private XListView list_jobsProceed;
	private XListView list_jobsOffline;
	private XListView list_jobsMatured;

	/**
	 * Clickable header containers; each routes to onClick, which maps its id to a page index.
	 */
	private RelativeLayout header_jobs_proceed;
	private RelativeLayout header_jobs_offline;
	private RelativeLayout header_jobs_matured;

	/**
	 * Title label inside each page view, each set to its page's text in initView.
	 */
	private TextView tv_jobs_proceed;
	private TextView tv_jobs_offline;
	private TextView tv_jobs_matured;
	/**
	 * Shared by the three row-click listeners; each click builds a new Intent into it before
	 * starting the detail screen.
	 */
	private Intent intent;

	/**
	 * Selected page index, 0 to 2, written by both onClick and changeCurrentPageStyle so a tab tap
	 * and a swipe leave the same value.
	 */
	private int inWhichViewPager = 0;
	/**
	 * The content view must be set before initView, because initView finds the pager and headers
	 * through the activity. Each of the three pages is inflated separately from the same layout
	 * with no parent, giving three independent copies so each page has its own list and label.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		setContentView(R.layout.fragment_company_jobs);

		LayoutInflater inflater = getLayoutInflater();
		proceedView = inflater.inflate(R.layout.layout_viewpager_companyjobs,
				null);
		offlineView = inflater.inflate(R.layout.layout_viewpager_companyjobs,
				null);
		maturedView = inflater.inflate(R.layout.layout_viewpager_companyjobs,
				null);
		initView();

	}

	/**
	 * 初始化View门户
	 */
	private void initView() {

		// Views below up to the headers live in the activity layout, so the activity's
		// findViewById finds them.
		viewPager = (MyViewPager) findViewById(R.id.viewPager);

		tv_proceedJobs = (TextView) findViewById(R.id.tv_jobs_proceed);
		tv_offlineJobs = (TextView) findViewById(R.id.tv_jobs_offline);
		tv_maturedJobs = (TextView) findViewById(R.id.tv_jobs_matured);

		header_jobs_proceed = (RelativeLayout) findViewById(R.id.header_jobs_proceed);
		header_jobs_proceed.setOnClickListener(this);
		header_jobs_offline = (RelativeLayout) findViewById(R.id.header_jobs_offline);
		header_jobs_offline.setOnClickListener(this);
		header_jobs_matured = (RelativeLayout) findViewById(R.id.header_jobs_matured);
		header_jobs_matured.setOnClickListener(this);

		// Page children are looked up on each page view, not on the activity, because the pages
		// are not yet attached to the window and each copy holds its own R.id.tv_jobs.
		tv_jobs_proceed = (TextView) proceedView.findViewById(R.id.tv_jobs);
		tv_jobs_proceed.setText("在招");
		tv_jobs_offline = (TextView) offlineView.findViewById(R.id.tv_jobs);
		tv_jobs_offline.setText("下线");
		tv_jobs_matured = (TextView) maturedView.findViewById(R.id.tv_jobs);
		tv_jobs_matured.setText("到期");

		// Insertion order fixes the page positions: 0 proceeded, 1 offline, 2 matured.
		viewList = new ArrayList<View>();
		// 将需要显示在viewpager里面的数据
		viewList.add(proceedView);
		viewList.add(offlineView);
		viewList.add(maturedView);

		// The adapter is set before setCurrentItem so the pager has pages to select.
		viewPager.setAdapter(new ViewPagerAdapter());
		viewPager.setOnPageChangeListener(new ViewPagerChangeListener());
		viewPager.setCurrentItem(0);

		// All three lists share the id R.id.list_companyjobs, so each lookup goes through its own
		// page view to get a distinct list.
		list_jobsProceed = (XListView) proceedView
				.findViewById(R.id.list_companyjobs);
		list_jobsOffline = (XListView) offlineView
				.findViewById(R.id.list_companyjobs);
		list_jobsMatured = (XListView) maturedView
				.findViewById(R.id.list_companyjobs);

		// Six empty Job instances; the adapters show six rows but write no Job data into the row
		// views.
		proceedJobsList = new ArrayList<Job>();
		Job job1 = new Job();
		Job job2 = new Job();
		Job job3 = new Job();
		Job job4 = new Job();
		Job job5 = new Job();
		Job job6 = new Job();
		proceedJobsList.add(job1);
		proceedJobsList.add(job2);
		proceedJobsList.add(job3);
		proceedJobsList.add(job4);
		proceedJobsList.add(job5);
		proceedJobsList.add(job6);
		// 在招职位不需要刷新效果
		proceedJobsAdapter = new ProceedJobsAdapter(this);
		// Registering this activity as listener routes pull events to onRefresh and onLoadMore,
		// which are empty here; both pull directions are also switched off below.
		list_jobsProceed.setAdapter(proceedJobsAdapter);
		list_jobsProceed.setXListViewListener(this);
		// 设置不可以上拉加载
		list_jobsProceed.setPullLoadEnable(false);
		// 设置不可以下拉刷新
		list_jobsProceed.setPullRefreshEnable(false);
		// Every row starts the detail screen with jobId "1" and flag "proceed", whichever row was
		// tapped; the logged value is the clicked position minus one.
		list_jobsProceed
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						intent = new Intent(CompanyJobsAvtivity.this,
								CompanyJobDetailActivity.class);
						intent.putExtra("jobId", "1");
						intent.putExtra("flag", "proceed");
						System.out.println("****输出点击传入的参数****" + (arg2 - 1));

						CompanyJobsAvtivity.this.startActivity(intent);
					}
				});

		// 下线职位
		offlineJobsAdapter = new OfflineJobsAdapter(this);
		list_jobsOffline.setAdapter(offlineJobsAdapter);
		list_jobsOffline.setXListViewListener(this);
		// 设置不可以上拉加载
		list_jobsOffline.setPullLoadEnable(false);
		// 设置不可以下拉刷新
		list_jobsOffline.setPullRefreshEnable(false);
		// Same as the proceeded list, but the detail screen receives flag "offline".
		list_jobsOffline
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						intent = new Intent(CompanyJobsAvtivity.this,
								CompanyJobDetailActivity.class);
						intent.putExtra("jobId", "1");
						intent.putExtra("flag", "offline");
						System.out.println("****输出点击传入的参数****" + (arg2 - 1));

						CompanyJobsAvtivity.this.startActivity(intent);
					}
				});

		// 到期职位
		maturedJobsAdapter = new MaturedJobsAdapter(this);
		list_jobsMatured.setAdapter(maturedJobsAdapter);
		list_jobsMatured.setXListViewListener(this);
		// 设置不可以上拉加载
		list_jobsMatured.setPullLoadEnable(false);
		// 设置不可以下拉刷新
		list_jobsMatured.setPullRefreshEnable(false);
		// Same again, with flag "matured".
		list_jobsMatured
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						intent = new Intent(CompanyJobsAvtivity.this,
								CompanyJobDetailActivity.class);
						intent.putExtra("jobId", "1");
						intent.putExtra("flag", "matured");
						System.out.println("****输出点击传入的参数****" + (arg2 - 1));

						CompanyJobsAvtivity.this.startActivity(intent);
					}
				});

	}

	/**
	 * Pages are the fixed views in viewList rather than newly created ones. instantiateItem
	 * attaches the view and returns the view itself as the page key, which is why isViewFromObject
	 * compares by identity. destroyItem only detaches the view; it stays in viewList and can be
	 * added again later.
	 */
	class ViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// Always three, the size of viewList.
			return viewList.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			((ViewPager) container).addView(viewList.get(position));
			return viewList.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView(viewList.get(position));
		}
	}

	/**
	 * viewpager监听
	 * 
	 */
	class ViewPagerChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * Required by ViewPager.OnPageChangeListener; scroll state and scroll offsets are ignored.
		 */
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			// Called by the pager when a different page becomes selected, whether by swipe or by
			// setCurrentItem from onClick.
			changeCurrentPageStyle(position);
		}
	}

	/**
	 * 改变标题样式
	 * 
	 * @param position
	 */
	private void changeCurrentPageStyle(int position) {
		// The selected label turns orange and the other two white. The else branch takes any
		// position other than 0 and 1, which with three pages is 2. Example: position 1 paints the
		// offline label orange and sets inWhichViewPager to 1.
		if (position == 0) {
			tv_proceedJobs.setTextColor(getResources().getColor(
					R.color.cloud_resume_orange));
			tv_offlineJobs.setTextColor(getResources().getColor(
					R.color.cloud_resume_white));
			tv_maturedJobs.setTextColor(getResources().getColor(
					R.color.cloud_resume_white));
			inWhichViewPager = 0;
		} else if (position == 1) {
			tv_proceedJobs.setTextColor(getResources().getColor(
					R.color.cloud_resume_white));
			tv_offlineJobs.setTextColor(getResources().getColor(
					R.color.cloud_resume_orange));
			tv_maturedJobs.setTextColor(getResources().getColor(
					R.color.cloud_resume_white));
			inWhichViewPager = 1;
		} else {
			tv_proceedJobs.setTextColor(getResources().getColor(
					R.color.cloud_resume_white));
			tv_offlineJobs.setTextColor(getResources().getColor(
					R.color.cloud_resume_white));
			tv_maturedJobs.setTextColor(getResources().getColor(
					R.color.cloud_resume_orange));
			inWhichViewPager = 2;
		}
	}

	/**
	 * Maps a header id to its page index. setCurrentItem moves the pager, and a real page change
	 * also reaches onPageSelected, which recolours the labels. The index is stored here too, so it
	 * is set even when the tapped tab is already showing. Other ids fall through to default and do
	 * nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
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
		default:
			break;
		}
	}

	/**
	 * Adapter for the in-recruitment list; getItemId returns the position itself as the id.
	 */
	class ProceedJobsAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		private ProceedJobsAdapter(Context context) {
			inflater = LayoutInflater.from(context);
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ProceedJobsViewHolder proceedJobsViewHolder;
			// View holder pattern: a new row is inflated and its child views looked up once, and
			// the holder is stored in the row's tag. A recycled convertView returns its holder
			// through getTag, which relies on every row of this adapter being tagged here.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.fragment_company_job_item, null);
				proceedJobsViewHolder = new ProceedJobsViewHolder();

				proceedJobsViewHolder.job_property = (ImageView) convertView
						.findViewById(R.id.iv_job_property);
				proceedJobsViewHolder.job_name = (TextView) convertView
						.findViewById(R.id.tv_job_name);
				proceedJobsViewHolder.job_looked = (TextView) convertView
						.findViewById(R.id.tv_job_looked);
				proceedJobsViewHolder.job_employ = (TextView) convertView
						.findViewById(R.id.tv_job_employ);
				proceedJobsViewHolder.job_collection = (TextView) convertView
						.findViewById(R.id.tv_job_collection);
				proceedJobsViewHolder.job_refresh = (LinearLayout) convertView
						.findViewById(R.id.ll_job_refresh);
				proceedJobsViewHolder.job_edit = (LinearLayout) convertView
						.findViewById(R.id.ll_job_edit);
				proceedJobsViewHolder.job_share = (LinearLayout) convertView
						.findViewById(R.id.ll_job_share);
				proceedJobsViewHolder.job_offline = (LinearLayout) convertView
						.findViewById(R.id.ll_job_offline);

				convertView.setTag(proceedJobsViewHolder);
			} else {
				proceedJobsViewHolder = (ProceedJobsViewHolder) convertView
						.getTag();
			}

			// 刷新按钮监听
			proceedJobsViewHolder.job_refresh
					.setOnClickListener(new OnClickListener() {
						// Button listeners are reassigned on every getView call, not only at
						// inflation, because a recycled row may now show another position and each
						// listener captures the final position argument.
						@Override
						public void onClick(View v) {
							// Only shows a toast naming the button and the row position, for
							// example "你点击了刷新按钮3" for row 3.
							MyToast.makeText(CompanyJobsAvtivity.this,
									"你点击了刷新按钮" + position);
						}
					});
			// 编辑按钮监听
			proceedJobsViewHolder.job_edit
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							MyToast.makeText(CompanyJobsAvtivity.this,
									"你点击了编辑按钮" + position);
						}
					});
			// 分享按钮监听
			proceedJobsViewHolder.job_share
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							MyToast.makeText(CompanyJobsAvtivity.this,
									"你点击了分享按钮" + position);
						}
					});

			// 下线按钮监听
			proceedJobsViewHolder.job_offline
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							MyToast.makeText(CompanyJobsAvtivity.this,
									"你点击了下线按钮" + position);
						}
					});

			// The same view comes back whether it was new or recycled, now bound to this
			// position's listeners.
			return convertView;
		}

	}

	/**
	 * Child views of one in-recruitment row, cached through the row's tag so getView skips
	 * repeated findViewById calls.
	 */
	public class ProceedJobsViewHolder {
		public ImageView job_property;
		public TextView job_name;
		public TextView job_looked;
		public TextView job_employ;
		public TextView job_collection;
		public LinearLayout job_refresh;
		public LinearLayout job_edit;
		public LinearLayout job_share;
		public LinearLayout job_offline;

	}

	/**
	 * Adapter for the offline list; it reads the same proceedJobsList, so it has the same six rows
	 * but inflates company_offline_job_item with online and edit buttons.
	 */
	class OfflineJobsAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		private OfflineJobsAdapter(Context context) {
			inflater = LayoutInflater.from(context);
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			OfflineJobsViewHolder offlineJobsViewHolder;
			// Same holder caching as the proceeded adapter, with the offline row layout and its
			// own holder type.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.company_offline_job_item, null);
				offlineJobsViewHolder = new OfflineJobsViewHolder();

				offlineJobsViewHolder.job_property = (ImageView) convertView
						.findViewById(R.id.iv_job_property);
				offlineJobsViewHolder.job_name = (TextView) convertView
						.findViewById(R.id.tv_job_name);
				offlineJobsViewHolder.job_looked = (TextView) convertView
						.findViewById(R.id.tv_job_looked);
				offlineJobsViewHolder.job_employ = (TextView) convertView
						.findViewById(R.id.tv_job_employ);
				offlineJobsViewHolder.job_collection = (TextView) convertView
						.findViewById(R.id.tv_job_collection);
				offlineJobsViewHolder.job_online = (LinearLayout) convertView
						.findViewById(R.id.ll_job_online);
				offlineJobsViewHolder.job_edit = (LinearLayout) convertView
						.findViewById(R.id.ll_job_edit);

				convertView.setTag(offlineJobsViewHolder);
			} else {
				offlineJobsViewHolder = (OfflineJobsViewHolder) convertView
						.getTag();
			}

			// 上线按钮监听
			offlineJobsViewHolder.job_online
					.setOnClickListener(new OnClickListener() {

						// Listeners are reset on each bind so the captured position matches the
						// row currently shown; the click only toasts that position.
						@Override
						public void onClick(View v) {
							MyToast.makeText(CompanyJobsAvtivity.this,
									"你点击了上线按钮" + position);
						}
					});

			// 编辑按钮监听
			offlineJobsViewHolder.job_edit
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							MyToast.makeText(CompanyJobsAvtivity.this,
									"你点击了编辑分享按钮" + position);
						}
					});

			return convertView;
		}

	}

	/**
	 * Child views of one offline row, stored in the row's tag.
	 */
	public class OfflineJobsViewHolder {
		public ImageView job_property;
		public TextView job_name;
		public TextView job_looked;
		public TextView job_employ;
		public TextView job_collection;
		public LinearLayout job_online;
		public LinearLayout job_edit;

	}

	/**
	 * Adapter for the expired list, again backed by proceedJobsList; its rows come from
	 * company_matured_job_item with restore, edit and delete buttons.
	 */
	class MaturedJobsAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		private MaturedJobsAdapter(Context context) {
			inflater = LayoutInflater.from(context);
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			MaturedJobsViewHolder maturedJobsViewHolder;
			// New rows are inflated and tagged with a MaturedJobsViewHolder; recycled rows reuse
			// the tag, so the tag type must match this adapter's layout.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.company_matured_job_item, null);
				maturedJobsViewHolder = new MaturedJobsViewHolder();

				maturedJobsViewHolder.job_property = (ImageView) convertView
						.findViewById(R.id.iv_job_property);
				maturedJobsViewHolder.job_name = (TextView) convertView
						.findViewById(R.id.tv_job_name);
				maturedJobsViewHolder.job_looked = (TextView) convertView
						.findViewById(R.id.tv_job_looked);
				maturedJobsViewHolder.job_employ = (TextView) convertView
						.findViewById(R.id.tv_job_employ);
				maturedJobsViewHolder.job_collection = (TextView) convertView
						.findViewById(R.id.tv_job_collection);
				maturedJobsViewHolder.job_restore = (LinearLayout) convertView
						.findViewById(R.id.ll_job_restore);
				maturedJobsViewHolder.job_edit = (LinearLayout) convertView
						.findViewById(R.id.ll_job_edit);
				maturedJobsViewHolder.job_delete = (LinearLayout) convertView
						.findViewById(R.id.ll_job_delete);

				convertView.setTag(maturedJobsViewHolder);
			} else {
				maturedJobsViewHolder = (MaturedJobsViewHolder) convertView
						.getTag();
			}

			// 恢复按钮监听
			maturedJobsViewHolder.job_restore
					.setOnClickListener(new OnClickListener() {
						// Restore, edit and delete each only show a toast with the captured row
						// position.
						@Override
						public void onClick(View v) {
							MyToast.makeText(CompanyJobsAvtivity.this,
									"你点击了恢复按钮" + position);
						}
					});

			// 编辑按钮监听
			maturedJobsViewHolder.job_edit
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							MyToast.makeText(CompanyJobsAvtivity.this,
									"你点击了编辑按钮" + position);
						}
					});

			// 删除按钮监听
			maturedJobsViewHolder.job_delete
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							MyToast.makeText(CompanyJobsAvtivity.this,
									"你点击了删除按钮" + position);
						}
					});

			return convertView;
		}

	}

	/**
	 * Child views of one expired row, cached via the row's tag.
	 */
	public class MaturedJobsViewHolder {
		public ImageView job_property;
		public TextView job_name;
		public TextView job_looked;
		public TextView job_employ;
		public TextView job_collection;
		public LinearLayout job_restore;
		public LinearLayout job_edit;
		public LinearLayout job_delete;
	}

	/**
	 * XListViewListener callbacks for pull-to-refresh and load-more; both are empty, and all three
	 * lists have these gestures disabled in initView.
	 */
	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {

	}
}
