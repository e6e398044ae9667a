/*
 * Tests the older job screens. They cover the ad job detail's news tab leading to a news item and
 * its company, an HR agency page fed a HumanResource, the scanned-job list fed JobSao objects, and
 * the WorkFragment search box. They also cover the ad carousels on WorkFragment and HomeFragment,
 * and a HomeFragment removed before its answers arrive. Entities are built by Gson from short JSON
 * literals and passed in as Intent extras.
 */
package com.torvovo.cloudresume.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.google.gson.Gson;
import com.torvovo.cloudresume.AppTest;
import com.torvovo.cloudresume.entity.HumanResource;
import com.torvovo.cloudresume.entity.JobSao;

/** The older job screens: a company's news from the ad job detail, an HR agency's and scanned jobs, the job tab's search. */
public class OlderScreensTest extends AppTest {

	/**
	 * One Gson instance parses the entity JSON for every test.
	 */
	private static final Gson GSON = new Gson();

	@Test
	public void adJobDetailNewsOpenTheirCompany() {
		// This screen takes the job id under the key jid, not jobid.
		WorkDetailForADNewActivity detail = open(WorkDetailForADNewActivity.class, new Intent().putExtra("jid", "1"));
		assertEquals("软件工程师", text(detail, R.id.tv_job_name));
		click(detail.findViewById(R.id.tv_news));
		// The news tab is a fragment found by its tag workNewsFragment, and its view holds the
		// events list.
		View news = detail.getSupportFragmentManager().findFragmentByTag("workNewsFragment").getView();
		tapRow((ListView) news.findViewById(R.id.list_events), 1);

		HomeDetailActivity item = open(HomeDetailActivity.class, shadowOf(detail).getNextStartedActivity());
		assertEquals("云端科技完成新一轮融资", text(item, R.id.tv_title));
		// The news item's button starts CompanyDetailActivity with comId "1" as a String extra.
		click(item.findViewById(R.id.btn_watch_company_detail));
		Intent company = shadowOf(item).getNextStartedActivity();
		assertEquals(CompanyDetailActivity.class.getName(), company.getComponent().getClassName());
		assertEquals("1", company.getStringExtra("comId"));
	}

	@Test
	public void hrAgencyListsItsJobs() {
		// The JSON uses unquoted keys and single quotes, which Gson's fromJson accepts because it
		// reads leniently.
		HumanResource hr = GSON.fromJson("{id:5,name:'深圳人才服务中心',address:'深圳市福田区深南大道',logo:''}",
				HumanResource.class);
		HrcomDetailActivity agency = open(HrcomDetailActivity.class, new Intent().putExtra("hrcom", hr));
		assertEquals("深圳人才服务中心", text(agency, R.id.tv_name));
		ListView jobs = agency.findViewById(R.id.list_recent_jobs);
		assertEquals("北京智联软件有限公司", text(row(jobs, 1), R.id.job_company));
		tapRow(jobs, 1);
		// Tapping the first listed job passes id 3 to the next screen under jobid.
		assertEquals("3", shadowOf(agency).getNextStartedActivity().getStringExtra("jobid"));
	}

	@Test
	public void scannedJobsOpenTheirDetail() {
		ArrayList<JobSao> scanned = new ArrayList<JobSao>();
		// The job keeps pay, welfare and workplace empty. Its row is still expected to show an
		// empty distance even though lat and lng are set.
		scanned.add(GSON.fromJson("{jobId:'4',jobName:'分拣普工',category:'生产/制造-普工',workPropertyId:'1',workPay:'',"
				+ "welfare:'',workplace:'',releaseTime:'2015-06-17 09:00:00',comName:'深圳快捷物流有限公司',comLogo:'',"
				+ "authType:'1',actNum:'0',lat:'22.5353',lng:'114.0246'}", JobSao.class));
		Bundle bundle = new Bundle();
		bundle.putSerializable("joblist", scanned);
		// The list arrives as a Bundle under jobList, whose joblist entry holds the ArrayList;
		// both keys have to match what the activity reads.
		CompanyOfHrActivity list = open(CompanyOfHrActivity.class, new Intent().putExtra("jobList", bundle));
		ListView jobs = list.findViewById(R.id.com_hr_listview);
		// Rows here are looked up from 0, unlike the row(…, 1) lookups in the other lists.
		assertEquals("分拣普工", text(row(jobs, 0), R.id.job_name));
		assertEquals("", text(row(jobs, 0), R.id.distance));
		tapRow(jobs, 0);
		assertEquals("4", shadowOf(list).getNextStartedActivity().getStringExtra("jobid"));
	}

	@Test
	public void oldJobTabSearchesCompanies() {
		View work = showFragment(new WorkFragment());
		click(work.findViewById(R.id.iv_search));
		// An empty search box only toasts a prompt.
		assertEquals("请输入要搜索的公司名称", toast());
		((EditText) work.findViewById(R.id.et_search)).setText("云端");
		click(work.findViewById(R.id.iv_search));
		// The fragment view's context is cast to its host Activity to read the Intent it started.
		Intent search = shadowOf((Activity) work.getContext()).getNextStartedActivity();
		assertEquals(CompanySearchActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("云端", search.getStringExtra("companyName"));
	}

	@Test
	public void oldCarouselsOpenTheAdvertisedCompany() {
		View work = showFragment(new WorkFragment());
		// On WorkFragment the carousel sits inside row 1 of list_job, and on HomeFragment it sits
		// in the fragment view itself. Both carousels open company 1.
		assertEquals("1", tapFirstAd(row(work.findViewById(R.id.list_job), 1), work));
		View home = showFragment(new HomeFragment());
		assertEquals("1", tapFirstAd(home, home));
	}

	/** Taps the first page of the ad carousel in this view; returns the company id the started screen gets. */
	private String tapFirstAd(View carousel, View screen) {
		ViewPager pager = carousel.findViewById(R.id.viewPager);
		// Asks the adapter for page 0's view and clicks that page's image.
		click(((View) pager.getAdapter().instantiateItem(pager, 0)).findViewById(R.id.iv_company_detail_pager));
		Intent company = shadowOf((Activity) screen.getContext()).getNextStartedActivity();
		assertEquals(CompanyDetailActivity.class.getName(), company.getComponent().getClassName());
		return company.getStringExtra("comId");
	}

	@Test
	public void homeLeftBeforeItsAnswersArriveDropsThem() {
		// A bare FragmentActivity hosts the fragment, so no other app screen is involved.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		HomeFragment home = new HomeFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		// The fragment is removed right after it is added, before settle() lets its pending work
		// finish.
		host.getSupportFragmentManager().beginTransaction().remove(home).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		settle();
		// Once removed, the fragment's getActivity() is null, and settle() has to finish without
		// its late answers throwing.
		assertNull(home.getActivity());
	}
}
