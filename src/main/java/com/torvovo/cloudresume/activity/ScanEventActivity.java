/*
 * Shows a live camera preview and, as the phone turns, picks out nearby events that lie in the
 * direction the compass points. onCreate reads the saved coordinates, sets up the preview surface
 * and the counter, then posts the coordinates and a search radius from a background task; the
 * reply fills allActivities on the main thread. Once that list exists, each orientation event
 * compares the heading with the flat latitude/longitude bearing to every event and, on a match,
 * fills the info card and records the event once per id in scanActivityList. Tapping the counter
 * hands that list to the list screen, tapping the card opens the matched event's details, and both
 * finish this screen.
 */
package com.torvovo.cloudresume.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torvovo.cloudresume.entity.ActivitiesTemp;
import com.torvovo.cloudresume.util.HttpUtils_2;
import com.torvovo.cloudresume.util.JsonUtils;
import com.torvovo.cloudresume.util.StringUtil;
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

/**
 * Registered as its own orientation listener in onResume and removed in onPause and onDestroy, so
 * headings are read only while the screen is in front.
 */
public class ScanEventActivity extends BaseActivity implements SensorEventListener{

	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	private Camera camera;
	private TextView tv_name;
	private TextView tv_industry;   // 行业
	private TextView tv_distance;   // 距离
	private TextView tv_address;    // 地址
	private TextView scan_number;   // 扫描到新信息的数量
	private RelativeLayout layout_company_message;
	private ActivitiesTemp activity;
	private SensorManager mSensorManager;
	
	private String lat;  // 纬度
	private String lng;  // 经度
	
	/**
	 * Observer position parsed once in onCreate; both the search request and every bearing test in
	 * onSensorChanged measure from it.
	 */
	private double ulat;
	private double ulng;
	private double expectedRatio; // 期望比值
	private double ratio;         // 真实的比值，浮点型
	private double ratioError;    // 比值的误差
	/**
	 * The same ratio error covers different angles by heading: near 45 degrees 0.007 is about 0.57
	 * degrees either way, but near due north the cosine is flat, so any bearing within about 6.8
	 * degrees passes.
	 */
	private double tolerance = 0.007; // 比值误差的容忍度
	private double offset;           // 偏移量
	private double distanceKm;       // 真实距离
	private double degreeDistance;   // 经纬度坐标上的距离
	/**
	 * Search radius sent to the server as text; stays "2" unless the starting intent carries
	 * extras.
	 */
	private String distance = "2";
	
	private Intent intent;
	private SharedPreferences sharedPreferences;
	
	/**
	 * Null until a successful reply arrives, which keeps onSensorChanged idle; after that it holds
	 * every event returned, possibly none.
	 */
	private List<ActivitiesTemp> allActivities;
	/**
	 * Events matched so far, at most one per id; it only grows while the screen lives and is what
	 * the counter reports and passes on.
	 */
	private List<ActivitiesTemp> scanActivityList = new ArrayList<ActivitiesTemp>();
	
	private String url = "http://203.0.113.10:8280/cloudresume_db/restful/acti/sanActi";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_scan_work);
		
		Bundle bundle = getIntent().getExtras();
	    if(bundle!=null){
	    	// Any extras bundle replaces the default, even one without this key, in which case
	    	// getString gives null.
	    	distance = bundle.getString("distance");
	    }
		
		// 读取保存的经纬度
		sharedPreferences = getSharedPreferences("com.torvovo.cloudresume.activity_temp", MODE_PRIVATE);
		lat = sharedPreferences.getString("latitude", "");
		lng = sharedPreferences.getString("longitude", "");
		// Both coordinates must be saved. If either is empty, the activity finishes.
		if(!"".equals(lat)&&!"".equals(lng)){
			// Double.parseDouble throws NumberFormatException if the stored text is not a number.
			ulat = Double.parseDouble(lat);
			ulng = Double.parseDouble(lng);
		}else{
			MyToast.makeText(this, "系统繁忙，请稍后再试！");
			finish();
			// Returning here leaves mSensorManager null, which the null checks in onResume,
			// onPause and onDestroy rely on; no camera or request is set up.
			return;
		}
		
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		surfaceView = (SurfaceView) findViewById(R.id.preciew);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder surfaceholder) {
				// 判断摄像头是否存在
				if (getPackageManager().hasSystemFeature(
						PackageManager.FEATURE_CAMERA)) {
					// A failure here is only logged and leaves camera null, which surfaceChanged
					// treats as no preview.
					try {
						// 打开摄像头
						camera = Camera.open();
						// 设置预览显示
						camera.setPreviewDisplay(surfaceholder);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					MyToast.makeText(ScanEventActivity.this, "摄像头不存在 ");
				}
			}

			@Override
			public void surfaceChanged(SurfaceHolder surfaceholder, int format,
					int width, int height) {
				// Covers both a missing camera and a failed open in surfaceCreated.
				if (camera == null) {
					return;
				}
				Camera.Parameters parameters = camera.getParameters();
				parameters.setPictureFormat(ImageFormat.JPEG);// 图片格式
				parameters.set("orientation", "portrait");// 设置竖屏显示
				camera.setParameters(parameters);
				camera.setDisplayOrientation(90); // 预览画面旋转90度
				camera.startPreview();
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder surfaceholder) {
				// 释放摄像头资源
				if (camera != null) {
					camera.stopPreview();
					camera.release();
					// Clearing the field makes a later surfaceChanged return early instead of
					// touching a released camera.
					camera = null;
				}
			}
		});

		// 设置缓冲类型，该方法为系统过时方法
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		tv_distance = (TextView) findViewById(R.id.distance);
		tv_industry = (TextView) findViewById(R.id.industry);
		tv_name = (TextView) findViewById(R.id.name);
		tv_address = (TextView) findViewById(R.id.address);
		layout_company_message = (RelativeLayout) findViewById(R.id.layout_company_message);

		scan_number = (TextView) findViewById(R.id.scan_number);
		scan_number.setText("已扫描到0个活动");
		
		scan_number.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cast works because scanActivityList is an ArrayList, which is Serializable;
				// the list travels inside a nested Bundle under "activitylist", keyed "actlist".
				if(scanActivityList.size()!=0){
					intent = new Intent(ScanEventActivity.this,ScanEventListActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("actlist", (Serializable) scanActivityList);
					intent.putExtra("activitylist", bundle);
					startActivity(intent);
					finish();
				}else{
					MyToast.makeText(ScanEventActivity.this, "目前还没有扫到活动哦！");
				}
			}
		});
		
		// Longitude goes first and latitude second, matching params[0] and params[1] in
		// doInBackground.
		new MyAsyncTask().execute(ulng+"",ulat+"");
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		int sensorType = event.sensor.getType();
		switch (sensorType) {
		case Sensor.TYPE_ORIENTATION:
			// For the orientation sensor values[0] is the azimuth in degrees clockwise from
			// magnetic north, 0 to 360.
			float degree = event.values[0];
			// Locale.US forces a dot as the decimal separator so the rounded text parses back with
			// Double.parseDouble; both ratios are rounded to six places before comparing.
			DecimalFormat df = new DecimalFormat("#.######", new DecimalFormatSymbols(Locale.US)); //保留六位小数
			if(allActivities!=null){
				for (int i=0 ;i<allActivities.size();i++){
					// Coordinates of each event are parsed from text on every sensor event; the
					// four quadrant ranges are open, so a heading enters at most one and exact 0,
					// 90, 180 or 270 enters none.
					double jlng = Double.parseDouble(allActivities.get(i).getLng());
					double jlat =Double.parseDouble(allActivities.get(i).getLat());
					
					// 当指南针角度在0~90度之间
					if(degree > 0 && degree < 90){
						// 得到期望比值,以正北点为0度的方向上
						expectedRatio = Double.parseDouble(df.format(Math.sin(Math.PI/180 * (90-degree)))); 
						// 判断该点是否在该象限
						if(jlng > ulng && jlat > ulat){  
							// In this quadrant the expected ratio is sin(90-degree), the cosine of
							// the heading, and the ratio is the northward share of the
							// straight-line distance in degree units. At heading 45 the expected
							// value is 0.707107; an event 0.01 north and 0.01 east gives
							// 0.01/0.0141421 = 0.707107, error 0, so it matches.
							offset = jlat-ulat;//偏移量 
							degreeDistance = Math.sqrt((offset*offset)+((jlng - ulng)*(jlng - ulng)));
							ratio = Double.parseDouble(df.format((offset)/degreeDistance));  // 浮点型支持比较
							if(ratio>expectedRatio){
								ratioError = ratio -expectedRatio;
							}else ratioError = expectedRatio - ratio;
							// Every matching event in the loop rewrites the card, so the last
							// match in list order is the one left showing, while each is still
							// added to scanActivityList.
							if(ratioError<tolerance){
								// The result is shown in kilometres above 1 and in metres
								// otherwise: 1.23456 shows as 1.235千米, 0.4567 as 456.7米.
								distanceKm  = StringUtil.Distance(ulat, ulng, jlat, jlng);
								if(distanceKm>1){
									DecimalFormat df1 = new DecimalFormat("#.###");
									tv_distance.setText(df1.format(distanceKm)+"千米");
								}else{
									DecimalFormat df1 = new DecimalFormat("#.##");
									tv_distance.setText(df1.format(distanceKm*1000)+"米");
								}
								layout_company_message.setVisibility(View.VISIBLE);
								activity = allActivities.get(i);
								intCompanyMessageView();
							}
						}
					}
					
					// 当指南针角度在90~180度之间
					if(degree > 90 && degree < 180){
						// 得到期望比值,以正北点为0度的方向上
						expectedRatio = Double.parseDouble(df.format(Math.sin(Math.PI/180 * (180-degree)))); 
						// 判断该点是否在该象限
						if(jlng > ulng && jlat < ulat){  
							// East and south of the observer: the ratio is the eastward share and
							// the expected value is sin(180-degree), the sine of the heading. At
							// heading 120 that is sin 60 = 0.866025, so the east offset must be
							// about 0.866 of the distance.
							offset = jlng-ulng;//偏移量 
							degreeDistance = Math.sqrt((offset*offset)+((ulat-jlat)*(ulat-jlat))); 
							ratio = Double.parseDouble(df.format((offset)/degreeDistance));  // 浮点型支持比较
							if(ratio>expectedRatio){
								ratioError = ratio -expectedRatio;
							}else ratioError = expectedRatio - ratio;
							if(ratioError<tolerance){
								distanceKm  = StringUtil.Distance(ulat, ulng, jlat, jlng);
								if(distanceKm>1){
									DecimalFormat df1 = new DecimalFormat("#.###");
									tv_distance.setText(df1.format(distanceKm)+"千米");
								}else{
									DecimalFormat df1 = new DecimalFormat("#.##");
									tv_distance.setText(df1.format(distanceKm*1000)+"米");
								}
								layout_company_message.setVisibility(View.VISIBLE);
								activity = allActivities.get(i);
								intCompanyMessageView();
							}
						}
					}
					
					// 当指南针角度在180~270度之间
					if(degree > 180 && degree < 270){
						// 得到期望比值,以正北点为0度的方向上
						expectedRatio = Double.parseDouble(df.format(Math.sin(Math.PI/180 * (270-degree)))); 
						// 判断该点是否在该象限
						if(jlng < ulng && jlat < ulat){  
							// South-west: the ratio is the southward share, expected
							// sin(270-degree); at heading 225 both offsets must be nearly equal,
							// giving 0.707107.
							offset = ulat - jlat;//偏移量 
							degreeDistance = Math.sqrt((offset*offset)+((ulng-jlng)*(ulng-jlng))); 
							ratio = Double.parseDouble(df.format((offset)/degreeDistance));  // 浮点型支持比较
							if(ratio>expectedRatio){
								ratioError = ratio -expectedRatio;
							}else ratioError = expectedRatio - ratio;
							if(ratioError<tolerance){
								distanceKm  = StringUtil.Distance(ulat, ulng, jlat, jlng);
								if(distanceKm>1){
									DecimalFormat df1 = new DecimalFormat("#.###");
									tv_distance.setText(df1.format(distanceKm)+"千米");
								}else{
									DecimalFormat df1 = new DecimalFormat("#.##");
									tv_distance.setText(df1.format(distanceKm*1000)+"米");
								}
								layout_company_message.setVisibility(View.VISIBLE);
								activity = allActivities.get(i);
								intCompanyMessageView();
							}
						}
					}
					
					// 当指南针角度在270~360度之间
					if(degree > 270 && degree < 360){
						// 得到期望比值,以正北点为0度的方向上
						expectedRatio = Double.parseDouble(df.format(Math.sin(Math.PI/180 * (360-degree)))); //取正弦，format格式化
						// 判断该点是否在该象限
						if(jlng < ulng && jlat > ulat){  
							// North-west: the ratio is the westward share, expected
							// sin(360-degree); at heading 300 that is sin 60 = 0.866025.
							offset = ulng - jlng;//偏移量 
							degreeDistance = Math.sqrt((offset*offset)+((jlat - ulat)*(jlat - ulat))); 
							ratio = Double.parseDouble(df.format((offset)/degreeDistance));  // 浮点型支持比较
							if(ratio>expectedRatio){
								ratioError = ratio -expectedRatio;
							}else ratioError = expectedRatio - ratio;
							if(ratioError<tolerance){
								distanceKm  = StringUtil.Distance(ulat, ulng, jlat, jlng);
								if(distanceKm>1){
									DecimalFormat df1 = new DecimalFormat("#.###");
									tv_distance.setText(df1.format(distanceKm)+"千米");
								}else{
									DecimalFormat df1 = new DecimalFormat("#.##");
									tv_distance.setText(df1.format(distanceKm*1000)+"米");
								}
								layout_company_message.setVisibility(View.VISIBLE);
								activity = allActivities.get(i);
								intCompanyMessageView();
							}
						}
					}

					// 当指南针角度在正北、正东或正南方向时
					if(ulng == jlng && jlat>ulat && degree == 0){
						distanceKm  = StringUtil.Distance(ulat, ulng, jlat, jlng);
						if(distanceKm>1){
							DecimalFormat df1 = new DecimalFormat("#.###");
							tv_distance.setText(df1.format(distanceKm)+"千米");
						}else{
							DecimalFormat df1 = new DecimalFormat("#.##");
							tv_distance.setText(df1.format(distanceKm*1000)+"米");
						}
						layout_company_message.setVisibility(View.VISIBLE);
						activity = allActivities.get(i);
						intCompanyMessageView();
					}
					if(ulat == jlat && jlng>ulng && degree == 90){
						distanceKm  = StringUtil.Distance(ulat, ulng, jlat, jlng);
						if(distanceKm>1){
							DecimalFormat df1 = new DecimalFormat("#.###");
							tv_distance.setText(df1.format(distanceKm)+"千米");
						}else{
							DecimalFormat df1 = new DecimalFormat("#.##");
							tv_distance.setText(df1.format(distanceKm*1000)+"米");
						}
						layout_company_message.setVisibility(View.VISIBLE);
						activity = allActivities.get(i);
						intCompanyMessageView();
					}
					if(ulng == jlng && jlat < ulat && degree == 180){
						distanceKm  = StringUtil.Distance(ulat, ulng, jlat, jlng);
						if(distanceKm>1){
							DecimalFormat df1 = new DecimalFormat("#.###");
							tv_distance.setText(df1.format(distanceKm)+"千米");
						}else{
							DecimalFormat df1 = new DecimalFormat("#.##");
							tv_distance.setText(df1.format(distanceKm*1000)+"米");
						}
						layout_company_message.setVisibility(View.VISIBLE);
						activity = allActivities.get(i);
						intCompanyMessageView();
					}
				}
			}
			break;
			default:
				break;
		}
	}
	
	/**
	 * Shows the event held in activity on the card and adds it to scanActivityList unless an entry
	 * with an equal id is already there; the id loop scans the whole list without stopping early,
	 * with the same outcome.
	 */
	public void intCompanyMessageView(){
		if(activity!=null){
			if(scanActivityList.size()!=0){
				boolean b =true;
				for(int l =0;l<scanActivityList.size();l++){
					if(scanActivityList.get(l).getId().equals(activity.getId())){
						b = false;
					}
				}
				
				if(b){
					scanActivityList.add(activity);
				}
			}else scanActivityList.add(activity);
			tv_name.setText(activity.getTitle());
			tv_industry.setText("活动时间："+activity.getHoldTime()+" 至 "+activity.getEndTime());
			tv_address.setText(activity.getActivitiesPlace());
			// A new listener is set on each call; it reads the activity field at tap time, which
			// is the event the card last showed.
			layout_company_message.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					intent = new Intent(ScanEventActivity.this,EventDetailActivity.class);
					intent.putExtra("act", activity);
					startActivity(intent);
					finish();
				}
			});
			// The count covers distinct ids, so pointing again at an event seen before does not
			// raise it.
			scan_number.setText("已扫描到"+scanActivityList.size()+"个活动");
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// 方向传感器
		if(mSensorManager!=null){
			// SENSOR_DELAY_GAME gives frequent updates, and each one reruns the full loop over
			// allActivities.
			mSensorManager.registerListener(this,mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),SensorManager.SENSOR_DELAY_GAME);
		}
	}
	
	@Override
	protected void onPause() {
		if(mSensorManager!=null){
			mSensorManager.unregisterListener(this);
		}
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		if(mSensorManager!=null){
			mSensorManager.unregisterListener(this);
		}
		super.onDestroy();
	}
	
	/**
	 * Sends the search off the main thread and turns the reply into allActivities back on it;
	 * onPostExecute is the only place that list is assigned.
	 */
	class MyAsyncTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			JSONObject jObj = new JSONObject();
			try {
	    		jObj.put("lng", params[0]);
	    		jObj.put("lat", params[1]);
	    		// A JSONException is only logged, so the request is still sent with whatever
	    		// fields were put.
	    		jObj.put("distance", distance);
			} catch (JSONException e) {
	    		e.printStackTrace();
			}
			// The reply text is returned unchanged; onPostExecute treats null or blank as a
			// network failure.
			String result = HttpUtils_2.requestByPost(url, jObj);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if(result!=null&&!result.trim().equals("")){
				String  resultCode = "";
	    		Object obj = JsonUtils.getObjectFromJson(result, null, "resultCode", -1);
	    		// Concatenating with "" turns whatever comes back, null included, into text, so a
	    		// numeric 0 and a string "0" both match below.
	    		resultCode = ""+obj;
	    		if("0".equals(resultCode)){
	    			// Assigned before parsing, so even an empty or partly parsed list ends the
	    			// null state and lets sensor events scan it.
	    			allActivities = new ArrayList<ActivitiesTemp>();
	    			try {
						JSONObject jObject = new JSONObject(result);
	    				JSONArray jArray = jObject.getJSONArray("actList");
						for(int i =0;i<jArray.length();i++){
							// Each array entry wraps the event under "activity"; Gson maps that
							// object's fields onto ActivitiesTemp.
							JSONObject objtemp = (JSONObject) jArray.getJSONObject(i).get("activity");
							Gson gson = new Gson();
							ActivitiesTemp activit = gson.fromJson(objtemp.toString(), ActivitiesTemp.class);
							allActivities.add(activit);
						}
					} catch (JSONException e) {
						// A parse error stops the loop but keeps the events already added.
						e.printStackTrace();
					}
	    			
	    			if(allActivities.isEmpty()){
	    				MyToast.makeText(ScanEventActivity.this, "抱歉！没有找到活动，亲换个地方扫吧！");
	    			}
	    		}else if("1009".equals(resultCode)){
	    			MyToast.makeText(ScanEventActivity.this, getString(R.string.repair_time));
	    		}else if("1008".equals(resultCode)){
	    			MyToast.makeText(ScanEventActivity.this, "抱歉！没有找到活动，亲换个地方扫吧！");
	    		}else{
					MyToast.makeText(ScanEventActivity.this, "搜索失败...");
				}
	    	}else{
	    		MyToast.makeText(ScanEventActivity.this, "获取信息失败，请检查网络或稍后重试");
	    	}
		}
	}
}
