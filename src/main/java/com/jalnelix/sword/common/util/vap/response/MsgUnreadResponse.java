/*
 * Holds an unread count and one NewMessage with an id, type, title, content, reference URL,
 * receive-time string and user id.
 */
package com.jalnelix.sword.common.util.vap.response;

import java.io.Serializable;

public class MsgUnreadResponse implements Serializable {
    public NewMessage message;
    public int unreadNum;

    public static class NewMessage implements Serializable {
        public String content;
        public int id;
        public String receiveTime;
        public String referenceUrl;
        public String title;
        public int type;
        public String userId;
    }
}
