package jp.co.vellalio.mojinarabe;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/** The game server stand-in (stubs/server/GameServer.java) on port 18080, run on a copy of its players file. */
class ServerProcess {
	final Path players;
	private Process process;

	/** Copies players.csv and the hint/ pictures into a temp folder; the server is not started yet. */
	ServerProcess() throws IOException {
		Path dir = Files.createTempDirectory("gameserver");
		players = Files.copy(Paths.get("stubs/server/players.csv"), dir.resolve("players.csv"));
		Path hint = Files.createDirectory(dir.resolve("hint"));
		try (DirectoryStream<Path> pngs = Files.newDirectoryStream(Paths.get("stubs/server/hint"))) {
			for (Path png : pngs) {
				Files.copy(png, hint.resolve(png.getFileName()));
			}
		}
	}

	/** Starts the server and waits for its "GameServer listening" line. */
	ServerProcess start() throws IOException, InterruptedException {
		String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
		process = new ProcessBuilder(java, "stubs/server/GameServer.java", "18080", players.toString())
				.redirectErrorStream(true).start();
		String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
		if (line == null || !line.startsWith("GameServer listening")) {
			stop();
			throw new IOException("GameServer did not start: " + line);
		}
		return this;
	}

	/** Stops the server if it runs and waits until it is gone (so the port is free again). */
	void stop() throws InterruptedException {
		if (process != null) {
			process.destroy();
			process.waitFor();
			process = null;
		}
	}
}
