/*
 * Shows a live camera preview and finds job sites in the direction the phone points, using the
 * user's coordinates saved in preferences. onCreate reads those coordinates and starts MyAsyncTask
 * to fetch nearby jobs into allJobs. onSensorChanged then checks each job against the orientation
 * heading on every sensor event. A matched job is shown in the info panel and added to scanJobList
 * through intCompanyMessageView. Tapping the counter passes scanJobList to CompanyOfHrActivity,
 * and tapping the panel opens the current job's detail screen. Camera lifetime follows the
 * SurfaceHolder callbacks, and the sensor listener lives from onCreate to onDestroy.
 */
package com.torvovo.cloudresume.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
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
import com.torvovo.cloudresume.entity.JobSao;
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
 * Acts as its own orientation listener, so onSensorChanged runs on the UI thread and may update
 * views directly.
 */
public class ScanWorkActivity extends BaseActivity implements SensorEventListener {

	private Camera camera;
	private SensorManager mSensorManager;
	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	private TextView tv_industry;
	private TextView tv_nature;
	private TextView tv_distance;
	private TextView tv_name;
	private TextView tv_address;
	private String url = "http://203.0.113.10:8280/cloudresume_db/restful/job/sanJob";
	
	private double ulat; // 当前纬度
	private double ulng; // 当前经度
	/**
	 * A match needs the sine of the heading and the bearing ratio to differ by less than this
	 * value, which is a fixed width on the sine scale rather than in degrees.
	 */
	private double tolerance = 0.007; // 扫描误差值， 手机晃动不止
	private double angleSine; // 当前角度 正弦值
	private double ratioDiff; // sine值与当前扫描点正弦值的差的绝对值
	private double jobDistance;  // 距离 
	private double legDelta ;   // 纬度差 / 经度差
	private double legRatio;   // sine值
	private double hypotenuse; // 斜边
	
	private Intent intent;
	private String lat; // 当前纬度
	private String lng; // 当前经度
	private TextView scan_number;
	private JobSao job;
	private RelativeLayout layout_company_message;
	private List<JobSao> allJobs;
	private int count=0;
	private SharedPreferences sharedPreferences;
	/**
	 * Search radius sent to the server; it stays "2" unless the launching Intent carries extras.
	 */
	private String distance = "2";
	/**
	 * Holds jobs found during this session, with no duplicate jobId; intCompanyMessageView adds to
	 * it and the counter click forwards it.
	 */
	private List<JobSao> scanJobList =new ArrayList<JobSao>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉信息栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_scan_work);
		
		// 获取Intent中的数据
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			distance = bundle.getString("distance");
		}
		
		sharedPreferences = getSharedPreferences(
				"com.torvovo.cloudresume.activity_temp", Context.MODE_PRIVATE);
		lat = sharedPreferences.getString("latitude", "");
		lng = sharedPreferences.getString("longitude", "");
		
		// With no saved position the scan cannot work, so the screen closes. The return skips the
		// camera, sensor and network setup.
		if(!"".equals(lat) && !"".equals(lng)){
			ulat = Double.parseDouble(lat);
			ulng = Double.parseDouble(lng);
		} else{
			MyToast.makeText(this, "系统繁忙，请稍后再试！");
			finish();
			return;
		}
		
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

		surfaceView = (SurfaceView) findViewById(R.id.preciew);

		surfaceHolder = surfaceView.getHolder();

		SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {

			// 摄像头画面显示在Surface上
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				// If the camera cannot be opened, camera stays null, and surfaceChanged and
				// surfaceDestroyed then do nothing.
				if (getPackageManager().hasSystemFeature("android.hardware.camera")) {
					try {
						camera = Camera.open();// 打开摄像头
						camera.setPreviewDisplay(holder);// 设置用于显示拍照影像的SurfaceHolder对象
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					MyToast.makeText(ScanWorkActivity.this, "摄像头不存在 ");
				}
			}

			// 相机参数的初始化设置
			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
				if (camera == null) {
					return;
				}
				Camera.Parameters parameters = camera.getParameters();
				parameters.setPictureFormat(PixelFormat.JPEG);// 设置拍照后存储的图片格式
				parameters.set("orientation","portrait");// 设置竖屏显示
				camera.setParameters(parameters);
				// Turns the preview 90 degrees so it appears upright in portrait.
				camera.setDisplayOrientation(90);
				camera.startPreview();//开始预览
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				// The camera is released here and set to null so a later surface can open it again
				// and the other callbacks can see it is gone.
				if (camera != null) {
					camera.stopPreview();// 停止预览
					camera.release();// 释放资源
					camera = null;
				}
			}
		};
		// 为SurfaceView的句柄添加一个回调函数
		surfaceHolder.addCallback(surfaceCallback);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		
		// Starts heading updates straight away. Matching waits until allJobs is filled by
		// MyAsyncTask.
		mSensorManager.registerListener(this,
				mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
				SensorManager.SENSOR_DELAY_GAME);
		
		tv_distance = (TextView) findViewById(R.id.distance);
		tv_industry = (TextView) findViewById(R.id.industry);
		tv_nature = (TextView) findViewById(R.id.nature);
		tv_name = (TextView) findViewById(R.id.name);
		tv_address = (TextView) findViewById(R.id.address);
		layout_company_message = (RelativeLayout) findViewById(R.id.layout_company_message);
		scan_number = (TextView)findViewById(R.id.scan_number);
		scan_number.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only opens the list once at least one job has been matched. This screen then
				// finishes, so a later scan starts with an empty list.
				if(scanJobList.size() != 0){
					intent = new Intent(ScanWorkActivity.this,CompanyOfHrActivity.class);
					Bundle bundle = new Bundle();
					// The list goes into a nested Bundle under "joblist", and that Bundle goes
					// into the Intent under "jobList". The receiver must read both keys.
					bundle.putSerializable("joblist",(Serializable)scanJobList);
					intent.putExtra("jobList", bundle);
					startActivity(intent);
					finish();
				} else{
					MyToast.makeText(ScanWorkActivity.this, "目前还没有扫到职位哦！");
				}
			}
		});
		
		// Longitude goes first, matching doInBackground, which reads params[0] as lng and
		// params[1] as lat.
		new MyAsyncTask().execute(ulng + "", ulat + "");
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		int sensorType = event.sensor.getType();
		switch (sensorType){
		case Sensor.TYPE_ORIENTATION:
			float degree = event.values[0];
			// Locale.US makes the decimal mark a dot, so the rounded text parses back with
			// Double.parseDouble. Rounding to six places keeps sensor noise out of the comparison.
			DecimalFormat df = new DecimalFormat("#.######", new DecimalFormatSymbols(Locale.US));
			// allJobs is null until a successful server reply, so events before then are ignored.
			if(allJobs != null){
				for(int i=0; i<allJobs.size();i++){

					double jlng = Double.parseDouble(allJobs.get(i).getLng()); // 公司经度
					double jlat = Double.parseDouble(allJobs.get(i).getLat()); // 公司纬度
					
					// Each quadrant compares the sine of the angle left to the next axis with one
					// leg of the user-to-job triangle over its hypotenuse. The open bounds skip
					// headings of exactly 0, 90, 180 and 270, which the later blocks handle
					// separately.
					if (degree > 0 && degree < 90) 
					{
						// sin(90 - degree) equals cos(degree). It is compared with latDelta /
						// hypotenuse, which is the cosine of the job's bearing from north.
						angleSine = Double.parseDouble(df.format(Math.sin((90-degree)*(Math.PI/180))));
						// 经度、纬度均大于当前用户经纬度
						if(jlng > ulng && jlat > ulat){
							legDelta = jlat - ulat;
							hypotenuse = Math.sqrt( legDelta * legDelta +  (jlng - ulng)*(jlng - ulng)); 
							legRatio = Double.parseDouble(df.format(legDelta /hypotenuse));
							// Absolute difference of the two sines. Example: at heading 60,
							// angleSine = 0.5. A job 0.001 north and 0.001732 east has hypotenuse
							// 0.002 and legRatio 0.5, so ratioDiff is 0 and it matches.
							if(legRatio > angleSine){
								ratioDiff = legRatio - angleSine;
							} else{
								ratioDiff = angleSine - legRatio;
							}
							
							// 如果当前角度的Sine值与手机方位角所在的sine值非常接近的话 就认为扫到公司了
							if (ratioDiff < tolerance) {

								// 计算公司距离
								jobDistance = StringUtil.Distance(ulat, ulng, jlat, jlng);
								
								// Distances above 1 are shown in kilometres to three places.
								// Smaller ones are multiplied by 1000 and shown in metres, so
								// 0.4567 becomes "456.7米".
								if(jobDistance >1){
									DecimalFormat du =new DecimalFormat("#.###"); 
									tv_distance.setText(du.format(jobDistance) + "千米");
								} else{
									DecimalFormat du =new DecimalFormat("#.##"); 
									tv_distance.setText(du.format(jobDistance*1000) + "米");
								}
								layout_company_message.setVisibility(View.VISIBLE);//显示公司信息布局
								// Several jobs can match one event. Each overwrites the panel, so
								// the last match in list order stays visible.
								job = allJobs.get(i);
								intCompanyMessageView();
								
							}
						}
					}

					// South-east quadrant: sin(180 - degree) is compared with the eastward leg
					// over the hypotenuse.
					if (degree > 90 && degree < 180) 
					{
						angleSine = Double.parseDouble(df.format(Math.sin((180 - degree) * (Math.PI / 180))));
						if(jlng > ulng && jlat < ulat){
							legDelta = jlng - ulng;
							hypotenuse = Math.sqrt(legDelta * legDelta + (ulat - jlat)*(ulat - jlat)); 
							legRatio = Double.parseDouble(df.format(legDelta / hypotenuse));
							if(legRatio > angleSine){
								ratioDiff = legRatio - angleSine;
							} else{
								ratioDiff = angleSine - legRatio;
							}
							
							// 如果当前角度的Sine值与手机方位角所在的sine值非常接近的话 就认为扫到公司了
							if (ratioDiff < tolerance) {

								// 计算公司距离
								jobDistance = StringUtil.Distance(ulat, ulng, jlat, jlng);
								
								if(jobDistance >1){
									DecimalFormat du =new DecimalFormat("#.###"); 
									tv_distance.setText(du.format(jobDistance) + "千米");
								} else{
									DecimalFormat du =new DecimalFormat("#.##"); 
									tv_distance.setText(du.format(jobDistance*1000) + "米");
								}
								layout_company_message.setVisibility(View.VISIBLE);//显示公司信息布局
								job = allJobs.get(i);
								intCompanyMessageView();
							}
						}
					}
					
					// South-west quadrant: sin(270 - degree) is compared with the southward leg
					// over the hypotenuse.
					if (degree > 180 && degree < 270) 
					{
						angleSine = Double.parseDouble(df.format(Math.sin((270 - degree) * (Math.PI / 180))));
						if(jlng < ulng && jlat < ulat){
							legDelta = ulat - jlat;
							hypotenuse = Math.sqrt(legDelta * legDelta + (ulng - jlng)*(ulng - jlng)); 
							legRatio = Double.parseDouble(df.format(legDelta / hypotenuse));
							if(legRatio > angleSine){
								ratioDiff = legRatio - angleSine;
							} else{
								ratioDiff = angleSine - legRatio;
							}
							
							// 如果当前角度的Sine值与手机方位角所在的sine值非常接近的话 就认为扫到公司了
							if (ratioDiff < tolerance) {

								// 计算公司距离
								jobDistance = StringUtil.Distance(ulat, ulng, jlat, jlng);
								
								if(jobDistance >1){
									DecimalFormat du =new DecimalFormat("#.###"); 
									tv_distance.setText(du.format(jobDistance) + "千米");
								} else{
									DecimalFormat du =new DecimalFormat("#.##"); 
									tv_distance.setText(du.format(jobDistance*1000) + "米");
								}
								layout_company_message.setVisibility(View.VISIBLE);//显示公司信息布局
								job = allJobs.get(i);
								intCompanyMessageView();
							}
						}
					}
					
					// North-west quadrant: sin(360 - degree) is compared with the westward leg
					// over the hypotenuse.
					if (degree > 270 && degree < 360) 
					{
						angleSine = Double.parseDouble(df.format(Math.sin((360 - degree) * (Math.PI / 180))));
						if(jlng < ulng && jlat > ulat){
							legDelta = ulng - jlng;
							hypotenuse = Math.sqrt(legDelta * legDelta + (jlat - ulat)*(jlat - ulat)); 
							legRatio = Double.parseDouble(df.format(legDelta / hypotenuse));
							if(legRatio > angleSine){
								ratioDiff = legRatio - angleSine;
							} else{
								ratioDiff = angleSine - legRatio;
							}
							
							// 如果当前角度的Sine值与手机方位角所在的sine值非常接近的话 就认为扫到公司了
							if (ratioDiff < tolerance) {

								// 计算公司距离
								jobDistance = StringUtil.Distance(ulat, ulng, jlat, jlng);
								
								if(jobDistance >1){
									DecimalFormat du =new DecimalFormat("#.###"); 
									tv_distance.setText(du.format(jobDistance) + "千米");
								} else{
									DecimalFormat du =new DecimalFormat("#.##"); 
									tv_distance.setText(du.format(jobDistance*1000) + "米");
								}
								layout_company_message.setVisibility(View.VISIBLE);//显示公司信息布局
								job = allJobs.get(i);
								intCompanyMessageView();
							}
						}
					}
					
					// 职位位于用户正北方时
					if(ulng == jlng && jlat> ulat && degree == 0){
						// Exact-axis cases need equal coordinates and an exact float heading, so
						// no tolerance applies here.
						jobDistance = StringUtil.Distance(ulat, ulng, jlat, jlng);
						if(jobDistance >1){
							DecimalFormat du =new DecimalFormat("#.###"); 
							tv_distance.setText(du.format(jobDistance) + "千米");
						} else{
							DecimalFormat du =new DecimalFormat("#.##"); 
							tv_distance.setText(du.format(jobDistance*1000) + "米");
						}
						layout_company_message.setVisibility(View.VISIBLE);//显示公司信息布局
						job = allJobs.get(i);
						intCompanyMessageView();
					}
					
					// 职位位于用户正东方时
					if(ulat == jlat && jlng > ulng && degree == 90){
						jobDistance = StringUtil.Distance(ulat, ulng, jlat, jlng);
						if(jobDistance >1){
							DecimalFormat du =new DecimalFormat("#.###"); 
							tv_distance.setText(du.format(jobDistance) + "千米");
						} else{
							DecimalFormat du =new DecimalFormat("#.##"); 
							tv_distance.setText(du.format(jobDistance*1000) + "米");
						}
						layout_company_message.setVisibility(View.VISIBLE);//显示公司信息布局
						job = allJobs.get(i);
						intCompanyMessageView();
					}
					
					// 职位位于用户正南方时
					if(ulng == jlng && jlat < ulat && degree == 180){
						jobDistance = StringUtil.Distance(ulat, ulng, jlat, jlng);
						if(jobDistance >1){
							DecimalFormat du =new DecimalFormat("#.###"); 
							tv_distance.setText(du.format(jobDistance) + "千米");
						} else{
							DecimalFormat du =new DecimalFormat("#.##"); 
							tv_distance.setText(du.format(jobDistance*1000) + "米");
						}
						layout_company_message.setVisibility(View.VISIBLE);//显示公司信息布局
						job = allJobs.get(i);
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
	 * 显示公司信息界面
	 */
	public void intCompanyMessageView(){
		// Linear duplicate check by jobId. A job seen again still refreshes the panel but does not
		// raise the count.
		if(scanJobList.size() != 0 ){
			boolean b = true;
			for(int l = 0;l<scanJobList.size() ; l++){
				if(scanJobList.get(l).getJobId().equals(job.getJobId())){
					b=false;
				}
			}
			if(b){
				// 统计扫描到的职位
				scanJobList.add(job);
			}
		} else{
			scanJobList.add(job);
		}

		// An empty job name falls back to the category's last "-" segment, so "IT-软件-Java" shows
		// "Java".
		if(!"".equals(job.getJobName())){
			tv_name.setText(job.getJobName());
		} else{
			if(job.getCategory().indexOf("-") != -1){
				String[] str =job.getCategory().split("-");
				tv_name.setText(str[str.length - 1]);
			} else{
				tv_name.setText(job.getCategory());
			}
		}
		tv_industry.setText(job.getComName());
		tv_nature.setText(job.getWorkPay());
		tv_address.setText(job.getWorkplace());
		// The listener reads the job field at click time, so it opens whichever job matched most
		// recently.
		layout_company_message.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(job != null){
					intent = new Intent(ScanWorkActivity.this, WorkDetailNewActivity.class);
					intent.putExtra("jobid", job.getJobId());
					startActivity(intent);
					finish();
				} else{
					MyToast.makeText(ScanWorkActivity.this, "企业或职位已删除，无法查看");
				}
			}
		});
		scan_number.setText("已扫描到" + scanJobList.size() +"份职位");
	}
	
	@Override
	protected void onDestroy() {
		// mSensorManager is null when onCreate finished early for missing coordinates.
		if (mSensorManager != null)
			mSensorManager.unregisterListener(this);
		super.onDestroy();
	}

	/**
	 * 获取独立的异步处理器
	 */
	class MyAsyncTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {

			// The body carries lng, lat and the search radius as strings. A JSONException is only
			// printed, and the request is sent anyway.
			JSONObject jObj = new JSONObject();
			try {
				jObj.put("lng", params[0]);
				jObj.put("lat", params[1]);
				jObj.put("distance", distance);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Runs off the UI thread. A null or blank result is treated as a network failure in
			// onPostExecute.
			String result = HttpUtils_2.requestByPost(url, jObj);
			return result;
		}

		// 运行在ui线程中，在doInBackground()执行完毕后执行
		@Override
		protected void onPostExecute(String result) {

			if (result != null && !result.trim().equals("")) {

				// 服务器返回的结果码
				String resultCode = "" + JsonUtils.getObjectFromJson(result,
						null, "resultCode", -1);
				
				// The result code is read as text; JsonUtils supplies -1 when the key is absent,
				// so that case falls through to the generic failure message.
				if ("0".equals(resultCode)) { // 搜索成功
					
					// The list is created before parsing. If parsing fails partway, it keeps the
					// jobs read so far, and an empty list shows the "no jobs" message.
					allJobs = new ArrayList<JobSao>();
					try {
						
						JSONObject jsonObject = new JSONObject(result);
						JSONArray jArray =jsonObject.getJSONArray("jobList");
						for(int i = 0; i < jArray.length(); i++){
							JSONObject objtemp =(JSONObject) jArray.getJSONObject(i);
							Gson gson = new Gson();
							JobSao jobSao = gson.fromJson(objtemp.toString(), JobSao.class);
							allJobs.add(jobSao);
						}
					
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					if(allJobs.size() == 0){
						MyToast.makeText(ScanWorkActivity.this, "抱歉！没有找到职位，亲换个地方扫吧！");
					}

				}else if ("1009".equals(resultCode)) {
					// Code 1009 shows the maintenance message from resources.
					MyToast.makeText(ScanWorkActivity.this,
					getString(R.string.repair_time));
				} else {
					MyToast.makeText(ScanWorkActivity.this, "搜索失败...");
				}

			} else {
				MyToast.makeText(ScanWorkActivity.this, "获取信息失败，请检查网络或稍后重试");
			}
		}
	}
}
