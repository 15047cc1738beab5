// Stand-in for the launcher's web repository: an HTTP server that serves the version list, client
// jars, the mod list, modpack indexes, mod files (gzipped, by SHA-1), banners, detail pages and the
// server list from a data folder.
//
// Run from the project root: java stubs/repo/RepoServer.java [port] [data folder] [--project]
// Port 8080 and data folder stubs/repo/data by default. With --project the server list is
// servers-project.json (a list with a project) instead of servers.json.
// The client jar of every listed version is the game stand-in, compiled from the sources in
// <data folder>/../../game (stubs/game) when the server starts.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.GZIPOutputStream;

import javax.tools.ToolProvider;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Serves a launcher repository over HTTP from a data folder. main reads the port, data folder and
 * --project flag, compiles the game jar once, then sends every request to handle. handle tries a
 * fixed series of path patterns in order and answers with a file from the data folder, generated
 * JSON, a gzipped mod file or the prebuilt jar, and gives 404 when no pattern fits or the file is
 * absent. The static fields are set in main before the server starts and are only read by the
 * handler afterwards. Mod files are found by the SHA-1 of their contents, which is recomputed on
 * each mod list or object request.
 */
public class RepoServer {
	/**
	 * Page n of /mod/list covers the found mods from n*5 to n*5+4.
	 */
	private static final int PAGE_SIZE = 5;
	private static final String JSON = "application/json; charset=utf-8";

	private static File data;
	private static boolean project;
	private static byte[] gameJar;

	public static void main(String[] args) throws Exception {
		// Anything other than --project is positional, so the flag may stand anywhere: "8081
		// --project data" gives port 8081 and data folder "data".
		final List<String> positional = new ArrayList<String>();
		for (final String arg : args) {
			if (arg.equals("--project")) {
				project = true;
			} else {
				positional.add(arg);
			}
		}
		final int port = positional.size() > 0 ? Integer.parseInt(positional.get(0)) : 8080;
		data = new File(positional.size() > 1 ? positional.get(1) : "stubs/repo/data");
		// normalize resolves the ".." segments to the game folder two levels above the data
		// folder; a compile failure here ends main before the server listens.
		gameJar = buildGameJar(new File(data, "../../game").toPath().normalize());

		// Binding to the loopback address makes the server reachable from this machine only; a
		// backlog of 0 leaves the queue length to the system default.
		final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				// The failure is printed so it shows on the console, then rethrown so the
				// HttpServer still sees it.
				try {
					RepoServer.handle(exchange);
				} catch (final IOException | RuntimeException e) {
					e.printStackTrace();
					throw e;
				}
			}
		});
		server.start();
		System.out.println("Repository at http://localhost:" + port + "/ serving " + data.getAbsolutePath()
		        + (project ? " (project server list)" : ""));
	}

	private static void handle(HttpExchange exchange) throws IOException {
		final String path = exchange.getRequestURI().getPath();
		final String host = exchange.getRequestHeaders().getFirst("Host");
		// Built from the Host header, generated addresses use whatever host and port the client
		// asked for; with no Host header they fall back to localhost without a port.
		final String base = "http://" + (host != null ? host : "localhost") + "/";

		String type = JSON;
		byte[] body = null;
		Matcher m;
		if (path.equals("/versions/versions.json")) {
			body = read("versions.json");
		} else if ((m = match("/versions/([\\w.-]+)/\\1\\.jar", path)) != null && isListedVersion(m.group(1))) {
			body = gameJar;
			type = "application/java-archive";
		} else if (path.equals("/mod/list")) {
			body = modList(query(exchange.getRequestURI().getRawQuery()), base).getBytes(UTF_8);
		} else if ((m = match("/indexes/([\\w.-]+\\.json)", path)) != null) {
			body = read("indexes/" + m.group(1));
		} else if ((m = match("/objects/([0-9a-f]{40})\\.gz", path)) != null) {
			body = gzippedObject(m.group(1));
			type = "application/gzip";
		} else if ((m = match("/(banners|pages)/([\\w.-]+)", path)) != null) {
			body = read(m.group(1) + "/" + m.group(2));
			type = path.endsWith(".png") ? "image/png" : "text/html; charset=utf-8";
		} else if (path.equals("/server/list")) {
			final byte[] list = read(project ? "servers-project.json" : "servers.json");
			// relative image and detail addresses point at this server
			body = new String(list, UTF_8).replaceAll("(\"(?:image|detail)_url\"\\s*:\\s*\")(?!https?:)",
			        "$1" + Matcher.quoteReplacement(base)).getBytes(UTF_8);
		}

		// A null body means no route matched, read found no such file, or no mod file has the
		// requested hash.
		final int status = body != null ? 200 : 404;
		if (body == null) {
			body = "Not found".getBytes(UTF_8);
			type = "text/plain; charset=utf-8";
		}
		System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + status);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		final OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	// The catalogue's mods for a game version whose title or description holds the search text
	// (any case), one page of them, with each mod's files indexed by their SHA-1 and size.
	private static String modList(Map<String, String> query, String base) throws IOException {
		final String version = query.get("version");
		final String search = query.getOrDefault("search", "").toLowerCase(Locale.ROOT);
		// A page value that is not a number makes parseInt throw, which fails the request through
		// the wrapper in main.
		final int page = Integer.parseInt(query.getOrDefault("page", "0"));

		final List<String[]> found = new ArrayList<String[]>();
		for (final String line : Files.readAllLines(new File(data, "mods.tsv").toPath(), UTF_8)) {
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			// id, game versions, java_ver, title, description, banner, detail_url, files
			final String[] mod = line.split("\t");
			// A version must equal one comma-separated entry exactly; a missing version parameter
			// is null and matches nothing, while a missing search is empty and matches every
			// title.
			if (Arrays.asList(mod[1].split(",")).contains(version)
			        && (mod[3].toLowerCase(Locale.ROOT).contains(search) || mod[4].toLowerCase(Locale.ROOT).contains(search))) {
				found.add(mod);
			}
		}

		final StringBuilder json = new StringBuilder("{\"mods\": [");
		// With 12 found, page 1 yields indexes 5 to 9 and page 2 yields 10 to 11; page 3 and any
		// negative page yield none, while total still reports 12.
		for (int i = page * PAGE_SIZE; i >= 0 && i < Math.min(found.size(), (page + 1) * PAGE_SIZE); i++) {
			final String[] mod = found.get(i);
			// id and java_ver are copied unquoted, so the TSV must hold JSON numbers there; every
			// mod after the first of the page is preceded by a comma.
			json.append(i > page * PAGE_SIZE ? ",\n" : "\n").append("{\"id\": ").append(mod[0]);
			json.append(", \"title\": ").append(string(mod[3])).append(", \"description\": ").append(string(mod[4]));
			json.append(", \"banner_url\": ").append(string(absolute(mod[5], base)));
			json.append(", \"detail_url\": ").append(string(absolute(mod[6], base)));
			json.append(", \"java_ver\": ").append(mod[2]).append(", \"index\": {\"objects\": {");
			final String[] targets = mod[7].split(",");
			for (int t = 0; t < targets.length; t++) {
				// Each listed file is read in full for its hash and size; a missing file throws
				// and fails the whole request.
				final byte[] file = Files.readAllBytes(new File(data, "files/" + targets[t]).toPath());
				json.append(t > 0 ? ", " : "").append(string(targets[t])).append(": {\"hash\": ").append(string(sha1(file)));
				json.append(", \"size\": ").append(file.length).append("}");
			}
			json.append("}}}");
		}
		return json.append("\n], \"total\": ").append(found.size()).append("}\n").toString();
	}

	// gzip of the mod file whose SHA-1 is the given hash, null when there is none
	private static byte[] gzippedObject(String hash) throws IOException {
		// The walk is sorted, so when two files have the same contents the first in path order is
		// served; folders are skipped.
		for (final Path file : walk(new File(data, "files").toPath())) {
			if (Files.isRegularFile(file) && sha1(Files.readAllBytes(file)).equals(hash)) {
				final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				final GZIPOutputStream gzip = new GZIPOutputStream(bytes);
				gzip.write(Files.readAllBytes(file));
				gzip.close();
				return bytes.toByteArray();
			}
		}
		return null;
	}

	private static boolean isListedVersion(String id) throws IOException {
		// Pattern.quote makes the dots in an id literal; any "id" field with that exact value
		// anywhere in versions.json counts.
		final Pattern idField = Pattern.compile("\"id\"\\s*:\\s*\"" + Pattern.quote(id) + "\"");
		return idField.matcher(new String(read("versions.json"), UTF_8)).find();
	}

	// Compiles the game stand-in's sources and returns them as a jar whose Main-Class is the game's
	private static byte[] buildGameJar(Path sources) throws IOException {
		final Path classes = Files.createTempDirectory("game-classes");
		final List<String> arguments = new ArrayList<String>(Arrays.asList("-d", classes.toString()));
		for (final Path file : walk(sources)) {
			if (file.toString().endsWith(".java")) {
				arguments.add(file.toString());
			}
		}
		// With null streams the compiler reports to the console, and a nonzero result means
		// failure.
		if (ToolProvider.getSystemJavaCompiler().run(null, null, null, arguments.toArray(new String[0])) != 0) {
			throw new IOException("Cannot compile the game stand-in in " + sources);
		}

		final Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		manifest.getMainAttributes().put(Attributes.Name.MAIN_CLASS, "net.minecraft.client.main.Main");
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		final JarOutputStream jar = new JarOutputStream(bytes, manifest);
		final List<Path> compiled = walk(classes);
		for (final Path file : compiled) {
			if (Files.isRegularFile(file)) {
				// Entry names are relative to the class folder and use '/' on every system, as jar
				// entries require.
				jar.putNextEntry(new JarEntry(classes.relativize(file).toString().replace(File.separatorChar, '/')));
				jar.write(Files.readAllBytes(file));
				jar.closeEntry();
			}
		}
		jar.close();

		// The sorted walk lists each folder before its contents, so after reversing it every
		// folder is empty when it is deleted, and the temporary folder itself goes last.
		Collections.reverse(compiled);
		for (final Path file : compiled) {
			Files.delete(file);
		}
		return bytes.toByteArray();
	}

	/**
	 * Files.walk includes the root itself; try-with-resources closes the directory stream.
	 */
	private static List<Path> walk(Path root) throws IOException {
		try (Stream<Path> paths = Files.walk(root)) {
			return paths.sorted().collect(Collectors.toList());
		}
	}

	private static byte[] read(String name) throws IOException {
		final File file = new File(data, name);
		// A missing name or a folder gives null, which handle turns into a 404.
		return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
	}

	private static Matcher match(String regex, String path) {
		final Matcher m = Pattern.compile(regex).matcher(path);
		// matches needs the whole path to fit, not just a part of it.
		return m.matches() ? m : null;
	}

	private static Map<String, String> query(String raw) {
		final Map<String, String> query = new HashMap<String, String>();
		if (raw != null) {
			for (final String pair : raw.split("&")) {
				final int eq = pair.indexOf('=');
				// Pairs without '=' or with an empty name are dropped, a repeated name keeps its
				// last value, and URLDecoder turns '+' into a space.
				if (eq > 0) {
					query.put(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
				}
			}
		}
		return query;
	}

	private static String absolute(String url, String base) {
		return url.matches("https?:.*") ? url : base + url;
	}

	private static String string(String s) {
		final StringBuilder json = new StringBuilder("\"");
		for (final char c : s.toCharArray()) {
			if (c == '"' || c == '\\') {
				json.append('\\').append(c);
			} else if (c < ' ') {
				json.append(String.format("\\u%04x", (int) c));
			} else {
				json.append(c);
			}
		}
		return json.append('"').toString();
	}

	private static String sha1(byte[] bytes) {
		try {
			// Signum 1 reads the digest as positive, and %040x pads with leading zeros, so a
			// digest whose first byte is zero still gives 40 hex digits, as the /objects pattern
			// requires.
			return String.format("%040x", new BigInteger(1, MessageDigest.getInstance("SHA-1").digest(bytes)));
		} catch (final NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
