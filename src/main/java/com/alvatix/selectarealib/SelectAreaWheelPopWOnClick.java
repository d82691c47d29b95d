package com.alvatix.selectarealib;

/**
 * 地区选择弹窗的点击回调
 */
public interface SelectAreaWheelPopWOnClick {

	/**
	 * 确定选择
	 * @param pos1 省的索引
	 * @param pos2 市的索引
	 * @param pos3 区的索引
	 * @param pro 省的名字
	 * @param cit 市的名字
	 * @param dis 区的名字
	 */
	public void sureOnClick(int pos1, int pos2, int pos3, String pro, String cit, String dis);

	/**
	 * 取消选择
	 */
	public void cancleOnClick();
	
}
