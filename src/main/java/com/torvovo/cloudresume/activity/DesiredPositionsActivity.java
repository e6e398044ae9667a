/*
 * Lets the user pick job positions from a two-level category list read from a bundled raw JSON
 * resource, then returns the choice to the caller as "result" and "resultCode" extras. getJobData
 * builds a list of group names and 20 parallel child id and child name lists. showPupupWindow
 * builds a popup with a group list and a child list on first use; a group click posts a message to
 * jobHandler, which loads that group's children. The "flag" extra selects the mode: for
 * "publishJobActivity" a single child click returns at once, while for the two resume flags up to
 * three picks fill tv1 to tv3 and the header button returns them joined.
 */
package com.torvovo.cloudresume.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvovo.cloudresume.R;
import com.torvovo.cloudresume.entity.JobType;
import com.torvovo.cloudresume.manage.adapter.ChildAdapter;
import com.torvovo.cloudresume.manage.adapter.GroupAdapter;
import com.torvovo.cloudresume.util.JsonUtils;
import com.torvovo.cloudresume.util.RawFileUtils;
import com.torvovo.cloudresume.view.MyToast;

import java.util.ArrayList;
import java.util.List;

//期望职位界面
public class DesiredPositionsActivity extends BaseActivity implements
		View.OnClickListener {
	// 界面声明
	private FrameLayout layout_text;
	private LinearLayout layout_choose;
	private RelativeLayout layout_choose1;
	private RelativeLayout layout_choose2;
	private RelativeLayout layout_choose3;
	private TextView tv_header;
	private TextView tv_desired_position_tips;
	private TextView tv_text;
	private TextView tv_choose;
	private ImageView iv1;
	private ImageView iv2;
	private ImageView iv3;
	private TextView tv1;
	private TextView tv2;
	private TextView tv3;
	private Intent intent;
	private String type;// 标题类型
	private String flag;// 标志位
	private View showPupWindow = null;
	/**
	 * chooseId1 to chooseId3 hold the position ids shown in tv1 to tv3 and change together with
	 * them; the code reads the texts, not these ids, to decide which slots are filled.
	 */
	private String chooseId1;
	private String chooseId2;
	private String chooseId3;
	private PopupWindow mPopupWindow = null;
	/**
	 * Set in onCreate and read by initPopuWindow to size the popup; as static fields they are
	 * shared by every instance.
	 */
	public static int screen_width = 0;
	public static int screen_height = 0;
	private TranslateAnimation animation;
	/**
	 * Filled by getLocationOnScreen on tv_choose; locations[1] is the button's top y on screen.
	 */
	private int[] locations = new int[2];
	private int height;
	ListView groupListView = null;
	ListView childListView = null;
	GroupAdapter groupAdapter = null;
	ChildAdapter childAdapter = null;
	/**
	 * Index of the last clicked group; the child click listener uses it to index childNameList and
	 * childIdList, so a group must be clicked before any child.
	 */
	private int groupSelectedPosition;
	private ArrayList<String> groupIdList;
	/**
	 * childIdList and childNameList are parallel: outer index i is group slot i, and inner
	 * positions match one to one.
	 */
	private ArrayList<ArrayList<String>> childIdList;
	private ArrayList<String> groupNameList;
	private ArrayList<ArrayList<String>> childNameList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_desired_positions);
		intent = getIntent();
		// Both extras must be present: flag is dereferenced with equals in initView and in the
		// child click listener.
		type = intent.getExtras().getString("type");
		flag = intent.getExtras().getString("flag");
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screen_width = dm.widthPixels;
		screen_height = dm.heightPixels;
		initView();
		getJobData();

	}

	private void initView() {
		tv_header = (TextView) findViewById(R.id.tv_header);// 设置界面标题
		tv_header.setText(type);
		tv_text = (TextView) findViewById(R.id.tv_text);
		tv_text.setText(getString(R.string.ok));
		layout_text = (FrameLayout) findViewById(R.id.layout_text);
		layout_text.setOnClickListener(this);
		tv_desired_position_tips = (TextView) findViewById(R.id.tv_desired_position_tips);// 提示语
		tv1 = (TextView) findViewById(R.id.tv1);
		tv2 = (TextView) findViewById(R.id.tv2);
		tv3 = (TextView) findViewById(R.id.tv3);
		tv_choose = (TextView) findViewById(R.id.tv_choose);
		tv_choose.setOnClickListener(this);
		layout_choose = (LinearLayout) findViewById(R.id.layout_choose);

		// In publish mode the confirm button, tips and chosen rows are hidden, and layout_choose1
		// to 3 and iv1 to iv3 are never looked up, so they stay null and are only used in the
		// resume modes.
		if (flag.equals("publishJobActivity")) {
			layout_text.setVisibility(View.GONE);
			tv_desired_position_tips.setVisibility(View.GONE);
			layout_choose.setVisibility(View.GONE);
			tv_choose.setText("选择职位类型");
		} else if (flag.equals("updateResumeInformationActivity")
				|| flag.equals("updateResumeRegisterActivity")) {
			tv_choose.setText(getResources().getString(
					R.string.choose_desired_position));
			layout_choose1 = (RelativeLayout) findViewById(R.id.layout_choose1);
			layout_choose2 = (RelativeLayout) findViewById(R.id.layout_choose2);
			layout_choose3 = (RelativeLayout) findViewById(R.id.layout_choose3);
			iv1 = (ImageView) findViewById(R.id.iv1);
			iv1.setOnClickListener(this);
			iv2 = (ImageView) findViewById(R.id.iv2);
			iv2.setOnClickListener(this);
			iv3 = (ImageView) findViewById(R.id.iv3);
			iv3.setOnClickListener(this);
		}
		// Slides the popup content down from 700 px above its final place over 500 ms; it is
		// replayed each time showPupupWindow runs.
		animation = new TranslateAnimation(0, 0, -700, 0);
		animation.setDuration(500);
	}

	/**
	 * 获取岗位分类信息
	 */
	@SuppressWarnings("unchecked")
	private void getJobData() {

		groupNameList = new ArrayList<String>();
		childIdList = new ArrayList<ArrayList<String>>();
		childNameList = new ArrayList<ArrayList<String>>();
		// Each JSON entry has a parent id; entries with "-1" are groups and the rest are children
		// filed under their parent id.
		String jobTypeInfo = RawFileUtils.readFileFromRaw(this, R.raw.jobtype);
		List<JobType> allJobType = (List<JobType>) JsonUtils
				.getObjectFromJson(jobTypeInfo, new JobType(),
						"position", 1);

		// Creates 20 empty child lists up front so that get(0) to get(19) are valid; an entry
		// whose parent id is not "01" to "20" is skipped.
		for (int i = 0; i < 20; i++) {
			ArrayList<String> idList = new ArrayList<String>();
			childIdList.add(idList);
			ArrayList<String> nameList = new ArrayList<String>();
			childNameList.add(nameList);
		}

		int len = allJobType.size();

		for (int i = 0; i < len; i++) {

			String pid = allJobType.get(i).getParentId().trim();
			String jobId = allJobType.get(i).getPositionId().trim();
			String jobName = allJobType.get(i).getPositionName().trim();

			// Group names are appended in file order, while children are filed by parent id, so
			// group position i matches child list i only when the i-th group in the file owns
			// parent id i+1 (position 0 with "01").
			if ("-1".equals(pid)) {
				groupNameList.add(allJobType.get(i).getPositionName());
			} else if ("01".equals(pid)) {
				childIdList.get(0).add(jobId);
				childNameList.get(0).add(jobName);
			} else if ("02".equals(pid)) {
				childIdList.get(1).add(jobId);
				childNameList.get(1).add(jobName);
			} else if ("03".equals(pid)) {
				childIdList.get(2).add(jobId);
				childNameList.get(2).add(jobName);
			} else if ("04".equals(pid)) {
				childIdList.get(3).add(jobId);
				childNameList.get(3).add(jobName);
			} else if ("05".equals(pid)) {
				childIdList.get(4).add(jobId);
				childNameList.get(4).add(jobName);
			} else if ("06".equals(pid)) {
				childIdList.get(5).add(jobId);
				childNameList.get(5).add(jobName);
			} else if ("07".equals(pid)) {
				childIdList.get(6).add(jobId);
				childNameList.get(6).add(jobName);
			} else if ("08".equals(pid)) {
				childIdList.get(7).add(jobId);
				childNameList.get(7).add(jobName);
			} else if ("09".equals(pid)) {
				childIdList.get(8).add(jobId);
				childNameList.get(8).add(jobName);
			} else if ("10".equals(pid)) {
				childIdList.get(9).add(jobId);
				childNameList.get(9).add(jobName);
			} else if ("11".equals(pid)) {
				childIdList.get(10).add(jobId);
				childNameList.get(10).add(jobName);
			} else if ("12".equals(pid)) {
				childIdList.get(11).add(jobId);
				childNameList.get(11).add(jobName);
			} else if ("13".equals(pid)) {
				childIdList.get(12).add(jobId);
				childNameList.get(12).add(jobName);
			} else if ("14".equals(pid)) {
				childIdList.get(13).add(jobId);
				childNameList.get(13).add(jobName);
			} else if ("15".equals(pid)) {
				childIdList.get(14).add(jobId);
				childNameList.get(14).add(jobName);
			} else if ("16".equals(pid)) {
				childIdList.get(15).add(jobId);
				childNameList.get(15).add(jobName);
			} else if ("17".equals(pid)) {
				childIdList.get(16).add(jobId);
				childNameList.get(16).add(jobName);
			} else if ("18".equals(pid)) {
				childIdList.get(17).add(jobId);
				childNameList.get(17).add(jobName);
			} else if ("19".equals(pid)) {
				childIdList.get(18).add(jobId);
				childNameList.get(18).add(jobName);
			} else if ("20".equals(pid)) {
				childIdList.get(19).add(jobId);
				childNameList.get(19).add(jobName);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_choose:// 点击弹出选择职位列表
			showPupupWindow();
			break;
		case R.id.iv1:// 删除职位
			// Removing slot 1 moves tv2 up into tv1 and tv3 into tv2, then hides the last visible
			// row; if nothing follows slot 1, the whole chosen area is hidden. This keeps filled
			// slots contiguous from slot 1, which the adding code relies on when it fills the
			// first empty slot.
			if ("".equals(tv2.getText().toString())) {
				tv1.setText("");
				chooseId1 = "";
				layout_choose1.setVisibility(View.INVISIBLE);
				layout_choose.setVisibility(View.GONE);
			} else {
				tv1.setText(tv2.getText().toString());
				chooseId1 = chooseId2;
				if ("".equals(tv3.getText().toString())) {
					tv2.setText("");
					chooseId2 = "";
					layout_choose2.setVisibility(View.INVISIBLE);
				} else {
					tv2.setText(tv3.getText().toString());
					chooseId2 = chooseId3;
					tv3.setText("");
					chooseId3 = "";
					layout_choose3.setVisibility(View.INVISIBLE);
				}
			}
			break;
		case R.id.iv2:// 删除职位2
			// Same shift for slot 2: tv3 moves up if it is set, otherwise slot 2 is simply
			// cleared.
			if ("".equals(tv3.getText().toString())) {
				tv2.setText("");
				chooseId2 = "";
				layout_choose2.setVisibility(View.INVISIBLE);
			} else {
				tv2.setText(tv3.getText().toString());
				chooseId2 = chooseId3;
				tv3.setText("");
				chooseId3 = "";
				layout_choose3.setVisibility(View.INVISIBLE);
			}
			break;
		case R.id.iv3:// 删除职位3
			tv3.setText("");
			chooseId3 = "";
			layout_choose3.setVisibility(View.INVISIBLE);
			break;
		case R.id.layout_text:
			// Joins filled slots in order, names with "," and ids with "/"; for example names A
			// and B with ids 0101 and 0203 give "A,B" and "0101/0203". With no slot filled, both
			// values are empty strings.
			String result = "";
			String resultCode = "";
			if (!"".equals(tv1.getText().toString())) {
				result = tv1.getText().toString();
				resultCode = chooseId1;
			}
			if (!"".equals(tv2.getText().toString())) {
				result += "," + tv2.getText().toString();
				resultCode += "/" + chooseId2;
			}
			if (!"".equals(tv3.getText().toString())) {
				result += "," + tv3.getText().toString();
				resultCode += "/" + chooseId3;
			}
			intent = new Intent();
			intent.putExtra("result", result);
			intent.putExtra("resultCode", resultCode);
			setResult(RESULT_OK, intent);
			finish();
			break;
		}
	}

	/**
	 * 弹出popupWindow
	 */
	@SuppressWarnings("deprecation")
	private void showPupupWindow() {
		// The popup and its adapters are built only once and then reused, so tv_choose's position
		// and height are measured only on the first call.
		if (mPopupWindow == null) {
			showPupWindow = LayoutInflater.from(this).inflate(
					R.layout.listview_job_category, null);
			tv_choose.getLocationOnScreen(locations);
			height = tv_choose.getHeight();
			// Must run after the measurement above, because it uses locations and height to size
			// the popup, and before showAsDropDown, which needs mPopupWindow.
			initPopuWindow(showPupWindow);

			groupListView = (ListView) showPupWindow
					.findViewById(R.id.lv_group);
			childListView = (ListView) showPupWindow.findViewById(R.id.lv_child);
			groupAdapter = new GroupAdapter(this, groupNameList);
			groupListView.setAdapter(groupAdapter);
		}
		// The listeners are set again on every call; they read the activity's fields at click
		// time.
		groupListView.setOnItemClickListener(new MyItemClick());

		childListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The popup closes before the pick is handled in either mode.
				mPopupWindow.dismiss();
				String choosedJob = childNameList
						.get(groupSelectedPosition).get(position).trim();
				String choodeId = childIdList
						.get(groupSelectedPosition).get(position).trim();
				if (flag.equals("publishJobActivity")) {
					intent = new Intent();
					intent.putExtra("result", choosedJob);
					intent.putExtra("resultCode", choodeId);
					setResult(RESULT_OK, intent);
					finish();
				} else if (flag.equals("updateResumeInformationActivity")
						|| flag.equals("updateResumeRegisterActivity")) {
					layout_choose.setVisibility(View.VISIBLE);
					// The pick goes into the first empty slot. A pick with the same name as an
					// earlier slot is refused with a toast, and a fourth pick is refused when all
					// three slots are full.
					if ("".equals(tv1.getText().toString())) {
						tv1.setText(choosedJob);
						chooseId1 = choodeId;
						layout_choose1.setVisibility(View.VISIBLE);
					} else if ("".equals(tv2.getText().toString())) {
						if (!(tv1.getText().toString().equals(choosedJob))) {
							tv2.setText(choosedJob);
							chooseId2 = choodeId;
							layout_choose2.setVisibility(View.VISIBLE);
						} else {
							MyToast.makeText(DesiredPositionsActivity.this,
									"您已经选过该职业");
						}
					} else if ("".equals(tv3.getText().toString())) {
						if (!(tv1.getText().toString().equals(choosedJob)
								|| tv2.getText().toString().equals(choosedJob))) {
							tv3.setText(choosedJob);
							chooseId3 = choodeId;
							layout_choose3.setVisibility(View.VISIBLE);
						} else {
							MyToast.makeText(DesiredPositionsActivity.this,
									"您已经选过该职业");
						}
					} else {
						MyToast.makeText(DesiredPositionsActivity.this,
								"您最多只能同时选择3个职位，不要贪心哦");
					}
				}
			}
		});

		showPupWindow.setAnimation(animation);
		showPupWindow.startAnimation(animation);
		// Shows the popup below tv_choose, shifted 5 px to the left.
		mPopupWindow.showAsDropDown(tv_choose, -5, 0);
	}

	private void initPopuWindow(View view) {
		// Height is the screen height minus the button's top and its height, so the popup runs
		// from just below the button to the bottom of the screen; for example 1920 - 300 - 100 =
		// 1520.
		mPopupWindow = new PopupWindow(view, screen_width, screen_height
				- locations[1] - height);
		mPopupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.listview_job_category_bg)); // 要为popWindow设置一个背景才有效

		mPopupWindow.update();
		mPopupWindow.setTouchable(true);
		// Focusable so the popup receives input while it is shown.
		mPopupWindow.setFocusable(true);
		view.setFocusableInTouchMode(true);
	}

	@SuppressLint("HandlerLeak")
	Handler jobHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 20:// 刷新子类职位列表
				childAdapter.setChildData(childNameList.get(msg.arg1));
				childAdapter.notifyDataSetChanged();
				groupAdapter.notifyDataSetChanged();
				break;
			}
		}
	};

	/**
	 * Group click handler: it marks the position in the group adapter, creates the child adapter
	 * on first use, then posts a refresh for that group.
	 */
	class MyItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			groupAdapter.setSelectedPosition(position);
			if (childAdapter == null) {
				childAdapter = new ChildAdapter(
						DesiredPositionsActivity.this);
				childListView.setAdapter(childAdapter);
			}
			Message msg = new Message();
			msg.what = 20;
			// Stored before the message is sent, so child clicks after the refresh index the same
			// group that is displayed.
			groupSelectedPosition = position;
			msg.arg1 = position;
			jobHandler.sendMessage(msg);
		}
	}
}
