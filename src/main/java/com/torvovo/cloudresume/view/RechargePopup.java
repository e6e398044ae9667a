/*
 * Confirms the purchase of a 米粒 package, starts payment through the Alipay SDK and, on success,
 * asks the server to credit the company's account. show() stores the package type, 米粒 count and
 * price, animates the info panel in and displays the window. onClick either closes the popup or
 * starts closing it and hands a description to AlipayUtil, with mHandler as the callback. mHandler
 * reads the payment status and, on success, runs UpdateAccountTask, which posts the stored values
 * plus AlipayUtil.traceNo to the server and pushes the returned balance to whichever screen hosts
 * the popup. The static isShowing flag is set in show() and cleared in dismiss().
 */
package com.torvovo.cloudresume.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alipay.sdk.pay.AlipayUtil;
import com.alipay.sdk.pay.Result;
import com.torvovo.cloudresume.activity.R;
import com.torvovo.cloudresume.manage.activity.CompanyPersonFragment;
import com.torvovo.cloudresume.manage.activity.HrPayActivity;
import com.torvovo.cloudresume.manage.activity.RechargeCenterActivity;
import com.torvovo.cloudresume.util.HttpUtils_2;
import com.torvovo.cloudresume.util.JsonUtils;
import com.torvovo.cloudresume.util.ManageUtil;
import com.torvovo.cloudresume.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 充值米粒数量
 * @ClassName: RechargePopup
 */
@SuppressLint("HandlerLeak")
public class RechargePopup extends PopupWindow implements OnClickListener{
	
	/**
	 * Static, so it is shared by every instance. It is a separate member from PopupWindow's
	 * isShowing() method and only changes through show() and dismiss().
	 */
	public static boolean isShowing = false;
	
	private Context context;
	private View show_pay_info_layout;
	private TextView showPayInfoView;
	private Button toPayBtn;
	private Button cancelPayBtn;
	//类型：初级，中级，高级
	private String type;
	//米粒数量
	private int totolNum;
	//价格
	private int money;
	//个人中心接口地址
	private final String URL = "http://203.0.113.10:8280/cloudresume_db/restful/personCenter";
	
	/** 加载进度 */
	private CustomLoadingDialog customLoadingDialog;

	@SuppressWarnings("deprecation")
	public RechargePopup(Context context) {
		super(context);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		// 引用窗口布局
		ViewGroup contentView = (ViewGroup) inflater.inflate(
				R.layout.person_recharge_popup, null, true);
		this.setContentView(contentView);
		
		// This is the panel that gets animated, and its top edge is the boundary for the
		// close-on-tap area.
		show_pay_info_layout = contentView.findViewById(R.id.show_pay_info_layout);
		
		showPayInfoView = (TextView) contentView.findViewById(R.id.show_info_view);
		showPayInfoView = (TextView) contentView.findViewById(R.id.show_info_view);
		
		toPayBtn = (Button) contentView.findViewById(R.id.goto_pay);
		toPayBtn.setOnClickListener(this);
		
		cancelPayBtn = (Button) contentView.findViewById(R.id.cancelto_pay);
		cancelPayBtn.setOnClickListener(this);
		
		this.setWidth(LayoutParams.FILL_PARENT);
		this.setHeight(LayoutParams.FILL_PARENT);
		this.update();
		ColorDrawable cd = new ColorDrawable(0xb0000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(cd);
		
		// 允许触摸弹出窗体外部
		this.setOutsideTouchable(true);
		
		// 点击支付信息区域上方时关闭弹框
		contentView.setOnTouchListener(new OnTouchListener() {
			// Compares the release point's y, in the content view's coordinates, with the panel's
			// getTop(). With a top of 600, lifting at y 450 closes the popup and lifting at y 700
			// does nothing. Returning true claims every touch that reaches the content view, so
			// taps below the panel's top never close it.
			public boolean onTouch(View v, MotionEvent event) {
				int height = show_pay_info_layout.getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						popupExit(RechargePopup.this.context);
					}
				}
				return true;
			}
		});
		
	}
	
	/**
	 * 弹框消失动画
	 * @param context
	 */
	public void popupExit(final Context context) {
		Animation popAnimation = AnimationUtils.loadAnimation(context,
				R.anim.popup_down_exit);
		// Holding the last frame keeps the panel hidden during the 300 ms wait before dismiss().
		popAnimation.setFillAfter(true);
		show_pay_info_layout.startAnimation(popAnimation);
		
		Handler handler = new Handler();
		handler.postDelayed(new Runnable()
		{
			public void run()
			{
				dismiss();
			}
		}, 300);
	}
	
	/**
	 * Every close path ends here, including the delayed one from popupExit, so the static flag
	 * resets whenever the window is closed through this method.
	 */
	@Override
	public void dismiss() {
		super.dismiss();
		isShowing = false;
	}

	/**
	 * 弹出框
	 * @param view
	 * @param type 类型
	 * @param totolNum 米粒数量
	 * @param money 价格
	 */
	public void show(View view,String type,final int totolNum,final int money){
		// The fields set here are read later by onClick and by UpdateAccountTask on its background
		// thread.
		isShowing = true;
		this.type = type;
		this.totolNum = totolNum;
		this.money = money;
		Animation popupAnimation = AnimationUtils.loadAnimation(context,
				R.anim.popup_down_enter);
		show_pay_info_layout.startAnimation(popupAnimation);
		// With type 初级, 100 and 10, the text reads 你当前选择的为初级套餐100米粒/10元.
		String showInfo = "你当前选择的为"+type+"套餐"+totolNum+"米粒/"+money + "元";
		showPayInfoView.setText(showInfo);
		// The entry animation is restarted on every call, so an instance that is shown again
		// animates again.
		showAtLocation(view,Gravity.CENTER,0,0);
	}

	@Override
	public void onClick(View v) {
		// Built for both buttons but only used when paying. With the values above it reads
		// 米粒超值包-初级套餐100米粒/10元.
		String goodsDescribDetail = "米粒超值包-"+ type + "套餐" + totolNum + "米粒/"+ money + "元";
		switch(v.getId()){
		case R.id.goto_pay:
			// The popup starts closing before the maintenance check, so it closes whether or not
			// payment goes ahead.
			popupExit(context);
			if(StringUtil.RepairTime()){
				MyToast.makeText(context, context.getString(R.string.repair_time));
				return;
			}else{
				// mHandler handles the reply in its case 1, which parses msg.obj as a result
				// string.
				AlipayUtil.getInstance(context).pay(mHandler, "米粒超值包", goodsDescribDetail, "0.01");
			}
			break;
		case R.id.cancelto_pay:
			popupExit(context);
			break;
		}
	}
	
	/**
	 * Created while the popup is being constructed, so the no-argument Handler constructor ties it
	 * to the constructing thread's looper. The toasts and the execute() call below run on that
	 * thread.
	 */
	private Handler mHandler = new Handler() {  
        public void handleMessage(Message msg) {  
            switch (msg.what) {  
        
            case 1:  
            {
            	Result resultObj = new Result((String) msg.obj);  
                String resultStatus = resultObj.getResultStatus();  
                  
                // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档  
                if (TextUtils.equals(resultStatus, "9000")) {  
                	MyToast.makeText(context, "支付成功");
                	//修改米粒账户
                	new UpdateAccountTask().execute();
                } else {  
                    // 判断resultStatus 为非“9000”则代表可能支付失败  
                    // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）  
                    if (TextUtils.equals(resultStatus, "8000")) {  
                    	MyToast.makeText(context, "支付结果确认中");
                    } else {  
                        // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误  
                    	MyToast.makeText(context, "支付失败");
                    }  
                }
            }	
                break;  
        
            default:  
                break;
            }  
        }
	};
	
	/**
	 * 修改米粒账户
	 * @ClassName: UpdateAccountTask
	 */
	class UpdateAccountTask extends AsyncTask<Void, Void, String>{
		@Override
		protected void onPreExecute() {
			// The loading dialog is kept in the outer field so that onPostExecute can close it.
			customLoadingDialog = CustomLoadingDialog.createDialog(context);
			customLoadingDialog.show();
		}

		/**
		 * Runs off the UI thread. As an inner class it reads the popup's current type, totolNum
		 * and money, plus the static AlipayUtil.traceNo left by the payment, and returns the raw
		 * response body.
		 */
		@Override
		protected String doInBackground(Void... params) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("action", "updateAccount");
			map.put("comId", ManageUtil.newInstance(context).getComId());
			map.put("comType", ManageUtil.newInstance(context).getComType());
			map.put("totalAccount", totolNum);
			map.put("totalMoney", money);
			map.put("type",type);
			map.put("traceNo",AlipayUtil.traceNo);
			String result = HttpUtils_2.requestByPost(URL, map);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if(customLoadingDialog != null && customLoadingDialog.isShowing()){
				customLoadingDialog.dismiss();
			}
			// A result that StringUtil.checkIsNotNull rejects is treated as a network failure, and
			// nothing further is parsed.
			if(!StringUtil.checkIsNotNull(result)){
				MyToast.makeText(context, "申请失败，请检查网络或稍后重试");
				return;
			}
			// A missing resultCode falls back to -1, which gives "-1". That matches no branch
			// below, so the response is ignored without any message.
			String resultCode = JsonUtils.getObjectFromJson(result, null, "resultCode", -1).toString();
			if("0".equals(resultCode)){
				// The balance goes to the host screen. RechargeCenterActivity and HrPayActivity
				// are updated directly, and any other host is treated as a FragmentActivity
				// holding a fragment tagged companyPersonFragment. An account of 120 is shown as
				// 120米粒.
				String account = JsonUtils.getObjectFromJson(result, null, "account", -1).toString();
				//设置显示账户
				if (context instanceof RechargeCenterActivity) {
					((RechargeCenterActivity) context).setShowAccountView(true, account + "米粒");
					return;
				} else if (context instanceof HrPayActivity) {
					((HrPayActivity) context).setShowAccountView(true, account + "米粒");
					return;
				}
				CompanyPersonFragment companyPersonFragment = (CompanyPersonFragment) ((FragmentActivity)context).
						getSupportFragmentManager().findFragmentByTag("companyPersonFragment");
				companyPersonFragment.setShowAccountView(true, account + "米粒");
			}else if("1002".equals(resultCode)){
				// Code 1002 shows the server's errorMsg text. Code 1009 shows the same maintenance
				// message as the check before payment.
				String errorMsg = JsonUtils.getObjectFromJson(result, null, "errorMsg", -1).toString();
				MyToast.makeText(context, errorMsg);
			}else if("1009".equals(resultCode)){
				MyToast.makeText(context, context.getString(R.string.repair_time));
			}
		}
	}
	
}
