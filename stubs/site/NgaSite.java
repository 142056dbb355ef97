/*
 * Stand-in for the NGA web site (this machine cannot reach it): a small HTTP server that the
 * program reaches as its http proxy, so each http:// URL the code names is answered by its path.
 * The versions, block list, release notes and installer are the files beside this one.
 * Run: java -cp target/classes stubs/site/NgaSite.java PORT
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;

import com.google.gson.Gson;

import tw.com.mivono.nga.DesKeyProvider;

public class NgaSite {
	static final Path DIR = Paths.get(System.getProperty("nga.site", "stubs/site"));
	static final Path UPLOADS = Paths.get(System.getenv().getOrDefault("NGA_STATE", "."), "uploads.log");

	public static void main(String[] args) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/", NgaSite::handle);
		server.start();
	}

	static void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body;
		int status = 200;
		try {
			if (path.equals("/new_nga.txt")) {
				body = (read("dbversion") + "\n" + read("version") + "\n" + blockDatabase() + "\n").getBytes(StandardCharsets.UTF_8);
			} else if (path.equals("/2016/nga_update_info.txt")) {
				body = Files.readAllBytes(DIR.resolve("nga_update_info.txt"));
			} else if (path.equals("/2016/download.php")) {
				body = Files.readAllBytes(DIR.resolve("installer.txt"));
			} else if (path.equals("/2016/log.php") || path.equals("/2016/action.php")) {
				String line = path + "?" + exchange.getRequestURI().getRawQuery() + "\n";
				Files.write(UPLOADS, line.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
				body = "OK".getBytes(StandardCharsets.UTF_8);
			} else {
				status = 404;
				body = "Not Found".getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			status = 500;
			body = e.toString().getBytes(StandardCharsets.UTF_8);
		}
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	static String read(String name) throws IOException {
		return new String(Files.readAllBytes(DIR.resolve(name)), StandardCharsets.UTF_8).trim();
	}

	/** The Gson String[][] of [encrypted url, category code], sorted by url as the filter's search needs. */
	static String blockDatabase() throws Exception {
		Cipher des = Cipher.getInstance("DES");
		des.init(Cipher.ENCRYPT_MODE, new DesKeyProvider().buildSecretKey());
		List<String[]> plain = new ArrayList<>();
		for (String line : Files.readAllLines(DIR.resolve("blocklist.txt"), StandardCharsets.UTF_8)) {
			String[] parts = line.trim().split("\\s+");
			if (parts.length == 2) {
				plain.add(new String[] { parts[0].toLowerCase(), parts[1] });
			}
		}
		plain.sort((a, b) -> a[0].compareTo(b[0]));
		List<String[]> rows = new ArrayList<>();
		for (String[] entry : plain) {
			String url = Base64.getEncoder().encodeToString(des.doFinal(entry[0].getBytes(StandardCharsets.UTF_8)));
			rows.add(new String[] { url, entry[1] });
		}
		return new Gson().toJson(rows);
	}
}
