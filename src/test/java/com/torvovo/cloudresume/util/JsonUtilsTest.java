/*
 * JsonUtils, given a template NewJob and MULTY_OBJECT, turns the job array into one NewJob per
 * element, with every value as a string. The number 30 becomes "30" and 120.15 becomes "120.15", a
 * JSON null stays null, and the key MaxAge still fills getMaxAge. GET_STRING reads one top-level
 * value and needs no template.
 */
package com.torvovo.cloudresume.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import java.util.List;

import org.junit.Test;

import com.torvovo.cloudresume.entity.NewJob;

/** JsonUtils with ReflectUtils: a list of entities from a server answer. */
public class JsonUtilsTest {

	@Test
	@SuppressWarnings("unchecked")
	public void listGivesDistinctFilledObjects() {
		String json = "{\"resultCode\":\"0\",\"job\":[{\"id\":1,\"name\":\"服务员\",\"MaxAge\":30,\"lng\":120.15},"
				+ "{\"id\":2,\"name\":\"厨师\",\"MaxAge\":null}]}";
		List<NewJob> jobs = (List<NewJob>) JsonUtils.getObjectFromJson(json, new NewJob(), "job", JsonUtils.MULTY_OBJECT);
		assertEquals(2, jobs.size());
		// The template object is not reused for every element, so each entry in the list is a
		// separate NewJob.
		assertNotSame(jobs.get(0), jobs.get(1));
		assertEquals("1", jobs.get(0).getId());
		assertEquals("服务员", jobs.get(0).getName());
		assertEquals("30", jobs.get(0).getMaxAge());
		assertEquals("120.15", jobs.get(0).getLng());
		assertEquals("2", jobs.get(1).getId());
		assertEquals("厨师", jobs.get(1).getName());
		assertEquals(null, jobs.get(1).getMaxAge());
		assertEquals("0", JsonUtils.getObjectFromJson(json, null, "resultCode", JsonUtils.GET_STRING));
	}
}
