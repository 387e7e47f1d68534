/*
 * Stand-in for the document server, which can't be had here. It uses only the JDK, listens on
 * 127.0.0.1 and answers from what each request holds, with no fixed answers:
 *
 *   /ocr/addOcrDataToServer    OCR data: the document type and country it was sent, and what it could
 *                              check of the images (OCR_VALIDATION_STRING); it reads no text.
 *   /ocr/ocrAndLiveness        the same OCR data, with a liveness entry for each side of the document.
 *   /ocr/checkDocumentLiveness a liveness entry for each side sent.
 *   /ocr/checkHologram         the two clips of the hologram check (see checkHologram).
 *   /log/addLog                keeps the last session log it got; GET /log/last gives it back.
 *
 * A request without a transaction id fails with ERR_TRANSACTION_NOT_FOUND. Each image the document
 * type needs must be there (else ERR_DOCUMENT_LIVENESS_DOCUMENT_PHOTO_NOT_FOUND) and decode as an
 * image (else ERR_IMAGE_NOT_DECODED). Liveness is computed from the image's grey values: the score
 * is their standard deviation over 64 (capped at 1), since a flat copy of a card has little
 * contrast; under 0.2 it fails with ERR_DOCUMENT_LIVENESS_THRESHOLD_ERROR.
 *
 * Run on its own: java stubs/server/documentserver/DocumentServer.java 8080
 */
package documentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

import javax.imageio.ImageIO;

public class DocumentServer {

    private static final Pattern STRING_MEMBER = Pattern.compile("\"([^\"]+)\"\\s*:\\s*\"((?:[^\"\\\\]++|\\\\.)*+)\"");
    private static final double LIVENESS_THRESHOLD = 0.2;

    private final HttpServer server;
    private volatile String lastLog;

    private DocumentServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Throwable e) {
                e.printStackTrace();
                throw new IOException(e);
            }
        });
        server.start();
    }

    public static DocumentServer start(int port) throws IOException {
        return new DocumentServer(port);
    }

    public static void main(String[] args) throws IOException {
        DocumentServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Document server stand-in on " + server.url());
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The body of the last session log posted, or null. */
    public String lastLog() {
        return lastLog;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        String reply;
        switch (path) {
            case "/log/addLog":
                lastLog = new String(body, StandardCharsets.UTF_8);
                reply = "{\"message\":\"MSG_LOG_SAVED\"}";
                break;
            case "/log/last":
                reply = lastLog == null ? "{}" : lastLog;
                break;
            case "/ocr/checkHologram":
                String[] answer = checkHologram(multipart(exchange.getRequestHeaders().getFirst("Content-Type"), body));
                status = Integer.parseInt(answer[0]);
                reply = answer[1];
                break;
            case "/ocr/addOcrDataToServer":
            case "/ocr/ocrAndLiveness":
            case "/ocr/checkDocumentLiveness":
                reply = document(path, strings(new String(body, StandardCharsets.UTF_8)));
                break;
            default:
                status = 404;
                reply = "{\"message\":\"ERR_NOT_FOUND\",\"response\":null}";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String document(String path, Map<String, String> request) {
        String transactionId = request.get("transactionId");
        if (transactionId == null || transactionId.isEmpty()) {
            return "{\"message\":\"ERR_TRANSACTION_NOT_FOUND\",\"response\":null}";
        }
        String type = request.get("65");
        // The image keys of each request: ID card 50/51, passport 54, driver licence 59/60, and
        // liveness alone 136/139.
        String[] keys = path.equals("/ocr/checkDocumentLiveness") ? new String[]{"136", "139"}
                : "OCR_PASSPORT_UPLOAD".equals(type) ? new String[]{"54"}
                : "OCR_DRIVER_LICENCE_UPLOAD".equals(type) ? new String[]{"59", "60"}
                : new String[]{"50", "51"};
        List<String> sides = new ArrayList<>();
        for (String key : keys) {
            sides.add(side(request.get(key)));
        }
        if (path.equals("/ocr/checkDocumentLiveness")) {
            if (request.get("136") == null && request.get("139") == null) {
                return "{\"message\":\"ERR_NO_LIVENESS_PROVIDED\",\"response\":null}";
            }
            return "{\"message\":\"MSG_DOCUMENT_LIVENESS_CHECKED\",\"response\":{" + liveness(sides, request.get("136") != null, request.get("139") != null) + "}}";
        }
        Map<String, String> data = new LinkedHashMap<>();
        data.put("65", type);
        if (request.get("66") != null) {
            data.put("66", request.get("66"));
        }
        String error = null;
        StringBuilder validation = new StringBuilder();
        for (int i = 0; i < keys.length; i++) {
            String side = sides.get(i);
            validation.append(i == 0 ? "" : ", ").append(keys[i]).append('=').append(side.startsWith("ERR_") ? side : side.split(" ")[0]);
            if (error == null && side.startsWith("ERR_")) {
                error = side;
            }
        }
        if (error != null) {
            data.put("42", error);
        } else {
            data.put("153", validation.toString());
        }
        String ocr = "{\"message\":\"" + (error == null ? "MSG_OCR_SUCCESS" : error) + "\",\"response\":{\"data\":" + json(data) + "}}";
        if (path.equals("/ocr/addOcrDataToServer")) {
            return ocr;
        }
        return "{\"message\":\"MSG_OCR_AND_LIVENESS_CHECKED\",\"response\":{\"ocrResponse\":" + ocr + ","
                + liveness(sides, true, keys.length > 1) + "}}";
    }

    /**
     * One image side as "WIDTHxHEIGHT mean deviation", or its error code.
     */
    private static String side(String base64) {
        if (base64 == null || base64.isEmpty()) {
            return "ERR_DOCUMENT_LIVENESS_DOCUMENT_PHOTO_NOT_FOUND";
        }
        BufferedImage image;
        try {
            image = ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(base64)));
        } catch (IOException | IllegalArgumentException e) {
            image = null;
        }
        if (image == null) {
            return "ERR_IMAGE_NOT_DECODED";
        }
        double sum = 0, sumOfSquares = 0;
        int count = image.getWidth() * image.getHeight();
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int rgb = image.getRGB(x, y);
                double grey = 0.299 * (rgb >> 16 & 0xff) + 0.587 * (rgb >> 8 & 0xff) + 0.114 * (rgb & 0xff);
                sum += grey;
                sumOfSquares += grey * grey;
            }
        }
        double mean = sum / count;
        return image.getWidth() + "x" + image.getHeight() + " " + mean + " " + Math.sqrt(Math.max(0, sumOfSquares / count - mean * mean));
    }

    /** The liveness score of a decoded side: its grey deviation over 64, capped at 1. */
    private static double score(String side) {
        return Math.min(1, Double.parseDouble(side.split(" ")[2]) / 64);
    }

    private static String liveness(List<String> sides, boolean front, boolean back) {
        List<String> entries = new ArrayList<>();
        double total = 0;
        int scored = 0;
        for (String side : sides) {
            if (!side.startsWith("ERR_")) {
                total += score(side);
                scored++;
            }
        }
        String aggregate = scored == 0 ? null : String.format("%.4f", total / scored);
        String[] names = {"livenessResponseFront", "livenessResponseBack"};
        boolean[] sent = {front, back};
        for (int i = 0; i < sides.size() && i < 2; i++) {
            if (!sent[i]) {
                continue;
            }
            String side = sides.get(i);
            Map<String, String> data = new LinkedHashMap<>();
            data.put("128", "grey-contrast");
            data.put("135", String.valueOf(LIVENESS_THRESHOLD));
            if (side.startsWith("ERR_")) {
                data.put("42", side);
            } else {
                double score = score(side);
                double mean = Double.parseDouble(side.split(" ")[1]);
                data.put("130", String.format("%.4f", score));
                data.put("131", String.format("%.4f", score));
                data.put("132", score >= LIVENESS_THRESHOLD ? "LIVE" : "NOT_LIVE");
                data.put("133", aggregate);
                data.put("134", mean < 50 ? "DARK" : mean > 205 ? "BRIGHT" : "NONE");
                if (score < LIVENESS_THRESHOLD) {
                    data.put("42", "ERR_DOCUMENT_LIVENESS_THRESHOLD_ERROR");
                }
            }
            entries.add("\"" + names[i] + "\":{\"message\":\"MSG_LIVENESS_CHECKED\",\"response\":{\"data\":" + json(data) + "}}");
        }
        return String.join(",", entries);
    }

    /**
     * The two clips are the camera's recordings of the card: the first without flash, the second
     * with the torch. A hologram reflects the torch, so it is found when the second clip's mean
     * byte value is more than 10 above the first's. The face image is the two means as a 2x1 grey
     * PNG, and the document id is the CRC32 of the transaction id.
     */
    private static String[] checkHologram(Map<String, byte[]> parts) throws IOException {
        String transactionId = parts.containsKey("transactionId") ? new String(parts.get("transactionId"), StandardCharsets.UTF_8) : "";
        int first = mean(parts.get("video1"));
        int second = mean(parts.get("video2"));
        boolean exists = first >= 0 && second >= 0 && second - first > 10;
        BufferedImage face = new BufferedImage(2, 1, BufferedImage.TYPE_INT_RGB);
        face.setRGB(0, 0, Math.max(first, 0) * 0x010101);
        face.setRGB(1, 0, Math.max(second, 0) * 0x010101);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(face, "png", png);
        CRC32 crc = new CRC32();
        crc.update(transactionId.getBytes(StandardCharsets.UTF_8));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("101", Base64.getEncoder().encodeToString(png.toByteArray()));
        data.put("102", Long.toHexString(crc.getValue()).toUpperCase());
        data.put("90", exists);
        data.put("107", first >= 0 && second >= 0);
        data.put("108", exists);
        if (transactionId.isEmpty()) {
            return new String[]{"401", "{\"message\":\"ERR_TRANSACTION_NOT_FOUND\",\"response\":{\"data\":" + json(data) + "}}"};
        }
        if (!exists) {
            data.put("42", "No hologram: the torch raised the clip's brightness by " + (second - first));
            return new String[]{"400", "{\"message\":\"MSG_OCR_HOLOGRAM_NOT_EXIST\",\"response\":{\"data\":" + json(data) + "}}"};
        }
        return new String[]{"200", "{\"message\":\"MSG_OCR_HOLOGRAM_EXIST\",\"response\":{\"data\":" + json(data) + "}}"};
    }

    /** The mean byte value of a clip, or -1 for a missing or empty one. */
    private static int mean(byte[] clip) {
        if (clip == null || clip.length == 0) {
            return -1;
        }
        long sum = 0;
        for (byte b : clip) {
            sum += b & 0xff;
        }
        return (int) (sum / clip.length);
    }

    /** The string members of a JSON text, at any depth, unescaped. */
    private static Map<String, String> strings(String json) {
        Map<String, String> members = new LinkedHashMap<>();
        Matcher matcher = STRING_MEMBER.matcher(json);
        while (matcher.find()) {
            StringBuilder value = new StringBuilder();
            String raw = matcher.group(2);
            for (int i = 0; i < raw.length(); i++) {
                char c = raw.charAt(i);
                if (c != '\\') {
                    value.append(c);
                } else if (raw.charAt(++i) == 'u') {
                    value.append((char) Integer.parseInt(raw.substring(i + 1, i + 5), 16));
                    i += 4;
                } else {
                    char e = raw.charAt(i);
                    value.append(e == 'n' ? '\n' : e == 't' ? '\t' : e == 'r' ? '\r' : e);
                }
            }
            members.put(matcher.group(1), value.toString());
        }
        return members;
    }

    private static String json(Map<String, ?> data) {
        StringBuilder out = new StringBuilder("{");
        for (Map.Entry<String, ?> entry : data.entrySet()) {
            out.append(out.length() > 1 ? "," : "").append('"').append(entry.getKey()).append("\":");
            Object value = entry.getValue();
            out.append(value == null || value instanceof Boolean ? String.valueOf(value)
                    : "\"" + value.toString().replace("\\", "\\\\").replace("\"", "\\\"") + "\"");
        }
        return out.append('}').toString();
    }

    /** The parts of a multipart/form-data body by name. */
    private static Map<String, byte[]> multipart(String contentType, byte[] body) {
        Map<String, byte[]> parts = new LinkedHashMap<>();
        if (contentType == null || !contentType.contains("boundary=")) {
            return parts;
        }
        byte[] boundary = ("--" + contentType.substring(contentType.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int headersStart = start + boundary.length + 2;
            int next = indexOf(body, boundary, headersStart);
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            if (next < 0 || headersEnd < 0 || headersEnd > next) {
                break;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.ISO_8859_1);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (name.find()) {
                int contentStart = headersEnd + 4;
                byte[] content = new byte[next - 2 - contentStart];
                System.arraycopy(body, contentStart, content, 0, content.length);
                parts.put(name.group(1), content);
            }
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
