/*
 * Reads the bundled raw lists through ListChoose under Robolectric and pins their shapes.
 * getParaList gives id*name pairs, the name and id lists give the two halves in the same order,
 * and looking up an unknown id gives an empty string, not null. Job types come as groups, the
 * first holding the six category codes; a four-digit job code maps to its name and the name back
 * to the same code.
 */
package com.torvovo.cloudresume.util;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;

/** ListChoose reads the parameter and job-type lists from the raw data. */
@RunWith(RobolectricTestRunner.class)
public class ListChooseTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void parametersOfOneType() {
		assertEquals(Arrays.asList("1*全职", "2*兼职", "3*实习"), ListChoose.getParaList(context, Constants.WORK_PROPERTY));
		assertEquals(Arrays.asList("企业直招", "人力资源/猎头"), ListChoose.getParaNameList(context, Constants.COMPANY_RECRUITMENT_TYPE));
		assertEquals(Arrays.asList("0", "1"), ListChoose.getParaIdList(context, Constants.COMPANY_RECRUITMENT_TYPE));
		assertEquals("面议", ListChoose.getParaName(context, Constants.DESIRED_PAY, "1"));
		// 99 is not among the pay ids, and the answer is "" rather than null.
		assertEquals("", ListChoose.getParaName(context, Constants.DESIRED_PAY, "99"));
	}

	@Test
	public void jobTypes() {
		List<ArrayList<String>> groups = ListChoose.getJobMenuOneList(context);
		assertEquals(Arrays.asList("01", "02", "03", "04", "05", "06"), groups.get(0));
		assertEquals("销售/客服", groups.get(1).get(0));
		assertEquals("厨师", ListChoose.getJobName(context, "0202"));
		// The name and id lookups are inverses here: 厨师 maps back to 0202, the code it was read
		// from.
		assertEquals("0202", ListChoose.getJobId(context, "厨师"));
	}
}
