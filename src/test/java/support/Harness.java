package support;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.rennero.heroes.en.MainActivity;
import com.sun.net.httpserver.HttpServer;
import com.zenravio.s80.Application;

import common.ValueList;

import engine.detail.Value;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.robolectric.shadows.ShadowLog;

import platform.Platform;

public class Harness {
	/** Nothing listens here: the device-info sync's reports are refused instead of leaving the machine. */
	public static final String CLOSED_URL = "http://127.0.0.1:9/";

	/** A name whose hashCode is hash: its chars are the base-31 digits of hash as an unsigned int. */
	public static String named(int hash) {
		StringBuilder name = new StringBuilder();
		for (long rest = hash & 0xffffffffL; rest > 0; rest /= 31) {
			name.insert(0, (char) (rest % 31));
		}
		return name.toString();
	}

	/** What the game activity's invokeFunction case with that hash gives the engine back. */
	public static Value call(Application app, int hash, Value... args) {
		Value ret = new Value("");
		assertTrue(app.invokeFunction(named(hash), args, ret));
		return ret;
	}

	/** The engine's call of an SDK action: invokeFunction's doAction case, with no arguments. */
	public static void doAction(Application app, String action) {
		call(app, -65120089, new Value(action), new Value(new ValueList()));
	}

	/** Lets the main looper and background threads run until done holds (at most 10 s). */
	public static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; !done.getAsBoolean(); i++) {
			assertTrue("timed out", i < 500);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(20);
		}
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/** A loopback server that adds "METHOD path body" of each request to got and answers reply. */
	public static HttpServer server(List<String> got, String reply) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			got.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
					+ new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			byte[] body = reply.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		return server;
	}

	/** The Platform that the SDK test screen made for itself. */
	public static Platform platformOf(MainActivity activity) throws ReflectiveOperationException {
		Field field = MainActivity.class.getDeclaredField("platform");
		field.setAccessible(true);
		return (Platform) field.get(activity);
	}

	/** The messages logged under tag. */
	public static List<String> logs(String tag) {
		return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).collect(Collectors.toList());
	}

	public static String url(HttpServer server, String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}
}
