/*
 * Looks up parameter and job-type entries in two bundled raw JSON files. Each call reads the whole
 * file through RawFileUtils and parses the array under "pareType" or "position" into Parameter or
 * JobType beans with JsonUtils. It then scans the list in file order. Nothing is cached, so every
 * call reads and parses the file again. Type and parent ids are stored as strings and converted
 * with Integer.parseInt, so a non-numeric value throws NumberFormatException.
 */
package com.torvovo.cloudresume.util;

import android.content.Context;

import com.torvovo.cloudresume.activity.R;
import com.torvovo.cloudresume.entity.JobType;
import com.torvovo.cloudresume.entity.Parameter;

import java.util.ArrayList;
import java.util.List;

/**
 * 定义一个public类ListChoose，主要作用是从raw文件中选择所需求的list数据
 */
public class ListChoose {

	/**
	 * 定义一个静态方法getParaList，返回一个ArrayList<>()
	 * 
	 * @param Context
	 *            ，即上下文
	 * @param paraType
	 *            ，即参数类型
	 */
	public static List<String> getParaList(Context context, Integer paraType) {
		List<String> list = new ArrayList<String>();
		String str = RawFileUtils.readFileFromRaw(context, R.raw.param);// 读取资源文件
		// The new Parameter() is only a template for JsonUtils. The list that comes back holds the
		// parsed entries of the "pareType" array.
		List<Parameter> allParameter = (List<Parameter>) JsonUtils
				.getObjectFromJson(str, new Parameter(), "pareType",
						JsonUtils.MULTY_OBJECT);
		for (int i = 0; i < allParameter.size(); i++) {
			int type = Integer.parseInt(allParameter.get(i).getParaType()
					.trim());
			// paraType is unboxed for this comparison, so it is compared by value, not by
			// reference.
			if (paraType == type) {
				String id = allParameter.get(i).getParaId();
				String name = allParameter.get(i).getParaName();
				// Entries are "id*name". For example, id "2" and name "A" give "2*A".
				String result = id + "*" + name;
				list.add(result);
			}
		}
		return list;
	}

	/**
	 * 定义一个静态方法getParaNameList，返回一个ArrayList<>()
	 * 
	 * @param Context
	 *            ，即上下文
	 * @param paraType
	 *            ，即参数类型
	 */
	public static List<String> getParaNameList(Context context, Integer paraType) {
		List<String> list = new ArrayList<String>();
		String str = RawFileUtils.readFileFromRaw(context, R.raw.param);
		List<Parameter> allParameter = (List<Parameter>) JsonUtils
				.getObjectFromJson(str, new Parameter(), "pareType",
						JsonUtils.MULTY_OBJECT);
		for (int i = 0; i < allParameter.size(); i++) {
			int type = Integer.parseInt(allParameter.get(i).getParaType()
					.trim());
			// The scan follows file order in both getParaNameList and getParaIdList. Their lists
			// for the same paraType therefore line up index by index.
			if (paraType == type) {
				String name = allParameter.get(i).getParaName();
				list.add(name);
			}
		}
		return list;
	}

	/**
	 * 定义一个静态方法getParaIdList，返回一个ArrayList<>()
	 * 
	 * @param Context
	 *            ，即上下文
	 * @param paraType
	 *            ，即参数类型
	 */
	public static List<String> getParaIdList(Context context, Integer paraType) {
		List<String> list = new ArrayList<String>();
		String str = RawFileUtils.readFileFromRaw(context, R.raw.param);
		List<Parameter> allParameter = (List<Parameter>) JsonUtils
				.getObjectFromJson(str, new Parameter(), "pareType",
						JsonUtils.MULTY_OBJECT);
		for (int i = 0; i < allParameter.size(); i++) {
			int type = Integer.parseInt(allParameter.get(i).getParaType()
					.trim());
			if (paraType == type) {
				String id = allParameter.get(i).getParaId();
				list.add(id);
			}
		}
		return list;
	}

	/**
	 * 取得字符串paraName
	 * @param paraId 参数Id
	 */
	public static String getParaName(Context context, Integer paraType,
			String paraId) {
		String result ="";
		String str = RawFileUtils.readFileFromRaw(context, R.raw.param);
		List<Parameter> allParameter = (List<Parameter>) JsonUtils
				.getObjectFromJson(str, new Parameter(), "pareType",
						JsonUtils.MULTY_OBJECT);
		for (int i = 0; i < allParameter.size(); i++) {
			int type = Integer.parseInt(allParameter.get(i).getParaType()
					.trim());
			// Only the stored id is trimmed; paraId must match it exactly. The first match wins,
			// and "" is returned when nothing matches.
			String id = allParameter.get(i).getParaId().trim();
			if (paraType == type && paraId.equals(id)) {
				result = allParameter.get(i).getParaName();
				break;
			}
		}
		return result;
	}

	/**
	 * 定义一个静态方法，取出ParentId==-1的职位，其Id放入到'List<ArrayList<String>>'的第一行，Name放入到第二行
	 * 
	 * @param Context
	 *            ，即上下文
	 * @return List<ArrayList<String>>参数，第一行为Id 列表，第二行为Name 列表
	 */
	public static List<ArrayList<String>> getJobMenuOneList(Context context) {
		// Row 0 holds ids and row 1 holds names, both in file order. A parentId of -1 marks a
		// top-level position.
		List<ArrayList<String>> list = new ArrayList<ArrayList<String>>();
		ArrayList<String> idList = new ArrayList<String>();
		ArrayList<String> nameList = new ArrayList<String>();
		String str = RawFileUtils.readFileFromRaw(context, R.raw.jobtype);
		List<JobType> allJobType = (List<JobType>) JsonUtils.getObjectFromJson(
				str, new JobType(), "position", JsonUtils.MULTY_OBJECT);
		for (int i = 0; i < allJobType.size(); i++) {
			int parentId = Integer.parseInt(allJobType.get(i).getParentId()
					.trim());
			if (parentId == -1) {
				String jobId = allJobType.get(i).getPositionId();
				idList.add(jobId);
				String jobName = allJobType.get(i).getPositionName();
				nameList.add(jobName);
			}
		}
		list.add(idList);
		list.add(nameList);
		return list;
	}

	/**
	 * 定义一个静态方法getJobName，返回取得职位Name
	 * @param Context
	 *            ，即上下文
	 * @param jobId
	 *            传入的职位Id
	 * @return 返回取得职位Name
	 */
	public static String getJobName(Context context, String jobId) {
		String result = "";
		String str = RawFileUtils.readFileFromRaw(context, R.raw.jobtype);
		List<JobType> allJobType = (List<JobType>) JsonUtils.getObjectFromJson(
				str, new JobType(), "position", JsonUtils.MULTY_OBJECT);
		for (int i = 0; i < allJobType.size(); i++) {
			// The stored id is trimmed before an exact comparison. If no id matches, the method
			// returns "".
			String id = allJobType.get(i).getPositionId().trim();
			if (jobId.equals(id)) {
				result = allJobType.get(i).getPositionName();
				break;
			}
		}
		return result;
	}
	/**
	 * 定义一个静态方法getJobId，
	 * 返回传入职位Name后取出它id
	 * @param Context
	 *            ，即上下文
	 * @param jobName
	 *            传入的职位Name
	 * @return 返回取得职位Id
	 */
	public static String getJobId(Context context, String jobName) {
		String result = "";
		String str = RawFileUtils.readFileFromRaw(context, R.raw.jobtype);
		List<JobType> allJobType = (List<JobType>) JsonUtils.getObjectFromJson(
				str, new JobType(), "position", JsonUtils.MULTY_OBJECT);
		for (int i = 0; i < allJobType.size(); i++) {
			// The stored name is compared exactly, without trimming, and the first matching entry
			// supplies the id.
			String name = allJobType.get(i).getPositionName();
			if (jobName.equals(name)) {
				result = allJobType.get(i).getPositionId();
				break;
			}
		}
		return result;
	}
}
