/*
 * A region position record whose hit test never matches any point, since compareRange always
 * returns false.
 */
package org.xclcharts.event.click;

/**               
 * @ClassName RegPosition 
 * @Description 区域的位置坐标 
 */
public class RegPosition extends PositionRecord{

	
	public RegPosition()
	{
		super();
	}
	

	@Override
	 protected boolean compareRange(float x,float y)
	 {
		return false;
	 }
	
	
}
