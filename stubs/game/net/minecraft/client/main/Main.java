// Stand-in for the Minecraft game client: prints the arguments it was started with and the files
// under <gameDir>/mods, then exits. The stand-in repository (stubs/repo) compiles it at start and
// serves its jar as the client jar of every version.
package net.minecraft.client.main;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class Main {
	public static void main(String[] args) throws IOException {
		System.out.println("Game started with arguments:");
		String gameDir = ".";
		for (int i = 0; i < args.length; i++) {
			// "--key value" pairs on one line each, anything else alone
			if (args[i].startsWith("--") && i + 1 < args.length) {
				System.out.println(args[i] + " " + args[i + 1]);
				if (args[i].equals("--gameDir")) {
					gameDir = args[i + 1];
				}
				i++;
			} else {
				System.out.println(args[i]);
			}
		}

		final Path mods = Paths.get(gameDir, "mods");
		if (!Files.isDirectory(mods)) {
			System.out.println("No mods folder: " + mods);
			return;
		}
		final List<Path> files;
		try (Stream<Path> walk = Files.walk(mods)) {
			files = walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
		}
		System.out.println("Mods in " + mods + ": " + files.size());
		for (final Path file : files) {
			System.out.println(mods.relativize(file));
		}
	}
}
