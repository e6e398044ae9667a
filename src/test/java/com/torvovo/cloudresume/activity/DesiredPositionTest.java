/*
 * Drives both desired-position screens through AppTest's helpers and checks what each one returns
 * to its caller. The popup flow reads the "result" and "resultCode" extras of the result intent.
 * The grid flow starts a detail activity for the chosen category and then feeds the detail's
 * result back to the grid.
 */
package com.torvovo.cloudresume.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;

import com.torvovo.cloudresume.AppTest;

/** Desired positions: the jobtype popup (up to three, names and ids) and the category grid with its detail screen. */
public class DesiredPositionTest extends AppTest {

	@Test
	public void positionsArePickedFromThePopup() {
		DesiredPositionsActivity positions = open(DesiredPositionsActivity.class, new Intent().putExtra("type", "职位列表")
				.putExtra("flag", "updateResumeInformationActivity"));
		choose(positions, "IT/互联网", "软件工程师");
		choose(positions, "销售/客服", "销售代表");
		// Picking 软件工程师 a second time only raises the duplicate toast, so the result below still
		// holds two positions.
		choose(positions, "IT/互联网", "软件工程师");
		assertEquals("您已经选过该职业", toast());
		click(positions, R.id.layout_text);
		assertEquals("软件工程师,销售代表", shadowOf(positions).getResultIntent().getStringExtra("result"));
		// Ids follow the order of picking and are joined by "/", as the names are joined by ",":
		// 0401 belongs to 软件工程师 and 0101 to 销售代表.
		assertEquals("0401/0101", shadowOf(positions).getResultIntent().getStringExtra("resultCode"));
	}

	/**
	 * Opens the popup with tv_choose, then picks the group in lv_group and the child in lv_child.
	 */
	private void choose(DesiredPositionsActivity positions, String group, String child) {
		click(positions, R.id.tv_choose);
		pick(latestPopup().findViewById(R.id.lv_group), group);
		pick(latestPopup().findViewById(R.id.lv_child), child);
	}

	@Test
	public void categoryThenPositionIsPicked() {
		DesiredPositionActivity grid = open(DesiredPositionActivity.class, new Intent());
		pick(grid.findViewById(R.id.gv_services), "酒店");
		DesiredPositionDetailActivity detail = openStarted(DesiredPositionDetailActivity.class, grid);
		assertEquals("酒店", text(detail, R.id.tv_job_list));
		pick(detail.findViewById(R.id.gv_job_list), "前台接待");
		// Hands the detail's result back to the grid, which shows it as category-position joined
		// by "-".
		returnResult(detail, grid);
		assertEquals("酒店-前台接待", text(grid, R.id.tv1));
		click(grid, R.id.tv_text);
		assertEquals("酒店-前台接待", shadowOf(grid).getResultIntent().getStringExtra("result"));
	}
}
