/*
 * Stand-in for the clinic's web server, which can't be had here. Run as `java stubs/ClinicServer.java PORT`
 * from the project root, and point the app's http.proxyHost/http.proxyPort at 127.0.0.1:PORT.
 * It answers GET /webindex.php?m=appjson&a=GetTypeList&typeid=N with a JSON array of {"title","url"}
 * for the articles of topic N, read from stubs/articles.tsv (typeid, title, url, tab-separated),
 * and [] for a topic that has none; anything else is 404.
 */
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class ClinicServer {
	public static void main(String[] args) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/", exchange -> {
			URI uri = exchange.getRequestURI();
			String query = uri.getRawQuery();
			String prefix = "m=appjson&a=GetTypeList&typeid=";
			byte[] body = new byte[0];
			int status = 404;
			if ("GET".equals(exchange.getRequestMethod()) && uri.getPath().equals("/webindex.php")
					&& query != null && query.startsWith(prefix)) {
				String typeid = query.substring(prefix.length());
				StringBuilder json = new StringBuilder("[");
				for (String line : Files.readAllLines(Path.of("stubs", "articles.tsv"))) {
					String[] f = line.split("\t", -1);
					if (f.length == 3 && f[0].equals(typeid)) {
						json.append(json.length() > 1 ? "," : "")
							.append("{\"title\":").append(quote(f[1])).append(",\"url\":").append(quote(f[2])).append('}');
					}
				}
				body = json.append(']').toString().getBytes(StandardCharsets.UTF_8);
				status = 200;
				exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			}
			exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
	}

	private static String quote(String s) {
		return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
	}
}
