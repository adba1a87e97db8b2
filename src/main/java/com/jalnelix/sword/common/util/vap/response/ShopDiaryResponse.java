/*
 * Describes one shop diary with its id, title, content, summary, cover image and share URL. The
 * add time and click count are each kept as a number and as a separate string.
 */
package com.jalnelix.sword.common.util.vap.response;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class ShopDiaryResponse implements Serializable {
    /**
     * addTime is a boxed Long and may be null, while clickNum is an int that defaults to 0.
     */
    public Long addTime;
    public String addTimeNew;
    public int clickNum;
    public String clickNumNew;
    public String diaryContent;
    public Long diaryId;
    public String diaryTitle;
    public String faceImg;
    public String shareUrl;
    public String summary;

    @Override
    public String toString() {
        return "ShopDiaryResponse{" +
                "addTime=" + addTime +
                ", addTimeNew='" + addTimeNew + '\'' +
                ", clickNum=" + clickNum +
                ", clickNumNew='" + clickNumNew + '\'' +
                ", diaryContent='" + diaryContent + '\'' +
                ", diaryId=" + diaryId +
                ", diaryTitle='" + diaryTitle + '\'' +
                ", faceImg='" + faceImg + '\'' +
                ", shareUrl='" + shareUrl + '\'' +
                ", summary='" + summary + '\'' +
                '}';
    }
}
