// Base of the local stand-in servers (AccountServer, WeatherServer): an HTTP server on 127.0.0.1
// whose service answers below /api/.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

abstract class StandInServer {

	static final String API_PATH = "/api/";

	final HttpServer server;

	/**
	 * Binds port, or a free port if port is 0; the server answers once started.
	 */
	StandInServer(int port) throws IOException {
		// The server binds to the loopback address only, so only callers on the same machine reach
		// it, unlike the remote services it stands in for.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext(API_PATH, new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				handleApi(exchange);
			}
		});
	}

	abstract void handleApi(HttpExchange exchange) throws IOException;

	public int getPort() {
		return server.getAddress().getPort();
	}

	/**
	 * The base URL of the service, for the app's setting.
	 */
	public String getUrl() {
		return "http://127.0.0.1:" + getPort() + API_PATH;
	}

	public void stop() {
		server.stop(0);
	}

	static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
