// Stand-in for the quote CSV service that StockReporter calls: answers GET /d/quotes.csv?s=SYM+SYM&f=FIELDS
// from stubs/quotes.csv, one line per asked symbol with the asked fields, N/A for a symbol it does not hold.
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QuoteServer {
	public static void main(String[] args) throws Exception {
		final List<String> lines = Files.readAllLines(Path.of("stubs/quotes.csv"));
		final List<String> codes = List.of(lines.get(0).split(","));
		final Map<String, String[]> quotes = new HashMap<>();
		final Pattern fieldCode = Pattern.compile("[a-z][0-9]?");
		for (String line : lines.subList(1, lines.size())) {
			final String[] values = line.split(",");
			quotes.put(values[0], values);
		}
		HttpServer server = HttpServer.create(new InetSocketAddress(Integer.parseInt(args[0])), 0);
		server.createContext("/d/quotes.csv", exchange -> {
			final Map<String, String> query = new HashMap<>();
			for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
				final String[] keyAndValue = pair.split("=");
				query.put(keyAndValue[0], keyAndValue[1]);
			}
			StringBuilder csv = new StringBuilder();
			for (String symbol : query.get("s").split("\\+")) {
				final String[] values = quotes.get(symbol);
				StringJoiner row = new StringJoiner(",");
				Matcher field = fieldCode.matcher(query.get("f"));
				while (field.find()) {
					row.add(values != null ? values[codes.indexOf(field.group())] : field.group().equals("s") ? symbol : "N/A");
				}
				csv.append(row).append("\n");
			}
			byte[] body = csv.toString().getBytes();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
	}
}
