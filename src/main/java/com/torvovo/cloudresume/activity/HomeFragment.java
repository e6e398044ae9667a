package com.torvovo.cloudresume.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvovo.cloudresume.MyApplication;
import com.torvovo.cloudresume.entity.ClientAd;
import com.torvovo.cloudresume.entity.Company;
import com.torvovo.cloudresume.entity.Job;
import com.torvovo.cloudresume.entity.PushMessage;
import com.torvovo.cloudresume.util.DatabaseHelper;
import com.torvovo.cloudresume.util.HttpUtils_2;
import com.torvovo.cloudresume.util.JsonUtils;
import com.torvovo.cloudresume.util.NetworkUtil;
import com.torvovo.cloudresume.view.ADPager;
import com.torvovo.cloudresume.view.ListViewForScrollView;
import com.torvovo.cloudresume.view.MyToast;
import com.torvovo.cloudresume.view.MyViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 
 * @ClassName: HomeFragment
 * @Description: 首页主界面
 * 
 */
public class HomeFragment extends Fragment implements View.OnClickListener{
	private View view;
	private TextView tv_location;
	private FrameLayout layout_saoyisao;
	private MyViewPager viewPager;// 图片预览组件
	private List<ClientAd> ads;// 图片数据集合
	private ViewPagerAdapter viewPagerAdapter;// 图片预览适配器
	private LinearLayout layout_points;// 图片预览下方圆点容器
	private ImageView[] points;// 圆点集合
	private ImageView point;
	private LinearLayout layout_jijiehao;// 集结号区域
	private RelativeLayout layout_chat;// 群聊区域
	private RelativeLayout layout_lecture;// 讲座区域
	private RelativeLayout layout_qiudaizou;// 求带走区域
	private RelativeLayout layout_dengnilai;// 等你来区域
	private TextView tv_title;// 职位名称
	private TextView tv_welfare;// 职位福利
	private TextView tv_company_name;// 职位对应公司名
	private TextView tv_time;// 截止时间
	private ImageView iv_pic1;
	private ImageView iv_pic2;
	private ImageView iv_pic3;
	private List<Map<String, Object>> data;// 供需列表数据源
	private BuyAdapter buyAdapter;// 供需列表适配器
	private ListViewForScrollView list_buy;// 供需列表
	private ScrollView sv_home;// 滚动视图
	private RelativeLayout layout_message;// 消息提示区域
	private TextView tv_message;// 消息提示文本
	private ImageView iv_message;// 消息提示关闭按钮
	private Intent intent;// 跳转到下个界面的意图
	private Cursor cursor;
	private DatabaseHelper databaseHelper;
	private SQLiteDatabase db;
	private RelativeLayout layout_viewPager;
	private SharedPreferences sharedPreferences;
	private MyApplication myApplication;
	// 图片自动轮播部分
	private ScheduledExecutorService scheduledExecutorService;
	// 当前图片的索引号
	private int curIndex = 0;
	//图片自动轮播间隔
	private int time = 5;
	// 通过Handler更新UI
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			viewPager.setCurrentItem(curIndex);
		}

	};
	private Company company;
	private Job job;
	private String url1 = "http://203.0.113.10:8280/cloudresume_db/restful/jobServlet";
	private String url2 = "http://203.0.113.10:8280/cloudresume_db/restful/resumeServlet";
	private int userId = 0;
	private String latitude = "0";
	private String longitude = "0";
	private BroadcastReceiver broadcastReceiver;// 定位成功后广播接收器
	private BroadcastReceiver cityChangeReceiver;// 切换城市后广播接收器
	private boolean first_location = true;
	// 获取图片加载实例
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	// UNIVERSAL IMAGE LOADER DISPLAY OPTIONS
	private DisplayImageOptions options;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_home, container, false);
		initView();
		getData();
		getMessageNumber();
		registerBroadcast();
		return view;
	}

	/**
	 * 
	 * @Title: getMessageNumber
	 * @Description: 获取本地数据库消息条数
	 */
	private void getMessageNumber() {
		//获取用户ID
		myApplication = (MyApplication) getActivity().getApplication();
		userId = myApplication.getUserId();
		if (0==userId) {
			return;
		}
		//获取用户名
		sharedPreferences = getActivity().getSharedPreferences(
				"com.torvovo.cloudresume.activity_user", 0);
		String userName=sharedPreferences.getString("userName", "");
		if ("".equals(userName)) {
			return;
		}
		//统计消息条数
		int messageNumber = 0;
		databaseHelper = DatabaseHelper.getHelper(getActivity());
		db = databaseHelper.getReadableDatabase();
		cursor = db.query("push_message",
				new String[] { "msgTitile", "msgContent",
						"pushTime" }, "receiveStatus=? and (msgTo=? or msgTo=?)",
				new String[] { PushMessage.ReceiveStatus.SENDING.ordinal() + "",userName, "all" }, null, null, null);
		while (cursor.moveToNext()) {
			messageNumber++;
		}
		db.close();
		//提示消息条数
		if (0 == messageNumber) {
			return;
		}
		layout_message.setVisibility(View.VISIBLE);
		tv_message.setText("您有" + messageNumber + "条未读消息，点击查看");
	}

	private void initView() {
		tv_location = (TextView) view.findViewById(R.id.tv_location);
		layout_saoyisao = (FrameLayout) view.findViewById(R.id.layout_saoyisao);
		layout_saoyisao.setOnClickListener(this);
		viewPager = (MyViewPager) view.findViewById(R.id.viewPager);
		layout_points = (LinearLayout) view.findViewById(R.id.layout_points);
		ads = new ArrayList<ClientAd>();
		viewPagerAdapter = new ViewPagerAdapter();
		viewPager.setAdapter(viewPagerAdapter);
		viewPager.setOnPageChangeListener(new ViewPagerChangeListener());
		
		layout_jijiehao = (LinearLayout) view.findViewById(R.id.layout_jijiehao);
		layout_jijiehao.setOnClickListener(this);
		layout_chat = (RelativeLayout) view.findViewById(R.id.layout_chat);
		layout_chat.setOnClickListener(this);
		layout_lecture = (RelativeLayout) view.findViewById(R.id.layout_lecture);
		layout_lecture.setOnClickListener(this);
		layout_qiudaizou = (RelativeLayout) view.findViewById(R.id.layout_qiudaizou);
		layout_qiudaizou.setOnClickListener(this);
		layout_dengnilai = (RelativeLayout) view.findViewById(R.id.layout_dengnilai);
		layout_dengnilai.setOnClickListener(this);
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		tv_welfare = (TextView) view.findViewById(R.id.tv_welfare);
		tv_company_name = (TextView) view
				.findViewById(R.id.tv_company_name);
		tv_time = (TextView) view.findViewById(R.id.tv_time);
		iv_pic1 = (ImageView) view.findViewById(R.id.iv_pic1);
		iv_pic2 = (ImageView) view.findViewById(R.id.iv_pic2);
		iv_pic3 = (ImageView) view.findViewById(R.id.iv_pic3);
		
		// 使用DisplayImageOption.Builder()创建DisplayImageOptions
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.image_loading_200_200) // 加载图片时的图片
				.showImageForEmptyUri(R.drawable.image_loading_200_200) // 没有图片资源时的图片
				.showImageOnFail(R.drawable.image_loading_200_200) // 加载失败时的图片
				.cacheInMemory(false) // 不启用内存缓存
				.cacheOnDisk(true) // 启用外存缓存
				.considerExifParams(true) // 启用EXIF和JPEG图像格式
				.build(); // 创建配置过得DisplayImageOption对象
		
		list_buy = (ListViewForScrollView) view.findViewById(R.id.list_buy);
		data = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("icon", R.drawable.home_ad);
		map.put("name", "卡拉OK抵用券");
		map.put("content", "50元抵用券");
		map.put("number", "0");
		map.put("tips", "免费领取");
		data.add(map);
		buyAdapter = new BuyAdapter(getActivity());
		list_buy.setAdapter(buyAdapter);
		list_buy.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
			     MyToast.makeText(getActivity(), "敬请期待");
			}
		});
		
		sv_home = (ScrollView) view.findViewById(R.id.sv_home);
		sv_home.smoothScrollTo(0, 0);
		
		layout_message = (RelativeLayout) view.findViewById(R.id.layout_message);
		layout_message.setOnClickListener(this);
		tv_message = (TextView) view.findViewById(R.id.tv_message);
		iv_message = (ImageView) view.findViewById(R.id.iv_message);
		iv_message.setOnClickListener(this);
		
		layout_viewPager = (RelativeLayout) view.findViewById(R.id.layout_viewPager);
	}

	/**
	 * 当Fragment可见时，自动轮播图片；不可见时，停止轮播
	 */
	@Override
	public void onStart() {
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, time,
				TimeUnit.SECONDS);
		super.onStart();
	}

	@Override
	public void onStop() {
		scheduledExecutorService.shutdown();
		super.onStop();
	}
	
	/**
	 * 
	 * @Title: getData
	 * @Description: 初始化页面数据
	 */
	private void getData(){
		//得到本地存储位置
		sharedPreferences = getActivity().getSharedPreferences("com.torvovo.cloudresume.activity_temp", 0);
		String location=sharedPreferences.getString("location", "");
		// 设置首页地理位置
		if (!"".equals(location)) {
			tv_location.setText(location);
		}
		if(NetworkUtil.CheckNetWork(getActivity())){
			new QueryADAsyncTask().execute();
			new QueryJiJieHaoAsyncTask().execute();
		}else {
			MyToast.makeText(getActivity(), "当前设备没有网络连接！");
		}
	}
	
	/**
	 * 注册广播 定位成功广播及切换城市广播
	 */
	private void registerBroadcast() {
		// 定位成功广播
		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				latitude = intent.getStringExtra("latitude");
				longitude = intent.getStringExtra("longitude");
				String location = intent.getStringExtra("city");
				if ("0".equals(latitude) || "0".equals(longitude)) {
					return;
				}
				
				myApplication = (MyApplication) getActivity().getApplication();
				userId = myApplication.getUserId();
				// 必须是登录的时候才能添加地理位置信息
				if (0 != userId && first_location) {
					if(NetworkUtil.CheckNetWork(getActivity())){
						first_location = false;
						new AddLocationAsyncTask().execute();
					}
				}
				// 设置首页地理位置
				if (!"0".equals(location) && !"".equals(location)) {
					tv_location.setText(location);
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("LocationOk");
		getActivity().registerReceiver(broadcastReceiver, filter);
		
		// 切换城市广播
		cityChangeReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String location = intent.getStringExtra("city");
				// 设置首页地理位置
				tv_location.setText(location);
			}
		};
		IntentFilter cityChangeFilter = new IntentFilter();
		cityChangeFilter.addAction("cityChange");
		getActivity().registerReceiver(cityChangeReceiver, cityChangeFilter);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//等你来按钮
		case R.id.layout_dengnilai:
			intent=new Intent(getActivity(), DengNiLaiActivity.class);
			startActivity(intent);
			break;
		//消息提示区域
		case R.id.layout_message:
			myApplication = (MyApplication) getActivity().getApplication();
			userId = myApplication.getUserId();
			if (0==userId) {
				MyToast.makeText(getActivity(), getString(R.string.please_login));
				intent=new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			}else {
				sharedPreferences = getActivity().getSharedPreferences("com.torvovo.cloudresume.activity_user", 0);
				String userName=sharedPreferences.getString("userName", "");
				if ("".equals(userName)) {
					MyToast.makeText(getActivity(), getString(R.string.please_login));
					intent=new Intent(getActivity(), LoginActivity.class);
					startActivity(intent);
				}else {
					intent=new Intent(getActivity(), AllMessagesActivity.class);
					startActivity(intent);
					layout_message.setVisibility(View.GONE);
				}
			}
			break;
		//求带走按钮
		case R.id.layout_qiudaizou:
			intent=new Intent(getActivity(), QiuDaiZouActivity.class);
			startActivity(intent);
			break;
		//扫一扫按钮
		case R.id.layout_saoyisao:
			intent=new Intent(getActivity(), SaoYiSaoActivity.class);
			startActivity(intent);
			break;
		//集结号按钮
		case R.id.layout_jijiehao:
			intent=new Intent(getActivity(), JiJieJaoActivity.class);
			startActivity(intent);
			break;
		//群聊按钮
		case R.id.layout_chat:
			myApplication = (MyApplication) getActivity().getApplication();
			userId = myApplication.getUserId();
			if (0==userId) {
				MyToast.makeText(getActivity(), getString(R.string.please_login));
				intent=new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			}else{
				intent=new Intent(getActivity(), FriendActivity.class);
				intent.putExtra("userId", userId);
				startActivity(intent);
			}
			break;
		//讲座按钮
		case R.id.layout_lecture:
			MyToast.makeText(getActivity(), "敬请期待");
			break;
		// 消息提示关闭按钮
		case R.id.iv_message:
			layout_message.setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}

	/**
	 * 请求广告数据，网络异步
	 */
	class QueryADAsyncTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			String json = null;
			// 封装请求参数
			Map<String, Object> map_parameter = new HashMap<String, Object>();
			map_parameter.put("action",
					"condition_clientad");
			map_parameter.put("pageType", "1");
			json = HttpUtils_2.requestByPost(url1,
					map_parameter);
			return json;
		}

		@Override
		protected void onPostExecute(String result) {
			if (null == getActivity()) {
				return;
			}
			if (result == null || result.trim().equals("")) {
				MyToast.makeText(getActivity(),
						"获取图片失败，请检查网络或稍后重试");
				return;
			}
			String resultCode = ""
					+ JsonUtils.getObjectFromJson(result, null, "resultCode", -1);
			if ("0".equals(resultCode)) {
				List<ClientAd> parsedAds = (List<ClientAd>) JsonUtils.getObjectFromJson(result,
						new ClientAd(), "clientAd", 1);
				if (parsedAds == null) {
					MyToast.makeText(getActivity(),
							"解析数据时发生错误");
					return;
				}
				ads = parsedAds;
				if (ads.size() == 0 ) {
					return;
				}
				points = new ImageView[ads.size()];
				for (int i = 0; i < ads.size(); i++) {
					point = new ImageView(getActivity());
					point.setLayoutParams(new ViewGroup.LayoutParams(20, 20));
					point.setPadding(5, 0, 5, 0);
					points[i] = point;
					if (i == 0) {
						points[i]
								.setImageDrawable(getResources()
										.getDrawable(
												R.drawable.page_indicator_focused));
					} else {
						points[i]
								.setImageDrawable(getResources()
										.getDrawable(
												R.drawable.page_indicator_unfocused));
					}
					layout_points.addView(points[i]);
				}
				viewPagerAdapter.notifyDataSetChanged();
			}else if ("1002".equals(resultCode)) {
				//获取图片数量为0
				viewPagerAdapter.notifyDataSetChanged();
				layout_viewPager.setVisibility(View.GONE);
			}else if ("1009".equals(resultCode)) {
				MyToast.makeText(getActivity(), getString(R.string.repair_time));
			}
		}

	}
	
	class QueryJiJieHaoAsyncTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			String json = null;
			// 封装请求参数
			Map<String, Object> map_parameter = new HashMap<String, Object>();
			map_parameter.put("action", "new_jijiehao");
			json = HttpUtils_2.requestByPost(url1, map_parameter);
			return json;
		}

		@Override
		protected void onPostExecute(String result) {
			if (null == getActivity()) {
				return;
			}
			if (result == null || result.trim().equals("")) {
				MyToast.makeText(getActivity(), "获取集结号信息失败，请检查网络或稍后重试");
				return;
			}
			String resultCode = ""
					+ JsonUtils.getObjectFromJson(result, null, "resultCode", -1);
			if ("0".equals(resultCode)) {
				// 获取职位信息
				job = (Job) JsonUtils.getObjectFromJson(result, new Job(), "job", 0);
				//获取公司信息
				company = (Company) JsonUtils.getObjectFromJson(
						result, new Company(), "company", 0);
				if (job != null) {
					tv_title.setText(job.getCategory()+"　"+job.getWorkPay());
					tv_welfare.setText(job.getWelfare().replace(",", "/"));
					tv_time.setText("截止" + job.getSendendtime());
					
				}
				if (company != null) {
					tv_company_name.setText(company.getName());
					if(!"".equals(company.getDescrImage1())){
						imageLoader.displayImage(
								"http://img.resume.example/"+company.getDescrImage1(), iv_pic1, options);
					}else {
						iv_pic1.setVisibility(View.INVISIBLE);
					}
					if(!"".equals(company.getDescrImage2())){
						imageLoader.displayImage(
								"http://img.resume.example/"+company.getDescrImage2(), iv_pic2, options);
					}else {
						iv_pic2.setVisibility(View.INVISIBLE);
					}
					if(!"".equals(company.getDescrImage3())){
						imageLoader.displayImage(
								"http://img.resume.example/"+company.getDescrImage3(), iv_pic3, options);
					}else {
						iv_pic3.setVisibility(View.INVISIBLE);
					}
				}
			}else if ("1002".equals(resultCode)) {
				MyToast.makeText(getActivity(), "获取集结号信息失败，请稍后尝试");
			}else if ("1009".equals(resultCode)) {
				MyToast.makeText(getActivity(), getString(R.string.repair_time));
			}else {
				MyToast.makeText(getActivity(), "获取集结号信息失败，未知原因");
			}
		}

	}
	/**
	 * 登录用户上传地理位置 ,网络异步
	 */
	class AddLocationAsyncTask extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... params) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("action", "updateResumeLocation");
			map.put("uid", userId);
			map.put("lat", latitude);
			map.put("lng", longitude);
			HttpUtils_2.requestByPost(url2, map);
			return null;
		}
	}
	
	
	class ViewPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return ads.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			ADPager adPager = new ADPager(getActivity());
			ArrayList<String> adList = new ArrayList<String>();
			adList.add(ads.get(position).getComId());
			adList.add(ads.get(position).getImagePath());
			adPager.setData(adList, getActivity());
			((ViewPager) container).addView(adPager);
			return adPager;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((ADPager) object);
		}
	}

	class ViewPagerChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			curIndex = position;
			for (int i = 0; i < points.length; i++) {
				// 先设为选中，非当前页再设为未选中
				points[i]
						.setImageDrawable(getResources()
								.getDrawable(
										R.drawable.page_indicator_focused));
				if (position != i) {
					points[i]
							.setImageDrawable(getResources()
									.getDrawable(
											R.drawable.page_indicator_unfocused));
				}
			}
		}
	}

	/**
	 * 图片轮播切换任务
	 */
	private class ScrollTask implements Runnable {

		public void run() {
			if (ads == null || ads.size() == 0) {
				return;
			}
			synchronized (viewPager) {
				curIndex = (curIndex + 1) % ads.size();
				handler.obtainMessage().sendToTarget();
			}
		}

	}
	
	class BuyAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		private BuyAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.fragment_home_buy__item, null);
				viewHolder = new ViewHolder();
				viewHolder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
				viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
				viewHolder.tv_number = (TextView) convertView.findViewById(R.id.tv_number);
				viewHolder.tv_tips = (TextView) convertView.findViewById(R.id.tv_tips);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.iv_icon
					.setBackgroundResource((Integer) data.get(position).get("icon"));
			viewHolder.tv_name.setText((String) data.get(position).get("name"));
			viewHolder.tv_content.setText((String) data.get(position).get(
					"content"));
			viewHolder.tv_number.setText("已领取："
					+ (String) data.get(position).get("number"));
			viewHolder.tv_tips.setText((String) data.get(position).get(
					"tips"));
			return convertView;
		}

	}
	
	public class ViewHolder {
		public ImageView iv_icon;
		public TextView tv_name;
		public TextView tv_content;
		public TextView tv_number;
		public TextView tv_tips;
	}

	/**
	 * 注销广播接收器
	 */
	@Override
	public void onDestroyView() {
		getActivity().unregisterReceiver(broadcastReceiver);
		getActivity().unregisterReceiver(cityChangeReceiver);
		super.onDestroyView();
	}

}
