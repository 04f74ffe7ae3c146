// Stand-in for the game and Fabric Loader, doing their part and no more: starts the replacement servers, loads the mod
// as the loader does, and plays a client whose chat is standard input. Run: <users.json> <your nick> [nicks near you...]
package host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_10055;
import net.minecraft.class_1007;
import net.minecraft.class_1657;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_634;
import net.minecraft.class_638;
import net.minecraft.class_640;
import net.minecraft.class_7157;
import net.minecraft.class_742;
import net.minecraft.class_746;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

public final class Main implements FabricClientCommandSource {
	public final CommandDispatcher<FabricClientCommandSource> dispatcher = new CommandDispatcher<>();
	public final class_310 client = class_310.method_1551();
	public final HttpServer server;
	private final PrintStream out;
	private final class_1007 renderer = new class_1007();
	private Object mixin;
	private Method nameTagHandler;

	public Main(Path users, List<String> nicks, PrintStream out) throws Exception {
		this.out = out;
		server = Servers.start(users);
		System.setProperty("orbittiers.origin", "http://127.0.0.1:" + server.getAddress().getPort());
		JsonObject mod = resource("fabric.mod.json");
		// Fabric Loader also accepts entrypoint objects naming a language adapter; this reads each
		// entry only as a class name string.
		for (JsonElement entrypoint : mod.getAsJsonObject("entrypoints").getAsJsonArray("client")) {
			((ClientModInitializer) Class.forName(entrypoint.getAsString()).getDeclaredConstructor().newInstance()).onInitializeClient();
		}
		ClientCommandRegistrationCallback.EVENT.invoker().register(dispatcher, new class_7157());
		// Only the first mixin config, and in it only the first client mixin, is used, while
		// Fabric Loader applies them all.
		loadNameTagMixin(resource(mod.getAsJsonArray("mixins").get(0).getAsString()));

		List<class_742> players = new ArrayList<>();
		List<class_640> tabList = new ArrayList<>();
		for (String nick : nicks) {
			GameProfile profile = new GameProfile(Servers.offlineUuid(nick), nick);
			players.add(players.isEmpty() ? client.field_1724 = new class_746(profile) : new class_742(profile, 3, 0, 0));
			tabList.add(new class_640(profile));
		}
		client.field_1687 = new class_638(players);
		client.networkHandler = new class_634(tabList);
	}

	public static void main(String[] args) throws Exception {
		Main game = new Main(Path.of(args[0]), Arrays.asList(args).subList(1, args.length), System.out);
		BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		try {
			for (String line; (line = input.readLine()) != null; ) {
				game.chat(line);
			}
		} finally {
			game.server.stop(0);
		}
	}

	// One chat line: Tab asks for suggestions; "/" runs a client command. Then 40 ticks, the open screen and the name tags.
	public void chat(String line) throws Exception {
		String command = line.startsWith("/") ? line.substring(1) : line;
		if (line.endsWith("\t")) {
			out.println(String.join(" ", dispatcher.getCompletionSuggestions(command.substring(0, command.length() - 1), this).get().getList()));
			return;
		}
		if (line.startsWith("/")) {
			try {
				dispatcher.execute(command, this);
			} catch (CommandSyntaxException exception) {
				sendError(class_2561.method_43470(exception.getMessage()));
			}
		}
		// Unlike the game, which ticks on its own, time passes here only inside chat: 40 ticks
		// about 50 ms apart, with the world clock advanced by hand.
		for (int tick = 0; tick < 40; tick++) {
			client.runTasks();
			ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
			client.field_1687.time++;
			Thread.sleep(50);
		}
		class_437 screen = client.field_1755;
		if (screen != null) {
			out.println("screen: " + screen.method_25440().getString());
			BufferedImage image = new BufferedImage(screen.field_22789, screen.field_22790, BufferedImage.TYPE_INT_ARGB);
			class_332 context = new class_332(image);
			context.method_25294(0, 0, image.getWidth(), image.getHeight(), 0xFF3A4A3A);
			screen.method_25394(context, 0, 0, 0.0F);
			ImageIO.write(image, "png", new File("tier-screen.png"));
			out.println("tier-screen.png: " + String.join(" | ", context.texts));
		}
		for (class_742 player : client.field_1687.method_18456()) {
			if (player != client.field_1724) {
				out.println("name tag: " + nameTag(player).getString());
			}
		}
	}

	// The renderer fills the name tag; then the mixin's handler runs at its end, as in the woven game.
	public class_2561 nameTag(class_1657 player) throws Exception {
		class_10055 state = new class_10055();
		renderer.method_62604(player, state, 1.0F);
		// The CallbackInfo is built not cancellable whatever the @Inject says, so a cancel call in
		// the handler throws here.
		nameTagHandler.invoke(mixin, player, state, 1.0F, new CallbackInfo(nameTagHandler.getName(), false));
		return state.field_53525;
	}

	// Mixin merges the handler into the renderer; here a concrete copy of the mixin class, in a loader of its own, carries it.
	private void loadNameTagMixin(JsonObject config) throws Exception {
		Class<?> mixinClass = Class.forName(config.get("package").getAsString() + "." + config.getAsJsonArray("client").get(0).getAsString());
		ClassWriter writer = new ClassWriter(0);
		new ClassReader(mixinClass.getResourceAsStream(mixinClass.getSimpleName() + ".class")).accept(new ClassVisitor(Opcodes.ASM9, writer) {
			@Override
			public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
				super.visit(version, access & ~Opcodes.ACC_ABSTRACT, name, signature, superName, interfaces);
			}
		}, 0);
		byte[] bytes = writer.toByteArray();
		Class<?> concrete = new ClassLoader(mixinClass.getClassLoader()) {
			Class<?> define() {
				return defineClass(mixinClass.getName(), bytes, 0, bytes.length);
			}
		}.define();
		for (Method method : concrete.getDeclaredMethods()) {
			Inject inject = method.getAnnotation(Inject.class);
			// Mixin weaves by target and injection point; here the handler is simply a method
			// whose @Inject names method_62604, the last such one found.
			if (inject != null && Arrays.asList(inject.method()).contains("method_62604")) {
				method.setAccessible(true);
				nameTagHandler = method;
			}
		}
		mixin = concrete.getDeclaredConstructor().newInstance();
	}

	private static JsonObject resource(String name) throws Exception {
		try (InputStreamReader reader = new InputStreamReader(Main.class.getResourceAsStream("/" + name), StandardCharsets.UTF_8)) {
			return JsonParser.parseReader(reader).getAsJsonObject();
		}
	}

	@Override
	public void sendFeedback(class_2561 message) {
		out.println(message.getString());
	}

	@Override
	public void sendError(class_2561 message) {
		out.println("error: " + message.getString());
	}

	@Override
	public class_310 getClient() {
		return client;
	}

	@Override
	public class_746 getPlayer() {
		return client.field_1724;
	}
}
