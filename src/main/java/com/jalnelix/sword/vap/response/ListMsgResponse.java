package com.jalnelix.sword.vap.response;

import android.support.annotation.Keep;

import java.io.Serializable;
import java.util.List;

@Keep
public class ListMsgResponse implements Serializable {
    /**
     * 订单总数（控制是否可翻页）
     */
    public int total;
    /**
     * 总页数（避免读到空页面）
     */
    public int pageTotal;
    /**
     * 复工消息列表
     */
    public List<MsgItem> list;

    /**
     * Prints total under the label accountId, so logs show the order total under that key.
     */
    @Override
    public String toString() {
        return "ListMsgResponse:{accountId:" +
                total +
                ",pageTotal:" +
                pageTotal +
                ",list:" + list + "}";
    }

    @Keep
    public static class MsgItem implements Serializable {
        /**
         * 消息ID
         */
        public Long id;
        /**
         * 用户账号ID
         */
        public long accountId;
        /**
         * 【废弃】消息内容
         */
        public String text;
        /**
         * 消息创建时间 时间戳
         */
        public long gmtCreated;
        /**
         * 更新时间 时间戳
         */
        public long gmtModified;
        /**
         * 消息状态 0-未处理, 1-已移除
         */
        public int isTop;
        /**
         * 附加消息类型 0-无附加消息, 1-订单消息, 2-货通道消息, 3-外扩消息, 4-客户补充需求, 5-社群客信息, 6-店铺私域流量, 7-关注提醒消息, 8-关注信息, 9-关联动态通知（多关注信息）
         */
        public int additionType;
        /**
         * 【废弃】
         * 消息标题
         */
        public String name;
        /**
         * 【废弃】Logo 图片地址，爆光使用
         */
        public String logo;
        /**
         * 【废弃】消息状态补充说明
         */
        public String statusReason;
        /**
         * 【废弃】消息按钮状态
         */
        public Integer buttonStatus;
        /**
         * 客户群/意向货通道 标题
         */
        public List<String> titles;
        /**
         * 客户群/意向货通道/外扩机会 文本
         */
        public String additionContent;
        /**
         * 客户群/意向货通道/客户补充需求 图片
         */
        public List<String> imgs;
        /**
         * 商家店铺微页面 链接
         */
        public List<String> links;
        /**
         * 动态id
         */
        public Long diaryID;
        /**
         * 动态标题 text
         */
        public String diaryTitle;
        /**
         * 动态封面图 图片
         */
        public String diaryImg;
        /**
         * 动态最新关联内容id
         */
        public Long newDiaryID;
        /**
         * 货id
         */
        public Long itemID;
        /**
         * 货标题 text
         */
        public String itemTitle;
        /**
         * 货图片
         */
        public String itemImg;
        /**
         * 货视频id
         */
        public String itemVID;
        /**
         * 外扩链接 链接
         */
        public String shareLink;
        /**
         * 外扩机会收入
         */
        public Double itemProfit;
        /**
         * 外扩机会售价
         */
        public Double itemPrice;
    }
}
