package com.torvovo.cloudresume.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 反射工具类：用JSON数据(键已转为小写)填充对象
 */
public class ReflectUtils {

	/**
	 * 新建一个与prototype同类的对象，按字段名(不区分大小写)填入data中的值，并转换为字段的类型
	 */
	public Object getObjectByReflect(Map<String, Object> data, Object prototype) {
		if (prototype == null) {
			return null;
		}
		try {
			Object object = prototype.getClass().getDeclaredConstructor().newInstance();
			Map<String, Object> values = new HashMap<String, Object>();
			for (Map.Entry<String, Object> entry : data.entrySet()) {
				values.put(entry.getKey().toLowerCase(), entry.getValue());
			}
			for (Class<?> c = object.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
				for (Field field : c.getDeclaredFields()) {
					int mod = field.getModifiers();
					if (Modifier.isStatic(mod) || Modifier.isFinal(mod)) {
						continue;
					}
					String key = field.getName().toLowerCase();
					if (!values.containsKey(key)) {
						continue;
					}
					Object value = convert(values.get(key), field.getType());
					if (value != null || !field.getType().isPrimitive()) {
						field.setAccessible(true);
						field.set(object, value);
					}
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
		if (type.isInstance(value)) {
			return value;
		}
		String str = value.toString().trim();
		try {
			if (type == String.class) {
				return value.toString();
			} else if (type == int.class || type == Integer.class) {
				return value instanceof Number ? ((Number) value).intValue() : (int) Double.parseDouble(str);
			} else if (type == long.class || type == Long.class) {
				return value instanceof Number ? ((Number) value).longValue() : (long) Double.parseDouble(str);
			} else if (type == double.class || type == Double.class) {
				return value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(str);
			} else if (type == float.class || type == Float.class) {
				return value instanceof Number ? ((Number) value).floatValue() : Float.parseFloat(str);
			} else if (type == short.class || type == Short.class) {
				return value instanceof Number ? ((Number) value).shortValue() : (short) Double.parseDouble(str);
			} else if (type == boolean.class || type == Boolean.class) {
				return value instanceof Boolean ? value : Boolean.valueOf(str.equals("1") || str.equalsIgnoreCase("true"));
			}
		} catch (NumberFormatException e) {
			// 无法转换的值不填
		}
		return null;
	}
}
