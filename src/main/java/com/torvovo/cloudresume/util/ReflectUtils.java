/*
 * Creates a new object of the prototype's class and fills its declared fields from a map keyed by
 * lowercase field names. Values are converted to String, int or double as the field needs. If
 * anything fails, the prototype itself is returned unchanged.
 */
package com.torvovo.cloudresume.util;

import java.lang.reflect.Field;
import java.util.Map;

import org.json.JSONObject;

/**
 * 反射工具类：用JSON数据(键已转为小写)填充对象
 */
public class ReflectUtils {

	/**
	 * 新建一个与prototype同类的对象，按字段名(不区分大小写，data的键为小写)填入data中的值，并转换为字段的类型
	 */
	public Object getObjectByReflect(Map<String, Object> data, Object prototype) {
		try {
			// The class needs an accessible no-argument constructor. Without one the call lands in
			// the catch and the prototype is returned.
			Object object = prototype.getClass().getDeclaredConstructor().newInstance();
			// Only fields declared on the class itself are filled. Inherited fields keep whatever
			// the constructor set.
			for (Field field : object.getClass().getDeclaredFields()) {
				String key = field.getName().toLowerCase();
				if (!data.containsKey(key)) {
					continue;
				}
				Object value = convert(data.get(key), field.getType());
				// A null converted value is skipped for a primitive field, which keeps its
				// default, but is written as null into an object field. For example, "abc" leaves
				// an int field at 0 and sets an Integer field to null.
				if (value != null || !field.getType().isPrimitive()) {
					field.setAccessible(true);
					field.set(object, value);
				}
			}
			return object;
		} catch (Exception e) {
			e.printStackTrace();
			return prototype;
		}
	}

	private static Object convert(Object value, Class<?> type) {
		if (value == null || value == JSONObject.NULL) {
			return null;
		}
		// A value that is already of the field type passes through untouched. A primitive field
		// class never matches here.
		if (type.isInstance(value)) {
			return value;
		}
		String str = value.toString().trim();
		try {
			if (type == String.class) {
				return value.toString();
			} else if (type == int.class || type == Integer.class) {
				// Strings are parsed as double and then truncated, so "3.9" gives 3 for an int
				// field.
				return value instanceof Number ? ((Number) value).intValue() : (int) Double.parseDouble(str);
			} else if (type == double.class || type == Double.class) {
				return value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(str);
			}
		} catch (NumberFormatException e) {
			// 无法转换的值不填
		}
		// Any other field type, such as long or boolean, gets null here unless it matched earlier.
		return null;
	}
}
