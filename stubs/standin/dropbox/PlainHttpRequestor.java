/*
 * Transport for the Dropbox SDK toward standin.dropbox.DropboxServer, the stand-in of Dropbox's
 * API servers on this machine. The SDK builds every address as "https://<Dropbox host>/2/...";
 * this requestor sends it as "http://<host>/2/..." to the host given (the app's "dropbox_host"
 * setting, e.g. "127.0.0.1:18090") and otherwise hands the request unchanged to the SDK's own
 * StandardHttpRequestor. (The SDK's DbxHost can't carry a port, hence the transport.)
 */
package standin.dropbox;

import com.dropbox.core.http.HttpRequestor;
import com.dropbox.core.http.StandardHttpRequestor;

import java.io.IOException;

public class PlainHttpRequestor extends HttpRequestor {

    private final HttpRequestor requestor = StandardHttpRequestor.INSTANCE;
    private final String host;

    public PlainHttpRequestor(String host) {
        this.host = host;
    }

    private String local(String url) {
        int path = url.indexOf('/', url.indexOf("://") + 3);
        return "http://" + host + (path < 0 ? "/" : url.substring(path));
    }

    @Override
    public Response doGet(String url, Iterable<Header> headers) throws IOException {
        return requestor.doGet(local(url), headers);
    }

    @Override
    public Uploader startPost(String url, Iterable<Header> headers) throws IOException {
        return requestor.startPost(local(url), headers);
    }

    @Override
    public Uploader startPostInStreamingMode(String url, Iterable<Header> headers) throws IOException {
        return requestor.startPostInStreamingMode(local(url), headers);
    }

    @Override
    public Uploader startPut(String url, Iterable<Header> headers) throws IOException {
        return requestor.startPut(local(url), headers);
    }
}
