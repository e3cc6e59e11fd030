/*
 * Wraps one MessageInfo under msg, with the same shape as CancelUploadMsgInfo, so the two differ
 * only by type.
 */
package com.fz.alarmer.fzat.model;

import com.fz.alarmer.ChatUI.enity.MessageInfo;

public class UploadMsgInfo {
    private MessageInfo msg;

    public MessageInfo getMsg() {
        return msg;
    }

    public void setMsg(MessageInfo msg) {
        this.msg = msg;
    }
}
