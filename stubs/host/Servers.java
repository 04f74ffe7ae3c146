// Stand-in for the servers that OrbitTiersService calls, on 127.0.0.1: the ranking data (/users.json, from a file),
// the two account lookups (the nick's offline-mode UUID) and the two avatar services (a square in a colour made from the name).
package host;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import javax.imageio.ImageIO;

public final class Servers {
	private Servers() {
	}

	public static HttpServer start(Path users) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			String[] parts = path.split("/");
			String last = parts[parts.length - 1];
			byte[] body = new byte[0];
			String type = "application/json";
			if (path.equals("/users.json") && Files.exists(users)) {
				body = Files.readAllBytes(users);
			} else if (path.startsWith("/minecraft/profile/lookup/name/") || path.startsWith("/users/profiles/minecraft/")) {
				JsonObject account = new JsonObject();
				account.addProperty("id", offlineUuid(last).toString().replace("-", ""));
				account.addProperty("name", last);
				body = account.toString().getBytes(StandardCharsets.UTF_8);
			} else if (path.startsWith("/full/512/") || path.startsWith("/avatar/")) {
				// Avatars are a flat square coloured from the lowercased name's hash, not the
				// player's skin.
				body = avatar(path.startsWith("/full/") ? last : parts[2]);
				type = "image/png";
			}
			exchange.getResponseHeaders().set("Content-Type", type);
			exchange.sendResponseHeaders(body.length == 0 ? 404 : 200, body.length == 0 ? -1 : body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		return server;
	}

	public static UUID offlineUuid(String nick) {
		return UUID.nameUUIDFromBytes(("OfflinePlayer:" + nick).getBytes(StandardCharsets.UTF_8));
	}

	private static byte[] avatar(String identity) throws IOException {
		BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = image.createGraphics();
		graphics.setColor(new Color(identity.toLowerCase().hashCode() & 0xFFFFFF));
		graphics.fillRect(0, 0, 64, 64);
		graphics.setColor(Color.WHITE);
		graphics.fillRect(18, 24, 8, 8);
		graphics.fillRect(38, 24, 8, 8);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return png.toByteArray();
	}
}
