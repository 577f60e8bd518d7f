package cache.file;

/**
 * 文件缓存
 */
public interface IFileCache<T> {

	/**
	 * 设置路径
	 * */
	public void setPath(String path);

	/**
	 * 写文件
	 */
	public boolean putCacheData(T t);

	/**
	 * 读文件
	 */
	public T getCacheData();
}
