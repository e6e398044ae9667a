/*
 * Shows a full-screen popup that turns the device's compass heading into a pick among a list of
 * companies, measured from the user's location saved in the Temp preferences. The constructor
 * reads that location, builds the card and, 300 ms later, registers for orientation events.
 * onSensorChanged tests every company against the heading's quadrant, writes the distance and
 * hands the matched index to popView. popView fills the card and sets a click action that opens a
 * detail screen, unregisters the sensor and finishes the host activity. The fields cpany,
 * humanResources and hrid carry the latest match between these steps.
 */
package com.torvovo.cloudresume.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torvovo.cloudresume.MyApplication;
import com.torvovo.cloudresume.activity.CompanyDetailActivity;
import com.torvovo.cloudresume.activity.CompanyOfHrActivity;
import com.torvovo.cloudresume.activity.R;
import com.torvovo.cloudresume.entity.Company;
import com.torvovo.cloudresume.entity.HumanResource;
import com.torvovo.cloudresume.view.MyToast;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

// 根据方向传感器显示所朝方向上的企业弹窗
@SuppressWarnings("deprecation")
@SuppressLint("InlinedApi")
public class CameraPop extends PopupWindow implements SensorEventListener
{
	public static boolean isShowing = false;
	private ViewGroup popcamera;
	private View lpop;
	public SensorManager mSensorManager;
	public Vibrator mVibrator;
	private Intent intent;
	private Activity activity;
	static double EARTH_RADIUS = 6378.137;
	private List<Company> companys;
	private double diff, distanceKm;
	private TextView tv, company, industry, nature, address;
	private SharedPreferences sharedPreferences;
	/**
	 * User position in degrees; both stay 0 when the Temp preferences hold no value that parses.
	 */
	private double ulng, ulat;
	/**
	 * Largest allowed gap between a company's direction ratio and the sine expected for the
	 * heading; e.g. 0.707107 against 0.700000 gives 0.007107, which is not below 0.007, so that
	 * company is skipped.
	 */
	private double tolerance = 0.007;
	/**
	 * Scratch values of the quadrant test, rewritten for each company on every sensor event.
	 */
	private double sinValue, axisDelta, hypotenuse, ratio;
	private int count = 0;// 同一猎头下的企业数量
	private Context context;
	/**
	 * HR records keyed by the string form of a company's HR id.
	 */
	private Map<String, HumanResource> humanResource;
	private HumanResource humanResources;
	private Company cpany;
	/**
	 * HR id strings of every company that has one, duplicates kept, so popView can count how many
	 * companies share an HR.
	 */
	private List<String> lists;
	/**
	 * String form of the matched company's HR id, set in onSensorChanged before popView is called;
	 * a null reference id becomes "null" through string concatenation.
	 */
	private String hrid;
	MyApplication myApplication;
	private int sensorTick = 0;
	
	public CameraPop()
	{
	}
	
	/**
	 * Takes the host activity, which is later used to start detail screens and is cast back in
	 * dispatchKeyEvent. Must run on a thread with a Looper, because the no-argument Handler posts
	 * to the current thread.
	 */
	@SuppressWarnings({
		"static-access", "unchecked"
	})
	public CameraPop(final Activity context, List<Company> list, Map<String, HumanResource> hr)
	{
		this.context = context;
		this.companys = list;
		this.humanResource = hr;
		this.activity = context;
		lists = new ArrayList<String>();
		
		for (int l = 0; l < companys.size(); l++)
		{
			// Ids of "0" or "null" mean the company has no HR, so they stay out of the count list.
			String str = companys.get(l).getHrId() + "";
			if (str.equals("0") == false && str.equals("null") == false)
			{
				lists.add(companys.get(l).getHrId() + "");
			}
		}

		sharedPreferences = context.getSharedPreferences(Constants.Temp, context.MODE_PRIVATE);
		try
		{
			// A missing key yields "", which parseDouble rejects; if latitude parses but longitude
			// fails, ulat keeps its value while ulng stays 0.
			ulat = Double.parseDouble(sharedPreferences.getString("latitude", ""));
			ulng = Double.parseDouble(sharedPreferences.getString("longitude", ""));
		} catch (NumberFormatException e)
		{
			// 尚未保存位置
		}
		mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);//手机震动
		
		
		//延时0.3秒注册传感器监听
		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				// The sensor manager is assigned only here, so mSensorManager is null until this
				// runs; cameraExit checks for that.
				mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);//方向传感器
				// Orientation events carry the azimuth in values[0], in degrees clockwise from
				// north, from 0 to 360.
				mSensorManager.registerListener(CameraPop.this, mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_GAME);
			}
		},300);
		

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		// With a null root the inflated layout itself is returned and the attach flag has no
		// effect.
		popcamera = (ViewGroup) inflater.inflate(R.layout.camerapop, null, true);
		setWidth(ViewGroup.LayoutParams.FILL_PARENT); // 窗口的宽
		setHeight(ViewGroup.LayoutParams.FILL_PARENT); // 窗口的高
		tv = (TextView) popcamera.findViewById(R.id.distance);

		lpop = (View) popcamera.findViewById(R.id.lpop);
		// The card starts hidden. This class only ever makes it visible on a match and never hides
		// it, so it keeps showing the last match.
		lpop.setVisibility(View.GONE);
		industry = (TextView) popcamera.findViewById(R.id.industry);
		company = (TextView) popcamera.findViewById(R.id.company);
		address = (TextView) popcamera.findViewById(R.id.address);
		nature = (TextView) popcamera.findViewById(R.id.nature);

		setContentView(popcamera);
	}
	
	/**
	 * Each orientation event tests every company. The heading picks a quadrant, the company must
	 * lie in that quadrant relative to the user, and the share of its offset along one axis must
	 * be within tolerance of the sine derived from the heading. Latitude and longitude differences
	 * are treated as flat coordinates. Every company that passes overwrites the distance text and
	 * the card, so with several matches the last one in list order is shown.
	 */
	@Override
	public void onSensorChanged(SensorEvent event)
	{
		int sensorType = 0;
		float degree = 0;
		double jlng = 0, jlat = 0;
		sensorType = event.sensor.getType();
		// Locale.US keeps '.' as the decimal separator, so parseDouble can read the formatted text
		// back; the pattern rounds sines and ratios to six decimals.
		DecimalFormat df = new DecimalFormat("#.######", new DecimalFormatSymbols(Locale.US));
		switch (sensorType)
		{
			case Sensor.TYPE_ORIENTATION:
			{
				degree = event.values[0];
				if (companys != null)
				{
					for (int i = 0; i < companys.size(); i++)
					{
						jlng = companys.get(i).getLng();
						jlat = companys.get(i).getLat();
						
						// 0-90度
						if (degree > 0 && degree < 90)
						{
							// North-east quadrant: sin(90 - degree) equals cos(degree), the north
							// share of the heading, compared with the north offset over the
							// straight-line offset. E.g. heading 45 gives 0.707107, and a company
							// 0.01 north and 0.01 east gives 0.01 / 0.014142 = 0.707107, diff 0,
							// so it matches.
							sinValue = Double.parseDouble(df.format(Math.sin(Math.PI * (90 - degree) / 180)));
							if (jlng > ulng && jlat > ulat)
							{
								axisDelta = jlat - ulat;
								hypotenuse = Math.sqrt((jlng - ulng) * (jlng - ulng) + axisDelta * axisDelta);
								ratio = Double.parseDouble(df.format(axisDelta / hypotenuse));
								
								if (ratio > sinValue)
								{
									diff = ratio - sinValue;
								} else
								{
									diff = sinValue - ratio;
								}

								if (diff < tolerance)
								{
									// The result is treated as kilometres. Above 1 it shows up to
									// three decimals with 千米; otherwise it is multiplied by 1000
									// and shown as metres with up to two decimals, e.g. 0.4567
									// becomes 456.7米.
									distanceKm = StringUtil.Distance(ulat, ulng, jlat, jlng);
									if (distanceKm > 1)
									{
										DecimalFormat distanceFormat = new DecimalFormat("#.###");
										tv.setText(distanceFormat.format(distanceKm) + "千米");
									} else
									{
										DecimalFormat distanceFormat = new DecimalFormat("#.##");
										tv.setText(distanceFormat.format(distanceKm * 1000) + "米");
									}

									lpop.setVisibility(View.VISIBLE);
									
									// hrid must be assigned before popView runs, because popView
									// reads it but recomputes only humanResources and cpany.
									humanResources = humanResource.get(companys.get(i).getHrId() + "");
									cpany = companys.get(i);
									hrid = companys.get(i).getHrId() + "";
									popView(i);

								}
							}
						}
						// 90度-180度
						
						if (degree > 90 && degree < 180)
						{
							// South-east quadrant: sin(180 - degree) is the east share of the
							// heading, matched against the east offset over the distance. E.g.
							// heading 120 gives 0.866025, and a company 0.866 east and 0.5 south
							// gives 0.866 / 1 = 0.866, diff 0.000025, so it matches.
							sinValue = Double.parseDouble(df.format(Math.sin(Math.PI * (180 - degree) / 180)));
							if (jlng > ulng && jlat < ulat)
							{
								axisDelta = jlng - ulng;
								hypotenuse = Math.sqrt(axisDelta * axisDelta + (ulat - jlat) * (ulat - jlat));
								ratio = Double.parseDouble(df.format(axisDelta / hypotenuse));
								if (ratio > sinValue)
								{
									diff = ratio - sinValue;
								} else
								{
									diff = sinValue - ratio;
								}

								if (diff < tolerance)
								{
									distanceKm = StringUtil.Distance(ulat, ulng, jlat, jlng);
									if (distanceKm > 1)
									{
										DecimalFormat distanceFormat = new DecimalFormat("#.###");
										tv.setText(distanceFormat.format(distanceKm) + "千米");
									} else
									{
										DecimalFormat distanceFormat = new DecimalFormat("#.##");
										tv.setText(distanceFormat.format(distanceKm * 1000) + "米");
									}

									lpop.setVisibility(View.VISIBLE);
									
									humanResources = humanResource.get(companys.get(i).getHrId() + "");
									cpany = companys.get(i);
									hrid = companys.get(i).getHrId() + "";
									popView(i);

								}
							}
						}

						// 180度-270度
						if (degree > 180 && degree < 270)
						{
							// South-west quadrant: sin(270 - degree) is the south share of the
							// heading, compared with the south offset over the distance.
							sinValue = Double.parseDouble(df.format(Math.sin(Math.PI * (270 - degree) / 180)));

							if (jlng < ulng && jlat < ulat)
							{
								axisDelta = ulat - jlat;
								hypotenuse = Math.sqrt((ulng - jlng) * (ulng - jlng) + axisDelta * axisDelta);
								ratio = Double.parseDouble(df.format(axisDelta / hypotenuse));
								if (ratio > sinValue)
								{
									diff = ratio - sinValue;
								} else
								{
									diff = sinValue - ratio;
								}

								if (diff < tolerance)
								{
									distanceKm = StringUtil.Distance(ulat, ulng, jlat, jlng);
									if (distanceKm > 1)
									{
										DecimalFormat distanceFormat = new DecimalFormat("#.###");
										tv.setText(distanceFormat.format(distanceKm) + "千米");
									} else
									{
										DecimalFormat distanceFormat = new DecimalFormat("#.##");
										tv.setText(distanceFormat.format(distanceKm * 1000) + "米");
									}

									lpop.setVisibility(View.VISIBLE);
									
									humanResources = humanResource.get(companys.get(i).getHrId() + "");
									cpany = companys.get(i);
									hrid = companys.get(i).getHrId() + "";
									popView(i);

								}
							}
						}

						// 270度-360度
						if (degree > 270 && degree < 360)
						{

							// North-west quadrant: sin(360 - degree) is the west share of the
							// heading, compared with the west offset over the distance.
							sinValue = Double.parseDouble(df.format(Math.sin(Math.PI * (360 - degree) / 180)));
							if (jlng < ulng && jlat > ulat)
							{
								axisDelta = ulng - jlng;
								hypotenuse = Math.sqrt(axisDelta * axisDelta + (jlat - ulat) * (jlat - ulat));
								ratio = Double.parseDouble(df.format(axisDelta / hypotenuse));
								if (ratio > sinValue)
								{
									diff = ratio - sinValue;
								} else
								{
									diff = sinValue - ratio;
								}
								if (diff < tolerance)
								{
									distanceKm = StringUtil.Distance(ulat, ulng, jlat, jlng);
									if (distanceKm > 1)
									{
										DecimalFormat distanceFormat = new DecimalFormat("#.###");
										tv.setText(distanceFormat.format(distanceKm) + "千米");
									} else
									{
										DecimalFormat distanceFormat = new DecimalFormat("#.##");
										tv.setText(distanceFormat.format(distanceKm * 1000) + "米");
									}

									lpop.setVisibility(View.VISIBLE);
									
									humanResources = humanResource.get(companys.get(i).getHrId() + "");
									hrid = companys.get(i).getHrId() + "";
									cpany = companys.get(i);
									popView(i);
								}
							}
						}
						
						// 正北
						if (ulng == jlng && jlat > ulat && degree == 0)
						{
							// The open ranges above exclude exact multiples of 90, so due north,
							// east and south are handled here. Each case fires only when the float
							// reading is exactly that value and the company shares the user's
							// longitude or latitude.
							distanceKm = StringUtil.Distance(ulat, ulng, jlat, jlng);
							if (distanceKm > 1)
							{
								DecimalFormat distanceFormat = new DecimalFormat("#.###");
								tv.setText(distanceFormat.format(distanceKm) + "千米");
							} else
							{
								DecimalFormat distanceFormat = new DecimalFormat("#.##");
								tv.setText(distanceFormat.format(distanceKm * 1000) + "米");
							}

							lpop.setVisibility(View.VISIBLE);
							
							humanResources = humanResource.get(companys.get(i).getHrId() + "");
							cpany = companys.get(i);
							hrid = companys.get(i).getHrId() + "";
							popView(i);
						}

						// 正东
						if (ulat == jlat && jlng > ulng && degree == 90)
						{
							distanceKm = StringUtil.Distance(ulat, ulng, jlat, jlng);
							if (distanceKm > 1)
							{
								DecimalFormat distanceFormat = new DecimalFormat("#.###");
								tv.setText(distanceFormat.format(distanceKm) + "千米");
							} else
							{
								DecimalFormat distanceFormat = new DecimalFormat("#.##");
								tv.setText(distanceFormat.format(distanceKm * 1000) + "米");
							}

							lpop.setVisibility(View.VISIBLE);
							
							humanResources = humanResource.get(companys.get(i).getHrId() + "");
							cpany = companys.get(i);
							hrid = companys.get(i).getHrId() + "";
							popView(i);
						}

						// 正南
						if (ulng == jlng && jlat < ulat && degree == 180)
						{
							distanceKm = StringUtil.Distance(ulat, ulng, jlat, jlng);
							if (distanceKm > 1)
							{
								DecimalFormat distanceFormat = new DecimalFormat("#.###");
								tv.setText(distanceFormat.format(distanceKm) + "千米");
							} else
							{
								DecimalFormat distanceFormat = new DecimalFormat("#.##");
								tv.setText(distanceFormat.format(distanceKm * 1000) + "米");
							}
							lpop.setVisibility(View.VISIBLE);
							
							humanResources = humanResource.get(companys.get(i).getHrId() + "");
							cpany = companys.get(i);
							hrid = companys.get(i).getHrId() + "";
							popView(i);
						}
					}
				}
			}
				break;
			default:
				break;
		}
	}
	
	// 不同企业类型或者职位类型加载不同弹窗
	@SuppressWarnings("static-access")
	public void popView(final int i)
	{
		// Fills the card for company i and sets the click action. A company without an HR (id
		// "null" or "0", or no map entry) shows its own details; an HR of type 1 shows the HR and
		// how many companies it covers; any other HR shows the company. The listeners read cpany
		// and humanResources when clicked, so a tap acts on the latest match, not on i.
		humanResources = humanResource.get(companys.get(i).getHrId() + "");
		cpany = companys.get(i);

		if (hrid.equals("null") || hrid.equals("0") || humanResources == null)
		{
			company.setText(companys.get(i).getName());
			industry.setText(companys.get(i).getIndustry());
			nature.setText(companys.get(i).getNature());
			address.setText(companys.get(i).getAddress());
			// A click starts the detail screen with the company as extra, then stops orientation
			// updates and finishes the host activity.
			lpop.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					if (cpany != null)
					{
						intent = new Intent(activity, CompanyDetailActivity.class);
						intent.putExtra("company", cpany);
						activity.startActivity(intent);
						// 销毁监听
						mSensorManager.unregisterListener(CameraPop.this);
						activity.finish();
					} else
					{
						MyToast.makeText(activity, "企业或职位已删除，无法查看");
					}
				}
			});
		} else
		{
			// 猎头显示多个职位
			if (humanResources.getHrType() == 1)
			{
				// Recounted against lists on every call; e.g. lists ["7", "7", "9"] and HR id 7
				// give count 2.
				count = 0;
				for(int j=0;j<lists.size();j++){
					if(lists.get(j).equals(companys.get(i).getHrId()+"")){
						count++;
					}
				}
				
				company.setText(humanResources.getName());
				industry.setText("里面有" + count + "家企业正在招聘");
				// Cleared because an earlier match may have left a company nature here.
				nature.setText("");
				address.setText(humanResources.getAddress());
				
				lpop.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						if (cpany != null && humanResources != null)
						{
							intent = new Intent(activity, CompanyOfHrActivity.class);
							Bundle bundle = new Bundle();
							// The whole company list goes into a Bundle under "comlist", nested as
							// extra "companylist"; the cast needs the list's runtime class to
							// implement Serializable, as ArrayList does.
							bundle.putSerializable("comlist", (Serializable) companys);
							intent.putExtra("companylist", bundle);
							intent.putExtra("hrid", humanResources.getId());
							activity.startActivity(intent);
							mSensorManager.unregisterListener(CameraPop.this);// 销毁监听

							activity.finish();
						} else
						{
							MyToast.makeText(activity, "企业或职位已删除，无法查看");
						}
					}
				});
			} 
			
			else
			{
				company.setText(companys.get(i).getName());
				industry.setText(companys.get(i).getIndustry());
				nature.setText(companys.get(i).getNature());
				address.setText(companys.get(i).getAddress());
				lpop.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						if (cpany != null && humanResources != null)
						{
							intent = new Intent(activity, CompanyDetailActivity.class);
							intent.putExtra("company", cpany);
							activity.startActivity(intent);
							mSensorManager.unregisterListener(CameraPop.this);// 销毁监听
							activity.finish();
						} else
						{
							MyToast.makeText(activity, "企业或职位已删除，无法查看");
						}
					}
				});
			}
		}
	}

	// 延时0.3秒关闭弹窗
	public void popupExit(Context context)
	{
		// Each call schedules its own dismiss 300 ms later on the calling thread's Looper.
		new Handler().postDelayed(new Runnable()
		{

			@Override
			public void run()
			{

				dismiss();
			}
		}, 300);
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
	}
	
	public void cameraExit()
	{
		// The manager exists only after the delayed registration, so an exit before then has
		// nothing to unregister.
		if (mSensorManager != null)
		{
			mSensorManager.unregisterListener(CameraPop.this);
		}
	}

	/**
	 * Every key event, down or up, schedules another delayed dismiss, then goes to the host
	 * activity. The cast holds when the object was built through the Activity constructor.
	 */
	public boolean dispatchKeyEvent(KeyEvent event)
	{

		popupExit(context);
		
		return ((Activity) context).dispatchKeyEvent(event);
	}
	
}
