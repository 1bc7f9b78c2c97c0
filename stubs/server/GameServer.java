// Stand-in for the game's ranking and hint server, for local runs and tests only.
// Run: java stubs/server/GameServer.java [port] [players-file]   (defaults: 18080, stubs/server/players.csv)
// GET /ranking?UUID&score&urlencodedName  -> "myRank,members" then the top five "rank,uuid,score,urlencodedName,time"
// GET /hint/<file>                         -> <players file's folder>/hint/<file> as image/png

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class GameServer {
  record Player(String uuid, int score, String name, long time) {}

  static Path playersFile;
  static Path hintDir;

  public static void main(String[] args) throws IOException {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
    playersFile = Paths.get(args.length > 1 ? args[1] : "stubs/server/players.csv").toAbsolutePath();
    hintDir = playersFile.getParent().resolve("hint");
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/", GameServer::handle);
    server.start();
    System.out.println("GameServer listening on " + port);
  }

  static synchronized void handle(HttpExchange ex) throws IOException {
    try (ex) {
      String path = ex.getRequestURI().getRawPath();
      if (!ex.getRequestMethod().equals("GET")) {
        send(ex, 404, "text/plain; charset=utf-8", "not found\n".getBytes(StandardCharsets.UTF_8));
      } else if (path.equals("/ranking")) {
        ranking(ex, ex.getRequestURI().getRawQuery());
      } else if (path.startsWith("/hint/") && path.substring(6).matches("[A-Za-z0-9_-][A-Za-z0-9._-]*")
          && Files.isRegularFile(hintDir.resolve(path.substring(6)))) {
        send(ex, 200, "image/png", Files.readAllBytes(hintDir.resolve(path.substring(6))));
      } else {
        send(ex, 404, "text/plain; charset=utf-8", "not found\n".getBytes(StandardCharsets.UTF_8));
      }
    }
  }

  static void ranking(HttpExchange ex, String query) throws IOException {
    String[] q = query == null ? new String[0] : query.split("&", -1);
    int score;
    String name;
    try {
      if (q.length != 3 || !q[0].matches("[A-Za-z0-9._-]{1,64}")) throw new IllegalArgumentException();
      score = Integer.parseInt(q[1]);
      if (score < 0) throw new IllegalArgumentException();
      name = URLEncoder.encode(URLDecoder.decode(q[2], StandardCharsets.UTF_8), StandardCharsets.UTF_8);
    } catch (IllegalArgumentException e) {
      send(ex, 400, "text/plain; charset=utf-8", "bad request\n".getBytes(StandardCharsets.UTF_8));
      return;
    }
    List<Player> players = load();
    Player me = new Player(q[0], score, name, System.currentTimeMillis());
    int at = -1;
    for (int i = 0; i < players.size(); i++) if (players.get(i).uuid().equals(me.uuid())) at = i;
    if (at >= 0) players.set(at, me); else players.add(me);
    save(players);
    List<Player> ranked = new ArrayList<>(players);
    ranked.sort(Comparator.comparingInt(Player::score).reversed()); // stable: equal scores keep file order
    StringBuilder out = new StringBuilder();
    out.append(ranked.indexOf(me) + 1).append(',').append(ranked.size()).append('\n');
    for (int i = 0; i < Math.min(5, ranked.size()); i++) {
      Player p = ranked.get(i);
      out.append(i + 1).append(',').append(p.uuid()).append(',').append(p.score()).append(',')
          .append(p.name()).append(',').append(p.time()).append('\n');
    }
    send(ex, 200, "text/plain; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
  }

  static List<Player> load() throws IOException {
    List<Player> players = new ArrayList<>();
    if (!Files.exists(playersFile)) return players;
    for (String line : Files.readAllLines(playersFile, StandardCharsets.UTF_8)) {
      String[] f = line.split(",", -1);
      if (f.length != 4) continue;
      try {
        players.add(new Player(f[0], Integer.parseInt(f[1]), f[2], Long.parseLong(f[3])));
      } catch (NumberFormatException e) {
        // skip a broken line
      }
    }
    return players;
  }

  static void save(List<Player> players) throws IOException {
    StringBuilder sb = new StringBuilder();
    for (Player p : players) sb.append(p.uuid()).append(',').append(p.score()).append(',').append(p.name()).append(',').append(p.time()).append('\n');
    Path tmp = playersFile.resolveSibling(playersFile.getFileName() + ".tmp");
    Files.writeString(tmp, sb, StandardCharsets.UTF_8);
    Files.move(tmp, playersFile, StandardCopyOption.REPLACE_EXISTING);
  }

  static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
    ex.getResponseHeaders().set("Content-Type", type);
    ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
    try (OutputStream os = ex.getResponseBody()) {
      os.write(body);
    }
  }
}
