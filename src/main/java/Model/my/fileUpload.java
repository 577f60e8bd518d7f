package Model.my;

import Model.BaseModel;

import java.io.Serializable;

public class   fileUpload extends BaseModel implements Serializable
{
	/*dbUrl	String	文件访问地址
	httpUrl	String	文件完整访问地址*/
	public String dbUrl;
	public String httpUrl;
}
