// Stand-in for the homepage site http://www.homepage.example/, which can't be had here: it serves
// browser/firstrun.html and browser/index.html from stubs/browser/ and answers search/search.php?q=
// by searching their text. The browser reaches it as its HTTP proxy.
// Start it from the project root: java stubs/HomepageServer.java [port]   (default 8080)
import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public class HomepageServer {
	static final Path PAGES = Path.of("stubs", "browser");
	static final Pattern TITLE = Pattern.compile("<title>(.*?)</title>");

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			// Through a proxy the request holds the absolute URI: only its path and query count.
			URI uri = exchange.getRequestURI();
			String path = uri.getPath();
			Path file = PAGES.resolve(path.substring(path.lastIndexOf('/') + 1));
			String body = null;
			if (path.equals("/search/search.php") && uri.getRawQuery() != null) {
				body = search(URLDecoder.decode(uri.getRawQuery().replaceFirst("^q=", ""), UTF_8));
			} else if (path.startsWith("/browser/") && Files.isRegularFile(file)) {
				body = Files.readString(file);
			}
			byte[] bytes = (body == null ? "Not found" : body).getBytes(UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
			exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
	}

	/** Lists as links the pages whose text holds every word of the query, case-insensitive. */
	static String search(String q) throws IOException {
		String hits = "";
		String[] words = q.toLowerCase().trim().split("\\s+");
		try (Stream<Path> pages = Files.list(PAGES)) {
			for (Path page : pages.sorted().toList()) {
				String html = Files.readString(page);
				String text = html.replaceAll("<[^>]*>", " ").toLowerCase();
				boolean all = true;
				for (String word : words) all &= text.contains(word);
				Matcher title = TITLE.matcher(html);
				if (all && title.find()) hits += "<li><a href=\"/browser/" + page.getFileName() + "\">" + title.group(1) + "</a></li>";
			}
		}
		return "<html><body><h2>Search results</h2>" + (hits.isEmpty() ? "<p>Nothing was found.</p>" : "<ul>" + hits + "</ul>") + "</body></html>";
	}
}
