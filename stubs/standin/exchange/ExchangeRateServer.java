/*
 * Stand-in for the exchange-rate web service that utils/ExchangeRequest queries (the
 * CURRENCY_EXCHANGE_RATE function of a stock-data API). The real service can't be had here. This
 * small HTTP server, on 127.0.0.1, answers the same query from a rate table it holds (units per
 * US dollar, a fixed snapshot), computing the pair asked through the dollar, in the JSON shape the
 * app parses. An unknown currency or function gets the service's "Error Message" answer.
 *
 * A test starts it with ExchangeRateServer.start(port) (port 0 picks a free one; DEFAULT_PORT is
 * where the app looks by default) and stops it with stop().
 */
package standin.exchange;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public final class ExchangeRateServer {

    public static final int DEFAULT_PORT = 18089;

    /** Units of each currency for one US dollar. */
    private static final Map<String, Double> PER_DOLLAR = new HashMap<>();

    static {
        Object[] table = {
                "AED", 3.6725, "ARS", 350.0, "AUD", 1.52, "AZN", 1.70, "BAM", 1.80, "BDT", 110.0,
                "BGN", 1.80, "BHD", 0.376, "BOB", 6.91, "BRL", 4.95, "BTC", 0.000025, "CAD", 1.36,
                "CHF", 0.88, "CLP", 880.0, "CNY", 7.20, "COP", 4000.0, "CRC", 530.0, "CZK", 22.5,
                "DKK", 6.85, "DOP", 56.5, "EGP", 30.9, "EUR", 0.92, "GBP", 0.79, "GTQ", 7.83,
                "HKD", 7.82, "HNL", 24.7, "HRK", 6.93, "HUF", 355.0, "IDR", 15500.0, "ILS", 3.70,
                "INR", 83.0, "JPY", 148.0, "KES", 150.0, "KRW", 1320.0, "KWD", 0.308, "KZT", 460.0,
                "LBP", 15000.0, "LKR", 325.0, "MAD", 10.1, "MXN", 17.2, "MYR", 4.70, "NGN", 800.0,
                "NIO", 36.6, "NOK", 10.7, "NZD", 1.65, "OMR", 0.385, "PAB", 1.0, "PEN", 3.75,
                "PHP", 55.8, "PKR", 280.0, "PLN", 4.00, "PYG", 7300.0, "RON", 4.58, "RUB", 90.0,
                "RWF", 1250.0, "SAR", 3.75, "SEK", 10.5, "SGD", 1.34, "SVC", 8.75, "THB", 35.5,
                "TND", 3.10, "TRY", 29.0, "TWD", 31.5, "TZS", 2500.0, "UAH", 37.0, "USD", 1.0,
                "UYU", 39.0, "VEF", 3500000.0, "VND", 24300.0, "XOF", 603.0, "ZAR", 18.7
        };
        for (int i = 0; i < table.length; i += 2) {
            PER_DOLLAR.put((String) table[i], (Double) table[i + 1]);
        }
    }

    private final HttpServer server;

    private ExchangeRateServer(HttpServer server) {
        this.server = server;
    }

    public static ExchangeRateServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/query", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();
        return new ExchangeRateServer(server);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Units of to for one unit of from, or null when either is not in the table. */
    public static Double rate(String from, String to) {
        Double perDollarFrom = PER_DOLLAR.get(from);
        Double perDollarTo = PER_DOLLAR.get(to);
        if (perDollarFrom == null || perDollarTo == null) {
            return null;
        }
        return perDollarTo / perDollarFrom;
    }

    private static void answer(HttpExchange exchange) throws IOException {
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String from = upper(query.get("from_currency"));
        String to = upper(query.get("to_currency"));
        Double rate = "CURRENCY_EXCHANGE_RATE".equals(query.get("function")) ? rate(from, to) : null;

        String json;
        if (rate == null) {
            json = "{\n    \"Error Message\": \"Invalid API call. Please retry or visit the documentation for CURRENCY_EXCHANGE_RATE.\"\n}";
        } else {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            json = "{\n    \"Realtime Currency Exchange Rate\": {\n"
                    + "        \"1. From_Currency Code\": \"" + from + "\",\n"
                    + "        \"3. To_Currency Code\": \"" + to + "\",\n"
                    + "        \"5. Exchange Rate\": \"" + String.format(Locale.US, "%.8f", rate) + "\",\n"
                    + "        \"6. Last Refreshed\": \"" + format.format(new Date()) + "\",\n"
                    + "        \"7. Time Zone\": \"UTC\"\n"
                    + "    }\n}";
        }
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String upper(String text) {
        return text == null ? null : text.toUpperCase(Locale.US);
    }

    private static Map<String, String> parseQuery(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                query.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
        return query;
    }
}
