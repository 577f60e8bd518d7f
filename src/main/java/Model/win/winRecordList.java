package Model.win;

import Model.BaseModel;

import java.io.Serializable;

public class winRecordList extends BaseModel implements Serializable{

	public String title,pic,winUserAddr;
	public String winUserName,winUserPic;
	public String openTime;
	/*
	status	整型	0未中奖，1中奖
	goods_id	interget	商品编号
	issue	interget	商品期号
	scheme_sum_num	interget	商品总数
	pic	String	图片
	title	String	名称
	win_user_addr	String	中奖用户地址
	win_user_name	String	中奖用户姓名
	win_user_pic	String	中奖用户图片
	win_user_joins	interget	中将编号
	open_time	String	开奖时间
	*/
	public int status,goodsId,issue,schemeSumNum,winUserJoins,winUserCode;

}
