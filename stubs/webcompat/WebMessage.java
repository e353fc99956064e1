// Stand-in for androidx.webkit.WebMessageCompat (AndroidX WebKit): a string or array buffer message with its ports.
package webcompat;

public class WebMessage {
    private final String data;
    private final byte[] arrayBuffer;
    private final MessagePort[] ports;

    public WebMessage(String data, MessagePort[] ports) {
        this.data = data;
        this.arrayBuffer = null;
        this.ports = ports;
    }

    public WebMessage(byte[] arrayBuffer, MessagePort[] ports) {
        this.data = null;
        this.arrayBuffer = arrayBuffer;
        this.ports = ports;
    }

    public String getData() {
        return data;
    }

    public byte[] getArrayBuffer() {
        // Null for a string message, where WebMessageCompat throws.
        return arrayBuffer;
    }

    public MessagePort[] getPorts() {
        return ports;
    }
}
