/*
 * Shows one circle post passed in through the intent extras: its author, text, up to three images
 * and a paged comment list fetched from a server. onCreate reads the serialized post and author,
 * starts a background thread that writes a share image to the cache, then initView fills the
 * header and starts the first comment query. QueryCommentsAsyncTask appends each page into
 * allComments and allUsers, which MyAdapter reads, and startIndex tracks the next page to request.
 * A comment posted through CommentActivity comes back in onActivityResult and is inserted at the
 * top locally, while the like and share actions post to a second servlet.
 */
package com.torvovo.cloudresume.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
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
import com.torvovo.cloudresume.entity.Comment;
import com.torvovo.cloudresume.entity.Conversation;
import com.torvovo.cloudresume.entity.User;
import com.torvovo.cloudresume.util.HttpUtils_2;
import com.torvovo.cloudresume.util.JsonUtils;
import com.torvovo.cloudresume.util.NetworkUtil;
import com.torvovo.cloudresume.view.CustomLoadingDialog;
import com.torvovo.cloudresume.view.ListViewForScrollView;
import com.torvovo.cloudresume.view.MyImageView;
import com.torvovo.cloudresume.view.MyToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description: 圈子详细页面
 */
public class CircleDetailActivity extends BaseActivity implements OnClickListener {

	/**
	 * The post being shown, set once in onCreate; initView and the click handlers dereference it
	 * without checks, so it must be non-null before initView runs.
	 */
	private Conversation conversation;
	/**
	 * Author of the post; may be null, in which case the header shows the deregistered-user name
	 * and a placeholder avatar.
	 */
	private User user;
	private ArrayList<String> imageUrlList;
	private Intent intent;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * options1 is used for avatars and options2 for post images, each with its own placeholder
	 * size; both are built in initView before the adapter is attached.
	 */
	private DisplayImageOptions options1;
	private DisplayImageOptions options2;

	private TextView tv_header;
	private ImageView iv_avatar;
	private TextView tv_name;
	private TextView tv_location;
	private TextView tv_time;
	private TextView tv_title;
	private TextView tv_content;
	private MyImageView iv_pic1;
	private MyImageView iv_pic2;
	private MyImageView iv_pic3;

	private MyAdapter myAdapter;
	private ListViewForScrollView list_comment;
	/**
	 * comments and users hold only the page parsed last, while allComments and allUsers accumulate
	 * every page and are what MyAdapter reads; user maps are keyed by publisher id as a string.
	 */
	private List<Comment> comments;
	private List<Comment> allComments;
	private Map<String, User> users;
	private Map<String, User> allUsers;
	private TextView tv_load_more;
	private View loadMoreView;

	private TextView tv_comment;
	private TextView tv_share;
	private TextView tv_like;

	private LinearLayout layout_loading;
	private ImageView icon_loading;
	private TextView tv_no_comments;

	private CustomLoadingDialog customLoadingDialog;

	private MyApplication myApplication;
	/**
	 * Refreshed from MyApplication only when the comment button is tapped; onActivityResult relies
	 * on that value as the new comment's publisher.
	 */
	private int userId = 0;// 没登陆
	private SharedPreferences sharedPreferences;

	/**
	 * Page number sent with the next comment query; it starts at 1 and grows only after a response
	 * with resultCode "0", so a failed request retries the same page.
	 */
	private int startIndex = 1;
	/**
	 * url1 serves comment queries; url2 serves the praise and share requests.
	 */
	private String url1 = "http://203.0.113.10:8280/cloudresume_db/restful/commentServlet";
	private String url2 = "http://203.0.113.10:8280/cloudresume_db/restful/conversationServlet";

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle_detail);

		// Missing extras and a missing conversation both end with a toast and finish, since
		// initView dereferences conversation.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			conversation = (Conversation) bundle.getSerializable("conversation");
			user = (User) bundle.getSerializable("user");
			if (conversation != null) {
				// 新开线程，创建分享用图片
				new Thread() {
					@Override
					public void run() {
						initImagePath();
					}
				}.start();
				initView();
			} else {
				MyToast.makeText(this, getString(R.string.program_exception));
				finish();
			}
		} else {
			MyToast.makeText(this, getString(R.string.program_exception));
			finish();
		}
	}

	private void initImagePath() { // 把测试图片复制到本地
		try {
			// Resolves ShareSDK's cache directory and writes the bundled share_picture drawable
			// there as a JPEG at quality 100; the file is written only when absent, so later
			// launches reuse it.
			String cachePath = cn.sharesdk.framework.utils.R.getCachePath(this, null);
			TEST_IMAGE = cachePath + "/share_picture.jpg";
			File file = new File(TEST_IMAGE);
			if (!file.exists()) {
				file.createNewFile();
				Bitmap pic = BitmapFactory.decodeResource(getResources(), R.drawable.share_picture);
				FileOutputStream fos = new FileOutputStream(file);
				pic.compress(CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();
			}
		} catch (Throwable t) {
			t.printStackTrace();
			TEST_IMAGE = null;
		}
	}

	/**
	 * Binds the header from conversation and user, then sets up the comment list; the adapter and
	 * the all* collections are created before the first query starts so onPostExecute can append
	 * to them.
	 */
	private void initView() {
		tv_header = (TextView) findViewById(R.id.tv_header);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_location = (TextView) findViewById(R.id.tv_location);
		iv_avatar = (ImageView) findViewById(R.id.iv_avatar);
		options1 = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.image_loading_200_200) // 正在加载图片时的图片
				.showImageForEmptyUri(R.drawable.image_loading_200_200) // 空URI时的图片
				.showImageOnFail(R.drawable.image_loading_200_200) // 加载失败时的图片
				.cacheInMemory(true) // 缓存到内存
				.cacheOnDisk(true) // 缓存到硬盘
				.considerExifParams(true).build();
		options2 = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.image_loading_720_450) // 正在加载图片时的图片
				.showImageForEmptyUri(R.drawable.image_loading_720_450) // 空URI时的图片
				.showImageOnFail(R.drawable.image_loading_720_450) // 加载失败时的图片
				.cacheInMemory(true) // 缓存到内存
				.cacheOnDisk(true) // 缓存到硬盘
				.considerExifParams(true).build();
		// Avatar and image URLs are built by prefixing the image host to the stored file name.
		if (user != null) {
			tv_name.setText(user.getUserName());
			imageLoader.displayImage("http://img.jobcircle.example/" + user.getPhoto(), iv_avatar, options1);
		} else {
			tv_name.setText("已注销用户");
			imageLoader.displayImage("drawable://2130837779", iv_avatar, options1);
		}
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_time.setText(conversation.getPublishTime());
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_content = (TextView) findViewById(R.id.tv_content);
		tv_content.setText(conversation.getConversation());
		// The status picks the header label and which text lines show: for "friend" and "job" the
		// title goes into the location line and tv_title is hidden; for "conversation" the
		// location line comes from birthplace and publish place and the title keeps its own line;
		// any other status shows a fixed label with both cleared.
		if ("friend".equals(conversation.getStatus())) {
			tv_header.setText("求交友");
			if (!"".equals(conversation.getTitle())) {
				tv_location.setText(conversation.getTitle());
			} else {
				tv_location.setVisibility(View.GONE);
			}
			tv_title.setVisibility(View.GONE);
		} else if ("job".equals(conversation.getStatus())) {
			tv_header.setText("求工作");
			if (!"".equals(conversation.getTitle())) {
				tv_location.setText(conversation.getTitle());
			} else {
				tv_location.setVisibility(View.GONE);
			}
			tv_title.setVisibility(View.GONE);
		} else if ("conversation".equals(conversation.getStatus())) {
			tv_header.setText("求分享");
			if (user != null) {
				if (!"".equals(conversation.getPublishPlace())) {
					// For example birthplace "杭州市" and publish place "上海市" give "杭州人 在 上海",
					// because getCityName drops the trailing 市.
					tv_location.setText(getCityName(user.getBirthplace()) + "人 在 " + getCityName(conversation.getPublishPlace()));
				} else {
					tv_location.setText(getCityName(user.getBirthplace()) + "人 ");
				}
			} else {
				tv_location.setText("");
			}
			if (!"".equals(conversation.getTitle())) {
				tv_title.setText(conversation.getTitle());
			} else {
				tv_title.setVisibility(View.GONE);
			}
		} else {
			tv_header.setText("求带走");
			tv_location.setText("");
			tv_title.setVisibility(View.GONE);
		}
		iv_pic1 = (MyImageView) findViewById(R.id.iv_pic1);
		iv_pic2 = (MyImageView) findViewById(R.id.iv_pic2);
		iv_pic3 = (MyImageView) findViewById(R.id.iv_pic3);
		// Each image loads only when its name is non-empty, and an empty name hides its view;
		// intentToShower compacts the URL list the same way.
		if (!"".equals(conversation.getImage1())) {
			imageLoader.displayImage("http://img.jobcircle.example/" + conversation.getImage1(), iv_pic1, options2);
		} else {
			iv_pic1.setVisibility(View.GONE);
		}
		if (!"".equals(conversation.getImage2())) {
			imageLoader.displayImage("http://img.jobcircle.example/" + conversation.getImage2(), iv_pic2, options2);
		} else {
			iv_pic2.setVisibility(View.GONE);
		}
		if (!"".equals(conversation.getImage3())) {
			imageLoader.displayImage("http://img.jobcircle.example/" + conversation.getImage3(), iv_pic3, options2);
		} else {
			iv_pic3.setVisibility(View.GONE);
		}
		iv_pic1.setOnClickListener(this);
		iv_pic2.setOnClickListener(this);
		iv_pic3.setOnClickListener(this);

		// The footer disables itself while a page is loading, so repeated taps cannot send several
		// queries for the same startIndex; onPostExecute re-enables or hides it.
		loadMoreView = getLayoutInflater().inflate(R.layout.view_load_more, null);
		tv_load_more = (TextView) loadMoreView.findViewById(R.id.tv_load_more);
		tv_load_more.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (NetworkUtil.CheckNetWork(CircleDetailActivity.this)) {
					tv_load_more.setText("正在加载中…");
					tv_load_more.setClickable(false);
					new QueryCommentsAsyncTask().execute(conversation.getId() + "");
				} else {
					MyToast.makeText(CircleDetailActivity.this, "当前设备没有网络连接！");
				}
			}
		});
		list_comment = (ListViewForScrollView) findViewById(R.id.list_comment);
		allComments = new ArrayList<Comment>();
		allUsers = new HashMap<String, User>();
		myAdapter = new MyAdapter(this);
		// The footer is added before setAdapter, which older Android versions require for
		// addFooterView.
		list_comment.addFooterView(loadMoreView);
		list_comment.setAdapter(myAdapter);

		if (NetworkUtil.CheckNetWork(this)) {
			new QueryCommentsAsyncTask().execute(conversation.getId() + "");
		} else {
			MyToast.makeText(this, "当前设备没有网络连接！");
		}

		tv_comment = (TextView) findViewById(R.id.tv_comment);
		tv_comment.setOnClickListener(this);
		tv_share = (TextView) findViewById(R.id.tv_share);
		tv_share.setOnClickListener(this);
		tv_like = (TextView) findViewById(R.id.tv_like);
		tv_like.setOnClickListener(this);

		layout_loading = (LinearLayout) findViewById(R.id.layout_loading);
		icon_loading = (ImageView) findViewById(R.id.icon_loading);
		// The spinner keeps running until onPostExecute hides layout_loading.
		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(this, R.anim.loading_animation);
		icon_loading.startAnimation(hyperspaceJumpAnimation);

		tv_no_comments = (TextView) findViewById(R.id.tv_no_comments);
	}

	/**
	 * index is the position in the list built below. onClick counts the non-empty images before
	 * the clicked view, so an empty earlier image shifts the index down.
	 */
	private void intentToShower(int index) {
		imageUrlList = new ArrayList<String>();
		if (!"".equals(conversation.getImage1())) {
			imageUrlList.add("http://img.jobcircle.example/" + conversation.getImage1());
		}
		if (!"".equals(conversation.getImage2())) {
			imageUrlList.add("http://img.jobcircle.example/" + conversation.getImage2());
		}
		if (!"".equals(conversation.getImage3())) {
			imageUrlList.add("http://img.jobcircle.example/" + conversation.getImage3());
		}
		// The index and the compacted URL list go to ImageShowerActivity under "index" and "list".
		intent = new Intent(this, ImageShowerActivity.class);
		intent.putExtra("index", index);
		intent.putStringArrayListExtra("list", imageUrlList);
		startActivity(intent);
	}

	/**
	 * Strips one trailing "市", so "杭州市" becomes "杭州"; any other string, including the empty one,
	 * is returned unchanged.
	 */
	private String getCityName(String location) {
		if (!"".equals(location)) {
			if ("市".equals(location.substring(location.length() - 1))) {
				location = location.substring(0, location.length() - 1);
			}
		} else {
			location = "";
		}
		return location;
	}

	@Override
	public void onClick(View v) {
		// Dispatches on view id across the three bottom buttons and the three post images.
		switch (v.getId()) {
		case R.id.tv_like:
			// Each tap sends a new Praise request; nothing here stops repeated likes.
			if (NetworkUtil.CheckNetWork(this)) {
				new PraiseConversationAsyncTask().execute(conversation.getId() + "");
			} else {
				MyToast.makeText(this, "当前设备没有网络连接！");
			}
			break;
		case R.id.tv_share:
			showShare();
			break;
		case R.id.tv_comment:
			// A userId of 0 means not logged in and leads to LoginActivity; otherwise
			// CommentActivity starts with request code 0, which onActivityResult matches.
			myApplication = (MyApplication) getApplication();
			userId = myApplication.getUserId();
			if (userId != 0) {
				intent = new Intent(this, CommentActivity.class);
				intent.putExtra("conversationId", conversation.getId() + "");
				startActivityForResult(intent, 0);
			} else {
				MyToast.makeText(this, getString(R.string.please_login));
				intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			}
			break;

		case R.id.iv_pic1:
			intentToShower(0);
			break;
		case R.id.iv_pic2:
			// Worked example: with image1 empty and image2 and image3 set, the list is [image2,
			// image3], so pic2 maps to 0 and pic3 to 0+1=1.
			intentToShower("".equals(conversation.getImage1()) ? 0 : 1);
			break;
		case R.id.iv_pic3:
			intentToShower(("".equals(conversation.getImage1()) ? 0 : 1) + ("".equals(conversation.getImage2()) ? 0 : 1));
			break;
		}
	}

	/**
	 * Static, so every instance shares it; initImagePath writes it on the background thread and
	 * showShare reads it.
	 */
	private static String TEST_IMAGE;// 测试图路径

	/**
	 * Builds a OnekeyShare with fixed title, text, links and the local image path, then shows the
	 * platform picker; results come back through OneKeyShareCallback.
	 */
	private void showShare() {
		OnekeyShare oks = new OnekeyShare();
		// 分享时Notification的图标和文字
		oks.setNotification(R.drawable.icon, getString(R.string.app_name));
		// title标题
		oks.setTitle(getString(R.string.share_title));
		// titleUrl是标题的网络链接
		oks.setTitleUrl("http://www.jobcircle.example/");
		// text是分享文本
		oks.setText(getString(R.string.share_text));
		// imagePath是图片的本地路径
		oks.setImagePath(TEST_IMAGE);// 测试图片
		// imageUrl是图片的网络路径
		oks.setImageUrl("http://img.jobcircle.example/upload/pic_share.jpg");
		// url是分享的链接
		oks.setUrl("http://www.jobcircle.example/");
		// filePath是待分享文件的本地路径
		oks.setFilePath(TEST_IMAGE);
		// comment是我对这条分享的评论
		oks.setComment(getString(R.string.share));
		// site是分享此内容的网站名称
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl("http://www.jobcircle.example/");
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		// 将快捷分享的操作结果将通过OneKeyShareCallback回调
		oks.setCallback(new OneKeyShareCallback());
		oks.show(this);
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 0 with RESULT_OK is handled; the new comment text from the "result"
		// extra is shown at once without refetching from the server.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:
				tv_no_comments.setVisibility(View.GONE);
				Comment comment = new Comment();
				comment.setComment(data.getStringExtra("result"));
				comment.setCommentTime("刚刚");
				// userId was set in onClick just before CommentActivity was started, so it is the
				// poster's id.
				comment.setPublisherId(userId);
				sharedPreferences = getSharedPreferences("com.torvovo.cloudresume.activity_temp", Context.MODE_PRIVATE);
				// The comment place is read from the temporary preferences and defaults to "",
				// which makes the row show birthplace only.
				String location = sharedPreferences.getString("location", "");
				comment.setCommentPlace(location);

				// Inserting at index 0 puts the new comment first; startIndex is left as it was.
				allComments.add(0, comment);
				// 把当前用户手动添加到allUsers中，以便列表显示刚发表评论的用户信息
				User user = new User();
				sharedPreferences = getSharedPreferences("com.torvovo.cloudresume.activity_user", Context.MODE_PRIVATE);
				String userName = sharedPreferences.getString("userName", "");
				String userPhoto = sharedPreferences.getString("userPhoto", "");
				String birthplace = sharedPreferences.getString("hometown", "");
				user.setUserName(userName);
				user.setPhoto(userPhoto);
				user.setBirthplace(birthplace);
				// The key is built the same way getView builds it from publisherId, so the new row
				// finds this user entry.
				allUsers.put(userId + "", user);
				myAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Renders allComments, looking up each row's author in allUsers by publisher id; a comment
	 * whose publisher is missing from the map shows as a deregistered user.
	 */
	class MyAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		private MyAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return allComments.size();
		}

		@Override
		public Object getItem(int position) {
			return allComments.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Child views are looked up once per inflated row and cached in the tag, so recycled
			// rows skip findViewById.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.activity_circle_detail_item, null);
				holder = new ViewHolder();

				holder.iv_avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tv_location = (TextView) convertView.findViewById(R.id.tv_location);
				holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_time.setText( allComments.get(position).getCommentTime());
			
			holder.tv_content.setText( allComments.get(position).getComment());

			if (allUsers.get( allComments.get(position).getPublisherId()+ "") != null) {
				imageLoader.displayImage("http://img.jobcircle.example/" + allUsers.get(allComments.get(position).getPublisherId() + "").getPhoto(), holder.iv_avatar, options1);
				// A listener is set on every bind because rows are recycled; rows without a user
				// clear it in the else branch.
				holder.iv_avatar.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						intent = new Intent(CircleDetailActivity.this, ReviewerDetailActivity.class);
						// The lookup happens at click time using the position captured when the
						// row was bound.
						intent.putExtra("user", (Serializable) allUsers.get(allComments.get(position).getPublisherId() + ""));
						startActivity(intent);
					}
				});
				holder.tv_name.setText(allUsers.get(allComments.get(position).getPublisherId() + "").getUserName());
				// A non-empty comment place gives "birthplace人 在 place", otherwise just
				// "birthplace人".
				if (!"".equals(allComments.get(position).getCommentPlace())) {
					holder.tv_location.setText(getCityName(allUsers.get(allComments.get(position).getPublisherId() + "").getBirthplace()) + "人 在 " + getCityName(allComments.get(position).getCommentPlace()));
				} else {
					holder.tv_location.setText(getCityName(allUsers.get(allComments.get(position).getPublisherId() + "").getBirthplace()) + "人");
				}
			} else {
				imageLoader.displayImage("drawable://2130837779", holder.iv_avatar, options1);
				holder.iv_avatar.setOnClickListener(null);
				holder.tv_name.setText("已注销用户");
				holder.tv_location.setText("");
			}

			return convertView;
		}

	}
	
	/**
	 * Holds the five child views of one comment row for reuse by getView.
	 */
	public class ViewHolder {
		public ImageView iv_avatar;
		public TextView tv_name;
		public TextView tv_location;
		public TextView tv_time;
		public TextView tv_content;
	}

	/**
	 * onComplete may arrive off the UI thread, so the toast and the AsyncTask start are posted
	 * through runOnUiThread, since AsyncTask must be executed from the main thread.
	 */
	private class OneKeyShareCallback implements PlatformActionListener {
		@Override
		public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					MyToast.makeText(CircleDetailActivity.this, "分享成功");
					// 分享成功后提交给服务器修改分享数
					if (NetworkUtil.CheckNetWork(CircleDetailActivity.this)) {
						if (NetworkUtil.CheckNetWork(CircleDetailActivity.this)) {
							new ShareConversationAsyncTask().execute(conversation.getId() + "");
						}
					}
				}
			});
		}

		@Override
		public void onError(Platform plat, int action, Throwable t) {
			// Errors are only printed, and onCancel does nothing, so neither case shows anything
			// to the user.
			t.printStackTrace();
		}

		@Override
		public void onCancel(Platform plat, int action) {
		}
	}

	/**
	 * Posts action "queryComment" with the conversation id and the current startIndex to url1; the
	 * raw response string is parsed in onPostExecute on the UI thread.
	 */
	class QueryCommentsAsyncTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("action", "queryComment");
			map.put("conversationId", params[0]);
			map.put("startIndex", startIndex);
			String result = HttpUtils_2.requestByPost(url1, map);
			return result;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(String result) {
			// The loading layout is hidden whatever the outcome.
			layout_loading.setVisibility(View.GONE);
			if (result != null && !result.trim().equals("")) {
				String resultCode = "" + JsonUtils.getObjectFromJson(result, null, "resultCode", -1);
				if ("0".equals(resultCode)) {
					// The parsed results are cast to a list of comments and a map of users keyed
					// by publisher id.
					comments = (List<Comment>) JsonUtils.getObjectFromJson(result, new Comment(), "comment", 1);
					users = (Map<String, User>) JsonUtils.getObjectFromJson(result, new User(), "user", 2);
					String page = "" + JsonUtils.getObjectFromJson(result, null, "page", -1);
					// Incremented on every "0" response, even when the page is empty.
					startIndex++;
					// When the page field equals "1006" the footer is hidden; otherwise it is
					// reset to "加载更多" and made clickable again.
					if ("1006".equals(page)) {
						tv_load_more.setVisibility(View.GONE);
					} else {
						tv_load_more.setVisibility(View.VISIBLE);
						tv_load_more.setText("加载更多");
						tv_load_more.setClickable(true);
					}
					// A null list means parsing failed; an empty list shows the no-comments text
					// and hides the footer.
					if (comments == null) {
						MyToast.makeText(CircleDetailActivity.this, "解析数据时发生错误");
						tv_load_more.setVisibility(View.GONE);
					} else if (comments.size() == 0) {
						tv_no_comments.setVisibility(View.VISIBLE);
						tv_load_more.setVisibility(View.GONE);
					} else {
						tv_no_comments.setVisibility(View.GONE);
						allComments.addAll(comments);
						// putAll overwrites an existing entry when a publisher id appears again on
						// a later page.
						allUsers.putAll(users);
						myAdapter.notifyDataSetChanged();
					}
				} else if ("1002".equals(resultCode)) {
					MyToast.makeText(CircleDetailActivity.this, "获取评论失败，请稍后重试");
					tv_load_more.setText("重新加载");
					tv_load_more.setClickable(true);
				} else if ("1009".equals(resultCode)) {
					MyToast.makeText(CircleDetailActivity.this, getString(R.string.repair_time));
					tv_load_more.setVisibility(View.GONE);
				} else {
					MyToast.makeText(CircleDetailActivity.this, "获取评论失败，未知错误");
					tv_load_more.setText("重新加载");
					tv_load_more.setClickable(true);
				}
			} else {
				MyToast.makeText(CircleDetailActivity.this, "获取评论失败，请检查网络或稍后重试");
				tv_load_more.setText("重新加载");
				tv_load_more.setClickable(true);
			}
		}
	}

	/**
	 * Shows a loading dialog while a Praise request posts the conversation id as "converId" to
	 * url2, then toasts the result.
	 */
	class PraiseConversationAsyncTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			// The dialog is kept in a field so onPostExecute can dismiss it.
			customLoadingDialog = CustomLoadingDialog.createDialog(CircleDetailActivity.this);
			customLoadingDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("action", "Praise");
			map.put("converId", params[0]);
			String result = HttpUtils_2.requestByPost(url2, map);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			customLoadingDialog.dismiss();
			if (result != null && !result.trim().equals("")) {
				String resultCode = "" + JsonUtils.getObjectFromJson(result, null, "resultCode", -1);
				if ("0".equals(resultCode)) {
					MyToast.makeText(CircleDetailActivity.this, "点赞成功");
				} else if ("1009".equals(resultCode)) {
					MyToast.makeText(CircleDetailActivity.this, getString(R.string.repair_time));
				} else {
					MyToast.makeText(CircleDetailActivity.this, "点赞失败，请稍后重试");
				}
			} else {
				MyToast.makeText(CircleDetailActivity.this, "点赞失败，请检查网络或稍后重试");
			}
		}
	}

	/**
	 * Posts action "share" with the conversation id as "converId" to url2; with no onPostExecute,
	 * the user sees nothing for this request beyond the success toast from the callback.
	 */
	class ShareConversationAsyncTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("action", "share");
			map.put("converId", params[0]);
			String result = HttpUtils_2.requestByPost(url2, map);
			return result;
		}
	}
}
