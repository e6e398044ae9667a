/*
 * Shows a camera preview and, as the compass heading changes, picks out nearby jobs or events that
 * lie in the direction the phone points. onCreate reads the stored user position, wires the
 * preview surface and builds the views, and initView then posts the first job query, whose reply
 * fills allJobs. Each orientation event in onSensorChanged compares the heading with the bearing
 * to every loaded item and hands matches to intCompanyMessageView, which shows the item and adds
 * it, once per id, to the scanned list. The range buttons and the job/event menu go through
 * requeryInfo, which clears every list and posts a fresh query; tapping the counter hands the
 * scanned list to a list screen.
 */
package com.torvovo.cloudresume.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.ImageFormat;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torvovo.cloudresume.entity.ActivitiesTemp;
import com.torvovo.cloudresume.entity.JobSao;
import com.torvovo.cloudresume.util.HttpUtils_2;
import com.torvovo.cloudresume.util.JsonUtils;
import com.torvovo.cloudresume.util.StringUtil;
import com.torvovo.cloudresume.view.FindPopMenu;
import com.torvovo.cloudresume.view.FindPopMenu.OnPopItemClickListener;
import com.torvovo.cloudresume.view.MyToast;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScanWorkAndEventActivity extends BaseActivity implements SensorEventListener,OnClickListener,OnPopItemClickListener{
	/**
	 * Raw position strings from SharedPreferences; they are parsed once into ulat and ulng in
	 * onCreate and not used afterwards.
	 */
	private String lat,lng;
	private SharedPreferences sharedPreferences;
	/**
	 * Working values for onSensorChanged, kept as fields and overwritten for every item on every
	 * sensor event, so they only hold meaning inside a single pass of that loop.
	 */
	private double ulng,ulat,sinThreshold,separation,cosRatio,distanceKm,angleError,offset;
	/**
	 * Search radius as a whole number of kilometres, kept as a String because it goes straight
	 * into the request body; onClick keeps it between 1 and 3, and the label shows it times 1000
	 * in metres.
	 */
	private String distance="2";
	/**
	 * Compared against the difference of two ratios, not against degrees: an item matches when its
	 * bearing ratio is within 0.007 of the heading ratio.
	 */
	private double angleTolerance=0.007; //角度容差
	private RelativeLayout layout_company_message;
	private FindPopMenu switchMenu;
	private TextView scan_number;
	/**
	 * Everything the last query returned; the sensor loop tests each of these, and it stays null
	 * until the first successful reply.
	 */
	private List<JobSao> allJobs;
	private List<ActivitiesTemp> allActivities;
	private Intent intent;
	/**
	 * The most recent match from the sensor loop; intCompanyMessageView reads it, and the detail
	 * click listener reads it again at tap time, so it always opens the latest match.
	 */
	private JobSao job;
	private ActivitiesTemp activity;
	private TextView tv_distance,tv_industry,tv_nature,tv_name,tv_header,tv_address,tv_edit,tv_selected_distances;
	private int count=0;
	
	private ImageView iv_add_distances,iv_decrease_distances;
	private FrameLayout layout_img_text;
	private Camera camera;
	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	private SensorManager mSensorManager;
	/**
	 * Endpoints posted to by ScanJobAsyncTask and ScanEventAsyncTask respectively.
	 */
	private String urlWork = "http://203.0.113.10:8280/cloudresume_db/restful/job/sanJob";
	private String urlEvent = "http://203.0.113.10:8280/cloudresume_db/restful/acti/sanActi";
	/**
	 * Mode switch with the values "typeJob" or "typeEvent"; the sensor loop,
	 * intCompanyMessageView, the counter click and requeryInfo all branch on it.
	 */
	private String scanType="typeJob";
	/**
	 * Items matched so far in the current mode, each id at most once; they are cleared whenever
	 * the radius or the mode changes.
	 */
	private List<JobSao> scanJobList=new ArrayList<JobSao>();
	private List<ActivitiesTemp> scanActivityList=new ArrayList<ActivitiesTemp>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan_work_event);
		
		// The position has to be saved under these keys before this screen opens; without it
		// nothing can be scanned.
		sharedPreferences = getSharedPreferences("com.torvovo.cloudresume.activity_temp",MODE_PRIVATE);
		lat = sharedPreferences.getString("latitude", "");
		lng = sharedPreferences.getString("longitude", "");
		if(!"".equals(lat) && !"".equals(lng)){
			ulat = Double.parseDouble(lat);
			ulng = Double.parseDouble(lng);
		}else {
			// With no stored position the screen closes at once, and the return skips the rest of
			// setup, so the views, the sensor manager and the first query are never created.
			MyToast.makeText(this, "系统繁忙，请稍后再试！");
			finish();
			return;
		}
		
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		surfaceView = (SurfaceView) findViewById(R.id.preciew);
		surfaceHolder = surfaceView.getHolder();
		// Camera lifecycle follows the surface: open when it is created, configure and start the
		// preview when its size is known, stop and release when it is destroyed, so the camera is
		// only held while the preview is showing.
		Callback surfaceCallback = new Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder surfaceholder) {
				// On a device without a camera the preview stays empty, but heading-based scanning
				// still works.
				boolean b = getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
				if (b) {
					try {
						// If open or setPreviewDisplay throws, camera may stay null or be left
						// without a display; surfaceChanged returns early only in the null case.
						camera = Camera.open();
						camera.setPreviewDisplay(surfaceholder);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					MyToast.makeText(ScanWorkAndEventActivity.this, "摄像头不存在 ");
				}
			}

			@Override
			public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k) {
				if (camera == null) {
					return;
				}
				// Parameters are changed on a copy and written back with setParameters; the
				// rotation by 90 degrees keeps the preview upright while the phone is held in
				// portrait.
				Camera.Parameters mParameters = camera.getParameters();
				mParameters.setPictureFormat(ImageFormat.JPEG);
				mParameters.set("orientation", "portrait"); // 竖屏
				camera.setParameters(mParameters);
				camera.setDisplayOrientation(90);
				camera.startPreview();
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder surfaceholder) {
				// Releasing here and nulling the field lets surfaceCreated open the camera again
				// when the screen comes back.
				if (camera != null) {
					camera.stopPreview();// 停掉原来摄像头的预览
					camera.release();
					camera = null;
				}
			}
		};
		
		surfaceHolder.addCallback(surfaceCallback);
		// Push-buffer surfaces are what the older Camera API needs to draw its preview on some
		// platform versions.
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		 
		// Views are built only after the position check has passed, so initView can use ulat and
		// ulng safely.
		initView();
		
	}
	/**
	 * 功能:初始化界面数据
	 */
	private void initView() {
		tv_header = (TextView) findViewById(R.id.tv_header);
		tv_header.setText(getString(R.string.saoyisao));
		tv_edit = (TextView) findViewById(R.id.tv_edit);
		tv_edit.setText(getString(R.string.switching));
		layout_img_text = (FrameLayout) findViewById(R.id.layout_img_text);
		layout_img_text.setOnClickListener(this);
		
		Resources res=getResources();
		Drawable myImage1=res.getDrawable(R.drawable.sao_work);
		Drawable myImage2=res.getDrawable(R.drawable.sao_event);
		// Both icons get the same 64 by 64 bounds; the menu takes them in the same order as the
		// labels added below.
		myImage1.setBounds(0, 0, 64, 64);
		myImage2.setBounds(0, 0, 64, 64);
		List<Drawable> dList = new ArrayList<Drawable>();
		dList.add(myImage1);
		dList.add(myImage2);
		switchMenu=new FindPopMenu(ScanWorkAndEventActivity.this,dList);
		// Index 0 is jobs and index 1 is events, which is the order onItemClick relies on.
		switchMenu.addItems(new String[]{"扫工作","扫活动"});
		switchMenu.setOnPopItemClickListener(this);
		
		tv_selected_distances = (TextView) findViewById(R.id.tv_selected_distances);
		iv_decrease_distances = (ImageView) findViewById(R.id.iv_decrease_distances);
		iv_decrease_distances.setOnClickListener(this);
		iv_add_distances = (ImageView) findViewById(R.id.iv_add_distances);
		iv_add_distances.setOnClickListener(this);
		
		tv_distance = (TextView) findViewById(R.id.distance);
		tv_industry = (TextView) findViewById(R.id.industry);
		tv_nature = (TextView) findViewById(R.id.nature);
		tv_name= (TextView) findViewById(R.id.name);
		tv_address= (TextView) findViewById(R.id.address);
		layout_company_message = (RelativeLayout) findViewById(R.id.layout_company_message);
		scan_number = (TextView) findViewById(R.id.scan_number);
		// The counter also works as a button: the handler picks the list that matches the current
		// mode.
		scan_number.setText("已扫描到0份职位");
		scan_number.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(scanType.equals("typeJob")){
					if(scanJobList.size()!=0){
						intent=new Intent(ScanWorkAndEventActivity.this,CompanyOfHrActivity.class);
						Bundle bundle=new Bundle();
						// The whole scanned list goes to the next screen as one Serializable in a
						// Bundle, then this screen closes, so coming back starts a new scan.
						bundle.putSerializable("joblist",(Serializable)scanJobList);
						intent.putExtra("jobList", bundle);
						startActivity(intent);
						finish();
					}else{
						MyToast.makeText(ScanWorkAndEventActivity.this, "目前还没有扫到职位哦！");
					}
				}else if(scanType.equals("typeEvent")){
					if(scanActivityList.size()!=0){
						intent=new Intent(ScanWorkAndEventActivity.this,ScanEventListActivity.class);
						Bundle bundle=new Bundle();
						bundle.putSerializable("actlist",(Serializable)scanActivityList);
						intent.putExtra("activitylist", bundle);
						startActivity(intent);
						finish();
					}else{
						MyToast.makeText(ScanWorkAndEventActivity.this, "目前还没有扫到活动哦！");
					}
				}
			}
		});
		// The first query always looks for jobs within the default radius of 2, matching the
		// initial scanType.
		new ScanJobAsyncTask().execute(ulng+"",ulat+"",distance);
	}
	@Override
	public void onAccuracyChanged(Sensor arg0, int arg1) {
		
	}
	/**
	 * Runs for each orientation reading while the screen is resumed and tests every loaded item
	 * against the current heading; any item that matches is shown, so with several matches in one
	 * reading the last one stays on screen.
	 */
	@Override
	public void onSensorChanged(SensorEvent sensorEvent) {
		Sensor sensor = sensorEvent.sensor;
		
		int sensorType = sensor.getType();
		switch(sensorType){
			case Sensor.TYPE_ORIENTATION:
				//围绕Z轴旋转的方位角
				float degree=sensorEvent.values[0];		
				// Six decimals with US symbols, so the text always uses a dot and
				// Double.parseDouble can read it back under any device locale.
				DecimalFormat df = new DecimalFormat("#.######", new DecimalFormatSymbols(Locale.US));
				if(scanType.equals("typeJob")){
				// Before the first reply the list is null and the reading is ignored.
				if( allJobs != null ){
					for(int i=0;i<allJobs.size();i++){
					// Coordinates come as strings from the server and are parsed for every item on
					// every reading.
					double jlng = Double.parseDouble(allJobs.get(i).getLng());
					double jlat = Double.parseDouble(allJobs.get(i).getLat());
					// Headings between 0 and 90 point north-east, so only items with both larger
					// longitude and larger latitude are tested; the open bounds leave exactly 0
					// and 90 to the axis cases below.
					if(degree>0 && degree<90){
						// The heading is turned into a ratio: sin(90 − degree) is the cosine of
						// the heading, the same quantity computed for the item below.
						sinThreshold = Double.parseDouble(df.format(Math.sin(Math.toRadians(90 - degree))));
						if(jlng>ulng && jlat>ulat){

							// Latitude difference over the straight-line length of the coordinate
							// offset is the cosine of the item's angle east of north. Example:
							// offsets 0.003 north and 0.004 east give separation 0.005 and ratio
							// 0.6; at heading 53 the threshold is sin(37°) ≈ 0.601815, the error
							// 0.001815 is under 0.007, so it matches.
							offset = jlat-ulat;
							separation = Math.sqrt(offset*offset+(jlng-ulng)*(jlng-ulng));
							cosRatio = Double.parseDouble(df.format(offset/separation));

							// Absolute difference of the two ratios; separation is never zero here
							// because the strict tests above rule out equal coordinates.
							if(cosRatio>sinThreshold){
								angleError = cosRatio - sinThreshold;
							}else {
								angleError = sinThreshold-cosRatio;
							}
							
							if(angleError<angleTolerance){
								// The display below treats this value as kilometres: above 1 it
								// shows up to three decimals in 千米, otherwise metres with two
								// decimals, so 0.4567 shows as 456.7米.
								distanceKm = StringUtil.Distance(ulat, ulng, jlat, jlng);
								if(distanceKm>1){
									DecimalFormat du = new DecimalFormat("#.###");
									tv_distance.setText(du.format(distanceKm)+"千米");
								}else {
									DecimalFormat du = new DecimalFormat("#.##");
									tv_distance.setText(du.format(distanceKm*1000)+"米");
								}
								// Matching makes the card visible; it is only hidden again in
								// requeryInfo, so it keeps the last match when the phone turns
								// away.
								layout_company_message.setVisibility(View.VISIBLE);
								job = allJobs.get(i);
								intCompanyMessageView();
							}
						}
					}
					// South-east quadrant: the angle is measured from south, so the longitude
					// offset over the separation is its sine and it is compared with sin(180 −
					// degree).
					if(degree>90 && degree<180){
						sinThreshold = Double.parseDouble(df.format(Math.sin(Math.toRadians(180 - degree))));
						if(jlng>ulng && jlat<ulat){
							offset = jlng - ulng ;
							separation = Math.sqrt(offset*offset+(ulat-jlat)*(ulat-jlat));
							cosRatio = Double.parseDouble(df.format(offset/separation));

							if(cosRatio>sinThreshold){
								angleError = cosRatio - sinThreshold;
							}else {
								angleError = sinThreshold-cosRatio;
							}
							if(angleError<angleTolerance){
								distanceKm = StringUtil.Distance(ulat, ulng, jlat, jlng);
								if(distanceKm>1){
									DecimalFormat du = new DecimalFormat("#.###");
									tv_distance.setText(du.format(distanceKm)+"千米");
								}else {
									DecimalFormat du = new DecimalFormat("#.##");
									tv_distance.setText(du.format(distanceKm*1000)+"米");
								}
								layout_company_message.setVisibility(View.VISIBLE);
								job = allJobs.get(i);
								intCompanyMessageView();
							}
						}
					}
					// South-west quadrant: the angle from south toward west is compared by its
					// cosine, the latitude offset ratio, against sin(270 − degree).
					if(degree>180 && degree<270){
						sinThreshold = Double.parseDouble(df.format(Math.sin(Math.toRadians(270 - degree))));

						if(jlng<ulng && jlat<ulat){
							offset = ulat-jlat;
							separation = Math.sqrt(offset*offset+(ulng-jlng)*(ulng-jlng));
							cosRatio = Double.parseDouble(df.format(offset/separation));
							if(cosRatio>sinThreshold){
								angleError = cosRatio - sinThreshold;
							}else {
								angleError = sinThreshold-cosRatio;
							}
							if(angleError<angleTolerance){
								distanceKm = StringUtil.Distance(ulat, ulng, jlat, jlng);
								if(distanceKm>1){
									DecimalFormat du = new DecimalFormat("#.###");
									tv_distance.setText(du.format(distanceKm)+"千米");
								}else {
									DecimalFormat du = new DecimalFormat("#.##");
									tv_distance.setText(du.format(distanceKm*1000)+"米");
								}
								layout_company_message.setVisibility(View.VISIBLE);
								job = allJobs.get(i);
								intCompanyMessageView();
							}
						}
					}
					// North-west quadrant: the angle west of north is compared by its sine, the
					// longitude offset ratio, against sin(360 − degree).
					if(degree>270 && degree<360){
						sinThreshold = Double.parseDouble(df.format(Math.sin(Math.toRadians(360 - degree))));
						if(jlng<ulng && jlat>ulat){
							offset = ulng - jlng;
							separation = Math.sqrt(offset*offset+(jlat-ulat)*(jlat-ulat));
							cosRatio  = Double.parseDouble(df.format(offset/separation));
							if(cosRatio>sinThreshold){
								angleError = cosRatio - sinThreshold;
							}else {
								angleError = sinThreshold-cosRatio;
							}

							if(angleError<angleTolerance){
								distanceKm = StringUtil.Distance(ulat, ulng, jlat, jlng);
								if(distanceKm>1){
									DecimalFormat du = new DecimalFormat("#.###");
									tv_distance.setText(du.format(distanceKm)+"千米");
								}else {
									DecimalFormat du = new DecimalFormat("#.##");
									tv_distance.setText(du.format(distanceKm*1000)+"米");
								}
								layout_company_message.setVisibility(View.VISIBLE);
								job = allJobs.get(i);
								intCompanyMessageView();
							}
						}
					}

					// Exact axis headings fall outside the open quadrant ranges, so they match
					// only items lying exactly north, east or south of the user at the same
					// coordinate.
					if(ulng==jlng && jlat>ulat && degree==0){
						distanceKm = StringUtil.Distance(ulat, ulng, jlat, jlng);
						if(distanceKm>1){
							DecimalFormat du = new DecimalFormat("#.###");
							tv_distance.setText(du.format(distanceKm)+"千米");
						}else {
							DecimalFormat du = new DecimalFormat("#.##");
							tv_distance.setText(du.format(distanceKm*1000)+"米");
						}
						layout_company_message.setVisibility(View.VISIBLE);
						job = allJobs.get(i);
						intCompanyMessageView();
					}
					if(ulat==jlat && jlng>ulng && degree==90){
						distanceKm = StringUtil.Distance(ulat, ulng, jlat, jlng);
						if(distanceKm>1){
							DecimalFormat du = new DecimalFormat("#.###");
							tv_distance.setText(du.format(distanceKm)+"千米");
						}else {
							DecimalFormat du = new DecimalFormat("#.##");
							tv_distance.setText(du.format(distanceKm*1000)+"米");
						}
						layout_company_message.setVisibility(View.VISIBLE);
						job = allJobs.get(i);
						intCompanyMessageView();
					}
					if(ulng==jlng && jlat<ulat && degree==180){
						distanceKm = StringUtil.Distance(ulat, ulng, jlat, jlng);
						if(distanceKm>1){
							DecimalFormat du = new DecimalFormat("#.###");
							tv_distance.setText(du.format(distanceKm)+"千米");
						}else {
							DecimalFormat du = new DecimalFormat("#.##");
							tv_distance.setText(du.format(distanceKm*1000)+"米");
						}
						layout_company_message.setVisibility(View.VISIBLE);
						job = allJobs.get(i);
						intCompanyMessageView();
					}
				}
				}
				}else if(scanType.equals("typeEvent")){
					// Same quadrant tests as for jobs, run on the event list and storing matches
					// in activity.
					if( allActivities != null ){
						for(int i=0;i<allActivities.size();i++){
						double jlng = Double.parseDouble(allActivities.get(i).getLng());
						double jlat = Double.parseDouble(allActivities.get(i).getLat());
						if(degree>0 && degree<90){
							sinThreshold = Double.parseDouble(df.format(Math.sin(Math.toRadians(90 - degree))));
							if(jlng>ulng && jlat>ulat){

								offset = jlat-ulat;
								separation = Math.sqrt(offset*offset+(jlng-ulng)*(jlng-ulng));
								cosRatio = Double.parseDouble(df.format(offset/separation));

								if(cosRatio>sinThreshold){
									angleError = cosRatio - sinThreshold;
								}else {
									angleError = sinThreshold-cosRatio;
								}
								
								if(angleError<angleTolerance){
									distanceKm = StringUtil.Distance(ulat, ulng, jlat, jlng);
									if(distanceKm>1){
										DecimalFormat du = new DecimalFormat("#.###");
										tv_distance.setText(du.format(distanceKm)+"千米");
									}else {
										DecimalFormat du = new DecimalFormat("#.##");
										tv_distance.setText(du.format(distanceKm*1000)+"米");
									}
									layout_company_message.setVisibility(View.VISIBLE);
									activity = allActivities.get(i);
									intCompanyMessageView();
								}
							}
						}
						if(degree>90 && degree<180){
							sinThreshold = Double.parseDouble(df.format(Math.sin(Math.toRadians(180 - degree))));
							if(jlng>ulng && jlat<ulat){
								offset = jlng - ulng ;
								separation = Math.sqrt(offset*offset+(ulat-jlat)*(ulat-jlat));
								cosRatio = Double.parseDouble(df.format(offset/separation));

								if(cosRatio>sinThreshold){
									angleError = cosRatio - sinThreshold;
								}else {
									angleError = sinThreshold-cosRatio;
								}
								if(angleError<angleTolerance){
									distanceKm = StringUtil.Distance(ulat, ulng, jlat, jlng);
									if(distanceKm>1){
										DecimalFormat du = new DecimalFormat("#.###");
										tv_distance.setText(du.format(distanceKm)+"千米");
									}else {
										DecimalFormat du = new DecimalFormat("#.##");
										tv_distance.setText(du.format(distanceKm*1000)+"米");
									}
									layout_company_message.setVisibility(View.VISIBLE);
									activity = allActivities.get(i);
									intCompanyMessageView();
								}
							}
						}
						if(degree>180 && degree<270){
							sinThreshold = Double.parseDouble(df.format(Math.sin(Math.toRadians(270 - degree))));

							if(jlng<ulng && jlat<ulat){
								offset = ulat-jlat;
								separation = Math.sqrt(offset*offset+(ulng-jlng)*(ulng-jlng));
								cosRatio = Double.parseDouble(df.format(offset/separation));
								if(cosRatio>sinThreshold){
									angleError = cosRatio - sinThreshold;
								}else {
									angleError = sinThreshold-cosRatio;
								}
								if(angleError<angleTolerance){
									distanceKm = StringUtil.Distance(ulat, ulng, jlat, jlng);
									if(distanceKm>1){
										DecimalFormat du = new DecimalFormat("#.###");
										tv_distance.setText(du.format(distanceKm)+"千米");
									}else {
										DecimalFormat du = new DecimalFormat("#.##");
										tv_distance.setText(du.format(distanceKm*1000)+"米");
									}
									layout_company_message.setVisibility(View.VISIBLE);
									activity = allActivities.get(i);
									intCompanyMessageView();
								}
							}
						}
						if(degree>270 && degree<360){
							sinThreshold = Double.parseDouble(df.format(Math.sin(Math.toRadians(360 - degree))));
							if(jlng<ulng && jlat>ulat){
								offset = ulng - jlng;
								separation = Math.sqrt(offset*offset+(jlat-ulat)*(jlat-ulat));
								cosRatio  = Double.parseDouble(df.format(offset/separation));
								if(cosRatio>sinThreshold){
									angleError = cosRatio - sinThreshold;
								}else {
									angleError = sinThreshold-cosRatio;
								}

								if(angleError<angleTolerance){
									distanceKm = StringUtil.Distance(ulat, ulng, jlat, jlng);
									if(distanceKm>1){
										DecimalFormat du = new DecimalFormat("#.###");
										tv_distance.setText(du.format(distanceKm)+"千米");
									}else {
										DecimalFormat du = new DecimalFormat("#.##");
										tv_distance.setText(du.format(distanceKm*1000)+"米");
									}
									layout_company_message.setVisibility(View.VISIBLE);
									activity = allActivities.get(i);
									intCompanyMessageView();
								}
							}
						}

						if(ulng==jlng && jlat>ulat && degree==0){
							distanceKm = StringUtil.Distance(ulat, ulng, jlat, jlng);
							if(distanceKm>1){
								DecimalFormat du = new DecimalFormat("#.###");
								tv_distance.setText(du.format(distanceKm)+"千米");
							}else {
								DecimalFormat du = new DecimalFormat("#.##");
								tv_distance.setText(du.format(distanceKm*1000)+"米");
							}
							layout_company_message.setVisibility(View.VISIBLE);
							activity = allActivities.get(i);
							intCompanyMessageView();
						}
						if(ulat==jlat && jlng>ulng && degree==90){
							distanceKm = StringUtil.Distance(ulat, ulng, jlat, jlng);
							if(distanceKm>1){
								DecimalFormat du = new DecimalFormat("#.###");
								tv_distance.setText(du.format(distanceKm)+"千米");
							}else {
								DecimalFormat du = new DecimalFormat("#.##");
								tv_distance.setText(du.format(distanceKm*1000)+"米");
							}
							layout_company_message.setVisibility(View.VISIBLE);
							activity = allActivities.get(i);
							intCompanyMessageView();
						}
						if(ulng==jlng && jlat<ulat && degree==180){
							distanceKm = StringUtil.Distance(ulat, ulng, jlat, jlng);
							if(distanceKm>1){
								DecimalFormat du = new DecimalFormat("#.###");
								tv_distance.setText(du.format(distanceKm)+"千米");
							}else {
								DecimalFormat du = new DecimalFormat("#.##");
								tv_distance.setText(du.format(distanceKm*1000)+"米");
							}
							layout_company_message.setVisibility(View.VISIBLE);
							activity = allActivities.get(i);
							intCompanyMessageView();
						}
					}
					}
				}
			break;
		}
		
		
	}


	public void intCompanyMessageView(){
			// Records the current match in the scanned list for the current mode and fills the
			// info card with it; it must be called after job or activity has been set.
			if(scanType.equals("typeJob")){
				if(job!=null){
					if(scanJobList.size()!=0){
						// Linear search by id, so seeing the same item on many readings still
						// counts it once; ids are compared with equals and must not be null.
						boolean b=true;
						for(int l=0;l<scanJobList.size();l++){
							if(scanJobList.get(l).getJobId().equals(job.getJobId())){
								b=false;
							}
						}
						if(b){
							scanJobList.add(job);
						}
					}else{
						scanJobList.add(job);
					}
					
					// Without a job name the last part of the category after "-" is shown, for
					// example "A-B-C" gives "C".
					if(!"".equals(job.getJobName())){
						tv_name.setText(job.getJobName());
					}else {
						if(job.getCategory().indexOf("-")!=-1){
							String str[] = job.getCategory().split("-");
							tv_name.setText(str[str.length-1]);
						}else {
							tv_name.setText(job.getCategory());
						}
					}
					
					tv_industry.setText(job.getComName());
					tv_nature.setText(job.getWorkPay());
					tv_address.setText(job.getWorkplace());
					// The listener is replaced on each match and reads the job field when tapped,
					// so it opens whatever matched last.
					layout_company_message.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							if(job!=null){
								intent=new Intent(ScanWorkAndEventActivity.this,WorkDetailNewActivity.class);
							    intent.putExtra("jobid", job.getJobId());
								startActivity(intent);
								finish();
							}else{
								MyToast.makeText(ScanWorkAndEventActivity.this, "企业或职位已删除，无法查看");
							}
						}
					});
					// The counter shows the size after deduplication.
					scan_number.setText("已扫描到"+scanJobList.size()+"份职位");
				}
			}else if(scanType.equals("typeEvent")){
				if(activity!=null){
					if(scanActivityList.size()!=0){
						boolean b=true;
						for(int l=0;l<scanActivityList.size();l++){
							if(scanActivityList.get(l).getId().equals(activity.getId())){
								b=false;
							}
						}
						if(b){
							scanActivityList.add(activity);
						}
					}else{
						scanActivityList.add(activity);
					}
					tv_name.setText(activity.getTitle());
					// For events the industry line shows start and end time, and the nature line
					// is left as it was.
					tv_industry.setText("活动时间："+activity.getHoldTime()+" 至 "+activity.getEndTime());
					tv_address.setText(activity.getActivitiesPlace());
					layout_company_message.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							intent=new Intent(ScanWorkAndEventActivity.this,EventDetailActivity.class);
						    // The event itself goes in the intent as an extra, unlike jobs, which
						    // pass only their id.
						    intent.putExtra("act", activity);
						    startActivity(intent);
						    finish();
						}
					});
					scan_number.setText("已扫描到"+scanActivityList.size()+"个活动");
				}
		}
	}
	
	@Override
	public void onClick(View view){
		// The range buttons step the radius by 1 and hide themselves at the ends, 1 and 3, so the
		// value cannot leave that range through the UI.
		switch(view.getId()){
		case R.id.iv_decrease_distances:
			iv_add_distances.setVisibility(View.VISIBLE);
			distance = String.valueOf(Integer.parseInt(distance)-1);
			// Example: going from 2 down gives "1", the label shows 1000米 and the minus button is
			// hidden.
			tv_selected_distances.setText((Integer.parseInt(distance)*1000)+"米");
			if("1".equals(distance)){
				iv_decrease_distances.setVisibility(View.INVISIBLE);
			}
			// Each change of range throws away all results and queries again.
			requeryInfo();
			break;
		case R.id.iv_add_distances:
			iv_decrease_distances.setVisibility(View.VISIBLE);
			distance = String.valueOf(Integer.parseInt(distance)+1);
			tv_selected_distances.setText((Integer.parseInt(distance)*1000)+"米");
			if("3".equals(distance)){
				iv_add_distances.setVisibility(View.INVISIBLE);
			}
			requeryInfo();
			break;
		case R.id.layout_img_text:
		// Opens the job/event menu under the tapped view; the choice comes back through
		// onItemClick.
		switchMenu.showAsDropDown(view);
			break;
		
		}
	}

	@Override
	public void onItemClick(int position) {
		switch(position){
		case 0:
			// Choosing the mode that is already active does nothing, so no query is repeated.
			if(scanType.equals("typeEvent")){
				scan_number.setText("已扫描到0份职位");
				scanType = "typeJob";
				requeryInfo();
			}
			break;
		case 1:
			if(scanType.equals("typeJob")){
				scan_number.setText("已扫描到0个活动");
				scanType = "typeEvent";
				requeryInfo();
			}
			break;
		}
	}
	/**
	 * 功能:重新查询扫描信息
	 */
	private void requeryInfo() {
		// Clears the card and the lists of the current mode, then posts a new query with the
		// current radius; the other mode's lists are left as they were.
		tv_distance.setText("");
		tv_industry.setText("");
		tv_nature.setText("");
		tv_name.setText("");
		tv_address.setText("");
		layout_company_message.setVisibility(View.GONE);
		if(scanType.equals("typeJob")){
			// Nulling the match stops a late tap on the card from opening a result of the previous
			// query.
			job = null;
			if(allJobs!=null){
				// Clearing rather than nulling keeps the sensor loop running over an empty list
				// until the reply replaces it.
				allJobs.clear();
			}
			if(scanJobList!=null){
				scanJobList.clear();
			}
			scan_number.setText("已扫描到0份职位");
			new ScanJobAsyncTask().execute(ulng+"",ulat+"",distance);
		}else if(scanType.equals("typeEvent")){
			
			activity = null;
			if(allActivities!=null){
				allActivities.clear();
			}
			if(scanActivityList!=null){
				scanActivityList.clear();
			}
			scan_number.setText("已扫描到0个活动");
			new ScanEventAsyncTask().execute(ulng+"",ulat+"",distance);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The orientation sensor is only listened to while the screen is in the foreground; the
		// game rate gives frequent readings for smooth scanning.
		if (mSensorManager != null) mSensorManager.registerListener(this,mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),SensorManager.SENSOR_DELAY_GAME);
	}
	@Override
	protected void onPause() {
		// Unregistering here stops readings when the screen goes to the background; onDestroy
		// repeats it for the case that pause did not happen.
		if (mSensorManager != null) mSensorManager.unregisterListener(this);
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		if (mSensorManager != null) mSensorManager.unregisterListener(this);
		super.onDestroy();
	}
	/**
	 * Posts the user position and radius to the event endpoint off the main thread, then fills
	 * allActivities on the main thread.
	 */
	class ScanEventAsyncTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            // All three values are sent as strings; a JSONException only skips the remaining keys
            // and the request is still sent.
            JSONObject jObj = new JSONObject();
            try {
                jObj.put("lng", params[0]);
                jObj.put("lat", params[1]);
                jObj.put("distance", params[2]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String result = HttpUtils_2.requestByPost(urlEvent, jObj);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
        	// A null or blank reply is treated as a network failure and leaves the old
        	// allActivities in place.
        	if(result==null || result.trim().equals("")){
    			MyToast.makeText(ScanWorkAndEventActivity.this, "获取信息失败，请检查网络或稍后重试");
    		}else {
    			// The code is read as text, with -1 given as the fallback, so a reply without
    			// resultCode goes to the generic failure branch.
    			String resultCode = JsonUtils.getObjectFromJson(result, null, "resultCode", -1) + "";
    			if ("0".equals(resultCode)) {
    				// A fresh list replaces the old one, so the sensor loop never sees half of
    				// each reply.
    				allActivities = new ArrayList<ActivitiesTemp>();
    				try {
    					JSONObject jObject = new JSONObject(result);
    					JSONArray jArray=jObject.getJSONArray("actList");
    					for(int i=0;i<jArray.length();i++){
    						JSONObject obtemp=jArray.getJSONObject(i);
    						// Each array element wraps the event under "activity", and only that
    						// inner object is mapped.
    						JSONObject actobj=(JSONObject) obtemp.get("activity");
    						Gson gson = new Gson();
    						ActivitiesTemp act = gson.fromJson(actobj.toString(),ActivitiesTemp.class);
    						allActivities.add(act);
    					}
    				} catch (JSONException e) {
    					e.printStackTrace();
    				}

    				if(allActivities.size()==0){
    					MyToast.makeText(ScanWorkAndEventActivity.this, "抱歉！没有找到活动，亲换个地方扫吧！");
    				}
    			} else if("1009".equals(resultCode)){
    				MyToast.makeText(ScanWorkAndEventActivity.this, getString(R.string.repair_time));
    			} else if("1008".equals(resultCode)){
    				MyToast.makeText(ScanWorkAndEventActivity.this, "抱歉！没有找到活动，亲换个地方扫吧！");
    			} else {
    				MyToast.makeText(ScanWorkAndEventActivity.this, "搜索失败...");
    			}
    		}
        }

        
    }
	/**
	 * Same request as for events, posted to the job endpoint, with separate messages for a null
	 * and an empty reply.
	 */
	class ScanJobAsyncTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            JSONObject jObj = new JSONObject();
            try {
                jObj.put("lng", params[0]);
                jObj.put("lat", params[1]);
                jObj.put("distance", params[2]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String result = HttpUtils_2.requestByPost(urlWork, jObj);
            return result;
        }
        @Override
        protected void onPostExecute(String result) {
        	if(result==null ){
    			MyToast.makeText(ScanWorkAndEventActivity.this, "网络状态不好，查找超时");
    		} else if(result.trim().equals("")){
    			MyToast.makeText(ScanWorkAndEventActivity.this, "网络未连接，请检查后再试");
    		}else {
    			String resultCode = JsonUtils.getObjectFromJson(result, null, "resultCode", -1) + "";
    			if ("0".equals(resultCode)) {
    				// Each element of jobList maps straight to a JobSao, without a wrapper object.
    				allJobs = new ArrayList<JobSao>();
    				try {
    					JSONObject jObject = new JSONObject(result);
    					JSONArray jArray=jObject.getJSONArray("jobList");
    					for(int i=0;i<jArray.length();i++){
    						JSONObject objtemp=jArray.getJSONObject(i);
    						Gson gson = new Gson();
    						JobSao job = gson.fromJson(objtemp.toString(),JobSao.class);
    						allJobs.add(job);
    					}
    				} catch (JSONException e) {
    					e.printStackTrace();
    				}
    				if(allJobs.size()==0){
    					MyToast.makeText(ScanWorkAndEventActivity.this, "抱歉！没有找到职位，亲换个地方扫吧！");
    				}
    			} else if("1009".equals(resultCode)){
    				MyToast.makeText(ScanWorkAndEventActivity.this, getString(R.string.repair_time));
    			} else {
    				MyToast.makeText(ScanWorkAndEventActivity.this, "搜索失败...");
    			}
    		}
        }
   }
}
