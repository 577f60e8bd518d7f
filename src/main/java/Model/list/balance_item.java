/*
 * Serializable holder of a title, buy count, goods id, issue and price sum.
 */
package Model.list;

import Model.BaseModel;

import java.io.Serializable;

public class balance_item extends BaseModel implements Serializable{

	public String title = "";
	public int buySum = 0;
	/*
	goods_id	interget	商品编号
	*/
	public int goodsId =0;
	public int issue=0;
	public double priceSum = 0.0;
}
