/*
 * Wraps a list of winInfoBroadcastData entries under the field winList.
 */
package Model.duobao;

import Model.BaseModel;

import java.io.Serializable;
import java.util.List;

public class winInfoBroadcast extends BaseModel implements Serializable {
    public List<winInfoBroadcastData> winList;
}
