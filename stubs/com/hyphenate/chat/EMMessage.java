/**
 * Stand-in for the chat SDK's message (no server can be had here): type, direction, body, status and extension
 * attributes, kept in memory. The outcome of a send is told once to its status callback, whether the callback is set
 * before or after {@link EMChatManager#sendMessage}.
 */
package com.hyphenate.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMError;
import com.hyphenate.exceptions.HyphenateException;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EMMessage implements Parcelable {

    public enum Type { TXT, IMAGE, VIDEO, LOCATION, VOICE, FILE, CMD }

    public enum ChatType { Chat, GroupChat, ChatRoom }

    public enum Direct { SEND, RECEIVE }

    /**
     * The SDK's Status also has INPROGRESS, but this stub never sets it. A message being sent
     * reads CREATE until sent() or failed() makes it SUCCESS or FAIL.
     */
    public enum Status { SUCCESS, FAIL, CREATE }

    /** Messages the app made, by id, so that a parcelled message comes back as the same object. */
    private static final Map<String, EMMessage> MADE = new ConcurrentHashMap<>();

    private final Type type;
    private final Direct direct;
    private ChatType chatType = ChatType.Chat;
    private String from;
    private String to;
    private String msgId;
    private long msgTime;
    private long localTime;
    private Status status = Status.CREATE;
    private EMMessageBody body;
    private final Map<String, Object> attributes = new HashMap<>();
    private boolean unread;
    private boolean listened;
    boolean acked;
    boolean delivered;
    private EMCallBack callback;
    private boolean outcomeTold;
    private int errorCode;
    private String errorText;
    /** For a received copy: the sender's message it was delivered from. */
    EMMessage source;

    private EMMessage(Type type, Direct direct) {
        this.type = type;
        this.direct = direct;
        msgId = EMClient.newId();
        msgTime = System.currentTimeMillis();
        localTime = msgTime;
        String me = EMClient.getInstance().getCurrentUser();
        if (direct == Direct.SEND) {
            from = me;
        } else {
            to = me;
            unread = true;
        }
    }

    public static EMMessage createSendMessage(Type type) {
        EMMessage message = new EMMessage(type, Direct.SEND);
        MADE.put(message.msgId, message);
        return message;
    }

    public static EMMessage createReceiveMessage(Type type) {
        EMMessage message = new EMMessage(type, Direct.RECEIVE);
        MADE.put(message.msgId, message);
        return message;
    }

    private static EMMessage createSendMessage(Type type, EMMessageBody body, String to) {
        EMMessage message = createSendMessage(type);
        message.addBody(body);
        message.setTo(to);
        return message;
    }

    public static EMMessage createTxtSendMessage(String content, String to) {
        return createSendMessage(Type.TXT, new EMTextMessageBody(content), to);
    }

    public static EMMessage createImageSendMessage(String imagePath, boolean sendOriginalImage, String to) {
        EMImageMessageBody body = new EMImageMessageBody(new File(imagePath));
        body.setSendOriginalImage(sendOriginalImage);
        return createSendMessage(Type.IMAGE, body, to);
    }

    public static EMMessage createVoiceSendMessage(String filePath, int timeLength, String to) {
        return createSendMessage(Type.VOICE, new EMVoiceMessageBody(new File(filePath), timeLength), to);
    }

    public static EMMessage createVideoSendMessage(String videoPath, String thumbPath, int timeLength, String to) {
        return createSendMessage(Type.VIDEO,
                new EMVideoMessageBody(videoPath, thumbPath, timeLength), to);
    }

    public static EMMessage createFileSendMessage(String filePath, String to) {
        return createSendMessage(Type.FILE, new EMNormalFileMessageBody(new File(filePath)), to);
    }

    public static EMMessage createLocationSendMessage(double latitude, double longitude, String locationAddress, String to) {
        return createSendMessage(Type.LOCATION, new EMLocationMessageBody(locationAddress, latitude, longitude), to);
    }

    /** The copy that lands in a receiver's store: same id, body and attributes, received and unread. */
    EMMessage receivedCopy() {
        EMMessage copy = new EMMessage(type, Direct.RECEIVE);
        copy.msgId = msgId;
        copy.chatType = chatType;
        copy.from = from;
        copy.to = to;
        copy.msgTime = msgTime;
        copy.localTime = localTime;
        copy.body = body;
        copy.attributes.putAll(attributes);
        copy.status = Status.SUCCESS;
        copy.source = this;
        return copy;
    }

    public EMMessageBody getBody() {
        return body;
    }

    public void addBody(EMMessageBody body) {
        this.body = body;
    }

    public Type getType() {
        return type;
    }

    public Direct direct() {
        return direct;
    }

    public ChatType getChatType() {
        return chatType;
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        MADE.remove(this.msgId);
        this.msgId = msgId;
        MADE.put(msgId, this);
    }

    public long getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    /**
     * This value is stored but never read back, since this stub has no localTime() getter as the
     * SDK does.
     */
    public void setLocalTime(long localTime) {
        this.localTime = localTime;
    }

    public Status status() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    /** Id of the conversation this message belongs to: the peer for one-to-one chats, else the group or room. */
    public String conversationId() {
        if (chatType != ChatType.Chat) {
            return to;
        }
        return direct == Direct.SEND ? to : from;
    }

    /** Sets the callback; if the send has already ended and nobody was told, it is told now. */
    public void setMessageStatusCallback(EMCallBack callback) {
        this.callback = callback;
        if (status == Status.SUCCESS || status == Status.FAIL) {
            tellOutcome();
        }
    }

    void sent() {
        status = Status.SUCCESS;
        delivered = true;
        tellOutcome();
    }

    void failed(int code, String text) {
        status = Status.FAIL;
        errorCode = code;
        errorText = text;
        tellOutcome();
    }

    private void tellOutcome() {
        if (callback == null || outcomeTold || direct != Direct.SEND) {
            return;
        }
        outcomeTold = true;
        if (status == Status.SUCCESS) {
            callback.onSuccess();
        } else {
            callback.onError(errorCode, errorText);
        }
    }

    public boolean isUnread() {
        return unread;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }

    /**
     * This value is stored only: unlike the SDK, this stub has no isListened() to read it back.
     */
    public void setListened(boolean listened) {
        this.listened = listened;
    }

    /**
     * Only string, boolean and JSON array attributes can be set here, whereas the SDK also takes
     * int, long and JSON object values.
     */
    public void setAttribute(String key, String value) {
        attributes.put(key, value);
    }

    public void setAttribute(String key, boolean value) {
        attributes.put(key, value);
    }

    public void setAttribute(String key, JSONArray value) {
        attributes.put(key, value);
    }

    private Object attribute(String key) throws HyphenateException {
        Object value = attributes.get(key);
        if (value == null) {
            throw new HyphenateException(EMError.ATTRIBUTE_NOT_FOUND, "attribute " + key + " not found");
        }
        return value;
    }

    public String getStringAttribute(String key, String defaultValue) {
        Object value = attributes.get(key);
        return value == null ? defaultValue : value.toString();
    }

    public boolean getBooleanAttribute(String key, boolean defaultValue) {
        Object value = attributes.get(key);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    public JSONArray getJSONArrayAttribute(String key) throws HyphenateException {
        Object value = attribute(key);
        try {
            return value instanceof JSONArray ? (JSONArray) value : new JSONArray(value.toString());
        } catch (JSONException e) {
            throw new HyphenateException(EMError.ATTRIBUTE_NOT_FOUND, "attribute " + key + " is not a JSON array");
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** Only the id travels: the reader finds the message in this process's memory. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(msgId);
    }

    public static final Creator<EMMessage> CREATOR = new Creator<EMMessage>() {
        @Override
        public EMMessage createFromParcel(Parcel in) {
            String id = in.readString();
            EMMessage message = EMClient.getInstance().chatManager().getMessage(id);
            return message != null ? message : MADE.get(id);
        }

        @Override
        public EMMessage[] newArray(int size) {
            return new EMMessage[size];
        }
    };
}
