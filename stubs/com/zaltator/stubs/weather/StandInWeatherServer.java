/*
 * Stand-in for the weather web service OwmWeatherApi queries: a small HTTP server on this
 * machine's loopback answering GET /weather?lat=..&lon=.. with a WeatherData as JSON. The weather
 * is worked out from the coordinates it gets (warmer towards the equator, the sky picked from the
 * rounded position), hour by hour from the current hour. Used by the start command and the tests
 * (point the app at it with WeatherDefaults' system property or preference), never by main code.
 */
package com.zaltator.stubs.weather;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zaltator.protocol.features.weather.WeatherData;
import com.zaltator.protocol.features.weather.WeatherDefaults;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

public class StandInWeatherServer {

    /** Sky conditions (OpenWeatherMap codes) the server picks from. */
    private static final int[] CONDITIONS = {800, 801, 802, 803, 804, 500, 501, 300, 600, 701};

    private final HttpServer server;
    private final AtomicInteger requestCount = new AtomicInteger();
    private volatile double lastLat = Double.NaN, lastLon = Double.NaN;

    private StandInWeatherServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/weather", this::handle);
        server.start();
    }

    /**
     * Starts the server on the loopback (port 0 picks a free port) and points
     * WeatherDefaults.PROPERTY_WEATHER_SERVER at it.
     */
    public static StandInWeatherServer start(int port) throws IOException {
        StandInWeatherServer s = new StandInWeatherServer(port);
        System.setProperty(WeatherDefaults.PROPERTY_WEATHER_SERVER, s.getUrl());
        return s;
    }

    public String getUrl() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    public int getRequestCount() {
        return requestCount.get();
    }

    public double getLastLatitude() {
        return lastLat;
    }

    public double getLastLongitude() {
        return lastLon;
    }

    public void stop() {
        server.stop(0);
        if (getUrl().equals(System.getProperty(WeatherDefaults.PROPERTY_WEATHER_SERVER)))
            System.clearProperty(WeatherDefaults.PROPERTY_WEATHER_SERVER);
    }

    private void handle(HttpExchange exchange) throws IOException {
        requestCount.incrementAndGet();
        Double lat = null, lon = null;
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length != 2) continue;
                try {
                    if (kv[0].equals("lat")) lat = Double.parseDouble(kv[1]);
                    else if (kv[0].equals("lon")) lon = Double.parseDouble(kv[1]);
                } catch (NumberFormatException ignored) {
                }
            }
        }
        byte[] body;
        int status;
        if (lat == null || lon == null || Math.abs(lat) > 90 || Math.abs(lon) > 180) {
            status = 400;
            body = "{\"error\":\"lat and lon required\"}".getBytes(StandardCharsets.UTF_8);
        } else {
            status = 200;
            lastLat = lat;
            lastLon = lon;
            body = new Gson().toJson(weatherAt(lat, lon, System.currentTimeMillis())).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * 48 hourly rows from the current hour and 7 daily rows from today.
     */
    public static WeatherData weatherAt(double lat, double lon, long nowMillis) {
        long hourStart = nowMillis / 3600000L * 3600L;
        int cell = (int) (Math.floor(lat) * 31 + Math.floor(lon) * 17);
        int base = (int) Math.round(30 - Math.abs(lat) * 0.5);

        WeatherData data = new WeatherData();
        data.hourly_ts = hourStart;
        data.next = 3;
        data.hourly = new int[48][];
        for (int i = 0; i < 48; i++) {
            int hourOfDay = (int) ((hourStart / 3600 + i) % 24);
            // Coolest at 4:00, warmest at 16:00.
            int swing = (int) Math.round(4 * -Math.cos((hourOfDay - 4) * Math.PI / 12));
            int condition = CONDITIONS[Math.floorMod(cell + i / 6, CONDITIONS.length)];
            data.hourly[i] = new int[]{condition, base + swing};
        }
        data.daily = new int[7][];
        for (int d = 0; d < 7; d++) {
            int condition = CONDITIONS[Math.floorMod(cell + d * 4, CONDITIONS.length)];
            data.daily[d] = new int[]{condition, base + 4 + Math.floorMod(cell + d, 3), base - 4 - Math.floorMod(cell - d, 3)};
        }
        return data;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "StandInWeatherServer(%s)", getUrl());
    }
}
