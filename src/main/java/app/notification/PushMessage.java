/*
 * Holds the fields of a push notification's data payload and moves them between a Firebase
 * RemoteMessage and an Android Parcel. fromRemoteMessage copies the named data keys and maps
 * "type" to a MessageType, ignoring case. writeToParcel and readFromParcel write and read the
 * seven values in the same fixed order, with the type first as its label. Null fields are written
 * as empty strings, so after a round trip through a Parcel a null field comes back as "".
 */
package app.notification;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class PushMessage implements Parcelable {
    /**
     * Starts as Unknown, so a payload without a type, or a null data map, still yields a usable
     * type.
     */
    private MessageType type = MessageType.Unknown;
    private String alert;
    private String campaignId;
    private String orderId;
    private String username;
    private String poNumber;
    private String deliveryTime;

    public static PushMessage fromRemoteMessage(RemoteMessage message) {
        PushMessage result = new PushMessage();
        Map<String, String> data = message.getData();
        if (data != null) {
            result.setType(parseType(data.get("type")));
            result.setAlert(data.get("alert"));
            result.setCampaignId(data.get("campaignId"));
            result.setOrderId(data.get("orderId"));
            result.setUsername(data.get("username"));
            result.setPoNumber(data.get("poNumber"));
            result.setDeliveryTime(data.get("deliveryTime"));
        }

        return result;
    }

    /**
     * Matching ignores case, so "ORDER" gives Order; null or an unrecognised string gives Unknown.
     */
    private static MessageType parseType(String typeStr) {
        if (typeStr == null)
            return MessageType.Unknown;

        for (MessageType type : MessageType.values()) {
            if (type.matches(typeStr))
                return type;
        }

        return MessageType.Unknown;
    }

    /**
     * Must read the fields in exactly the order writeToParcel writes them, or values land in the
     * wrong fields.
     */
    private static PushMessage readFromParcel(Parcel parcel) {
        PushMessage result = new PushMessage();
        result.type = parseType(parcel.readString());
        result.alert = parcel.readString();
        result.campaignId = parcel.readString();
        result.orderId = parcel.readString();
        result.username = parcel.readString();
        result.poNumber = parcel.readString();
        result.deliveryTime = parcel.readString();
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The label is never null. Unknown writes "<unknown>", which parseType matches back to
        // Unknown.
        dest.writeString(type.label);
        dest.writeString(nullToEmpty(alert));
        dest.writeString(nullToEmpty(campaignId));
        dest.writeString(nullToEmpty(orderId));
        dest.writeString(nullToEmpty(username));
        dest.writeString(nullToEmpty(poNumber));
        dest.writeString(nullToEmpty(deliveryTime));
    }

    private String nullToEmpty(String str) {
        return str == null ? "" : str;
    }

    /**
     * Android builds Parcelable objects from a parcel through this public static CREATOR field.
     */
    public static Creator<PushMessage> CREATOR
            = new Creator<PushMessage>() {
        @Override
        public PushMessage createFromParcel(Parcel parcel) {
            return PushMessage.readFromParcel(parcel);
        }

        @Override
        public PushMessage[] newArray(int size) {
            return new PushMessage[size];
        }
    };

    public String getAlert() {
        return alert;
    }

    public String getCampaignId() {
        return campaignId;
    }

    public String getOrderId() {
        return orderId;
    }

    public MessageType getType() {
        return type;
    }

    public void setCampaignId(String campaignId) {
        this.campaignId = campaignId;
    }

    public void setAlert(String message) {
        this.alert = message;
    }

    public void setDeliveryTime(String deliveryTime) {
        this.deliveryTime = deliveryTime;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setPoNumber(String poNumber) {
        this.poNumber = poNumber;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setType(MessageType type) {
        this.type = type;
    }

    public enum MessageType {
        Campaign("campaign"),
        Order("order"),
        Error("error"),
        Unknown("<unknown>");

        private String label;
        MessageType(String str) {
            label = str;
        }

        /**
         * A null typeStr gives false, because equalsIgnoreCase returns false for null.
         */
        public boolean matches(String typeStr) {
            return label != null && label.equalsIgnoreCase(typeStr);
        }
    }
}
