/*
 * Empty base type that makes every subclass, such as NetCacheModel, Java-serializable.
 */
package cache.model;

import java.io.Serializable;

public class BaseModel implements Serializable {

}
