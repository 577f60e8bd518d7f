package Model.my;

import Model.BaseModel;

import java.io.Serializable;

public class loadFootImages extends BaseModel implements Serializable{

	/*
	* 加载首页底部四个推荐图片
	* iosImage	String	IOS图片地址
	* androidImage	String	Android图片地址
	* id	String	文件id
	* */
	public String iosImage,androidImage,id;
}
