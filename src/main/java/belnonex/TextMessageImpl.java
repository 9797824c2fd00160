/*
 * Carries a text message as a settable address and payload string, plus a creation time in
 * milliseconds fixed by the constructor.
 */
package belnonex;

import java.util.Date;

import javax.wireless.messaging.TextMessage;

public class TextMessageImpl implements TextMessage {
    protected String url;
    protected String data;
    protected long timeStamp;

    public TextMessageImpl(String endpoint, String payload) {
        data = payload;
        url = endpoint;
        timeStamp = System.currentTimeMillis();
    }

    public String getPayloadText() {
        return data;
    }

    public void setPayloadText(String textData) {
        data = textData;
    }

    public String getAddress() {
        return url;
    }

    public void setAddress(String address) {
        url = address;
    }

    public Date getTimestamp() {
        // Each call wraps the stored milliseconds in a new Date, so a caller cannot change the
        // stored time.
        return new Date(timeStamp);
    }
}
