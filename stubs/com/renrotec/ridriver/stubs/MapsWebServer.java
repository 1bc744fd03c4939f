// Replacement for Google's Geocoding and Directions JSON web services (servers out of reach here): a localhost HTTP
// server whose address is computed from the asked coordinates and whose route goes origin -> corner -> destination.
package com.renrotec.ridriver.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

public final class MapsWebServer {
    private static HttpServer server;

    private MapsWebServer() {
    }

    public static synchronized String start() {
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            server.createContext("/maps/api/geocode/json", exchange -> {
                double[] p = point(exchange, "latlng");
                // The address is built from the coordinates instead of reverse-geocoded, and only
                // latlng is read: a forward "address" query gets INVALID_REQUEST, and a key is
                // never checked.
                answer(exchange, p == null ? "{\"results\":[],\"status\":\"INVALID_REQUEST\"}"
                        : String.format(Locale.US, "{\"results\":[{\"formatted_address\":\"Jl. Titik %.5f, %.5f\","
                        + "\"geometry\":{\"location\":%s}}],\"status\":\"OK\"}", p[0], p[1], location(p)));
            });
            // Legs carry no duration and steps no polyline, which the Directions service does
            // return.
            server.createContext("/maps/api/directions/json", exchange -> {
                double[] from = point(exchange, "origin");
                double[] to = point(exchange, "destination");
                answer(exchange, from == null || to == null ? "{\"routes\":[],\"status\":\"INVALID_REQUEST\"}"
                        : directions(from, new double[]{from[0], to[1]}, to));
            });
            server.start();
        }
        return "http://localhost:" + server.getAddress().getPort() + "/maps/api/";
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static String directions(double[] from, double[] corner, double[] to) {
        double first = Math.round(haversine(from, corner));
        double second = Math.round(haversine(corner, to));
        return String.format(Locale.US, "{\"routes\":[{\"legs\":[{\"distance\":%s,\"start_location\":%s,"
                        + "\"end_location\":%s,\"steps\":[%s,%s]}]}],\"status\":\"OK\"}",
                distance(first + second), location(from), location(to),
                step(from, corner, first), step(corner, to, second));
    }

    private static String step(double[] from, double[] to, double meters) {
        return String.format(Locale.US, "{\"start_location\":%s,\"end_location\":%s,\"distance\":%s}",
                location(from), location(to), distance(meters));
    }

    private static String location(double[] p) {
        return String.format(Locale.US, "{\"lat\":%s,\"lng\":%s}", p[0], p[1]);
    }

    private static String distance(double meters) {
        return String.format(Locale.US, "{\"text\":\"%.1f km\",\"value\":%d}", meters / 1000, Math.round(meters));
    }

    // Great-circle distance in metres on a sphere of the Earth's mean radius.
    private static double haversine(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]);
        double dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    // The query parameter "name" as {lat, lng}, or null when it is missing or not a point on Earth.
    private static double[] point(HttpExchange exchange, String name) throws UnsupportedEncodingException {
        String query = exchange.getRequestURI().getRawQuery();
        if (query == null) return null;
        for (String pair : query.split("&")) {
            if (!pair.startsWith(name + "=")) continue;
            String[] parts = URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8").split(",");
            try {
                double lat = Double.parseDouble(parts[0].trim());
                double lng = Double.parseDouble(parts[1].trim());
                return Math.abs(lat) <= 90 && Math.abs(lng) <= 180 ? new double[]{lat, lng} : null;
            } catch (RuntimeException e) {
                return null;
            }
        }
        return null;
    }

    private static void answer(HttpExchange exchange, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
