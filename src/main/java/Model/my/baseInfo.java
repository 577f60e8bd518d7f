package Model.my;

import Model.BaseModel;

import java.io.Serializable;

public class baseInfo extends BaseModel implements Serializable {

	/**
	 *个人详情，用户签到次数和签到时间
	 * winRecord	int	中奖次数
	 * buyRecord	int	购买次数
	 * lastConsumeTime	String	最近消费时间（20160101 12:30 或者 10:30）
	 * signDates	int	连续签到次数
	 * lastSignTime	String	最近签到时间20160101
	 * addrStatus	int	收货地址 0-没有添加 1-已添加
	 * footImg	String  得到轮播图地址
	 * shareUrl String 分享的url
	 * copyPic String 复制的图片
	 * isOpen	int	是否弹出开通微信服务号（0否，1是）
	 */
	public int winRecord,buyRecord,signDates,addrStatus,isOpen;
	public String lastConsumeTime,lastSignTime,footImg,shareUrl,copyPic;
}
