/*
 * Lets the user pick job benefits by toggling seven preset labels and typing up to three custom
 * ones, then returns them to the calling screen as one slash-separated string in the "result"
 * extra with RESULT_OK. Each preset label's on/off state is kept in a matching boolean field,
 * which onClick flips together with that label's background. The confirm button reads those flags
 * and the three inputs. A separate button returns the no_welfare string instead and ignores any
 * selection.
 */
package com.torvovo.cloudresume.manage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torvovo.cloudresume.activity.BaseActivity;
import com.torvovo.cloudresume.activity.R;

public class WelfareOfficeActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_header;
	/**
	 * Header-bar text view used as the confirm button: initView sets its text to R.string.ok and
	 * sends its clicks to the tv_text case, which builds the result.
	 */
	private TextView tv_text;

	private TextView tv_baochi;
	private TextView tv_baozhu;
	private TextView tv_shuangxiu;
	private TextView tv_shebao;
	private TextView tv_changbaiban;
	private TextView tv_noexp;
	private TextView tv_kongtiao;
	private TextView tv_no_welfare;

	/**
	 * Reused holder for the result Intent; each finishing case creates a new one before filling
	 * it.
	 */
	private Intent intent;

	private EditText et_welfare1;
	private EditText et_welfare2;
	private EditText et_welfare3;

	/**
	 * Selection flags, one per preset label. All start false, so every label begins unselected,
	 * and each flag is changed only by its own label's case in onClick.
	 */
	private boolean is_baochi = false;
	private boolean is_baozhu = false;
	private boolean is_shuangxiu = false;
	private boolean is_shebao = false;
	private boolean is_changbaiban = false;
	private boolean is_noexp = false;
	private boolean is_kongtiao = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welfare_office);
		// initView must run after setContentView, because findViewById searches the layout that
		// was just inflated.
		initView();
	}

	private void initView() {
		tv_header = (TextView) findViewById(R.id.tv_header);
		tv_header.setText("职位福利");

		tv_text = (TextView) findViewById(R.id.tv_text);
		tv_text.setText(getString(R.string.ok));
		tv_text.setOnClickListener(this);

		tv_baochi = (TextView) findViewById(R.id.tv_baochi);
		tv_baochi.setOnClickListener(this);

		tv_baozhu = (TextView) findViewById(R.id.tv_baozhu);
		tv_baozhu.setOnClickListener(this);

		tv_shuangxiu = (TextView) findViewById(R.id.tv_shuangxiu);
		tv_shuangxiu.setOnClickListener(this);

		tv_shebao = (TextView) findViewById(R.id.tv_shebao);
		tv_shebao.setOnClickListener(this);

		tv_changbaiban = (TextView) findViewById(R.id.tv_changbaiban);
		tv_changbaiban.setOnClickListener(this);

		tv_noexp = (TextView) findViewById(R.id.tv_noexp);
		tv_noexp.setOnClickListener(this);

		tv_kongtiao = (TextView) findViewById(R.id.tv_kongtiao);
		tv_kongtiao.setOnClickListener(this);

		et_welfare1 = (EditText) findViewById(R.id.et_welfare1);
		et_welfare2 = (EditText) findViewById(R.id.et_welfare2);
		et_welfare3 = (EditText) findViewById(R.id.et_welfare3);

		tv_no_welfare = (TextView) findViewById(R.id.tv_no_welfare);
		tv_no_welfare.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.tv_text:
			// Trimming makes input of only spaces count as empty, so it is skipped below.
			String welfare1 = et_welfare1.getText().toString().trim();
			String welfare2 = et_welfare2.getText().toString().trim();
			String welfare3 = et_welfare3.getText().toString().trim();
			// Presets are appended in this fixed order whatever order they were clicked in, then
			// the custom texts in field order, each followed by "/".
			String result = "";
			if (is_baochi) {
				result += "包吃" + "/";
			}
			if (is_baozhu) {
				result += "包住" + "/";
			}
			if (is_shuangxiu) {
				result += "双休" + "/";
			}
			if (is_shebao) {
				result += "交纳社保" + "/";
			}
			if (is_changbaiban) {
				result += "长白班" + "/";
			}
			if (is_noexp) {
				result += "无需经验" + "/";
			}
			if (is_kongtiao) {
				result += "24小时空调" + "/";
			}
			if (!("").equals(welfare1)) {
				result += welfare1 + "/";
			}
			if (!("").equals(welfare2)) {
				result += welfare2 + "/";
			}
			if (!("").equals(welfare3)) {
				result += welfare3 + "/";
			}
			// Example: with 包吃 and 双休 selected and et_welfare1 = "X", the string is "包吃/双休/X/" and
			// is cut here to "包吃/双休/X". The length check leaves an empty selection as "", since
			// substring(0, -1) would throw.
			if (result.length() > 0) {
				result = result.substring(0, result.length() - 1);
			}
			intent = new Intent();
			intent.putExtra("result", result);
			// setResult is called before finish so the caller receives the extra in its
			// activity-result callback.
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.tv_baochi:
			// Every preset case toggles the same way: a selected label is cleared and given the _n
			// background, and an unselected one is set and given the _s background, so flag and
			// background stay in step.
			if (is_baochi) {
				is_baochi = false;
				tv_baochi.setBackgroundResource(R.drawable.desired_position_item_bg_n);
			} else {
				is_baochi = true;
				tv_baochi.setBackgroundResource(R.drawable.desired_position_item_bg_s);

			}

			break;
		case R.id.tv_baozhu:
			if (is_baozhu) {
				is_baozhu = false;
				tv_baozhu.setBackgroundResource(R.drawable.desired_position_item_bg_n);
			} else {
				is_baozhu = true;
				tv_baozhu.setBackgroundResource(R.drawable.desired_position_item_bg_s);

			}

			break;
		case R.id.tv_shuangxiu:
			if (is_shuangxiu) {
				is_shuangxiu = false;
				tv_shuangxiu.setBackgroundResource(R.drawable.desired_position_item_bg_n);
			} else {
				is_shuangxiu = true;
				tv_shuangxiu.setBackgroundResource(R.drawable.desired_position_item_bg_s);

			}

			break;
		case R.id.tv_shebao:
			if (is_shebao) {
				is_shebao = false;
				tv_shebao.setBackgroundResource(R.drawable.desired_position_item_bg_n);
			} else {
				is_shebao = true;
				tv_shebao.setBackgroundResource(R.drawable.desired_position_item_bg_s);

			}

			break;
		case R.id.tv_changbaiban:
			if (is_changbaiban) {
				is_changbaiban = false;
				tv_changbaiban.setBackgroundResource(R.drawable.desired_position_item_bg_n);
			} else {
				is_changbaiban = true;
				tv_changbaiban.setBackgroundResource(R.drawable.desired_position_item_bg_s);

			}

			break;
		case R.id.tv_noexp:
			if (is_noexp) {
				is_noexp = false;
				tv_noexp.setBackgroundResource(R.drawable.desired_position_item_bg_n);
			} else {
				is_noexp = true;
				tv_noexp.setBackgroundResource(R.drawable.desired_position_item_bg_s);

			}

			break;
		case R.id.tv_kongtiao:
			if (is_kongtiao) {
				is_kongtiao = false;
				tv_kongtiao.setBackgroundResource(R.drawable.desired_position_item_bg_n);
			} else {
				is_kongtiao = true;
				tv_kongtiao.setBackgroundResource(R.drawable.desired_position_item_bg_s);

			}

			break;
		case R.id.tv_no_welfare:
			// Returns the no_welfare string as the whole result; the flags and typed text are not
			// read.
			intent = new Intent();
			intent.putExtra("result", getString(R.string.no_welfare));
			setResult(RESULT_OK, intent);
			finish();
			break;

		default:
			break;
		}
	}
}
