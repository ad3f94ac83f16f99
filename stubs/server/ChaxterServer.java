// Replacement of the app's SOAP server: HTTP, the SOAP 1.1 frame and dispatch, multipart uploads and the Uploads files.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ChaxterServer {
    static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    static final String TEMPURI = "http://tempuri.org/";

    /** One operation: answers a String (text reply), a Rows (DataSet reply) or null (nil Result). */
    public interface Op {
        Object run(Req r) throws Exception;
    }

    /** Thrown when the un/pwd headers (or UserID/SessionKey parts) name no live session. */
    static class AuthFailed extends RuntimeException {
    }

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    final Store store;
    final Path uploads;
    private final Map<String, Op> ops = new HashMap<>();
    private final Set<String> dataSetOps = new HashSet<>();
    private final Map<String, Op> uploadOps = new HashMap<>();
    /** The operations of each part of the app, with the state that only they keep. */
    final ProfileOps profile;
    final FeedOps feed;
    final EventOps events;
    final ChatOps chat;
    final NetworkOps network;

    private ChaxterServer(int port) throws IOException {
        store = new Store(Paths.get(System.getProperty("chaxter.data", "stubs/server")));
        String dir = System.getProperty("chaxter.uploads");
        uploads = (dir != null ? Files.createDirectories(Paths.get(dir)) : Files.createTempDirectory("chaxter-uploads"))
                .toAbsolutePath().normalize();
        AccountOps.register(this);
        profile = new ProfileOps(this);
        feed = new FeedOps(this);
        events = new EventOps(this);
        chat = new ChatOps(this);
        network = new NetworkOps(this);
        http = HttpServer.create(new InetSocketAddress(port), 0);
        http.createContext("/nativesrv/", this::handle);
        http.createContext("/customsearch/v1", CustomSearch::handle);
        http.setExecutor(pool);
        http.start();
    }

    public static ChaxterServer start(int port) {
        try {
            return new ChaxterServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/nativesrv";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("chaxter.port", 8080);
        System.out.println(start(port).getBaseUrl());
    }

    /** Registers a SOAP operation answering text (an auth failure answers false|1395). */
    void text(String name, Op op) {
        ops.put(name, op);
    }

    /** Registers a SOAP operation answering a DataSet (an auth failure answers a nil Result). */
    void table(String name, Op op) {
        ops.put(name, op);
        dataSetOps.add(name);
    }

    /** Registers a fileupload.asmx operation (name matched case-insensitively). */
    void upload(String name, Op op) {
        uploadOps.put(name.toLowerCase(), op);
    }

    /** A request: operation, parameters (SOAP body children or multipart text parts), headers, files. */
    public static class Req {
        final ChaxterServer server;
        final String op;
        final Map<String, String> params = new LinkedHashMap<>();
        final Map<String, List<byte[]>> files = new HashMap<>();
        String un, pwd, ua;

        Req(ChaxterServer server, String op) {
            this.server = server;
            this.op = op;
        }

        /** The parameter's text; "" when missing or nil. */
        String p(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        byte[] file(String name) {
            List<byte[]> l = files.get(name);
            return l == null || l.isEmpty() ? null : l.get(0);
        }

        Store store() {
            return server.store;
        }

        /** The signed-in caller named by the session headers. */
        Store.Account me() {
            Store.Account a = server.store.session(un, pwd);
            if (a == null) {
                throw new AuthFailed();
            }
            return a;
        }

        /** The signed-in caller, who must also be the user the parameter names. */
        Store.Account me(String param) {
            Store.Account a = me();
            if (!a.id.equals(p(param).trim())) {
                throw new AuthFailed();
            }
            return a;
        }
    }

    /** DataSet rows, each an ordered column map; null values leave the column out. */
    public static class Rows {
        final List<String> tables = new ArrayList<>();
        final List<Map<String, ?>> rows = new ArrayList<>();

        /** Adds a "Table" row from (column, value) pairs. */
        Rows row(Object... pairs) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (int i = 0; i < pairs.length; i += 2) {
                m.put(String.valueOf(pairs[i]), pairs[i + 1]);
            }
            return row("Table", m);
        }

        Rows row(String table, Map<String, ?> cols) {
            tables.add(table);
            rows.add(cols);
            return this;
        }

        String xml() {
            // The schema is written empty and the rows carry no diffgr:id or msdata:rowOrder
            // attributes, unlike a .NET DataSet, whose serialized diffgram holds the full table
            // schema before the data and tags each row with those attributes.
            StringBuilder sb = new StringBuilder("<xs:schema id=\"NewDataSet\" xmlns:xs=\"http://www.w3.org/2001/XMLSchema\"/>"
                    + "<diffgr:diffgram xmlns:diffgr=\"urn:schemas-microsoft-com:xml-diffgram-v1\"><NewDataSet xmlns=\"\">");
            for (int i = 0; i < rows.size(); i++) {
                sb.append('<').append(tables.get(i)).append('>');
                for (Map.Entry<String, ?> c : rows.get(i).entrySet()) {
                    if (c.getValue() != null) {
                        sb.append('<').append(c.getKey()).append('>').append(esc(String.valueOf(c.getValue())))
                                .append("</").append(c.getKey()).append('>');
                    }
                }
                sb.append("</").append(tables.get(i)).append('>');
            }
            return sb.append("</NewDataSet></diffgr:diffgram>").toString();
        }
    }

    private void handle(HttpExchange x) throws IOException {
        try {
            String path = x.getRequestURI().getPath().substring("/nativesrv/".length());
            String lower = path.toLowerCase();
            if ("POST".equals(x.getRequestMethod()) && lower.equals("service.svc/soap")) {
                soap(x);
            } else if ("POST".equals(x.getRequestMethod()) && lower.startsWith("fileupload.asmx/")) {
                upload(x, path.substring("fileupload.asmx/".length()));
            } else if ("GET".equals(x.getRequestMethod()) && path.startsWith("Uploads/")) {
                file(x, path.substring("Uploads/".length()));
            } else {
                send(x, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(x, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            x.close();
        }
    }

    private void soap(HttpExchange x) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        Element env = f.newDocumentBuilder().parse(x.getRequestBody()).getDocumentElement();
        Req r = null;
        Map<String, String> headers = new HashMap<>();
        for (Element part : children(env)) {
            if ("Header".equals(part.getLocalName())) {
                for (Element h : children(part)) {
                    headers.put(h.getLocalName().trim(), h.getTextContent());
                }
            } else if ("Body".equals(part.getLocalName()) && !children(part).isEmpty()) {
                Element body = children(part).get(0);
                r = new Req(this, body.getLocalName().trim());
                for (Element p : children(body)) {
                    r.params.put(p.getLocalName().trim(), "true".equals(p.getAttributeNS(XSI, "nil")) ? null : p.getTextContent());
                }
            }
        }
        Op op = r == null ? null : ops.get(r.op);
        if (op == null) {
            String fault = "<v:Fault><faultcode>v:Client</faultcode><faultstring>Unknown operation "
                    + esc(r == null ? "" : r.op) + "</faultstring></v:Fault>";
            send(x, 500, "text/xml; charset=utf-8", envelope(fault));
            return;
        }
        r.un = headers.get("un");
        r.pwd = headers.get("pwd");
        r.ua = headers.get("ua");
        Object result;
        synchronized (this) {
            try {
                result = op.run(r);
            } catch (AuthFailed e) {
                result = dataSetOps.contains(r.op) ? null : "false|1395";
            }
        }
        String inner = result == null ? "<" + r.op + "Result i:nil=\"true\" xmlns:i=\"" + XSI + "\"/>"
                : "<" + r.op + "Result>" + (result instanceof Rows ? ((Rows) result).xml() : esc(result.toString()))
                + "</" + r.op + "Result>";
        send(x, 200, "text/xml; charset=utf-8",
                envelope("<" + r.op + "Response xmlns=\"" + TEMPURI + "\">" + inner + "</" + r.op + "Response>"));
    }

    private static byte[] envelope(String body) {
        return ("<?xml version=\"1.0\" encoding=\"utf-8\"?><v:Envelope xmlns:v=\"" + ENV + "\"><v:Body>" + body
                + "</v:Body></v:Envelope>").getBytes(StandardCharsets.UTF_8);
    }

    private static List<Element> children(Element e) {
        List<Element> l = new ArrayList<>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                l.add((Element) n);
            }
        }
        return l;
    }

    private void upload(HttpExchange x, String name) throws Exception {
        Op op = uploadOps.get(name.toLowerCase());
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(x.getRequestHeaders().getFirst("Content-Type")));
        if (op == null || !m.find()) {
            send(x, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Req r = new Req(this, name);
        multipart(x.getRequestBody().readAllBytes(), m.group(1), r);
        r.un = r.p("UserID").trim();
        r.pwd = r.p("SessionKey");
        Object result;
        synchronized (this) {
            try {
                result = op.run(r);
            } catch (AuthFailed e) {
                result = "false|" + r.un + "|1395";
            }
        }
        send(x, 200, "text/xml; charset=utf-8", ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n<string xmlns=\"" + TEMPURI
                + "\">" + esc(String.valueOf(result)) + "</string>").getBytes(StandardCharsets.UTF_8));
    }

    /** Splits a multipart/form-data body: text parts into params (first wins), file parts into files. */
    private static void multipart(byte[] body, String boundary, Req r) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0 && pos + delim.length + 2 <= body.length && body[pos + delim.length] != '-') {
            int start = pos + delim.length + 2;
            int next = indexOf(body, delim, start);
            int hdrEnd = indexOf(body, blank, start);
            if (next < 0 || hdrEnd < 0 || hdrEnd > next) {
                return;
            }
            String headers = new String(body, start, hdrEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, hdrEnd + 4, next - 2);
            Matcher name = Pattern.compile("[;\\s]name=\"([^\"]*)\"").matcher(headers);
            if (name.find()) {
                if (headers.contains("filename=")) {
                    r.files.computeIfAbsent(name.group(1), k -> new ArrayList<>()).add(data);
                } else {
                    r.params.putIfAbsent(name.group(1), new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) {
                if (a[i + j] != b[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** Stores an uploaded file at Uploads/{rel}. */
    void save(String rel, byte[] data) throws IOException {
        Path p = uploads.resolve(rel).normalize();
        Files.createDirectories(p.getParent());
        Files.write(p, data);
    }

    /** The stored file at a path relative to the site ("Uploads/..."), else null. */
    byte[] read(String path) throws IOException {
        Path p = uploads.resolve(path.replaceFirst("^Uploads/", "")).normalize();
        return path.startsWith("Uploads/") && p.startsWith(uploads) && Files.isRegularFile(p) ? Files.readAllBytes(p) : null;
    }

    private void file(HttpExchange x, String rel) throws IOException {
        Matcher m = Pattern.compile("interests/(\\d+)\\.png").matcher(rel);
        byte[] data = null;
        if (m.matches() && store.interest(m.group(1)) != null) {
            data = png(Integer.parseInt(m.group(1)));
        } else {
            data = read("Uploads/" + rel);
        }
        if (data == null) {
            send(x, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String ext = rel.substring(rel.lastIndexOf('.') + 1).toLowerCase();
        send(x, 200, ext.equals("png") ? "image/png" : ext.equals("jpg") ? "image/jpeg" : ext.equals("mp4") ? "video/mp4"
                : "application/octet-stream", data);
    }

    /** A 64x64 PNG of one solid colour picked from the id. */
    static byte[] png(int id) {
        int h = id * 0x9E3779B1;
        byte r = (byte) (64 + (h >>> 24) % 160), g = (byte) (64 + (h >>> 16 & 0xff) % 160), b = (byte) (64 + (h >>> 8 & 0xff) % 160);
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            for (int y = 0; y < 64; y++) {
                z.write(0);
                for (int x = 0; x < 64; x++) {
                    z.write(new byte[] {r, g, b});
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(64).putInt(64).put((byte) 8).put((byte) 2).array());
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(t);
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    static void send(HttpExchange x, int code, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, body.length);
        try (OutputStream os = x.getResponseBody()) {
            os.write(body);
        }
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
