package Model.account;

import Model.BaseModel;

import java.io.Serializable;

/**
 * 微博用户信息（DefPublic.weibo_userinfo）
 */
public class weiboModel extends BaseModel implements Serializable {
}
