package Model.duobao;

import Model.BaseModel;

import java.io.Serializable;

/**
 * Carries only the goodsId.
 */
public class goodsListid extends BaseModel implements Serializable {
    public int goodsId;

}
