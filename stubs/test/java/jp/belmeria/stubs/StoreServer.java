// Stand-in for the game's store server: POST /stores/callback_google on 127.0.0.1 answers 200
// with the posted form, the session cookie and header, the user agent and verified=false. It
// verifies nothing (no signing key is here); anything else gets the server's 404.
package jp.belmeria.stubs;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;

public final class StoreServer
{
	private final HttpServer server;

	public StoreServer() throws IOException
	{
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/stores/callback_google", StoreServer::handle);
		server.start();
	}

	/** The callback_url that points HttpVerifyThread at this server. */
	public String url()
	{
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop()
	{
		server.stop(0);
	}

	private static void handle(HttpExchange exchange) throws IOException
	{
		if (!"POST".equals(exchange.getRequestMethod()) || !"/stores/callback_google".equals(exchange.getRequestURI().getPath()))
		{
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		Headers headers = exchange.getRequestHeaders();
		byte[] body = (new String(exchange.getRequestBody().readAllBytes(), UTF_8)
				+ "&cookie=" + URLEncoder.encode(String.valueOf(headers.getFirst("Cookie")), UTF_8)
				+ "&sid=" + URLEncoder.encode(String.valueOf(headers.getFirst("X-Alternate-Cookie-Sid")), UTF_8)
				+ "&user_agent=" + URLEncoder.encode(String.valueOf(headers.getFirst("User-Agent")), UTF_8)
				+ "&verified=false").getBytes(UTF_8);
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}
}
