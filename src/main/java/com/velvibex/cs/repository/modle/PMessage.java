/*
 * Gson maps message_id and type_id onto the fields through @SerializedName. message keeps the raw
 * JSON text and is not parsed in this class.
 */
package com.velvibex.cs.repository.modle;

import com.google.gson.annotations.SerializedName;

/**
 * One chat message. typeId 1 is the user's own message, anything else is staff. message is a JSON
 * string such as {"t":1,"m":"text"} (t 2 = picture object name).
 */
public class PMessage {
    @SerializedName("message_id")
    private long msgId;
    @SerializedName("type_id")
    private int typeId;
    private String message;

    public long getMsgId() {
        return msgId;
    }

    public int getTypeId() {
        return typeId;
    }

    public String getMessage() {
        return message;
    }
}
