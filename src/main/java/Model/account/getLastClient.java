/*
 * Wraps a single clientInfos object under the field clientInfo.
 */
package Model.account;

import Model.BaseModel;

import java.io.Serializable;

public class getLastClient extends BaseModel implements Serializable {
    public clientInfos clientInfo;
}
