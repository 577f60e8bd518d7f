/*
 * A stateless abstract base; compareRange is protected, so only subclasses and this package can
 * call it.
 */
package org.xclcharts.event.click;

/**
 * @ClassName PositionRecord
 * @Description 图中元素的位置记录；子类判断点击坐标是否落在其范围内
 */
public abstract class PositionRecord {

	public PositionRecord()
	{
	}

	protected abstract boolean compareRange(float x,float y);

}
