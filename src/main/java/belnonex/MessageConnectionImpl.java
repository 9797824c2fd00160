/*
 * Emulates a wireless messaging connection in one process. newMessage builds text or binary
 * messages addressed to this connection. send pauses for half a second and, when the message's
 * address equals the connection's own, queues it in the inbox and notifies any listener. receive
 * blocks until the inbox holds a message. The inbox Vector is the only state shared between
 * sending and receiving threads, and every access to it holds the Vector's own monitor.
 */
package belnonex;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Vector;

import javax.wireless.messaging.BinaryMessage;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

public class MessageConnectionImpl implements MessageConnection {
    private final String address;
    /**
     * Null until setMessageListener is called; it is told of each message that send loops back.
     */
    private MessageListener listener;
    private static final long TIMER_LENGTH = 500L;
    /**
     * Works as a FIFO queue: send appends at the end and receive takes from index 0, always inside
     * synchronized(inbox).
     */
    private final Vector inbox = new Vector();

    public MessageConnectionImpl(String address) {
        this.address = address;
        this.listener = null;
    }

    public Message newMessage(String mt) {
        // Only the exact strings "text" and "binary" make a message; any other type, null
        // included, returns null.
        if ("text".equals(mt)) {
            return new TextMessageImpl(this.address, null);
        } else if ("binary".equals(mt)) {
            return new BinaryMessageImpl(this.address, null);
        }
        return null;
    }

    public Message newMessage(String mt, String address) {
        // For an unknown type the result stays null and no address is set; otherwise the given
        // address replaces the connection's default.
        Message m = newMessage(mt);
        if (m != null) {
            m.setAddress(address);
        }
        return m;
    }

    /** SMS segments the message needs: 160 GSM or 70 UCS-2 characters, or 140 bytes, per single message. */
    public int numberOfSegments(Message m) {
        int length;
        int single;
        if (m instanceof TextMessage) {
            String text = ((TextMessage) m).getPayloadText();
            // A null or empty payload gives length 0, which still counts as one segment below.
            length = text == null ? 0 : text.length();
            single = 160;
            for (int i = 0; i < length; i++) {
                // One character above 127 is enough to drop the whole text to the 70-character
                // limit.
                if (text.charAt(i) > 127) {
                    single = 70;
                }
            }
        } else if (m instanceof BinaryMessage) {
            byte[] data = ((BinaryMessage) m).getPayloadData();
            length = data == null ? 0 : data.length;
            single = 140;
        } else {
            return 0;
        }
        if (length <= single) {
            return 1;
        }
        // Multipart messages carry fewer characters per part. For example, 200 plain characters
        // exceed 160, so (200 + 152) / 153 = 2 parts, and 71 characters with one accent exceed 70,
        // so (71 + 66) / 67 = 2 parts.
        int part = single == 160 ? 153 : single == 70 ? 67 : 133;
        return (length + part - 1) / part;
    }

    /** Waits for a message sent to this connection's own address. */
    public Message receive() throws IOException, InterruptedIOException {
        synchronized (this.inbox) {
            // The loop checks again after each wake-up, because notifyAll wakes every waiter and
            // another receiver may already have taken the message.
            while (this.inbox.isEmpty()) {
                try {
                    this.inbox.wait();
                } catch (InterruptedException ex) {
                    // An interrupted wait ends as InterruptedIOException and leaves the queue
                    // untouched.
                    throw new InterruptedIOException();
                }
            }
            Message m = (Message) this.inbox.elementAt(0);
            this.inbox.removeElementAt(0);
            return m;
        }
    }

    public void setMessageListener(MessageListener l) throws IOException {
        this.listener = l;
    }

    public void send(Message m) throws IOException, InterruptedIOException {
        if (m == null) {
            throw new IllegalArgumentException("parameter can not be null");
        }

        System.out.println("开始发送短信,请等待500毫秒...");
        try {
            // An interrupt only shortens this pause; the send still goes on.
            Thread.sleep(TIMER_LENGTH);
        } catch (InterruptedException ex) {
        }
        System.out.println("发送完毕，请查看模拟器所显示的结果");
        // String.equals is case-sensitive and is false for a null message address, so only
        // messages addressed exactly to this connection are queued.
        if (this.address.equals(m.getAddress())) {
            synchronized (this.inbox) {
                this.inbox.addElement(m);
                // Wakes threads blocked in receive.
                this.inbox.notifyAll();
            }
            // The listener is called after the lock is released, so it can call receive without
            // waiting on send.
            if (this.listener != null) {
                this.listener.notifyIncomingMessage(this);
            }
        }
    }

    public void close() throws IOException {
    }
}
