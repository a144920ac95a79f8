// Stand-in for the developers' log server that the debug tools upload logs to (pref logServer), on
// 127.0.0.1. POST /upload.php takes a multipart form with one file part "file", keeps the file
// under its name and answers {"code":200,"filename":name}; a request without a file part gets
// {"code":400}.
package standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LogServer extends StandInServer {

    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    private LogServer() throws IOException {
        super(0, null);
        server.createContext("/upload.php", this::upload);
    }

    public static LogServer start() throws IOException {
        LogServer standIn = new LogServer();
        standIn.server.start();
        return standIn;
    }

    /** The uploaded files, by name. */
    public Map<String, byte[]> files() {
        return files;
    }

    private void upload(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        JSONObject answer = new JSONObject();
        try {
            int at = type.indexOf("boundary=");
            byte[] boundary = ("\r\n--" + type.substring(at + "boundary=".length())).getBytes(StandardCharsets.ISO_8859_1);
            String text = new String(body, StandardCharsets.ISO_8859_1);
            int part = text.indexOf("name=\"file\"");
            int nameAt = text.indexOf("filename=\"", part);
            int start = text.indexOf("\r\n\r\n", part);
            if (at < 0 || part < 0 || nameAt < 0 || start < 0) {
                answer.put("code", 400);
            } else {
                String name = text.substring(nameAt + 10, text.indexOf('"', nameAt + 10));
                int end = text.indexOf(new String(boundary, StandardCharsets.ISO_8859_1), start + 4);
                files.put(name, Arrays.copyOfRange(body, start + 4, end < 0 ? body.length : end));
                answer.put("code", 200).put("filename", name);
            }
        } catch (Exception e) {
            throw new IOException(e);
        }
        send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }
}
