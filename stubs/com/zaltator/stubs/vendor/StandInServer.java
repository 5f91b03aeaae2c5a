/*
 * Stand-in for the vendor's web servers: vendor.example (ProductConfig's scan-filter list,
 * firmware list and app-update description, and the files they name) and ota.example (the
 * firmware check error report of VersionCheckHelper). The weather server is StandInWeatherServer.
 * The answers are built from the request and a small state a test sets (the firmwares and the app
 * version offered, extra scan filters), in the JSON shapes the app's parsers read: BHFilterModel,
 * FmUpdateData, BHUpgrateInfo. Used by the start command and the tests, never by main code.
 *
 * The hosts reach it through the JVM setting -Djdk.net.hosts.file=src/test/resources/hosts
 * (127.0.0.1 vendor.example ota.example). ProductConfig's URLs carry no port and two of them are
 * constants, so the server listens on port 80 (start()). Needs only the JDK.
 *
 *   StandInServer server = StandInServer.start();      // 127.0.0.1:80
 *   server.offerFirmware("Z12C5", 24);                 // firmware list + Z12C5_v24.zip
 *   server.offerApp(2, "1.1");                         // app update newer than versionCode 1
 *   ...
 *   server.stop();
 *
 * Standalone: java -cp target/classes com.zaltator.stubs.vendor.StandInServer [port]
 */
package com.zaltator.stubs.vendor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class StandInServer {

    public static final int DEFAULT_PORT = 80;

    public static final String PATH_FILTER = "/uploads/firmware/bh_scan_filter.json";
    public static final String PATH_FIRMWARE_LIST = "/uploads/firmware/ctfit_firmware_upgrade.json";
    public static final String PATH_FIRMWARE_DIR = "/uploads/firmware/";
    public static final String PATH_APP_UPDATE = "/cust/ctfit/test/ctfit.json";
    public static final String PATH_APP_DIR = "/cust/ctfit/test/";
    public static final String PATH_ERROR_REPORT = "/ota/ctupgrade/success.php";

    /** One firmware the list offers. */
    public static class Firmware {
        public final String model;
        public final int version;
        public final String fileName;
        public final String content;
        public final String date;

        Firmware(String model, int version, String content, String date) {
            this.model = model;
            this.version = version;
            this.fileName = model + "_v" + version + ".zip";
            this.content = content;
            this.date = date;
        }
    }

    /** One error report received on ota.example: the band's MAC (did) and the error number. */
    public static class ErrorReport {
        public final String did;
        public final int err;

        ErrorReport(String did, int err) {
            this.did = did;
            this.err = err;
        }
    }

    private final HttpServer server;

    // State a test sets.
    private final Map<String, Firmware> firmwares = new LinkedHashMap<>();
    private final List<String[]> filters = new ArrayList<>();
    private int appVersionCode = -1;
    private String appVersionName;
    private String appContent;

    // What the app asked.
    private final List<String> requests = new ArrayList<>();
    private final List<ErrorReport> errorReports = new ArrayList<>();

    private StandInServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    /** Starts on 127.0.0.1:80, where vendor.example and ota.example resolve. */
    public static StandInServer start() throws IOException {
        return start(DEFAULT_PORT);
    }

    /** Starts on 127.0.0.1:port (0 picks a free port: then only changeable URLs reach it). */
    public static StandInServer start(int port) throws IOException {
        StandInServer s = new StandInServer(port);
        s.server.start();
        return s;
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** http://127.0.0.1:port */
    public String baseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    // ---- state ----

    /** Lists firmware version for model (replacing an earlier offer for the same model). */
    public synchronized StandInServer offerFirmware(String model, int version) {
        firmwares.put(model, new Firmware(model, version, "Firmware " + version + " for " + model
                + ";Improves the connection", "2026-12-01"));
        return this;
    }

    public synchronized StandInServer clearFirmware() {
        firmwares.clear();
        return this;
    }

    /** Offers the app versionCode / versionName in the app-update description. */
    public synchronized StandInServer offerApp(int versionCode, String versionName) {
        appVersionCode = versionCode;
        appVersionName = versionName;
        appContent = "Version " + versionName + " is available;Improves the connection";
        return this;
    }

    /** No app version offered: the description has no UpgradeTable (the default). */
    public synchronized StandInServer clearApp() {
        appVersionCode = -1;
        return this;
    }

    /** Adds an entry to the scan-filter list (the list is empty by default). */
    public synchronized StandInServer addFilter(String matching, String dfuMatching, String deviceType) {
        filters.add(new String[]{matching, dfuMatching, deviceType});
        return this;
    }

    public synchronized StandInServer clearFilters() {
        filters.clear();
        return this;
    }

    /** The paths (with query) asked so far, oldest first. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    public synchronized List<ErrorReport> errorReports() {
        return new ArrayList<>(errorReports);
    }

    /** The bytes served for a firmware file, e.g. to compare with what the app downloaded. */
    public static byte[] firmwarePackage(String model, int version) {
        return buildDfuZip(model, version);
    }

    // ---- requests ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            synchronized (this) {
                requests.add(query == null ? path : path + "?" + query);
            }
            if (!"GET".equals(exchange.getRequestMethod())) {
                send(exchange, 405, "text/plain", "GET only".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, String> params = parseQuery(query);
            String host = exchange.getRequestHeaders().getFirst("Host");
            if (host == null) {
                host = "127.0.0.1:" + getPort();
            }

            if (PATH_FILTER.equals(path)) {
                sendJson(exchange, filterJson());
            } else if (PATH_FIRMWARE_LIST.equals(path)) {
                sendJson(exchange, firmwareJson(host));
            } else if (path.startsWith(PATH_FIRMWARE_DIR) && path.endsWith(".zip")) {
                Firmware firmware = findFirmware(path.substring(PATH_FIRMWARE_DIR.length()));
                if (firmware == null) {
                    send(exchange, 404, "text/plain", "no such firmware".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, "application/zip", buildDfuZip(firmware.model, firmware.version));
                }
            } else if (PATH_APP_UPDATE.equals(path)) {
                sendJson(exchange, appJson(host));
            } else if (path.startsWith(PATH_APP_DIR) && path.endsWith(".apk")) {
                String fileName = path.substring(PATH_APP_DIR.length());
                if (appVersionCode < 0 || !fileName.equals(appFileName())) {
                    send(exchange, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, "application/vnd.android.package-archive", buildApk());
                }
            } else if (PATH_ERROR_REPORT.equals(path)) {
                int err;
                try {
                    err = Integer.parseInt(params.getOrDefault("err", ""));
                } catch (NumberFormatException e) {
                    send(exchange, 400, "text/plain", "err missing".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                synchronized (this) {
                    errorReports.add(new ErrorReport(params.get("did"), err));
                }
                send(exchange, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            exchange.close();
        }
    }

    private synchronized Firmware findFirmware(String fileName) {
        for (Firmware firmware : firmwares.values()) {
            if (firmware.fileName.equals(fileName)) {
                return firmware;
            }
        }
        return null;
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> params = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) {
            return params;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    private static void sendJson(HttpExchange exchange, String json) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    // A fixed length: DownloadManager refuses a body without Content-Length.
    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    // ---- answers ----

    // BHFilterModel: {"filters":[{"matching":..,"dfuMatching":..,"deviceType":..}]}
    private synchronized String filterJson() {
        StringBuilder sb = new StringBuilder("{\"filters\":[");
        for (int i = 0; i < filters.size(); i++) {
            String[] f = filters.get(i);
            if (i > 0) sb.append(',');
            sb.append("{\"matching\":").append(quote(f[0]))
                    .append(",\"dfuMatching\":").append(quote(f[1]))
                    .append(",\"deviceType\":").append(quote(f[2])).append('}');
        }
        return sb.append("]}").toString();
    }

    // FmUpdateData: {"firmwares":[{"model","version","fileName","url","content","date"}]}
    private synchronized String firmwareJson(String host) {
        StringBuilder sb = new StringBuilder("{\"firmwares\":[");
        boolean first = true;
        for (Firmware f : firmwares.values()) {
            if (!first) sb.append(',');
            first = false;
            sb.append("{\"model\":").append(quote(f.model))
                    .append(",\"version\":").append(f.version)
                    .append(",\"fileName\":").append(quote(f.fileName))
                    .append(",\"url\":").append(quote("http://" + host + PATH_FIRMWARE_DIR + f.fileName))
                    .append(",\"content\":").append(quote(f.content))
                    .append(",\"date\":").append(quote(f.date)).append('}');
        }
        return sb.append("]}").toString();
    }

    // BHUpgrateInfo: {"UpgradeTable":[{"versionCode","versionName","url","fileName","content"}]};
    // with nothing offered, {} (VersionCheckHelper then reports "not found").
    private synchronized String appJson(String host) {
        if (appVersionCode < 0) {
            return "{}";
        }
        return "{\"UpgradeTable\":[{\"versionCode\":" + appVersionCode
                + ",\"versionName\":" + quote(appVersionName)
                + ",\"url\":" + quote("http://" + host + PATH_APP_DIR + appFileName())
                + ",\"fileName\":" + quote(appFileName())
                + ",\"content\":" + quote(appContent) + "}]}";
    }

    private String appFileName() {
        return "ctfit_" + appVersionName + ".apk";
    }

    /**
     * A package shaped like a Nordic DFU zip: manifest.json naming the application's .bin and
     * .dat. The .bin is plain bytes seeded by model and version; the .dat is a legacy init packet
     * (device type and revision 0xFFFF, application version, one softdevice entry 0xFFFE = any,
     * CRC16-CCITT of the .bin), little-endian.
     */
    private static byte[] buildDfuZip(String model, int version) {
        String base = model + "_v" + version;
        byte[] bin = new byte[4096];
        new Random(((long) model.hashCode() << 32) ^ version).nextBytes(bin);
        int crc = crc16(bin);
        byte[] dat = {
                (byte) 0xFF, (byte) 0xFF,                       // device type
                (byte) 0xFF, (byte) 0xFF,                       // device revision
                (byte) version, (byte) (version >> 8), (byte) (version >> 16), (byte) (version >> 24),
                1, 0,                                           // softdevice list length
                (byte) 0xFE, (byte) 0xFF,                       // any softdevice
                (byte) crc, (byte) (crc >> 8)};
        String manifest = "{\"manifest\":{\"application\":{\"bin_file\":" + quote(base + ".bin")
                + ",\"dat_file\":" + quote(base + ".dat") + "}}}";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            putEntry(zip, "manifest.json", manifest.getBytes(StandardCharsets.UTF_8));
            putEntry(zip, base + ".bin", bin);
            putEntry(zip, base + ".dat", dat);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** The offered app file: a plain zip standing in for an APK. */
    private synchronized byte[] buildApk() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            putEntry(zip, "stand-in.txt", ("Stand-in app package, version " + appVersionName
                    + " (" + appVersionCode + ")\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static void putEntry(ZipOutputStream zip, String name, byte[] data) throws IOException {
        ZipEntry entry = new ZipEntry(name);
        // A fixed time: the same package is the same bytes, whenever it is built.
        entry.setTime(0);
        zip.putNextEntry(entry);
        zip.write(data);
        zip.closeEntry();
    }

    private static int crc16(byte[] data) {
        int crc = 0xFFFF;
        for (byte b : data) {
            crc = ((crc >>> 8) | (crc << 8)) & 0xFFFF;
            crc ^= b & 0xFF;
            crc ^= (crc & 0xFF) >> 4;
            crc ^= (crc << 12) & 0xFFFF;
            crc ^= ((crc & 0xFF) << 5) & 0xFFFF;
        }
        return crc & 0xFFFF;
    }

    private static String quote(String s) {
        if (s == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format(Locale.US, "\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("StandInServer listening on " + server.baseUrl());
    }
}
