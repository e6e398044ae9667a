/*
 * Shows the signed-in user's own posts as a paged, pull-to-refresh list fetched from the server by
 * POST, and lets the user delete a post through a long press and a confirm popup. onCreate checks
 * the userId extra and only then calls initView, which wires the adapter, the long-press handler
 * and the first QueryPublishAsyncTask. Each query sends the current page index, appends the
 * returned page to allConversation, and advances startIndex; onRefresh empties the list and
 * restarts at page 1. Deletion goes long press → DeleteView → deletePublish →
 * DeletePublishAsyncTask, which removes the row at deletePosition on success. The adapter renders
 * straight from allConversation and the single user object from the last response.
 */
package com.torvovo.cloudresume.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.KeyEvent;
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
import com.torvovo.cloudresume.entity.Conversation;
import com.torvovo.cloudresume.entity.User;
import com.torvovo.cloudresume.util.HttpUtils_2;
import com.torvovo.cloudresume.util.JsonUtils;
import com.torvovo.cloudresume.util.NetworkUtil;
import com.torvovo.cloudresume.view.CustomLoadingDialog;
import com.torvovo.cloudresume.view.DeleteView;
import com.torvovo.cloudresume.view.MyToast;
import com.torvovo.cloudresume.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 发布管理
 * */
@SuppressWarnings("rawtypes")
public class PublishManagementActivity extends BaseActivity implements XListView.IXListViewListener{
	
	/**
	 * Sent as "uid" in both requests; 0 counts as missing and closes the activity.
	 */
	private int userId = 0;
	
	private TextView tv_header;
	
	private TextView tv_publish;
	
	private XListView list_publish;
	private PublishAdapter publishAdapter;//发布适配器
	
	private DisplayImageOptions options;// DisplayImageOptions是用于配置图片展示于ImageView上时的配置信息
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	private User user;//用户（只是为了获取用户名，用户图像，以及市名）
	/**
	 * Backing list for the adapter: grows by one page per successful query, is cleared on refresh
	 * and shrinks by one on a successful delete.
	 */
	private List<Conversation> allConversation;//所有的发布
	/**
	 * Only the page parsed from the latest response; its items are copied into allConversation.
	 */
	private List<Conversation> conversation;//界面每次返回的发布
	
	/**
	 * Makes the loading dialog appear for the first query only; later refreshes and load-mores
	 * rely on the list's own indicators, which onLoad stops.
	 */
	private boolean firstLoading = true;
	private CustomLoadingDialog customLoadingDialog;
	
	/**
	 * Page number sent to the server: starts at 1, rises by one after each response with
	 * resultCode 0 and goes back to 1 on refresh. For example, the first load sends 1 and the next
	 * load-more sends 2.
	 */
	private int startIndex = 1;
	/**
	 * When true, the next query result replaces the list instead of being appended; onLoadMore
	 * sets it back to false.
	 */
	private boolean isRefresh = false;//点击刷新进行标记
	
	/**
	 * Index into allConversation set on long press; it is used both for the id sent to the server
	 * and for the row removed after success.
	 */
	private int deletePosition;//被删除项的位置
	
	private DeleteView deleteView;//删除框
	
	private String url = "http://203.0.113.10:8280/cloudresume_db/restful/conversationServlet";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reuses the collection screen's layout, so the ids tv_attention, list_company and
		// layout_attention come from it.
		setContentView(R.layout.activity_my_collection);
		
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null){
			userId = bundle.getInt("userId");
			// getInt returns 0 when the key is absent, so a missing extra and an explicit 0 are
			// handled the same way.
			if(userId != 0){
				initView();
			}else{
				MyToast.makeText(this, getString(R.string.program_exception));
				finish();
			}
		}else{
			MyToast.makeText(this, getString(R.string.program_exception));
			finish();
		}
	}
	
	
	/** 界面加载出来后，执行的操作
	 * */
	private void initView() {
		
		tv_header = (TextView) findViewById(R.id.tv_header);
		tv_header.setText("我的发布");
		
		// The layout's attention text is repurposed as a hint about long-press deletion.
		tv_publish = (TextView) findViewById(R.id.tv_attention);
		tv_publish.setVisibility(View.VISIBLE);
		tv_publish.setText("* 长按可删除对应发布");
		
		list_publish = (XListView) findViewById(R.id.list_company);
		
		
		/** 配置imageLoader
		 * @param cacheInMemory 设置下载的图片是否缓存在内存中
		 * @param cacheOnDisk 设置下载的图片是否缓存在SD卡中
		 * @param showImageOnLoading 设置图片在下载期间显示的图片
		 * @param showImageForEmptyUri 设置图片Uri为空或是错误的时候显示的图片
		 * @param showImageOnFail 设置图片加载/解码过程中错误时候显示的图片
		 */
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.image_loading_200_200)
				.showImageForEmptyUri(R.drawable.image_loading_200_200)
				.showImageOnFail(R.drawable.image_loading_200_200)
				.cacheInMemory(false)
				.cacheOnDisk(true)
				.considerExifParams(true).build();
		
		// Created before the adapter because getCount reads this list as soon as the adapter is
		// attached.
		allConversation = new ArrayList<Conversation>();
		publishAdapter = new PublishAdapter(this);
		
		list_publish.setAdapter(publishAdapter);
		list_publish.setXListViewListener(this);
		// Load-more stays on until the server reports page "1006" or returns an empty page;
		// onRefresh turns it back on.
		list_publish.setPullLoadEnable(true);
		
		list_publish.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// A long press while the popup is open closes it rather than stacking a second
				// popup.
				if(deleteView != null && deleteView.isShowing()){
					deleteView.popupExit(PublishManagementActivity.this);
				}else{
					// The data index is one less than the list position; for example, a long press
					// at position 3 targets allConversation.get(2).
					deletePosition = arg2 - 1;
					// deletePublish is the listener for the popup's confirm button.
					deleteView = new DeleteView(PublishManagementActivity.this , "您是否确认删除该条发布，删除后将无法恢复" , "确认" , deletePublish);
					deleteView.showAtLocation((View) PublishManagementActivity.this.findViewById(R.id.layout_attention), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
				// Returning true consumes the long press, so no ordinary item click follows it.
				return true;
			}
		});
		
		
		// Without a network the list stays empty until the user pulls to refresh.
		if(NetworkUtil.CheckNetWork(this)){
			new QueryPublishAsyncTask().execute();
		}else{
			MyToast.makeText(this, "当前设备没有网络连接！");
		}
		
	}
	
	
	/** 得到市名
	 * @param cityName */
	private String getCityName(String cityName) {
		// Null or empty input yields an empty string, so callers can concatenate the result
		// directly.
		if(cityName == null || "".equals(cityName)){
			cityName = "";
		}else{
			// Drops one trailing 市, e.g. "广州市" becomes "广州"; names without it are returned
			// unchanged.
			if("市".equals(cityName.substring(cityName.length() - 1))){
				cityName = cityName.substring(0, cityName.length() - 1);
			}
		} 
		return cityName;
	}

	
	/** 删除按钮监听
	 * */
	private View.OnClickListener deletePublish = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(NetworkUtil.CheckNetWork(PublishManagementActivity.this)){
				// The id is turned into a String because the task takes String parameters;
				// deletePosition was fixed by the preceding long press.
				new DeletePublishAsyncTask().execute(allConversation.get(deletePosition).getId() + "");
			}else{
				MyToast.makeText(PublishManagementActivity.this, "当前设备没有网络连接！");
			}
			// The popup closes whether or not a request was started.
			deleteView.popupExit(PublishManagementActivity.this);
		}
	};
	
	
	/** 刷新
	 * */
	@Override
	public void onRefresh() {
		if(NetworkUtil.CheckNetWork(this)){
			// Emptying and notifying right away clears the rows on screen before the new first
			// page arrives.
			allConversation.clear();
			publishAdapter.notifyDataSetChanged();
			startIndex = 1;
			// A previous page may have turned load-more off, so it is re-enabled for the fresh
			// sequence.
			list_publish.setPullLoadEnable(true);
			// onPostExecute also clears the list before adding when this flag is set.
			isRefresh = true;
			new QueryPublishAsyncTask().execute();
		}else{
			MyToast.makeText(this, "当前设备没有网络连接！");
		}
	}

	
	/** 加载更多
	 * */
	@Override
	public void onLoadMore() {
		if(NetworkUtil.CheckNetWork(this)){
			// Results are appended and startIndex keeps the value from the last successful page.
			isRefresh = false;
			new QueryPublishAsyncTask().execute();
		}else{
			MyToast.makeText(this, "当前设备没有网络连接！");
		}
	}
	
	
	/** 刷新后的操作，包括刷新头部和脚部
	 * */
	private void onLoad() {
		// Both indicators are stopped because this runs after every query result, including
		// failures, and either gesture may have started it.
		list_publish.stopRefresh();
		list_publish.stopLoadMore();
		// Formats the current time with date and time for the header's last-refresh label.
		String time = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		
		list_publish.setRefreshTime(time);
	}
	
	
	/**
	 * 发布Adapter
	 * @desc 发布管理的适配器
	 */
	class PublishAdapter extends BaseAdapter {
		
		  private LayoutInflater inflater;
		  
		  
		  private PublishAdapter(Context context) {
			  this.inflater = LayoutInflater.from(context);
		  }
		  

		  @Override
		  public int getCount() {
			  // The count reads allConversation directly, so every change to that list must be
			  // followed by notifyDataSetChanged.
			  return allConversation.size();
		  } 
		  

		  @Override
		  public Object getItem(int position) {
			  return allConversation.get(position);
		  } 
		  

		  @Override
		  public long getItemId(int position) {
			  // The position doubles as the row id.
			  return position;
		  }
		  
		  
		  @Override
		  public View getView(int position, View convertView, ViewGroup parent) {
			  PublishViewHolder publishViewHolder;
			  
			  	// Inflates a row only when no recycled view is given, caching its child views in a
			  	// holder stored as the view's tag.
			  	if(convertView == null){
				    convertView = inflater.inflate(R.layout.activity_qiudaizou_item, null);
				    
				    publishViewHolder = new PublishViewHolder();
				    publishViewHolder.iv_avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
				    
				    publishViewHolder.iv_pic1 = (ImageView) convertView.findViewById(R.id.iv_pic1);
				    publishViewHolder.iv_pic2 = (ImageView) convertView.findViewById(R.id.iv_pic2);
				    publishViewHolder.iv_pic3 = (ImageView) convertView.findViewById(R.id.iv_pic3);
				    publishViewHolder.tv_label = (TextView) convertView.findViewById(R.id.tv_label);
				    publishViewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				    publishViewHolder.tv_introduction = (TextView) convertView.findViewById(R.id.tv_introduction);
				    publishViewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
				    publishViewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				    publishViewHolder.btn_share = (Button) convertView.findViewById(R.id.btn_share);
				    publishViewHolder.btn_like = (Button) convertView.findViewById(R.id.btn_like);
				    publishViewHolder.btn_comment = (Button) convertView.findViewById(R.id.btn_comment);
				    publishViewHolder.layout_pic = (LinearLayout) convertView.findViewById(R.id.layout_pic);
				    convertView.setTag(publishViewHolder);
			  	}else{
			  		publishViewHolder = (PublishViewHolder) convertView.getTag();
			  	}
			  	
			  	// Recycled rows may still hold INVISIBLE or GONE from a previous item, so all
			  	// picture views are reset first.
			  	publishViewHolder.layout_pic.setVisibility(View.VISIBLE);
			  	publishViewHolder.iv_pic1.setVisibility(View.VISIBLE);
			  	publishViewHolder.iv_pic2.setVisibility(View.VISIBLE);
			  	publishViewHolder.iv_pic3.setVisibility(View.VISIBLE);
		    
			    // An empty image name hides that slot with INVISIBLE, which keeps its space;
			    // otherwise the name is appended to the image host base and loaded.
			    if(!"".equals(allConversation.get(position).getImage1())){
			    	imageLoader.displayImage("http://img.resume-images.example/" + allConversation.get(position).getImage1(), publishViewHolder.iv_pic1, options);
			    }else{
			    	publishViewHolder.iv_pic1.setVisibility(View.INVISIBLE);
			    }
			    
			    if(!"".equals(allConversation.get(position).getImage2())){
			    	imageLoader.displayImage("http://img.resume-images.example/" + allConversation.get(position).getImage2(), publishViewHolder.iv_pic2, options);
			    }else{
			    	publishViewHolder.iv_pic2.setVisibility(View.INVISIBLE);
			    }
			    
			    if(!"".equals(allConversation.get(position).getImage3())){
			    	imageLoader.displayImage("http://img.resume-images.example/" + allConversation.get(position).getImage3(), publishViewHolder.iv_pic3, options);
			    }else{
			    	publishViewHolder.iv_pic3.setVisibility(View.INVISIBLE);
			    }
			    
			    // Only when all three names are empty is the whole picture strip removed with
			    // GONE.
			    if("".equals(allConversation.get(position).getImage1()) && "".equals(allConversation.get(position).getImage2()) && "".equals(allConversation.get(position).getImage3())){
			    	publishViewHolder.layout_pic.setVisibility(View.GONE);
			    }
			    
			    // The status string chooses the label text, its background and the introduction;
			    // "friend" and "job" show the post title.
			    if("friend".equals(allConversation.get(position).getStatus())){//交友
			    	publishViewHolder.tv_label.setText("求交友");
					publishViewHolder.tv_label.setBackgroundResource(R.drawable.fragment_home_item_lable_orange);
					publishViewHolder.tv_introduction.setText("/ " + allConversation.get(position).getTitle());
				}else if("job".equals(allConversation.get(position).getStatus())){//工作
					publishViewHolder.tv_label.setText("求工作");
					publishViewHolder.tv_label.setBackgroundResource(R.drawable.fragment_home_item_lable_blue);
					publishViewHolder.tv_introduction.setText("/ " + allConversation.get(position).getTitle());
				}else if("conversation".equals(allConversation.get(position).getStatus())){//分享
					publishViewHolder.tv_label.setText("求分享");
					publishViewHolder.tv_label.setBackgroundResource(R.drawable.fragment_home_item_lable_green);
				    if(user != null){
				    	if(!"".equals(allConversation.get(position).getPublishPlace())){//这条发布的地点信息不为空
				    		publishViewHolder.tv_introduction.setText("/ " + getCityName(user.getBirthplace()) + "人 在 " + getCityName(allConversation.get(position).getPublishPlace()));
				    	}else{//这条发布的地点信息为空
				    		publishViewHolder.tv_introduction.setText("/ " + getCityName(user.getBirthplace()) + "人");
				    	}
				    }else{
				    	publishViewHolder.tv_introduction.setText("");//用户信息为空
				    }
				}else{
					publishViewHolder.tv_label.setText("");
					publishViewHolder.tv_label.setBackgroundColor(getResources().getColor(R.color.cloud_resume_white));
				}
				
				publishViewHolder.tv_content.setText(allConversation.get(position).getConversation());
				
				// Keeps characters 2 through 9 of the stored time, eight characters in all; an
				// empty or null time shows nothing.
				String time = allConversation.get(position).getPublishTime();
				if(time == null || "".equals(time)){
					publishViewHolder.tv_time.setText("");
				}else{
					time = time.substring(2, 10);
					publishViewHolder.tv_time.setText(time);
				}
				
				// Appending "" turns each count into text for the button.
				publishViewHolder.btn_share.setText(allConversation.get(position).getShare() + "");
				publishViewHolder.btn_like.setText(allConversation.get(position).getPraise() + "");
				publishViewHolder.btn_comment.setText(allConversation.get(position).getComment() + "");
				
				// The same avatar and name from the single user object appear on every row.
				if(user != null){//用户信息不为空
				    imageLoader.displayImage("http://img.resume-images.example/" + user.getPhoto(), publishViewHolder.iv_avatar, options);
					publishViewHolder.tv_name.setText(user.getUserName());
				}else{//用户信息不存在
					// Without user data a bundled drawable and a placeholder name are shown.
					imageLoader.displayImage("drawable://2130837779", publishViewHolder.iv_avatar, options);
					publishViewHolder.tv_name.setText("已注销用户");
				}
			    
				return convertView;
		  }
	}
	
	/**
	 * Holds a row's child views so getView avoids repeated findViewById calls on recycled rows.
	 */
	public class PublishViewHolder {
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
	
	
	/** 获取我的发布
	 * */
	class QueryPublishAsyncTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			// Only the first task shows the dialog; the flag is cleared here so later tasks skip
			// it.
			if(firstLoading){
				firstLoading = false;
				customLoadingDialog = CustomLoadingDialog.createDialog(PublishManagementActivity.this);
				customLoadingDialog.show();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			// The request carries the action name, the page index and the user id; the task
			// ignores its own params.
			Map<String, Object> values = new HashMap<String, Object>();
			values.put("action", "queryMyConversation");
			values.put("startIndex", startIndex);
			values.put("uid", userId);
			
			// A null or blank reply is treated in onPostExecute as a network failure.
			String result = HttpUtils_2.requestByPost(url, values);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// The null check is needed because the dialog exists only after the first task showed
			// it.
			if(customLoadingDialog != null){
				customLoadingDialog.dismiss();
			}
			// Called before parsing so the refresh and load-more indicators stop even when the
			// reply is an error.
			onLoad();
			if(result != null && !result.trim().equals("")){
				// The result code is turned into a string and compared as text against "0", "1002"
				// and "1009".
				String resultCode = JsonUtils.getObjectFromJson(result, null, "resultCode" , -1) + "";//获取服务器处理后的结果码
				if("0".equals(resultCode)){//成功
					conversation = (List<Conversation>) JsonUtils.getObjectFromJson(result , new Conversation() , "conversations" , 1);
					user = (User) JsonUtils.getObjectFromJson(result, new User(), "user", 0);
					
					String page = "" + JsonUtils.getObjectFromJson(result, null, "page" , -1);
					// Advances on any code-0 reply, including an empty page.
					startIndex++;
					
					// A page value of "1006" turns off further load-more.
					if("1006".equals(page)){
						list_publish.setPullLoadEnable(false);
					}
					
					if(conversation == null){
						MyToast.makeText(PublishManagementActivity.this, "获取发布信息发生错误");
					}else{
						// An empty page leaves the list untouched, shows a notice and stops
						// load-more.
						if(conversation.size() == 0){
							MyToast.makeText(PublishManagementActivity.this, "您还没有相关发布");
							list_publish.setPullLoadEnable(false);
						}else{
							// On refresh the new page replaces whatever the list holds instead of
							// being appended.
							if(isRefresh){
								allConversation.clear();
							}
							allConversation.addAll(conversation);
							publishAdapter.notifyDataSetChanged();
						}
					}
					
				}else if("1002".equals(resultCode)){
					MyToast.makeText(PublishManagementActivity.this, "获取发布信息失败，请稍后尝试");
				}else if("1009".equals(resultCode)){
					// Code "1009" shows the repair_time string resource.
					MyToast.makeText(PublishManagementActivity.this, getString(R.string.repair_time));
				}else{
					MyToast.makeText(PublishManagementActivity.this, "获取发布信息失败，未知原因");
				}
			}else{
				MyToast.makeText(PublishManagementActivity.this, "获取发布信息失败，请检查网络或稍后重试");
			}
		}
	}
	
	
	/** 删除发布
	 * */
	class DeletePublishAsyncTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
				// Every delete shows a new dialog, replacing the field's previous reference.
				customLoadingDialog = CustomLoadingDialog.createDialog(PublishManagementActivity.this);
				customLoadingDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			Map<String, Object> values = new HashMap<String, Object>();
			values.put("action", "deleteMyConversation");
			// params[0] is the id string built in deletePublish.
			values.put("id", params[0]);
			values.put("uid", userId);
			
			String result = HttpUtils_2.requestByPost(url, values);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// No null check is needed here because onPreExecute of this task always creates the
			// dialog.
			customLoadingDialog.dismiss();
			if(result != null && !result.trim().equals("")){
				String resultCode = JsonUtils.getObjectFromJson(result, null, "resultCode" , -1) + "";//获取服务器处理后的结果码
				if("0".equals(resultCode)){//成功
					MyToast.makeText(PublishManagementActivity.this, "删除发布成功");
					// Removes the row at the index captured on long press, then refreshes the
					// list.
					allConversation.remove(deletePosition);
					publishAdapter.notifyDataSetChanged();
				}else if("1002".equals(resultCode)){
					MyToast.makeText(PublishManagementActivity.this, "删除失败，请稍后重试");
				}else if("1009".equals(resultCode)){
					MyToast.makeText(PublishManagementActivity.this, getString(R.string.repair_time));
				}else{
					MyToast.makeText(PublishManagementActivity.this, "删除失败，未知错误");
				}
			}else{
				MyToast.makeText(PublishManagementActivity.this, "删除失败，请检查网络或稍后重试");
			}
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Starts as true so a back key-up that only closes the popup is reported as handled.
		boolean dispatchKeyEvent = true;
		// Back is acted on at key-up: an open delete popup is closed and the activity is not told
		// about the key.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP) {
			if (deleteView != null && deleteView.isShowing()) {
				deleteView.popupExit(this);// 隐藏删除框
			}else{
				dispatchKeyEvent = super.dispatchKeyEvent(event);
			}
		}else{
			dispatchKeyEvent = super.dispatchKeyEvent(event);
		}
		return dispatchKeyEvent;
	}
}
