/*
 * Play-flow tests through the shared launcher from TestEnv. One test builds a modpack version on
 * top of 1.7.10-Forge, adds two mods from the modpack repository, plays twice and checks the files
 * and the captured game output. The others call ModpackManager directly for unpacking and for
 * choosing which files to download, and they check the launcher's refusals. play swaps System.out
 * for a buffer while the connection thread runs, so the game's printed arguments can be read.
 */
package com.talvorio.mlauncher;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.talvorio.mlauncher.managers.ModpackManager;
import com.talvorio.mlauncher.managers.ServerList;
import com.talvorio.mlauncher.managers.VersionManager;
import com.talvorio.mlauncher.repository.Repository;
import com.talvorio.mlauncher.ui.loc.Localizable;
import com.talvorio.mlauncher.ui.loc.LocalizableTextField;
import com.talvorio.util.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.GZIPOutputStream;

import net.minecraft.launcher.updater.ModpackIndex;
import net.minecraft.launcher.updater.ModpackIndex.ModpackObject;
import net.minecraft.launcher.updater.ModpackNotSpecifiedException;
import net.minecraft.launcher.versions.CompleteVersion;
import net.minecraft.launcher.versions.ReleaseType;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PlayTest {
	@TempDir
	File temp;

	private static ServerList.Server server(String version, String username) throws Exception {
		final MLauncher launcher = TestEnv.launcher();
		// The username is read from the login form's first text field, so it is typed there on the
		// event thread before the server is built.
		TestEnv.onEdt(() -> TestEnv.find(launcher.getFrame().getMainPane().getDefaultScene().loginForm,
		        LocalizableTextField.class).get(0).setText(username));
		return new Gson().fromJson("{\"version\": \"" + version + "\", \"host\": \"localhost\", \"port\": 25570}",
		        ServerList.Server.class);
	}

	private static String play(ServerList.Server server) throws Exception {
		final PrintStream out = System.out;
		final ByteArrayOutputStream captured = new ByteArrayOutputStream();
		// Autoflush makes each printed line reach the buffer right away.
		System.setOut(new PrintStream(captured, true));
		try {
			final Thread thread = TestEnv.launcher().tryStartConnection(server);
			// Waits at most a minute, and the assert fails if the game thread is still running.
			thread.join(60000);
			assertFalse(thread.isAlive());
		} finally {
			// The real stream is restored even when the wait or the assert fails, so later tests
			// print normally.
			System.setOut(out);
		}
		return captured.toString();
	}

	@Test
	void playModpackDownloadsModsOnceAndStartsGame() throws Exception {
		final VersionManager vm = TestEnv.launcher().getVersionManager();
		final ModpackManager mm = TestEnv.launcher().getModpackManager();
		TestEnv.waitFor("remote versions", () -> vm.getVersionSyncInfo("1.7.10-Forge", true) != null);
		final CompleteVersion forge = vm.getVersionSyncInfo("1.7.10-Forge", true).getCompleteVersion(false).resolve(vm, true);
		// The custom version takes Forge's resolved jar and main class and names a modpack after
		// itself.
		final CompleteVersion pack = vm.getLocalList().createdCustomVersion(forge, "PlayTestPack");
		vm.getLocalList().saveVersion(pack);

		final Gson gson = new GsonBuilder().registerTypeAdapter(ModpackIndex.class, new ModpackIndex.ModpackIndexSerializer()).create();
		final ModpackManager.Mod[] mods = gson.fromJson(JsonParser.parseString(Repository.MODPACK_REPO.getUrl(
		        "mod/list?version=1.7.10")).getAsJsonObject().get("mods"), ModpackManager.Mod[].class);
		final ModpackIndex index = new ModpackIndex("PlayTestPack");
		mm.addModToIndex(index, mods[0]); // Iron Chests: a jar and a config
		mm.addModToIndex(index, mods[1]); // Waystones
		mm.saveModpackIndex(index);
		// Refreshing lets the launcher see the new version and its saved index before the first
		// play.
		vm.refresh();

		final String log = play(server("PlayTestPack", "Steve7"));
		final File gameDir = new File(TestEnv.workDir(), "modpacks/PlayTestPack");
		final List<File> files = new ArrayList<File>();
		for (final ModpackObject object : index.getUniqueObjects()) {
			final File file = new File(gameDir, object.getTargetPath());
			assertEquals(object.getHash(), FileUtil.getDigest(file, "SHA", 40), object.getTargetPath());
			files.add(file);
		}
		// Iron Chests brings two objects and Waystones one, so the set holds three files.
		assertEquals(3, files.size());
		final File clientJar = new File(TestEnv.workDir(), "versions/1.7.10/1.7.10.jar");
		assertTrue(clientJar.isFile());
		files.add(clientJar);
		for (final String line : new String[] { "--username Steve7", "--version PlayTestPack", "--gameDir " + gameDir,
		        "Mods in ", "ironchests.jar", "waystones.jar" }) {
			assertTrue(log.contains("[Game] " + line), line + " in\n" + log);
		}

		// the second play finds every file in place and downloads nothing
		for (final File file : files) {
			// A fixed old timestamp: any rewrite during the second play would change it, and the
			// check below would fail.
			assertTrue(file.setLastModified(1000000000000L));
		}
		assertTrue(play(server("PlayTestPack", "Steve7")).contains("[Game] --username Steve7"));
		for (final File file : files) {
			assertEquals(1000000000000L, file.lastModified(), file.getPath());
		}
	}

	@Test
	void decompressChecksTheHashOfTheUnpackedBytes() throws Exception {
		final File gz = new File(temp, "a.gz");
		final File out = new File(temp, "a.jar");
		final byte[] content = "mod bytes".getBytes("UTF-8");
		try (GZIPOutputStream gzip = new GZIPOutputStream(new FileOutputStream(gz))) {
			gzip.write(content);
		}
		FileUtil.writeFile(new File(temp, "plain"), "mod bytes");
		// The hash is taken of the plain bytes, not of the gz, so decompress must hash the
		// unpacked content.
		final String hash = FileUtil.getDigest(new File(temp, "plain"), "SHA", 40);

		ModpackManager.decompress(gz, out, hash);
		assertEquals("mod bytes", FileUtil.readFile(out));
		// Every occurrence of the first character becomes x, which is not a hex digit, so the hash
		// cannot match and decompress throws.
		assertThrows(IOException.class, () -> ModpackManager.decompress(gz, out, hash.replace(hash.charAt(0), 'x')));
	}

	@Test
	void downloadResourcesQueuesOnlyMissingOrChangedFilesInsideTheBase() throws Exception {
		final ModpackManager mm = TestEnv.launcher().getModpackManager();
		final File base = new File(temp, "base");
		FileUtil.writeFile(new File(base, "mods/same.jar"), "same");
		FileUtil.writeFile(new File(base, "mods/changed.jar"), "old");
		final String same = FileUtil.getDigest(new File(base, "mods/same.jar"), "SHA", 40);
		// A 40-character value unlike the files' real hashes, so any file listed with it counts as
		// changed.
		final String other = "0123456789012345678901234567890123456789";
		final List<ModpackObject> objects = List.of(new ModpackObject("mods/same.jar", same, 4, 1),
		        new ModpackObject("mods/changed.jar", other, 3, 1), new ModpackObject("mods/new.jar", other, 3, 1),
		        new ModpackObject("../x.jar", other, 3, 1));
		final CompleteVersion pack = new CompleteVersion("P", ReleaseType.CUSTOM, "1.7.10", "Main", "P");

		final Set<File> queued = new HashSet<File>();
		mm.downloadResources(pack, base, objects, false).getList().forEach(d -> queued.add(d.getDestination()));
		// same.jar matches its hash and is skipped, so only the changed file and the missing one
		// are queued.
		assertEquals(Set.of(new File(base, "mods/changed.jar"), new File(base, "mods/new.jar")), queued);

		final CompleteVersion plain = new CompleteVersion("R", ReleaseType.RELEASE, null, "Main", null);
		// A version that names no modpack throws instead of returning a download list.
		assertThrows(ModpackNotSpecifiedException.class, () -> mm.downloadResources(plain, base, objects, false));
	}

	@Test
	void emptyUsernameOrUnknownVersionStartsNothing() throws Exception {
		// An empty username starts no thread and raises an alert with the username error.
		assertNull(TestEnv.launcher().tryStartConnection(server("1.7.10", "")));
		assertEquals(Localizable.get("launch.error.username"), TestEnv.closeAlert());

		assertNull(TestEnv.launcher().tryStartConnection(server("NoSuchVersion7", "Steve7")));
		assertEquals(Localizable.get("launch.error.version", "NoSuchVersion7"), TestEnv.closeAlert());
	}
}
