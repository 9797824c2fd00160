/*
 * Carries a binary message as a settable address and byte payload, plus a creation time stamped
 * once by the constructor; the setters never change that time, and each getTimestamp call builds a
 * fresh Date from it.
 */
package belnonex;

import java.util.Date;

import javax.wireless.messaging.BinaryMessage;

final class BinaryMessageImpl implements BinaryMessage {
    protected String address;
    protected byte[] payloadData;
    protected long timestamp;

    protected BinaryMessageImpl(String endpoint, byte[] payload) {
        payloadData = payload;
        address = endpoint;
        timestamp = System.currentTimeMillis();
    }

    public final byte[] getPayloadData() {
        // Returns the held array itself, not a copy.
        return payloadData;
    }

    public final void setPayloadData(byte[] payload) {
        payloadData = payload;
    }

    public final String getAddress() {
        return address;
    }

    public final void setAddress(String endpoint) {
        address = endpoint;
    }

    public final Date getTimestamp() {
        return new Date(timestamp);
    }
}
