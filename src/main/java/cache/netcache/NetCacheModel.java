/*
 * Serializable record for one cached network request: the RequestBean payload plus a key, a state,
 * an upload count, a last upload time and a queue identifier, all held in plain getter and setter
 * fields.
 */
package cache.netcache;

import cache.model.BaseModel;

import java.io.Serializable;

import net.RequestBean;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape; adding or changing
 * fields makes instances serialized earlier unreadable.
 */
public class NetCacheModel extends BaseModel implements Serializable{

	/**
	 * RequestBean must itself be Serializable, or serializing a model whose content is non-null
	 * throws NotSerializableException.
	 */
	private RequestBean content;
	private int state;
	private String key;
	private int uploadcount;
	private long lastUploadTime;
	private String queueIden;
	public RequestBean getContent() {
		return content;
	}
	public void setContent(RequestBean content) {
		this.content = content;
	}
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}
	public int getUploadcount() {
		return uploadcount;
	}
	public void setUploadcount(int uploadcount) {
		this.uploadcount = uploadcount;
	}
	public long getLastUploadTime() {
		return lastUploadTime;
	}
	public void setLastUploadTime(long lastUploadTime) {
		this.lastUploadTime = lastUploadTime;
	}
	public String getQueueIden() {
		return queueIden;
	}
	public void setQueueIden(String queueIden) {
		this.queueIden = queueIden;
	}
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	
	
}
