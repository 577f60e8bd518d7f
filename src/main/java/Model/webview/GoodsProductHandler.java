/*
 * Holds a goods id and its issue as plain int fields.
 */
package Model.webview;

import Model.BaseModel;

import java.io.Serializable;

/**
 * 发送商品单位号给网页
 */
public class GoodsProductHandler extends BaseModel implements Serializable {
    public int goodsId;
    public int issue;
}
