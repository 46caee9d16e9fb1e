// Stand-in for the municipality's API server (Gmina Barlinek, unit 47), for development and tests only:
// a JDK HttpsServer on localhost answering the app's calls from stubs/server/data.json, and serving
// generated images, files and an endless audio stream. Not the real server.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Start with {@link #start()} (port from -Dstubserver.port, default 8443) or {@link #start(int)}; a second
 * call in the same class loader does nothing. {@link #reset()} reloads data.json and forgets all state.
 * System properties: stubserver.port, stubserver.keystore (default target/stubserver/keystore.p12),
 * stubserver.password (default changeit), stubserver.data (default stubs/server/data.json).
 */
public final class StubServer {
    private static HttpsServer server;
    private static volatile Api api;
    private static String base;
    private static boolean verbose;
    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");

    private StubServer() {
    }

    public static void main(String[] args) throws InterruptedException {
        verbose = true;
        start();
        System.out.println("Stand-in API server at " + base + " (data " + dataFile() + "), Ctrl+C stops it");
        Thread.currentThread().join();
    }

    public static synchronized void start() {
        start(Integer.getInteger("stubserver.port", 8443));
    }

    public static synchronized void start(int port) {
        if (server != null) return;
        try {
            char[] password = System.getProperty("stubserver.password", "changeit").toCharArray();
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(Paths.get(System.getProperty("stubserver.keystore",
                    root().resolve("target/stubserver/keystore.p12").toString())))) {
                keyStore.load(in, password);
            }
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keyStore, password);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(keyManagers.getKeyManagers(), null, null);
            base = "https://localhost:" + port + "/";
            reset();
            HttpsServer s = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
            s.setHttpsConfigurator(new HttpsConfigurator(ssl));
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stubserver");
                t.setDaemon(true);
                return t;
            }));
            s.createContext("/", StubServer::handle);
            s.start();
            server = s;
        } catch (Exception e) {
            throw new IllegalStateException("Stand-in API server could not start on port " + port + ": " + e, e);
        }
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    /** Reloads data.json and drops users, tokens, votes, uploads and every other stored state. */
    public static synchronized void reset() {
        if (base == null) base = "https://localhost:" + Integer.getInteger("stubserver.port", 8443) + "/";
        try {
            String json = new String(Files.readAllBytes(dataFile()), UTF_8).replace("{base}", base);
            api = new Api(base, new Gson().fromJson(json, JsonObject.class));
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + dataFile(), e);
        }
    }

    /** The state of the running server, for tests that check what was stored. */
    public static Api api() {
        return api;
    }

    public static String baseUrl() {
        return base;
    }

    private static Path dataFile() {
        return Paths.get(System.getProperty("stubserver.data", root().resolve("stubs/server/data.json").toString()));
    }

    private static Path root() {
        try {
            Path classes = Paths.get(StubServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            if (classes.endsWith(Paths.get("target", "test-classes"))) return classes.getParent().getParent();
        } catch (Exception ignored) {
            // no code source under some class loaders: fall back to the working directory
        }
        return Paths.get("").toAbsolutePath();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring(1);
            Map<String, String> params = new HashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            byte[] body = exchange.getRequestBody().readAllBytes();
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            if (contentType != null && contentType.startsWith("multipart/")) {
                parseMultipart(body, contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", ""), params, files);
            } else if (body.length > 0) {
                parseForm(new String(body, UTF_8), params);
            }
            if (verbose) System.out.println(exchange.getRequestMethod() + " /" + path + " " + params.keySet());
            Api current = api;
            String name = path.substring(path.lastIndexOf('/') + 1);
            if (path.startsWith("img/")) {
                send(exchange, 200, "image/png", png(name));
            } else if (path.startsWith("files/")) {
                if (name.endsWith(".pdf")) send(exchange, 200, "application/pdf", pdf("Gmina Barlinek - " + name));
                else if (name.endsWith(".png")) send(exchange, 200, "image/png", png(name));
                else send(exchange, 200, "text/plain; charset=utf-8", ("Gmina Barlinek: " + name + "\n").getBytes(UTF_8));
            } else if (path.startsWith("radio/stream/")) {
                stream(exchange);
            } else if (path.startsWith("uploads/") && current.uploads.containsKey(name)) {
                send(exchange, 200, "image/jpeg", current.uploads.get(name));
            } else if (path.equals("terms") || path.equals("privacy_policy")) {
                send(exchange, 200, "text/html; charset=utf-8", current.page(path).getBytes(UTF_8));
            } else {
                JsonObject reply = current.handle(path, params, files);
                if (reply == null) send(exchange, 404, "text/plain", "Not found".getBytes(UTF_8));
                else send(exchange, 200, "application/json; charset=utf-8", reply.toString().getBytes(UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(UTF_8));
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void parseForm(String raw, Map<String, String> params) {
        if (raw == null) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (pair.isEmpty()) continue;
            try {
                params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
            } catch (IllegalArgumentException e) {
                params.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
            }
        }
    }

    /**
     * Parsed by hand because the app's body is not strict multipart: the boundary y*a*r is unquoted, an empty
     * part precedes the file, and the file part has the disposition "file" (see io/Downloader.sendFileToServer).
     */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> params, Map<String, byte[]> files) {
        for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + boundary), -1)) {
            if (part.startsWith("\r\n")) part = part.substring(2);
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split);
            String value = part.substring(split + 4);
            if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
            Matcher name = NAME.matcher(head);
            if (!name.find()) continue;
            if (head.contains("filename=")) files.put(name.group(1), value.getBytes(ISO_8859_1));
            else params.put(name.group(1), new String(value.getBytes(ISO_8859_1), UTF_8));
        }
    }

    /** A 64x64 checkerboard PNG in a colour taken from the name. */
    static byte[] png(String name) throws IOException {
        int size = 64, colour = name.hashCode() | 0x404040;
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflater = new DeflaterOutputStream(pixels)) {
            for (int y = 0; y < size; y++) {
                deflater.write(0);
                for (int x = 0; x < size; x++) {
                    int rgb = (x / 16 + y / 16) % 2 == 0 ? colour : 0xF0F0F0;
                    deflater.write(new byte[]{(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put(new byte[]{8, 2, 0, 0, 0}).array());
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(ISO_8859_1));
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(type.getBytes(ISO_8859_1));
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /** A one-page PDF showing the given (ASCII) text. */
    static byte[] pdf(String text) {
        String stream = "BT /F1 16 Tf 50 780 Td (" + text.replaceAll("[^ -~]|[()\\\\]", "") + ") Tj ET";
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(ISO_8859_1);
    }

    /** A live station: a WAV that never ends, half a minute at once, then a second each second until the player hangs up. */
    private static void stream(HttpExchange exchange) throws IOException, InterruptedException {
        exchange.getResponseHeaders().set("Content-Type", "audio/wav");
        exchange.sendResponseHeaders(200, 0);
        byte[] start = wav(30);
        ByteBuffer.wrap(start).order(ByteOrder.LITTLE_ENDIAN).putInt(4, Integer.MAX_VALUE).putInt(40, Integer.MAX_VALUE - 36);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(start);
            while (true) {
                out.flush();
                Thread.sleep(1000);
                out.write(start, 44, 8000);
            }
        } catch (IOException hungUp) {
            // the player stopped or released the stream
        }
    }

    /** A WAV of a quiet 440 Hz tone (8 kHz, 8-bit mono). */
    static byte[] wav(int seconds) {
        int rate = 8000, samples = rate * seconds;
        ByteBuffer wav = ByteBuffer.allocate(44 + samples).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(ISO_8859_1)).putInt(36 + samples).put("WAVEfmt ".getBytes(ISO_8859_1)).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes(ISO_8859_1)).putInt(samples);
        for (int i = 0; i < samples; i++) wav.put((byte) (128 + 30 * Math.sin(2 * Math.PI * 440 * i / rate)));
        return wav.array();
    }
}
