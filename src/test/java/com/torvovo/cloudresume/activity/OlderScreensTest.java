package com.torvovo.cloudresume.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.google.gson.Gson;
import com.torvovo.cloudresume.AppTest;
import com.torvovo.cloudresume.entity.Company;
import com.torvovo.cloudresume.entity.HumanResource;
import com.torvovo.cloudresume.entity.Job;
import com.torvovo.cloudresume.entity.JobSao;

/** The older screens and the ones other areas start, opened with the extras their callers pass. */
public class OlderScreensTest extends AppTest {

	private static final Gson GSON = new Gson();

	private View host(Fragment fragment) {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		View screen = host.getWindow().getDecorView();
		screen.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
		screen.layout(0, 0, 480, 800);
		settle();
		return fragment.getView();
	}

	@Test
	public void oldJobDetailShowsTheJobAndItsCompany() {
		Intent intent = new Intent()
				.putExtra("job", GSON.fromJson("{id:1,category:'IT/互联网-软件工程师',workPay:'8000元以上',welfare:''}", Job.class))
				.putExtra("company", GSON.fromJson("{id:1,name:'深圳云端科技有限公司',descrImage1:''}", Company.class));
		WorkDetailActivity detail = open(WorkDetailActivity.class, intent);
		assertEquals("软件工程师", text(detail, R.id.tv_job_name));
		assertEquals("深圳云端科技有限公司", text(detail, R.id.tv_company_name2));
		assertEquals("IT/互联网-网页设计", text(row((ListView) detail.findViewById(R.id.list_other_jobs), 0), R.id.job_name));
	}

	@Test
	public void adJobDetailNewsOpenTheirCompany() {
		WorkDetailForADNewActivity detail = open(WorkDetailForADNewActivity.class, new Intent().putExtra("jid", "1"));
		assertEquals("软件工程师", text(detail, R.id.tv_job_name));
		click(detail.findViewById(R.id.tv_news));
		View news = detail.getSupportFragmentManager().findFragmentByTag("workNewsFragment").getView();
		tapRow((ListView) news.findViewById(R.id.list_events), 1);

		HomeDetailActivity item = open(HomeDetailActivity.class, shadowOf(detail).getNextStartedActivity());
		assertEquals("云端科技完成新一轮融资", text(item, R.id.tv_title));
		click(item.findViewById(R.id.btn_watch_company_detail));
		Intent company = shadowOf(item).getNextStartedActivity();
		assertEquals(CompanyDetailActivity.class.getName(), company.getComponent().getClassName());
		assertEquals("1", company.getStringExtra("comId"));
	}

	@Test
	public void imageViewerShowsOneDotPerImage() {
		ArrayList<String> images = new ArrayList<String>();
		images.add("http://img.example/1.jpg");
		images.add("http://img.example/2.jpg");
		ImageShowerActivity viewer = open(ImageShowerActivity.class,
				new Intent().putExtra("index", 1).putStringArrayListExtra("list", images));
		assertEquals(2, ((ViewGroup) viewer.findViewById(R.id.layout_points)).getChildCount());
		assertEquals(1, ((ViewPager) viewer.findViewById(R.id.image_pager)).getCurrentItem());
	}

	@Test
	public void hrAgencyListsItsJobs() {
		HumanResource hr = GSON.fromJson("{id:5,name:'深圳人才服务中心',address:'深圳市福田区深南大道',logo:''}",
				HumanResource.class);
		HrcomDetailActivity agency = open(HrcomDetailActivity.class, new Intent().putExtra("hrcom", hr));
		assertEquals("深圳人才服务中心", text(agency, R.id.tv_name));
		ListView jobs = agency.findViewById(R.id.list_recent_jobs);
		assertEquals("北京智联软件有限公司", text(row(jobs, 1), R.id.job_company));
		tapRow(jobs, 1);
		assertEquals("3", shadowOf(agency).getNextStartedActivity().getStringExtra("jobid"));
	}

	@Test
	public void scannedJobsOpenTheirDetail() {
		ArrayList<JobSao> scanned = new ArrayList<JobSao>();
		scanned.add(GSON.fromJson("{jobId:'4',jobName:'分拣普工',category:'生产/制造-普工',workPropertyId:'1',workPay:'',"
				+ "welfare:'',workplace:'',releaseTime:'2015-06-17 09:00:00',comName:'深圳快捷物流有限公司',comLogo:'',"
				+ "authType:'1',actNum:'0',lat:'22.5353',lng:'114.0246'}", JobSao.class));
		Bundle bundle = new Bundle();
		bundle.putSerializable("joblist", scanned);
		CompanyOfHrActivity list = open(CompanyOfHrActivity.class, new Intent().putExtra("jobList", bundle));
		ListView jobs = list.findViewById(R.id.com_hr_listview);
		assertEquals("分拣普工", text(row(jobs, 0), R.id.job_name));
		tapRow(jobs, 0);
		assertEquals("4", shadowOf(list).getNextStartedActivity().getStringExtra("jobid"));
	}

	@Test
	public void oldHomeTabShowsTheTeaserAndJobTabSearchesCompanies() {
		View home = host(new HomeFragment());
		assertEquals("深圳快捷物流有限公司", text(home, R.id.tv_company_name));

		View work = host(new WorkFragment());
		click(work.findViewById(R.id.iv_search));
		assertEquals("请输入要搜索的公司名称", toast());
		((EditText) work.findViewById(R.id.et_search)).setText("云端");
		click(work.findViewById(R.id.iv_search));
		Intent search = shadowOf((Activity) work.getContext()).getNextStartedActivity();
		assertEquals(CompanySearchActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("云端", search.getStringExtra("companyName"));
	}
}
