/*
 * Empty Serializable supertype, without fields, that most model classes shown here extend.
 */
package Model;

import java.io.Serializable;

public class BaseModel implements Serializable {
}
