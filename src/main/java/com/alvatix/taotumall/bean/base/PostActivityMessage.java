/*
 * Holds the target activity classes, an integer kind and a string map for a posted event; all
 * three are set once in the constructor, and the array and map are kept as passed, so later
 * changes by the sender are visible to readers.
 */
package com.alvatix.taotumall.bean.base;

import java.util.Map;

/** EventBus 消息：通知指定的 activity 刷新、关闭或回传数据 */
public class PostActivityMessage {

	private Class<?>[] classType;
	private int type;
	private Map<String, String> value;

	public PostActivityMessage(Class<?>[] classType, int type, Map<String, String> value) {
		this.classType = classType;
		this.type = type;
		this.value = value;
	}

	public Class<?>[] getClassTypeArray() {
		return classType;
	}

	public int getType() {
		return type;
	}

	public Map<String, String> getValue() {
		return value;
	}
}
