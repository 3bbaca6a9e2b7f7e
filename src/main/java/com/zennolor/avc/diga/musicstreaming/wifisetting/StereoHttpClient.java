/*
 * Sends one raw HTTP/1.0 request over a socket and, if asked, reads the whole reply into header
 * lines and body lines. The constructor picks the socket factory. It uses the given network's
 * factory on API 21 and up, or with no network the first Wi-Fi network reported as connected, and
 * otherwise the platform default. send() builds the request line from the URL, writes the caller's
 * header lines and body, then stores the reply in two lists that getResponse and
 * getResponseHeaders return. Those lists are replaced by each reading call, so read them after one
 * send and before the next.
 */
package com.zennolor.avc.diga.musicstreaming.wifisetting;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

import com.zennolor.avc.diga.musicstreaming.util.MyLog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;

import javax.net.SocketFactory;

public class StereoHttpClient {

    private static final String TAG = "StereoHttpClient";

    private static final boolean DEBUG = false;

    private static final String NEW_LINE = "\r\n";

    /**
     * Replaced with a new empty list by each send with isRead true, before waiting for data, so a
     * read timeout leaves it empty rather than holding the previous reply.
     */
    private ArrayList<String> mResponse = null;

    /**
     * Holds every line before the first empty one, so the status line comes first here.
     */
    private ArrayList<String> mResponseHeader = null;

    /**
     * Kept as the default unless the constructor finds a network-bound factory.
     */
    private SocketFactory mSocketFactory = SocketFactory.getDefault();


    ///////////////////////////////////////////////////////////////
    // javadoc Constructor
    ///////////////////////////////////////////////////////////////

    StereoHttpClient(Context context, Network network) {
        MyLog.d(DEBUG, TAG, "StereoHttpClient(" + network + ")");

        // Network-bound socket factories need API 21; below that the default factory stays and the
        // network argument is ignored.
        if (Build.VERSION.SDK_INT >= 21) { // API 21(Android 5.0)以上
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (network != null) {
                mSocketFactory = network.getSocketFactory();
            } else {
                // 接続されたネットワーク一覧を取得して接続状態のWi-Fiを利用する

                // 全有効ネットワーク情報の配列を取得する。
                final Network networks[] = cm.getAllNetworks();

                // 各ネットワーク有効を取得する。
                for (Network nw : networks) {
                    // getNetworkCapabilities or getNetworkInfo can return null for a network that
                    // went away since getAllNetworks; the NullPointerException is swallowed so the
                    // loop tries the next network.
                    try {
                        // 有効ならWi-Fiかどうかを判定する。
                        if (cm.getNetworkCapabilities(nw).hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                            // Wi-Fiならソケットファクトリーを取得する
                            if (cm.getNetworkInfo(nw).getState() == NetworkInfo.State.CONNECTED) {
                                // The first connected Wi-Fi network wins; if none qualifies, the
                                // default factory stays.
                                mSocketFactory = nw.getSocketFactory();
                                break;
                            }
                        }
                    } catch (NullPointerException ne) {
                        // 起きることありそう
                    }
                }
            }
        }
    }

    ///////////////////////////////////////////////////////////////
    // javadoc Public methods
    ///////////////////////////////////////////////////////////////

    public ArrayList<String> getResponse() {
        // Null until the first send with isRead true; the field itself is returned, so a later
        // send replaces what callers see.
        return mResponse;
    }

    public ArrayList<String> getResponseHeaders() {
        return mResponseHeader;
    }

    /**
     * コマンドを送信し、レスポンスを受け取るメソッド
     * @param cmdurl  送信先URL
     * @param method  GET or POST（nullならGET）
     * @param query ヘッダ行
     * @param post_body ボディ部
     * @param isRead レスポンスを受信するかどうか
     * @param read_timeout 接続・受信待ちのタイムアウト(ms)
     * @return 0:成功、-1:URLがnull、-2:ホストなし、-100:例外発生
     */
    public int send(final URL cmdurl, String method, ArrayList<String> query, String post_body, Boolean isRead, int read_timeout) {
        if (cmdurl == null) {
            return -1;
        }

        BufferedWriter writer = null;
        BufferedReader reader = null;
        Socket socket = null;
        String host = cmdurl.getHost();
        // getPort gives -1 when the URL names no port, which becomes 80 below.
        int port = cmdurl.getPort();
        String path = cmdurl.getPath();
        int result = -99;

        if ((host == null) || (host.length() == 0)) {
            result = -2;
            return result;
        }

        try {
            if (method == null) {
                method = "GET";
            }
            if (port < 0) {
                port = 80;
            }
            if ((path == null) || (path.length() == 0)) {
                path = "/";
            }
            if (cmdurl.getQuery() != null) {
                path = path + "?" + cmdurl.getQuery();
            }

            socket = mSocketFactory.createSocket();
            // read_timeout doubles as the connect timeout; 0 means connect waits without limit.
            socket.connect(new InetSocketAddress(host, port), read_timeout);
            MyLog.d(DEBUG, TAG, "send: Connection successful.");

            writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"));
            // Each query entry is written as a raw header line, so any Host or Content-Length
            // header must come from the caller.
            writer.write(method + " " + path + " " + "HTTP/1.0");
            writer.write(NEW_LINE);
            for (int i = 0; query != null && query.size() > i; i++) {
                writer.write(query.get(i));
                writer.write(NEW_LINE);
            }
            // The empty line ends the header block; the body follows with nothing added after it.
            writer.write(NEW_LINE);

            if (post_body != null) {
                MyLog.d(DEBUG, TAG, post_body);
                writer.write(post_body);
            }
            writer.flush();

            MyLog.d(DEBUG, TAG, "send: Finish send request.");

            // isRead is a Boolean, so null unboxes into a NullPointerException that the catch
            // turns into -100.
            if (isRead) {
                MyLog.d(DEBUG, TAG, "send: Start receive response");
                reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
                mResponse = new ArrayList<String>();
                mResponseHeader = new ArrayList<String>();

                long startTime = System.currentTimeMillis();

                // Polls every 100 ms until data is buffered or read_timeout passes. For example,
                // 3000 allows about 30 polls, and 0 breaks on the first check.
                while (!reader.ready()) {
                    if ((System.currentTimeMillis() - startTime) >= read_timeout) {
                        break;
                    }
                    Thread.sleep(100);
                }
                // Still no data counts as failure: the exception is caught below and send returns
                // -100.
                if (!reader.ready()) {
                    MyLog.e(DEBUG, TAG, "Not ready!");
                    throw new Exception("Reader time out");
                }
                Boolean isHeader = true;
                String resultline;
                // Reads until the peer closes the stream, which ends an HTTP/1.0 reply; no socket
                // read timeout is set, so a silent open peer blocks here.
                for (resultline=reader.readLine(); resultline != null; resultline=reader.readLine()) {
                    MyLog.v(DEBUG, TAG, "read: Line " + resultline);
                    // Only the first empty line switches to body mode; later empty lines are kept.
                    // Example: "HTTP/1.0 200 OK", "A: b", "", "x", "" gives headers [status, "A:
                    // b"] and body ["x", ""].
                    if (isHeader && resultline.length() == 0) {
                        isHeader = false;
                    } else if (isHeader) {
                        mResponseHeader.add(resultline);
                    } else if (!isHeader) {
                        mResponse.add(resultline);
                    }
                }
                reader.close();
            }
            // Closed and nulled here so the finally block finds nothing left to close on success.
            writer.close();
            socket.close();
            socket = null;
            writer = null;
            reader = null;

            return 0;
        } catch (Exception e) {
            MyLog.w(DEBUG, TAG, "send: Exception\n", e);
            return -100;
        } finally {
            // Runs after every return in the try, closing whatever is still open and ignoring
            // close errors.
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception e) {
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                }
            }
            if (socket != null) {
                try {
                    socket.close();
                } catch (Exception e) {
                    MyLog.w(DEBUG, TAG, "send: Exception on socket close at finally block\n", e);
                }
            }
        }
    }

}
