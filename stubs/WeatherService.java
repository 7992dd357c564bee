/*
 * Stand-in for the weather service's timeline API, which no machine here reaches. It answers
 * GET .../timeline/<place>/<yyyy-MM-dd>?key=... for a few known places with the fields that the
 * app reads: sunrise and sunset in local solar time from the sunrise equation, and 24 hours of
 * temperature (seasonal and daily curves) and rain chance (from place, date and hour).
 * Run: java stubs/WeatherService.java <port>
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeParseException;
import java.util.Locale;

public class WeatherService {

    /** Known places: lower-case name, resolved address, latitude in degrees. */
    private static final Object[][] PLACES = {
            {"berlin", "Berlin, Deutschland", 52.52},
            {"hamburg", "Hamburg, Deutschland", 53.55},
            {"münchen", "München, Bayern, Deutschland", 48.14},
    };

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
    }

    /** Starts the service on the loopback address; port 0 takes a free one. */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/VisualCrossingWebServices/rest/services/timeline/", WeatherService::handle);
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String[] parts = exchange.getRequestURI().getRawPath().split("/");
        if (query == null || !("&" + query).matches(".*&key=[^&]+.*")) {
            send(exchange, 401, "No API key");
            return;
        }
        String place = parts.length == 7
                ? URLDecoder.decode(parts[5], StandardCharsets.UTF_8).toLowerCase(Locale.ROOT) : "";
        for (Object[] known : PLACES) {
            if (known[0].equals(place)) {
                try {
                    LocalDate date = LocalDate.parse(parts[6]);
                    send(exchange, 200, timeline((String) known[1], (Double) known[2], date));
                } catch (DateTimeParseException e) {
                    send(exchange, 400, "Bad date");
                }
                return;
            }
        }
        // The real timeline service resolves any place name, but this stub knows only the three
        // PLACES entries, compared in lower case, and answers every other name with 400 "Unknown
        // place".
        send(exchange, 400, "Unknown place");
    }

    private static String timeline(String address, double latitude, LocalDate date) {
        int day = date.getDayOfYear();
        double phi = Math.toRadians(latitude);
        // 1 at the December solstice, -1 at the June one.
        double season = Math.cos(2 * Math.PI * (day + 10) / 365);
        double declination = Math.toRadians(-23.44 * season);
        double cosHourAngle = Math.max(-1, Math.min(1, -Math.tan(phi) * Math.tan(declination)));
        double halfDay = Math.toDegrees(Math.acos(cosHourAngle)) / 15 * 3600;
        // Colder in the local winter, and colder the farther from the equator.
        double seasonal = 30 - 0.4 * Math.abs(latitude) - Math.signum(latitude) * 10 * season;
        int seed = (address + date).hashCode();
        StringBuilder hours = new StringBuilder();
        double sum = 0;
        long maxRain = 0;
        for (int h = 0; h < 24; h++) {
            double temp = Math.round(10 * (seasonal + 5 * Math.cos(2 * Math.PI * (h - 15) / 24))) / 10.0;
            long rain = Math.round(50 * (1 + Math.sin(seed + h / 5.0)) * Math.abs(Math.cos(seed)));
            sum += temp;
            maxRain = Math.max(maxRain, rain);
            hours.append(String.format(Locale.ROOT, "%s{\"datetime\":\"%02d:00:00\",\"temp\":%.1f,\"precipprob\":%d}",
                    h == 0 ? "" : ",", h, temp, rain));
        }
        return String.format(Locale.ROOT, "{\"resolvedAddress\":\"%s\",\"days\":[{\"datetime\":\"%s\","
                        + "\"sunrise\":\"%tT\",\"sunset\":\"%tT\",\"temp\":%.1f,\"precipprob\":%d,\"hours\":[%s]}]}",
                address, date, LocalTime.ofSecondOfDay((long) (43200 - halfDay)),
                LocalTime.ofSecondOfDay(Math.min(86399, (long) (43200 + halfDay))), sum / 24, maxRain, hours);
    }

    public static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
