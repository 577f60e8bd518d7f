package Model.list;

import Model.BaseModel;

import java.io.Serializable;

public class goodInfos extends BaseModel implements Serializable{
    /*
    {
        price	interget	抽奖价格
        sale_count	interget	已抽次数
        goods_id	interget	商品编号
        pic	String	图片
        title	String	名称
        sum_num	interget	总共数量
        status	interget
        remark	String	添加时间
        type	interget
    }
    */
    public int price,saleCount,goodsId,schemeSumNum,status,type;
    /**
     * Fields use camelCase while the wire keys above are snake_case, so any mapping must translate
     * between them.
     */
    public String pic,title,remark;
    public float totalPrice;

}
