/*
 * Shows one job from a JobSao as a card in a full-screen popup. The constructor fills in the
 * card's name, salary, work-type icon, welfare, company, verification badge and logo, then wires
 * two ways out. Tapping the card starts WorkDetailNewActivity for that job while the popup
 * animates away. Releasing a touch above the card only closes the popup. popupExit plays the exit
 * animation and dismisses the window 200 ms later.
 */
package com.torvovo.cloudresume.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvovo.cloudresume.activity.R;
import com.torvovo.cloudresume.activity.WorkDetailNewActivity;
import com.torvovo.cloudresume.entity.JobSao;

@SuppressLint("InflateParams")
public class YaoYiYaoView extends PopupWindow
{
	private View contentView;
	private RelativeLayout layout_yaoyiyao;
	private TextView tv_job_name;
	private TextView tv_job_salary;
	private ImageView property;
	private TextView tv_company_name;
	private TextView tv_authenticate;
	private TextView tv_job_welfare;
	private ImageView iv_logo;
	
	/** 图片加载器 **/
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	
	private Intent intent;

	@SuppressWarnings("deprecation")
	public YaoYiYaoView(final Context context, final JobSao job)
	{
		super(context);
		
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		// 引用窗口布局

		contentView = inflater.inflate(R.layout.view_yaoyiyao, null);

		this.setContentView(contentView);
		// 窗口的宽度
		this.setWidth(LayoutParams.FILL_PARENT);
		// 窗口高度
		this.setHeight(LayoutParams.FILL_PARENT);
		this.update();
		ColorDrawable cd = new ColorDrawable(0xb0000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(cd);

		Animation popupAnimation = AnimationUtils.loadAnimation(context,
				R.anim.popup_down_enter);
		layout_yaoyiyao = (RelativeLayout) contentView.findViewById(R.id.layout_yaoyiyao);
		layout_yaoyiyao.startAnimation(popupAnimation);
		
		tv_job_name = (TextView) contentView.findViewById(R.id.tv_job_name);
		tv_job_salary = (TextView) contentView.findViewById(R.id.tv_job_salary);
		property = (ImageView) contentView.findViewById(R.id.iv_job_property);
		tv_company_name = (TextView) contentView.findViewById(R.id.tv_company_name);
		tv_authenticate = (TextView) contentView.findViewById(R.id.tv_authenticate);
		tv_job_welfare = (TextView) contentView.findViewById(R.id.tv_job_welfare);
		iv_logo = (ImageView) contentView.findViewById(R.id.iv_logo);
		
		// When the job name is empty, the name falls back to the last dash-separated part of the
		// category. A category of A-B-C shows C, and a category without a dash is shown in full.
		if (!"".equals(job.getJobName())){
			tv_job_name.setText(job.getJobName());
		}else if (job.getCategory().indexOf("-") != -1)
		{
			String[] str = job.getCategory().split("-");
			tv_job_name.setText(str[str.length - 1]);
		} else
		{
			tv_job_name.setText(job.getCategory());
		}
		
		// An empty or "0" value leaves the icon's visibility as the layout sets it. "1", "2" and
		// "3" choose the full-time, part-time and internship icons, and any other value makes the
		// icon visible with no image set.
		if (!"".equals(job.getWorkPropertyId()) && !"0".equals(job.getWorkPropertyId()))
		{
			property.setVisibility(View.VISIBLE);
			if ("2".equals(job.getWorkPropertyId()))
			{
				property.setImageResource(R.drawable.icon_job_parttime);
			} else if ("1".equals(job.getWorkPropertyId()))
			{
				property.setImageResource(R.drawable.icon_job_fulltime);
			} else if ("3".equals(job.getWorkPropertyId()))
			{
				property.setImageResource(R.drawable.icon_job_internship);
			}
		}
		tv_job_salary.setText(job.getWorkPay());
		
		// Commas become slashes, so a,b shows as a/b. The placeholder 无 is checked after the
		// replacement and shown as empty text.
		String fuli = job.getWelfare().replace(",", "/");
		
		if ("无".equals(fuli)){
			tv_job_welfare.setText("");
		}else{
			tv_job_welfare.setText(fuli);
		}
		tv_company_name.setText(job.getComName());
		
		// The badge is only ever made visible here; for other auth types it keeps whatever the
		// layout sets.
		if ("1".equals(job.getAuthType())){
			tv_authenticate.setVisibility(View.VISIBLE);
			tv_authenticate.setText(context.getString(R.string.authenticate));
		}
		
		// The same placeholder image covers loading, an empty URI and failure, and the logo is
		// cached both in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.image_loading_200_200)
				.showImageForEmptyUri(R.drawable.image_loading_200_200)
				.showImageOnFail(R.drawable.image_loading_200_200)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.build();
		
		// An empty logo URL skips loading, which leaves the ImageView as the layout defines it.
		if (!"".equals(job.getComLogo())){
			imageLoader.displayImage(job.getComLogo(), iv_logo, options);
		}
				
		layout_yaoyiyao.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// The detail activity starts at once, while the popup's dismiss still runs 200 ms
				// later from popupExit.
				popupExit(context);
				intent = new Intent(context, WorkDetailNewActivity.class);
				intent.putExtra("jobid", job.getJobId());
				context.startActivity(intent);
			}
			
		});
		
		// 点击职位卡片上方时关闭弹框
		contentView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The card's top is looked up on every touch and compared with the release point's
				// y. With a top of 500, lifting at 300 closes the popup and lifting at 650 does
				// not. Returning true claims every touch that reaches the content view.
				int height = contentView.findViewById(R.id.layout_yaoyiyao).getTop();
				int y=(int) event.getY();
				if(event.getAction()==MotionEvent.ACTION_UP){
					if(y<height){
						popupExit(context);
					}
				}				
				return true;
			}
		});
	}
	
	public void popupExit(final Context context) {
		Animation popAnimation = AnimationUtils.loadAnimation(context,
				R.anim.popup_down_exit);
		// Keeping the last frame hides the card during the delay before dismiss().
		popAnimation.setFillAfter(true);
		layout_yaoyiyao.startAnimation(popAnimation);
		Handler handler = new Handler();
		handler.postDelayed(new Runnable()
		{
			public void run()
			{
				dismiss();
			}
		}, 200);
	}
}
