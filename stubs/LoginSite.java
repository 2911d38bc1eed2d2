// Stand-in for the site that is signed into, which can't be had here: a plain login page on
// 127.0.0.1 only. Run as: java stubs/LoginSite.java PORT
// GET answers the login form; POST answers a page and sets the cookie session=<posted username>.
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class LoginSite {
	public static void main(String[] args) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/", exchange -> {
			String page = "<form method=\"post\"><input name=\"username\"><input type=\"password\" name=\"password\"><input type=\"submit\"></form>";
			if("POST".equals(exchange.getRequestMethod())) {
				String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				for(String pair : body.split("&")) {
					if(pair.startsWith("username=")) {
						exchange.getResponseHeaders().add("Set-Cookie", "session="+URLDecoder.decode(pair.substring(9), StandardCharsets.UTF_8)+"; Path=/");
					}
				}
				page = "Signed in";
			}
			byte[] bytes = ("<html><body>"+page+"</body></html>").getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
			exchange.sendResponseHeaders(200, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
		System.out.println("LoginSite listening on 127.0.0.1:"+args[0]);
	}
}
