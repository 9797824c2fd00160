/*
 * Checks MessageConnectionImpl in two ways. Sending to its own address notifies the listener and
 * queues the message for receive, and numberOfSegments follows SMS segment sizes.
 */
package belnonex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.List;

import javax.wireless.messaging.BinaryMessage;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.junit.Test;

public class MessageConnectionImplTest {
    private static final String OWN = "sms://+84900000000";
    private final MessageConnectionImpl conn = new MessageConnectionImpl(OWN);

    @Test
    public void sendsTextAndBinaryAndOwnMessagesComeBack() throws Exception {
        List<MessageConnection> heard = new ArrayList<>();
        conn.setMessageListener(heard::add);
        TextMessage text = (TextMessage) conn.newMessage(MessageConnection.TEXT_MESSAGE);
        text.setPayloadText("Xin chao");
        conn.send(text);
        BinaryMessage data = (BinaryMessage) conn.newMessage(MessageConnection.BINARY_MESSAGE, "sms://+84900000001");
        data.setPayloadData(new byte[] {1, 2, 3});
        conn.send(data);
        // The listener heard the connection once, for the text with no explicit address; the
        // binary message to another number brought no call.
        assertEquals(List.of(conn), heard);
        assertSame(text, conn.receive());
        conn.close();
    }

    @Test
    public void segmentsFollowGsmUcs2AndBinaryLimits() {
        // One segment holds 160 GSM characters, 70 UCS-2 characters or 140 bytes. Longer messages
        // split into 153, 67 or 133 per segment, so 306, 134 and 266 still fit in two.
        int[][] cases = { // kind (0 GSM text, 1 UCS-2 text, 2 binary), length, segments
            {0, 0, 1}, {0, 160, 1}, {0, 161, 2}, {0, 306, 2}, {0, 307, 3},
            {1, 70, 1}, {1, 71, 2}, {1, 134, 2}, {1, 135, 3},
            {2, 140, 1}, {2, 141, 2}, {2, 266, 2}, {2, 267, 3}};
        for (int[] c : cases) {
            Message m;
            if (c[0] == 2) {
                m = conn.newMessage(MessageConnection.BINARY_MESSAGE);
                ((BinaryMessage) m).setPayloadData(new byte[c[1]]);
            } else {
                // Each text is c[1] characters long. In kind 1, a leading U+00E2 plus c[1] - 1 'a'
                // characters forces UCS-2 coding.
                m = conn.newMessage(MessageConnection.TEXT_MESSAGE);
                ((TextMessage) m).setPayloadText((c[0] == 1 ? "\u00e2" : "") + new String(new char[c[1] - c[0]]).replace((char) 0, 'a'));
            }
            assertEquals(c[0] + "/" + c[1], c[2], conn.numberOfSegments(m));
        }
    }
}
