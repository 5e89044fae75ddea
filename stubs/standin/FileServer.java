// Stand-in for the download server of the expression pack (a host that can't be had): serves the files of a folder by their path.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * A small HTTP file server on a free loopback port. A request for /a/b.zip (also in the absolute
 * form a proxy gets, http://host/a/b.zip) answers the file a/b.zip under the folder, else 404.
 * Point the JVM's http.proxyHost / http.proxyPort at it to keep the app's URL as written.
 */
public class FileServer implements HttpHandler {
	private final File root;
	private final HttpServer server;

	public FileServer(File root) throws IOException {
		this.root = root.getCanonicalFile();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			File file = new File(root, exchange.getRequestURI().getPath()).getCanonicalFile();
			boolean ok = "GET".equals(exchange.getRequestMethod()) && file.isFile()
					&& file.getPath().startsWith(root.getPath() + File.separator);
			if (!ok) {
				exchange.sendResponseHeaders(404, -1);
				return;
			}
			exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
			exchange.sendResponseHeaders(200, file.length());
			OutputStream out = exchange.getResponseBody();
			Files.copy(file.toPath(), out);
			out.close();
		} finally {
			exchange.close();
		}
	}
}
