/*
 * Shows a paged, filterable list of conversation posts fetched from one servlet, each row with its
 * publisher's avatar and name, and lets the user share, praise or comment on a post.
 * QueryQiuDaiZouAsyncTask posts the action, start page and status filter, then merges the returned
 * conversations and users into allConversation and allUsers, which the adapter reads directly;
 * users are keyed by the publisher id converted to a string. Pull-to-refresh, load-more and the
 * four filter buttons of QiuDaiZouSearchView all run that task, differing only in whether paging
 * and the lists are reset first. quidaizouPosition records which row's share or comment button was
 * tapped, so the later share callback or comment result can raise that row's counter.
 */
package com.torvovo.cloudresume.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvovo.cloudresume.MyApplication;
import com.torvovo.cloudresume.R;
import com.torvovo.cloudresume.entity.Conversation;
import com.torvovo.cloudresume.entity.User;
import com.torvovo.cloudresume.util.HttpUtils_2;
import com.torvovo.cloudresume.util.JsonUtils;
import com.torvovo.cloudresume.util.NetworkUtil;
import com.torvovo.cloudresume.view.CustomLoadingDialog;
import com.torvovo.cloudresume.view.MyToast;
import com.torvovo.cloudresume.view.QiuDaiZouSearchView;
import com.torvovo.cloudresume.view.XListView;
import com.torvovo.cloudresume.view.XListView.IXListViewListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 求带走列表界面
 * 
 */
public class QiuDaiZouActivity extends BaseActivity implements OnClickListener, IXListViewListener{
	private TextView tv_header;
	private ImageView iv_qiudaizou_search;
	private XListView list_qiudaizou;
	private QiuDaiZouAdapter qiudaizouAdapter;
	private CustomLoadingDialog customLoadingDialog;
	private MyApplication myApplication;
	private QiuDaiZouSearchView qiudaizouSearchView;
	private FrameLayout layout_qiu;
	private DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private Intent intent;
	/**
	 * Accumulated rows across all loaded pages; the adapter, the item click handler and the
	 * counter updates all index into this list and this map.
	 */
	private List<Conversation> allConversation;
	private Map<String, User> allUsers;
	/**
	 * Hold only the page parsed by the latest query before it is merged into allConversation and
	 * allUsers.
	 */
	private List<Conversation> conversation;
	private Map<String, User> users;
	/**
	 * When true, the next query shows the loading dialog; it is set again whenever a filter button
	 * resets the list, but not on pull-to-refresh.
	 */
	private boolean firstLoading=true;
	/**
	 * 分页查询的起始页
	 */
	private int QiuDaiZouStartIndex = 1;
	/**
	 * Sent as the status parameter of every query; each filter listener sets one of "", "job",
	 * "friend" or "conversation".
	 */
	private String qiudaizouStatus="";
	/**
	 * Every task posts to this one endpoint and tells requests apart by the action parameter.
	 */
	private String url="http://203.0.113.10:8280/cloudresume_db/restful/conversationServlet";
	/**
	 * 判断是否是下拉刷新服务，默认为false 
	 */
	private boolean isRefreshQiuDaiZou=false;
	/**
	 * Row index saved when a share or comment button is tapped, and read back when that share
	 * completes or the comment screen returns.
	 */
	private int quidaizouPosition=0;
	/**
	 * 用户id
	 */
	private int userId=0;
	/**
	 * Static, so the path written by one instance stays visible to later ones; it is set to null
	 * if writing the file fails.
	 */
	private static String TEST_IMAGE;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qiudaizou);
		// The JPEG is written off the UI thread, so TEST_IMAGE can still be unset if share is
		// tapped before this thread finishes.
		new Thread(){
			public void run() {
				initImagePath();
			};
		}.start();
		initView();
	}
	
	/**
	 * Writes the share_picture drawable as a quality-100 JPEG into the ShareSDK cache directory,
	 * giving the share dialog a local image file.
	 */
	private void initImagePath() {
		try {
			String cachePath = cn.sharesdk.framework.utils.R.getCachePath(this, null);
			TEST_IMAGE = cachePath + "/share_picture.jpg";
			File file = new File(TEST_IMAGE);
			// An existing file is reused unchanged, so the image is only encoded the first time.
			if (!file.exists()) {
				file.createNewFile();
				Bitmap pic = BitmapFactory.decodeResource(getResources(), R.drawable.share_picture);
				FileOutputStream fos = new FileOutputStream(file);
				pic.compress(CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();
			}
		} catch(Throwable t) {
			// Any failure, including a missing cache path, leaves TEST_IMAGE null rather than
			// pointing at a partial file.
			t.printStackTrace();
			TEST_IMAGE = null;
		}
	}
	
	private void initView(){
		tv_header=(TextView) findViewById(R.id.tv_header);
		tv_header.setText("求带走");
		list_qiudaizou=(XListView) findViewById(R.id.list_qiudaizou);
		iv_qiudaizou_search=(ImageView) findViewById(R.id.iv_qiudaizou_search);
		iv_qiudaizou_search.setOnClickListener(this);
		layout_qiu = (FrameLayout) findViewById(R.id.layout_qiu);
		layout_qiu.setOnClickListener(this);
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.image_loading_200_200) // 设置图片下载期间显示的图片
		.showImageForEmptyUri(R.drawable.image_loading_200_200) // 设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.image_loading_200_200) // 设置图片加载/解码过程中错误时候显示的图片
		.cacheInMemory(false) // 设置下载的图片是否缓存在内存中
		.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
		.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
		.build(); // 创建配置过得DisplayImageOption对象
		allConversation = new ArrayList<Conversation>();
		allUsers = new HashMap<String, User>();
		qiudaizouAdapter = new QiuDaiZouAdapter(this);
		list_qiudaizou.setAdapter(qiudaizouAdapter);
		list_qiudaizou.setXListViewListener(this);
		list_qiudaizou.setPullLoadEnable(true);
		// The click position is one ahead of the list index, so arg2-1 selects the matching
		// conversation.
		list_qiudaizou.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				intent = new Intent(QiuDaiZouActivity.this, CircleDetailActivity.class);
				intent.putExtra("conversation", (Serializable)allConversation.get(arg2-1));
				// The user extra is null when the publisher id has no entry in allUsers.
				intent.putExtra("user", (Serializable)allUsers.get(""+allConversation.get(arg2-1).getPublisherId()));
				startActivity(intent);
			}
		});
		// Without a network the list stays empty until the user pulls to refresh or picks a
		// filter.
		if(NetworkUtil.CheckNetWork(this)){
			new QueryQiuDaiZouAsyncTask().execute();
		}else{
			MyToast.makeText(this, "当前设备没有网络连接！");
		}
		
	}
	
	/**
     * 显示分享菜单
     */
    private void showShare() {
    	// TEST_IMAGE serves as both the image path and the file path of the share.
    	OnekeyShare oks = new OnekeyShare();
    	oks.setNotification(R.drawable.icon, getString(R.string.app_name));
    	oks.setTitle(getString(R.string.share_title));
    	oks.setTitleUrl("http://www.resume-site.example/");
    	oks.setText(getString(R.string.share_text));
    	oks.setImagePath(TEST_IMAGE);
    	oks.setImageUrl("http://img.resume-site.example/upload/pic_share.jpg");
    	oks.setUrl("http://www.resume-site.example/");
    	oks.setFilePath(TEST_IMAGE);
    	oks.setComment(getString(R.string.share));
    	oks.setSite(getString(R.string.app_name));
    	oks.setSiteUrl("http://www.resume-site.example/");

    	oks.disableSSOWhenAuthorize();

    	oks.setCallback(new OneKeyShareCallback());// 设置成功回调监听

    	oks.show(this);
    }
	
    private class OneKeyShareCallback implements PlatformActionListener{
		@Override
		public void onComplete(Platform plat, int action,
				HashMap<String, Object> res) {
			// The handler touches the list and the adapter, so it is posted to the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					MyToast.makeText(QiuDaiZouActivity.this, "分享成功");
					// The share count is raised locally first; the server is told afterwards, and
					// only when a network is present.
					Conversation conversation = allConversation.get(quidaizouPosition);
					conversation.setShare(conversation.getShare()+1);
					qiudaizouAdapter.notifyDataSetChanged();
					if(NetworkUtil.CheckNetWork(QiuDaiZouActivity.this)){
						new ShareConversationAsyncTask().execute(""+allConversation.get(quidaizouPosition).getId());
					}
				}
			});
			
		}

		@Override
		public void onError(Platform plat, int action, Throwable t) {
			t.printStackTrace();
		}

		@Override
		public void onCancel(Platform plat, int action) {
			
		}
	}
    
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Request code 0 comes from the comment button; only a RESULT_OK return raises that
			// row's comment count by one.
			case 0:
				Conversation conversation = allConversation.get(quidaizouPosition);
				conversation.setComment(conversation.getComment()+1);
				qiudaizouAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Drops a trailing 市 so the name reads as a city; for example "北京市" becomes "北京", "上海" is
	 * returned as is, and "" stays "". A null location throws at substring.
	 */
	private String getCityName(String location){
		if (!"".equals(location)) {
			if("市".equals(location.substring(location.length()-1))){
				location=location.substring(0,location.length()-1);
			}
		}else {
			location="";
		}
		return location;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_qiudaizou_search:
			// The search icon toggles the filter popup: tapping it while the popup is showing
			// closes it.
			if(qiudaizouSearchView!=null && qiudaizouSearchView.isShowing()){
				qiudaizouSearchView.SearchViewExit(this);
			}else {
				// A new popup is built on each opening, wired to the four filter listeners below.
				qiudaizouSearchView=new QiuDaiZouSearchView(this, allListener, workListener, friendListener, shareListener);
				qiudaizouSearchView.showAtLocation((View) findViewById(R.id.layout_qiudaizou), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
			break;
		case R.id.layout_qiu:
			myApplication = (MyApplication) getApplication();
			// A user id of 0 is treated as not logged in, which sends the user to the login screen
			// instead.
			if(myApplication.getUserId()!=0){
				intent=new Intent(this,UpdatePleaseTakeWayActivity.class);
				startActivity(intent);
			}else {
				MyToast.makeText(this,getString(R.string.please_login));
				intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Clears the rows and resets paging to page 1 before querying, so a refresh never keeps stale
	 * pages; the loading dialog is not shown because firstLoading is left unchanged.
	 */
	@Override
	public void onRefresh() {
		if(NetworkUtil.CheckNetWork(this)){
			allConversation.clear();
			allUsers.clear();
			qiudaizouAdapter.notifyDataSetChanged();
			QiuDaiZouStartIndex=1;
			list_qiudaizou.setPullLoadEnable(true);
			isRefreshQiuDaiZou=true;
			new QueryQiuDaiZouAsyncTask().execute();
		}else{
			MyToast.makeText(this, "当前设备没有网络连接！");
		}
	}
	
	/**
	 * Keeps the existing rows and asks for the page in QiuDaiZouStartIndex, which the previous
	 * successful query already advanced.
	 */
	@Override
	public void onLoadMore() {
		if(NetworkUtil.CheckNetWork(this)){
			isRefreshQiuDaiZou=false;
			new QueryQiuDaiZouAsyncTask().execute();
		}else{
			MyToast.makeText(this, "当前设备没有网络连接！");
		}
	}

	/**
	 * Runs after every query, whether it succeeded or failed, so the refresh header and the
	 * load-more footer never stay in their loading state.
	 */
	private void QiuDaiZouOnLoad() {
		list_qiudaizou.stopRefresh();
		list_qiudaizou.stopLoadMore();
		// 刷新完成，更新列表更新时间
		String time = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		list_qiudaizou.setRefreshTime(time);
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) { 
		boolean flag=true;
		// Only the release of the back key is intercepted: it closes the filter popup if it is
		// showing, and otherwise back behaves normally.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP){
			if(qiudaizouSearchView!=null && qiudaizouSearchView.isShowing()){
				qiudaizouSearchView.SearchViewExit(this);
			}else {
				flag=super.dispatchKeyEvent(event);
			}
		}else {
			flag=super.dispatchKeyEvent(event);
		}
		return flag;
	}
	
	/**
	 * Clears the status filter and reloads from page 1 with the loading dialog; the popup is
	 * closed even when no request was sent for lack of network.
	 */
	private OnClickListener allListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			qiudaizouStatus = "";
			if(NetworkUtil.CheckNetWork(QiuDaiZouActivity.this)){
				allConversation.clear();
				allUsers.clear();
				qiudaizouAdapter.notifyDataSetChanged();
				QiuDaiZouStartIndex=1;
				list_qiudaizou.setPullLoadEnable(true);
				isRefreshQiuDaiZou=true;
				firstLoading=true;
				new QueryQiuDaiZouAsyncTask().execute();
			}else{
				MyToast.makeText(QiuDaiZouActivity.this, "当前设备没有网络连接！");
			}
			qiudaizouSearchView.SearchViewExit(QiuDaiZouActivity.this);
		}
	};
	/**
	 * Same reset and reload as allListener, with status "job".
	 */
	private OnClickListener workListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			qiudaizouStatus = "job";
			if(NetworkUtil.CheckNetWork(QiuDaiZouActivity.this)){
				allConversation.clear();
				allUsers.clear();
				qiudaizouAdapter.notifyDataSetChanged();
				QiuDaiZouStartIndex=1;
				list_qiudaizou.setPullLoadEnable(true);
				isRefreshQiuDaiZou=true;
				firstLoading=true;
				new QueryQiuDaiZouAsyncTask().execute();
			}else{
				MyToast.makeText(QiuDaiZouActivity.this, "当前设备没有网络连接！");
			}
			qiudaizouSearchView.SearchViewExit(QiuDaiZouActivity.this);
		}
	};
	/**
	 * Same reset and reload as allListener, with status "friend".
	 */
	private OnClickListener friendListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			qiudaizouStatus = "friend";
			if(NetworkUtil.CheckNetWork(QiuDaiZouActivity.this)){
				allConversation.clear();
				allUsers.clear();
				qiudaizouAdapter.notifyDataSetChanged();
				QiuDaiZouStartIndex=1;
				list_qiudaizou.setPullLoadEnable(true);
				isRefreshQiuDaiZou=true;
				firstLoading=true;
				new QueryQiuDaiZouAsyncTask().execute();
			}else{
				MyToast.makeText(QiuDaiZouActivity.this, "当前设备没有网络连接！");
			}
			qiudaizouSearchView.SearchViewExit(QiuDaiZouActivity.this);
		}
	};
	/**
	 * Same reset and reload as allListener, with status "conversation".
	 */
	private OnClickListener shareListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			qiudaizouStatus = "conversation";
			if(NetworkUtil.CheckNetWork(QiuDaiZouActivity.this)){
				allConversation.clear();
				allUsers.clear();
				qiudaizouAdapter.notifyDataSetChanged();
				QiuDaiZouStartIndex=1;
				list_qiudaizou.setPullLoadEnable(true);
				isRefreshQiuDaiZou=true;
				firstLoading=true;
				new QueryQiuDaiZouAsyncTask().execute();
			}else{
				MyToast.makeText(QiuDaiZouActivity.this, "当前设备没有网络连接！");
			}
			qiudaizouSearchView.SearchViewExit(QiuDaiZouActivity.this);
		}
	};
	
	/**
	 * Loads one page; paging, the filter and replace-or-append all come from activity fields that
	 * are read when the task runs.
	 */
	class QueryQiuDaiZouAsyncTask extends AsyncTask<String, Void, String>{

		@Override
		protected void onPreExecute() {
			// The flag is cleared before the dialog is shown, so later load-more and refresh calls
			// run without a dialog.
			if(firstLoading){
				firstLoading=false;
				customLoadingDialog = CustomLoadingDialog.createDialog(QiuDaiZouActivity.this);
				customLoadingDialog.show();
			}
		}
		
		@Override
		protected String doInBackground(String... params) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("action", "queryConversation");
			map.put("startIndex", QiuDaiZouStartIndex);
			map.put("status", qiudaizouStatus);
			String result = HttpUtils_2.requestByPost(url,map);
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			// customLoadingDialog may also hold a dialog created by a praise task; dismissing it
			// here closes whichever was stored last.
			if(customLoadingDialog!=null){
				customLoadingDialog.dismiss();
			}
			QiuDaiZouOnLoad();
			// A null or blank body is reported as a network failure; otherwise resultCode "0" is
			// success, "1002" and "1009" get their own messages, and any other code is reported as
			// unknown.
			if(result!=null && !result.trim().equals("") ){
				String resultCode=""+JsonUtils.getObjectFromJson(result, null, "resultCode", -1);
				if("0".equals(resultCode)){
					// The conversation page is cast to a list and the users to a map keyed by
					// publisher id.
					conversation = (List<Conversation>) JsonUtils.getObjectFromJson(result, new Conversation(), "conversation", 1);
					users = (Map<String, User>) JsonUtils.getObjectFromJson(result, new User(), "user", 2);
					String page=""+JsonUtils.getObjectFromJson(result, null, "page", -1);
					// The start page advances after every successful response, including an empty
					// one.
					QiuDaiZouStartIndex++;
					// A page value of 1006 turns load-more off, while the rows in this same
					// response are still added below.
					if("1006".equals(page)){
						list_qiudaizou.setPullLoadEnable(false);
					}
					if(conversation==null){
						MyToast.makeText(QiuDaiZouActivity.this,"获取求带走信息发生错误");
					}else if(conversation.size()==0){
						MyToast.makeText(QiuDaiZouActivity.this,"没有搜索到求带走相关信息");
						list_qiudaizou.setPullLoadEnable(false);
					}else {
						// For a refresh or a filter change the rows are replaced; for load-more
						// they are appended.
						if(isRefreshQiuDaiZou){
							allConversation.clear();
							allUsers.clear();
						}
						allConversation.addAll(conversation);
						// Users already present under the same id key are overwritten by the newer
						// entry.
						allUsers.putAll(users);
						qiudaizouAdapter.notifyDataSetChanged();
					}
				}else if("1002".equals(resultCode)){
					MyToast.makeText(QiuDaiZouActivity.this,"获取求带走信息失败，请稍后尝试");
				}else if("1009".equals(resultCode)){
					MyToast.makeText(QiuDaiZouActivity.this,getString(R.string.repair_time));
				}else {
					MyToast.makeText(QiuDaiZouActivity.this,"获取求带走信息失败，未知原因");
				}
			}else {
				MyToast.makeText(QiuDaiZouActivity.this,"获取求带走信息失败，请检查网络或稍后重试");
			}
		}
		
	}

	/**
	 * Sends a praise for one conversation; the row's local count is raised only when the server
	 * reports success.
	 */
	class PraiseConversationAsyncTask extends AsyncTask<String, Void, String> {
		int pos=0;
		String converId;

		@Override
		protected void onPreExecute() {
			customLoadingDialog = CustomLoadingDialog
					.createDialog(QiuDaiZouActivity.this);
			customLoadingDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			// params[0] is the conversation id and params[1] is the row index as text; both come
			// from the like button in getView.
			pos=Integer.parseInt(params[1]);
			converId=params[0];
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("action", "Praise");
			map.put("converId", params[0]);
			String result = HttpUtils_2.requestByPost(url, map);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			customLoadingDialog.dismiss();
			if (result != null && !result.trim().equals("")) {
				String str = ""
						+ JsonUtils.getObjectFromJson(result, null,
								"resultCode", -1);
				if ("0".equals(str)) {
					MyToast.makeText(QiuDaiZouActivity.this,"点赞成功");
					// pos was captured when the request started; if the list was refreshed in
					// between, the row is raised only when pos still holds the same conversation.
					if(pos<allConversation.size() && converId.equals(""+allConversation.get(pos).getId())){
						Conversation conversation = allConversation.get(pos);
						conversation.setPraise(conversation.getPraise()+1);
						qiudaizouAdapter.notifyDataSetChanged();
					}
				}else if("1009".equals(str)){
					MyToast.makeText(QiuDaiZouActivity.this,getString(R.string.repair_time));
				} else {
					MyToast.makeText(QiuDaiZouActivity.this,"点赞失败，请稍后重试");
				}
			} else {
				MyToast.makeText(QiuDaiZouActivity.this,"点赞失败，请检查网络或稍后重试");
			}
		}
	}
	
	/**
	 * Reports a completed share to the server; the local count was already raised in onComplete,
	 * and this task does not examine the returned string.
	 */
	class ShareConversationAsyncTask extends AsyncTask<String, Void, String> {
		
		@Override
		protected String doInBackground(String... params) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("action", "share");
			map.put("converId", params[0]);
			String result = HttpUtils_2.requestByPost(url, map);
			return result;
		}
	}
	
	/**
	 * Binds rows straight from allConversation and allUsers, so callers must call
	 * notifyDataSetChanged after every change to those collections.
	 */
	class QiuDaiZouAdapter extends BaseAdapter{
		private LayoutInflater inflater;
		private QiuDaiZouAdapter(Context context) {
			this.inflater=LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			return allConversation.size();
		}

		@Override
		public Object getItem(int position) {
			return allConversation.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Recycled rows keep their ViewHolder in the view tag, so the child lookups happen
			// only once for each inflated row.
			QuiDaiZouViewHolder quidaizouViewHolder = null;
			if (null == convertView) {
				convertView = inflater.inflate(R.layout.activity_qiudaizou_item, null);
				quidaizouViewHolder = new QuiDaiZouViewHolder();
				quidaizouViewHolder.iv_avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
				quidaizouViewHolder.iv_pic1 = (ImageView) convertView.findViewById(R.id.iv_pic1);
				quidaizouViewHolder.iv_pic2 = (ImageView) convertView.findViewById(R.id.iv_pic2);
				quidaizouViewHolder.iv_pic3 = (ImageView) convertView.findViewById(R.id.iv_pic3);
				quidaizouViewHolder.tv_label = (TextView) convertView.findViewById(R.id.tv_label);
				quidaizouViewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				quidaizouViewHolder.tv_introduction = (TextView) convertView.findViewById(R.id.tv_introduction);
				quidaizouViewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
				quidaizouViewHolder.tv_time= (TextView) convertView.findViewById(R.id.tv_time);
				quidaizouViewHolder.btn_share = (Button) convertView.findViewById(R.id.btn_share);
				quidaizouViewHolder.btn_like = (Button) convertView.findViewById(R.id.btn_like);
				quidaizouViewHolder.btn_comment = (Button) convertView.findViewById(R.id.btn_comment);
				quidaizouViewHolder.layout_pic = (LinearLayout) convertView.findViewById(R.id.layout_pic);
				convertView.setTag(quidaizouViewHolder);
			}else {
				quidaizouViewHolder = (QuiDaiZouViewHolder) convertView.getTag();
			}
			// Every bind first restores visibility, because a recycled row may still hide pictures
			// from the post it showed before.
			quidaizouViewHolder.layout_pic.setVisibility(View.VISIBLE);
			quidaizouViewHolder.iv_pic1.setVisibility(View.VISIBLE);
			quidaizouViewHolder.iv_pic2.setVisibility(View.VISIBLE);
			quidaizouViewHolder.iv_pic3.setVisibility(View.VISIBLE);
			// An empty image name hides that slot with INVISIBLE, so the remaining pictures keep
			// their positions.
			if(!"".equals(allConversation.get(position).getImage1())){
				imageLoader.displayImage("http://img.resume-site.example/"+allConversation.get(position).getImage1(), quidaizouViewHolder.iv_pic1, options);
			}else {
				quidaizouViewHolder.iv_pic1.setVisibility(View.INVISIBLE);
			}
			if(!"".equals(allConversation.get(position).getImage2())){
				imageLoader.displayImage("http://img.resume-site.example/"+allConversation.get(position).getImage2(), quidaizouViewHolder.iv_pic2, options);
			}else {
				quidaizouViewHolder.iv_pic2.setVisibility(View.INVISIBLE);
			}
			if(!"".equals(allConversation.get(position).getImage3())){
				imageLoader.displayImage("http://img.resume-site.example/"+allConversation.get(position).getImage3(), quidaizouViewHolder.iv_pic3, options);
			}else {
				quidaizouViewHolder.iv_pic3.setVisibility(View.INVISIBLE);
			}
			// When all three names are empty, the whole picture strip is collapsed with GONE.
			if("".equals(allConversation.get(position).getImage1()) && "".equals(allConversation.get(position).getImage2()) && "".equals(allConversation.get(position).getImage3())){
				quidaizouViewHolder.layout_pic.setVisibility(View.GONE);
			}
			
			// The status chooses the label text and colour; "friend" and "job" show the title
			// after the label, while "conversation" shows the publisher's birthplace and, when
			// present, the publish place.
			if("friend".equals(allConversation.get(position).getStatus())){
				quidaizouViewHolder.tv_label.setText("求交友");
				quidaizouViewHolder.tv_label.setBackgroundResource(R.drawable.fragment_home_item_lable_orange);
				quidaizouViewHolder.tv_introduction.setText("/ "+allConversation.get(position).getTitle());
			}else if("job".equals(allConversation.get(position).getStatus())){
				quidaizouViewHolder.tv_label.setText("求工作");
				quidaizouViewHolder.tv_label.setBackgroundResource(R.drawable.fragment_home_item_lable_blue);
				quidaizouViewHolder.tv_introduction.setText("/ "+allConversation.get(position).getTitle());
			}else if("conversation".equals(allConversation.get(position).getStatus())){
				quidaizouViewHolder.tv_label.setText("求分享");
				quidaizouViewHolder.tv_label.setBackgroundResource(R.drawable.fragment_home_item_lable_green);
				// A publisher missing from allUsers leaves the introduction empty.
				if(allUsers.get(""+allConversation.get(position).getPublisherId())!=null){
					if(!"".equals(allConversation.get(position).getPublishPlace())){
						quidaizouViewHolder.tv_introduction.setText("/ "+ getCityName(allUsers.get(""+allConversation.get(position).getPublisherId()).getBirthplace()) + "人 在 "+ getCityName(allConversation.get(position).getPublishPlace()));
					}else {
						quidaizouViewHolder.tv_introduction.setText("/ "+ getCityName(allUsers.get(""+allConversation.get(position).getPublisherId()).getBirthplace()) + "人");
					}
				}else {
					quidaizouViewHolder.tv_introduction.setText("");
				}
			}else {
				quidaizouViewHolder.tv_label.setText("");
				quidaizouViewHolder.tv_label.setBackgroundColor(getResources().getColor(R.color.cloud_resume_white));
			}
			// A "conversation" post with an empty body shows its title as the content instead.
			if("conversation".equals(allConversation.get(position).getStatus()) && "".equals(allConversation.get(position).getConversation())){
				quidaizouViewHolder.tv_content.setText(allConversation.get(position).getTitle());
			}else {
				quidaizouViewHolder.tv_content.setText(allConversation.get(position).getConversation());
			}
			String time = allConversation.get(position).getPublishTime();
			if(time!=null && !"".equals(time)){
				// Keeps characters 2 through 9 of the publish time; the string must be at least
				// ten characters long.
				time = time.substring(2, 10);
				quidaizouViewHolder.tv_time.setText(time);
			}else {
				quidaizouViewHolder.tv_time.setText("");
			}
			quidaizouViewHolder.btn_share.setText(allConversation.get(position).getShare()+"");
			quidaizouViewHolder.btn_like.setText(allConversation.get(position).getPraise()+"");
			quidaizouViewHolder.btn_comment.setText(allConversation.get(position).getComment()+"");
			// A publisher missing from allUsers gets a fixed drawable avatar and the
			// deregistered-user name.
			if(allUsers.get(""+allConversation.get(position).getPublisherId())!=null){
				imageLoader.displayImage("http://img.resume-site.example/"+allUsers.get(""+allConversation.get(position).getPublisherId()).getPhoto(), quidaizouViewHolder.iv_avatar, options);
				quidaizouViewHolder.tv_name.setText(allUsers.get(""+allConversation.get(position).getPublisherId()).getUserName());
			}else {
				imageLoader.displayImage("drawable://2130837779", quidaizouViewHolder.iv_avatar, options);
				quidaizouViewHolder.tv_name.setText("已注销用户");
			}
			// The listeners are rebuilt on each bind so that they capture this bind's position,
			// not the position of the row the recycled view showed before.
			quidaizouViewHolder.btn_share.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					quidaizouPosition=position;
					showShare();
				}
			});
			quidaizouViewHolder.btn_like.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if(NetworkUtil.CheckNetWork(QiuDaiZouActivity.this)){
						// The id and the position are passed together so the task can check that
						// the row still holds the same conversation when the praise succeeds.
						new PraiseConversationAsyncTask().execute(""+allConversation.get(position).getId(),position+"");
					}else{
						MyToast.makeText(QiuDaiZouActivity.this, "当前设备没有网络连接！");
					}
				}
			});
			quidaizouViewHolder.btn_comment.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					myApplication = (MyApplication) getApplication();
					userId = myApplication.getUserId();
					// Commenting requires a non-zero user id; request code 0 ties the comment
					// screen's result back to onActivityResult.
					if(userId!=0){
						quidaizouPosition=position;
						intent = new Intent(QiuDaiZouActivity.this, CommentActivity.class);
						intent.putExtra("conversationId", ""+allConversation.get(position).getId());
						startActivityForResult(intent, 0);
					}else {
						MyToast.makeText(QiuDaiZouActivity.this, getString(R.string.please_login));
						intent = new Intent(QiuDaiZouActivity.this, LoginActivity.class);
						startActivity(intent);
					}
				}
			});
			return convertView;
		}
		
	}
	
	/**
	 * Holds the child views of one inflated row, stored in the row's tag by getView.
	 */
	public class QuiDaiZouViewHolder {
		public ImageView iv_avatar;
		public ImageView iv_pic1;
		public ImageView iv_pic2;
		public ImageView iv_pic3;
		public TextView tv_label;
		public TextView tv_name;
		public TextView tv_introduction;
		public TextView tv_content;
		public TextView tv_time;
		public Button btn_share;
		public Button btn_like;
		public Button btn_comment;
		public LinearLayout layout_pic;
	}

}
