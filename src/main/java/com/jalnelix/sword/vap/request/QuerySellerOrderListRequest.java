/*
 * Asks for one page of the seller's orders filtered by a status string; the constants give four of
 * the accepted orderType values.
 */
package com.jalnelix.sword.vap.request;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class QuerySellerOrderListRequest implements Serializable{

    /**
     * Assign one of these to orderType; other listed states, such as closed or canceled, have no
     * constant here.
     */
    public static final String ORDER_TYPE_UNPAY = "unpay";
    public static final String ORDER_TYPE_UNSHIP = "unship";
    public static final String ORDER_TYPE_SHIPED = "shiped";
    public static final String ORDER_TYPE_REFUNDING = "refunding";
    /**
     * 查询不同状态的订单：
     *  1）未支付：unpay，"等待买家付款","等待支付尾款"
     *  2）待发货：unship，"已发送到门店","待补款","现货待售货员接单","待售货员接单","待拣货","待分拣装包","已打包待出库","待发货","待修改"
     *  3）已发货：shiped，"门店自提中","待买家取货","到店签收","已发货","待签收","已签收"
     *  4.1）已成功：closed，"已退款"
     *  4.2）已取消：canceled，"已取消","卖家未处理","原路返款中"
     *  5.1）售后中：refunding，"维权中","退货中","线下退款中"
     *  5.2）退款成功：refund_closed，"买家主动关闭","售后完成","卖家同环处理"
     * 异常状态下（例如用户主动关闭退货申请）服务器默认改为"已发货"
     */
    public String orderType;
    /**
     * 查询第几页订单, 可不设置，默认是第一页
     */
    public int    pageNum;
    /**
     * 查询页面大小, 默认10， 最小为10，最大是20
     */
    public int pageSize = 10;

    /**
     * Prints orderType quoted and both paging numbers; pageNum shows 0 when it was never set, and
     * pageSize shows 10 unless changed.
     */
    @Override
    public String toString() {
        return "QueryOrderDeliveryInfoRequest{" +
                "orderType='" + orderType + '\'' +
                ", pageNum=" + pageNum +
                ", pageSize=" + pageSize +
                '}';
    }

}
