package com.garnorex.base.webservice.server;

import android.content.Context;
import android.net.Uri;

import com.garnorex.base.application.AppContextHolder;
import com.garnorex.base.webservice.event.ServerStatusEvent;
import com.garnorex.base.webservice.utils.WebServiceLogger;
import com.garnorex.serviceinterface.prefs.SharePreferenceUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import timber.log.Timber;

/**
 * The app's local web server: serves the web bundle under getFilesDir()/web over HTTPS on
 * 127.0.0.1 at the port of pref "serverport" (default 9999). A plain class, not an Android
 * Service: start() opens the socket on its own thread. Every start, restart and stop ends in a
 * ServerStatusEvent (1 start, 2 stop, 3 error, 4 port error, 5 restart on a new port).
 * The certificate is a self-signed one for 127.0.0.1 shipped in assets/webservice/localhost.p12.
 */
public class CoreService {

    /**
     * Values of serverState: STOPPED after stop or a failed open, STARTING from a start request
     * until open finishes, and RUNNING once the socket is bound.
     */
    public static final int STATE_STOPPED = 0;
    public static final int STATE_STARTING = 1;
    public static final int STATE_RUNNING = 2;

    /**
     * Public and volatile because caller threads, the lifecycle thread and the accept thread all
     * set it, and it is read without locks.
     */
    public static volatile int serverState = STATE_STOPPED;

    private static final String TAG = "CoreService";
    private static final String HOST = "127.0.0.1";
    private static final int DEFAULT_PORT = 9999;
    private static final String KEYSTORE_ASSET = "webservice/localhost.p12";
    private static final char[] KEYSTORE_PASSWORD = "localhost".toCharArray();
    // An idle keep-alive connection is closed after this many milliseconds.
    private static final int IDLE_TIMEOUT = 15000;

    /**
     * Keyed by lower-case file extension without the dot; contentType falls back to
     * application/octet-stream for any extension not listed.
     */
    private static final Map<String, String> CONTENT_TYPES = new HashMap<>();

    static {
        CONTENT_TYPES.put("html", "text/html; charset=utf-8");
        CONTENT_TYPES.put("htm", "text/html; charset=utf-8");
        CONTENT_TYPES.put("js", "application/javascript; charset=utf-8");
        CONTENT_TYPES.put("mjs", "application/javascript; charset=utf-8");
        CONTENT_TYPES.put("css", "text/css; charset=utf-8");
        CONTENT_TYPES.put("json", "application/json; charset=utf-8");
        CONTENT_TYPES.put("map", "application/json; charset=utf-8");
        CONTENT_TYPES.put("txt", "text/plain; charset=utf-8");
        CONTENT_TYPES.put("xml", "text/xml; charset=utf-8");
        CONTENT_TYPES.put("png", "image/png");
        CONTENT_TYPES.put("jpg", "image/jpeg");
        CONTENT_TYPES.put("jpeg", "image/jpeg");
        CONTENT_TYPES.put("gif", "image/gif");
        CONTENT_TYPES.put("webp", "image/webp");
        CONTENT_TYPES.put("svg", "image/svg+xml");
        CONTENT_TYPES.put("ico", "image/x-icon");
        CONTENT_TYPES.put("woff", "font/woff");
        CONTENT_TYPES.put("woff2", "font/woff2");
        CONTENT_TYPES.put("ttf", "font/ttf");
        CONTENT_TYPES.put("otf", "font/otf");
        CONTENT_TYPES.put("mp4", "video/mp4");
        CONTENT_TYPES.put("mp3", "audio/mpeg");
        CONTENT_TYPES.put("wav", "audio/wav");
        CONTENT_TYPES.put("wasm", "application/wasm");
    }

    // Start, restart and stop run one after another on this thread.
    private static final ExecutorService LIFECYCLE = Executors.newSingleThreadExecutor(r -> daemon(r, "CoreService"));
    /**
     * Unbounded pool: each accepted connection takes a thread, reusing idle ones, for as long as
     * serve keeps that connection open.
     */
    private static final ExecutorService WORKERS = Executors.newCachedThreadPool(r -> daemon(r, "CoreService-conn"));

    private static volatile ServerSocket serverSocket;
    private static volatile Context context;
    /**
     * Holds the last port that open read from the pref. It is kept even when binding fails, so
     * getUrl and posted events name the port that was tried.
     */
    private static volatile int port = DEFAULT_PORT;

    /**
     * Starts the server. When it already runs, SERVER_START is posted again; while a start is
     * pending nothing more is done.
     */
    public static void start(String from) {
        context = AppContextHolder.getContext().getApplicationContext();
        log("start, from " + from + ", state=" + serverState);
        // A second start while the first is still queued returns here. A start while RUNNING
        // leaves the state as it is and only re-posts SERVER_START from the queued task.
        if (serverState == STATE_STARTING) {
            return;
        }
        if (serverState == STATE_STOPPED) {
            serverState = STATE_STARTING;
        }
        // Decided on the lifecycle thread, after any stop queued before.
        LIFECYCLE.execute(() -> {
            if (serverSocket != null) {
                post(ServerStatusEvent.SERVER_START);
            } else {
                open(ServerStatusEvent.SERVER_START);
            }
        });
    }

    /**
     * Closes the server and opens it again on the port of pref "serverport"; posts SERVER_START.
     */
    public static void restart(String from) {
        context = AppContextHolder.getContext().getApplicationContext();
        log("restart, from " + from);
        // Set before queueing, so start calls made in the meantime return early instead of
        // queueing a second open.
        serverState = STATE_STARTING;
        LIFECYCLE.execute(() -> {
            close();
            open(ServerStatusEvent.SERVER_START);
        });
    }

    /**
     * Closes the server; posts SERVER_STOPPED.
     */
    public static void stop(String from) {
        log("stop, from " + from);
        // serverState changes only on the lifecycle thread, after any start or restart queued
        // earlier has run, so a stop takes effect over requests made before it.
        LIFECYCLE.execute(() -> {
            close();
            serverState = STATE_STOPPED;
            post(ServerStatusEvent.SERVER_STOPPED);
        });
    }

    /**
     * Moves the server to a free port, stores it in pref "serverport" and posts SERVER_RESTART.
     */
    public static void updatePort(String from) {
        context = AppContextHolder.getContext().getApplicationContext();
        log("updatePort, from " + from);
        serverState = STATE_STARTING;
        LIFECYCLE.execute(() -> {
            close();
            // Port 0 lets the system choose a free port. The probe is closed at once so open can
            // bind the same number. If the probe fails, the old pref port is kept.
            try (ServerSocket probe = new ServerSocket(0, 1, InetAddress.getByName(HOST))) {
                SharePreferenceUtils.setPrefInt(context, "serverport", probe.getLocalPort());
            } catch (IOException e) {
                log("updatePort: no free port, " + e);
            }
            open(ServerStatusEvent.SERVER_RESTART);
        });
    }

    /**
     * The site's address, e.g. https://127.0.0.1:9999.
     */
    public static String getUrl() {
        return "https://" + HOST + ":" + port;
    }

    /**
     * The key store holding the server's certificate (alias "localhost").
     */
    public static KeyStore loadKeyStore(Context context) throws Exception {
        // Loaded from the app's assets on each call. The stream is closed after loading, and load
        // errors propagate; open turns them into SERVER_ERROR.
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = context.getAssets().open(KEYSTORE_ASSET)) {
            keyStore.load(in, KEYSTORE_PASSWORD);
        }
        return keyStore;
    }

    private static void open(int successStatus) {
        Context ctx = context;
        // The pref is read on every open, so a port stored by updatePort takes effect here.
        port = SharePreferenceUtils.getPrefInt(ctx, "serverport", DEFAULT_PORT);
        try {
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(loadKeyStore(ctx), KEYSTORE_PASSWORD);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(kmf.getKeyManagers(), null, null);
            ServerSocket socket = sslContext.getServerSocketFactory().createServerSocket();
            socket.setReuseAddress(true);
            try {
                // Backlog of 50 pending connections. On failure the unbound socket is closed
                // before rethrowing, and a BindException reaches the port-in-use branch.
                socket.bind(new InetSocketAddress(InetAddress.getByName(HOST), port), 50);
            } catch (IOException e) {
                socket.close();
                throw e;
            }
            serverSocket = socket;
            // Other parts of the app build media urls from this pref.
            SharePreferenceUtils.setPrefInt(ctx, "serverport", port);
            serverState = STATE_RUNNING;
            // The accept loop gets this socket rather than the field, so it can later compare the
            // two and tell whether the socket was replaced or cleared.
            daemon(() -> accept(socket), "CoreService-accept").start();
            log("running at " + getUrl());
            post(successStatus);
        } catch (BindException e) {
            serverState = STATE_STOPPED;
            log("port " + port + " in use: " + e);
            post(ServerStatusEvent.SERVER_PORT_ERROR);
        } catch (Exception e) {
            serverState = STATE_STOPPED;
            log("start failed: " + e);
            post(ServerStatusEvent.SERVER_ERROR);
        }
    }

    /**
     * Closes the listening socket; the caller sets serverState.
     */
    private static void close() {
        // Clearing the field before closing makes accept see this socket as no longer current, so
        // a requested close posts no error.
        ServerSocket socket = serverSocket;
        serverSocket = null;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                Timber.tag(TAG).w(e);
            }
        }
    }

    private static void accept(ServerSocket socket) {
        try {
            while (true) {
                Socket client = socket.accept();
                WORKERS.execute(() -> serve(client));
            }
        } catch (IOException e) {
            // A socket closed by close() is no longer the current one; anything else is a failure.
            if (serverSocket == socket) {
                close();
                serverState = STATE_STOPPED;
                log("server failed: " + e);
                post(ServerStatusEvent.SERVER_ERROR);
            }
        }
    }

    /**
     * Answers GET and HEAD requests on one connection until it is closed or stays idle.
     */
    private static void serve(Socket socket) {
        try (Socket s = socket) {
            // Limits how long a read waits, so an idle keep-alive connection ends with
            // SocketTimeoutException after 15 seconds.
            s.setSoTimeout(IDLE_TIMEOUT);
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = new BufferedOutputStream(s.getOutputStream());
            while (true) {
                String requestLine = readLine(in);
                // End of stream, or a blank line where a request should start, ends the
                // connection.
                if (requestLine == null || requestLine.isEmpty()) {
                    return;
                }
                Map<String, String> headers = new HashMap<>();
                String line;
                while ((line = readLine(in)) != null && !line.isEmpty()) {
                    int colon = line.indexOf(':');
                    if (colon > 0) {
                        // Header names are lower-cased so lookups such as "range" and "connection"
                        // ignore case. A repeated header keeps its last value, and lines without a
                        // colon are dropped.
                        headers.put(line.substring(0, colon).trim().toLowerCase(Locale.US), line.substring(colon + 1).trim());
                    }
                }
                String[] parts = requestLine.split(" ");
                String method = parts[0];
                // Keep-alive is the default; only an explicit Connection: close turns it off.
                boolean keepAlive = !"close".equalsIgnoreCase(headers.get("connection"));
                if (!"GET".equals(method) && !"HEAD".equals(method)) {
                    // A request body is not read, so the connection cannot be reused.
                    sendStatus(out, 405, "Method Not Allowed", false);
                    return;
                }
                File file = resolve(parts.length > 1 ? parts[1] : "/");
                // HEAD gets the same headers as a GET 404, including the length of that body, but
                // no body is sent.
                if (file == null && "HEAD".equals(method)) {
                    writeHead(out, 404, "Not Found", "text/plain; charset=utf-8",
                            ("404 Not Found").getBytes(StandardCharsets.UTF_8).length, "", keepAlive);
                } else if (file == null) {
                    sendStatus(out, 404, "Not Found", keepAlive);
                } else {
                    sendFile(out, file, "HEAD".equals(method), headers.get("range"), keepAlive);
                }
                out.flush();
                if (!keepAlive) {
                    return;
                }
            }
        } catch (SocketTimeoutException e) {
            // idle connection
        } catch (IOException e) {
            Timber.tag(TAG).d("connection ended: %s", e.toString());
        }
    }

    /**
     * Maps a request target to a file under files/web: "/" and folders give their index.html, and
     * a missing path without an extension gives the site's index.html (a route of the page).
     * Returns null when nothing fits or the path leaves the site folder.
     */
    private static File resolve(String target) throws IOException {
        // Example: "/docs/a%20b.html?x=1#top" becomes "/docs/a b.html" and is then resolved
        // against files/web.
        String path = target;
        int cut = path.indexOf('?');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        cut = path.indexOf('#');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        path = Uri.decode(path);
        File root = new File(context.getFilesDir(), "web").getCanonicalFile();
        // Canonical paths collapse ".." and links, so a target such as "/../x" lands outside root
        // and the check below returns null. Comparing against root plus a separator stops a
        // sibling folder such as "webx" from passing as inside root.
        File file = new File(root, path).getCanonicalFile();
        if (!file.equals(root) && !file.getPath().startsWith(root.getPath() + File.separator)) {
            return null;
        }
        if (file.isDirectory()) {
            file = new File(file, "index.html");
        }
        // "/settings" with no matching file falls back to the root index.html, while a missing
        // "/app.js" stays missing and gives 404.
        if (!file.isFile() && !file.getName().contains(".")) {
            file = new File(root, "index.html");
        }
        return file.isFile() ? file : null;
    }

    private static void sendFile(OutputStream out, File file, boolean headOnly, String range, boolean keepAlive) throws IOException {
        long length = file.length();
        long start = 0;
        long end = length - 1;
        boolean partial = false;
        // A single range "bytes=a-b", "bytes=a-" or "bytes=-n" (video seeking).
        if (range != null && range.startsWith("bytes=") && !range.contains(",")) {
            // For a 1000-byte file, "bytes=100-199" gives 100..199, "bytes=900-" gives 900..999
            // and "bytes=-200" gives the last 200 bytes, 800..999. The -1 limit keeps the empty
            // part after a trailing dash.
            String[] bounds = range.substring(6).trim().split("-", -1);
            try {
                if (bounds[0].isEmpty()) {
                    start = Math.max(0, length - Long.parseLong(bounds[1]));
                } else {
                    start = Long.parseLong(bounds[0]);
                    if (!bounds[1].isEmpty()) {
                        // An end past the file is clamped to the last byte, so "bytes=0-5000" on a
                        // 1000-byte file serves 0..999.
                        end = Math.min(end, Long.parseLong(bounds[1]));
                    }
                }
                partial = true;
            } catch (NumberFormatException e) {
                start = 0;
                end = length - 1;
            }
            // "bytes=1000-" on a 1000-byte file, or "bytes=500-100", gets 416 with the total
            // length and no body.
            if (partial && (start >= length || start > end)) {
                writeHead(out, 416, "Range Not Satisfiable", "text/plain", 0,
                        "Content-Range: bytes */" + length + "\r\n", keepAlive);
                return;
            }
        }
        // For an empty file with no range, end is -1 and count is 0, so only the head is sent.
        long count = end - start + 1;
        String extra = "Accept-Ranges: bytes\r\n"
                + (partial ? "Content-Range: bytes " + start + "-" + end + "/" + length + "\r\n" : "");
        writeHead(out, partial ? 206 : 200, partial ? "Partial Content" : "OK", contentType(file.getName()), count, extra, keepAlive);
        if (headOnly) {
            return;
        }
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            raf.seek(start);
            byte[] buffer = new byte[16 * 1024];
            long left = count;
            while (left > 0) {
                // Reads at most the bytes still owed, so the last chunk stops exactly at end. The
                // cast stays within int because the 16 KB buffer size bounds it.
                int n = raf.read(buffer, 0, (int) Math.min(buffer.length, left));
                if (n < 0) {
                    break;
                }
                out.write(buffer, 0, n);
                left -= n;
            }
        }
    }

    private static void sendStatus(OutputStream out, int code, String reason, boolean keepAlive) throws IOException {
        // The body is the code and reason, for example "404 Not Found", and its byte length goes
        // into Content-Length.
        byte[] body = (code + " " + reason).getBytes(StandardCharsets.UTF_8);
        writeHead(out, code, reason, "text/plain; charset=utf-8", body.length, "", keepAlive);
        out.write(body);
        out.flush();
    }

    private static void writeHead(OutputStream out, int code, String reason, String contentType, long length,
                                  String extraHeaders, boolean keepAlive) throws IOException {
        String head = "HTTP/1.1 " + code + " " + reason + "\r\n"
                + "Content-Type: " + contentType + "\r\n"
                + "Content-Length: " + length + "\r\n"
                + "Cache-Control: no-cache\r\n"
                + extraHeaders
                + "Connection: " + (keepAlive ? "keep-alive" : "close") + "\r\n\r\n";
        // The status line and headers are plain text written as ISO-8859-1. Each extra header must
        // already end in CRLF, and the blank line that closes the head comes last.
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
    }

    private static String contentType(String name) {
        int dot = name.lastIndexOf('.');
        // Uses the text after the last dot, lower-cased. "app.min.JS" gives the JavaScript type,
        // while "README" or "file." gives application/octet-stream.
        String type = dot < 0 ? null : CONTENT_TYPES.get(name.substring(dot + 1).toLowerCase(Locale.US));
        return type != null ? type : "application/octet-stream";
    }

    /**
     * One line of the request head without its CRLF; null at the end of the stream.
     */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1) {
            if (b == '\n') {
                break;
            }
            if (b != '\r') {
                line.write(b);
            }
            // Caps a line at 8192 bytes, so a single head line cannot grow the buffer without
            // limit.
            if (line.size() > 8192) {
                throw new IOException("request line too long");
            }
        }
        // A final line without LF is still returned; null comes back only when the stream ended
        // before any byte was read. An empty string is a blank line, which ends the headers.
        if (b == -1 && line.size() == 0) {
            return null;
        }
        return line.toString("ISO-8859-1");
    }

    private static void post(int status) {
        EventBus.getDefault().post(new ServerStatusEvent(status, getUrl()));
    }

    private static void log(String message) {
        WebServiceLogger.getInstance().log(context, "CoreService " + message);
    }

    private static Thread daemon(Runnable r, String name) {
        Thread thread = new Thread(r, name);
        thread.setDaemon(true);
        return thread;
    }
}
