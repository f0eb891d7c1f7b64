// Stand-in for the club's FTP server, which can't be had here. It speaks the commands that the
// app's uploads use (USER, PASS, TYPE, PASV, CWD, STOR, QUIT), checks the accounts of
// ftp_accounts.txt and stores each file it receives in the folder it is given; CWD enters only
// folders that exist there.
package clubstubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;

public class ClubFtpStub {
    private final Map<String, String> accounts = new HashMap<>();
    private final Path storeDir;
    private final int port;
    private ServerSocket listener;

    public ClubFtpStub(Path dataDir, Path storeDir, int port) throws IOException {
        for (String line : Files.readAllLines(dataDir.resolve("ftp_accounts.txt"))) {
            if (!line.startsWith("#") && line.contains(":")) {
                accounts.put(line.substring(0, line.indexOf(':')), line.substring(line.indexOf(':') + 1));
            }
        }
        this.storeDir = storeDir;
        this.port = port;
    }

    public Path storeDir() {
        return storeDir;
    }

    public synchronized void start() throws IOException {
        listener = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        final ServerSocket current = listener;
        Thread acceptor = new Thread(() -> {
            while (!current.isClosed()) {
                try {
                    Socket client = current.accept();
                    Thread session = new Thread(() -> serve(client));
                    session.setDaemon(true);
                    session.start();
                } catch (IOException closed) {
                    return;
                }
            }
        });
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public synchronized void stop() throws IOException {
        listener.close();
    }

    private void serve(Socket client) {
        try (Socket c = client;
             BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.US_ASCII));
             PrintWriter out = new PrintWriter(c.getOutputStream(), true)) {
            reply(out, "220 Stand-in FTP ready");
            String user = null;
            boolean loggedIn = false;
            Path dir = storeDir;
            ServerSocket passive = null;
            String line;
            while ((line = in.readLine()) != null) {
                int space = line.indexOf(' ');
                String cmd = (space < 0 ? line : line.substring(0, space)).toUpperCase();
                String arg = space < 0 ? "" : line.substring(space + 1).trim();
                if (cmd.equals("USER")) {
                    user = arg;
                    reply(out, "331 Password required");
                } else if (cmd.equals("PASS")) {
                    loggedIn = user != null && arg.equals(accounts.get(user));
                    reply(out, loggedIn ? "230 Logged in" : "530 Login incorrect");
                } else if (cmd.equals("QUIT")) {
                    reply(out, "221 Bye");
                    return;
                } else if (!loggedIn) {
                    reply(out, "530 Please log in");
                } else if (cmd.equals("TYPE")) {
                    reply(out, "200 Type set");
                } else if (cmd.equals("CWD")) {
                    // CWD resolves every argument from the store folder, while FTP resolves a
                    // relative path from the current folder; a folder missing there gets 550.
                    Path next = arg.isEmpty() ? dir : storeDir.resolve(arg.replaceFirst("^/+", "")).normalize();
                    if (Files.isDirectory(next)) {
                        dir = next;
                        reply(out, "250 Directory changed");
                    } else {
                        reply(out, "550 No such directory");
                    }
                } else if (cmd.equals("PASV")) {
                    passive = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
                    int p = passive.getLocalPort();
                    reply(out, "227 Entering Passive Mode (127,0,0,1," + (p / 256) + "," + (p % 256) + ")");
                } else if (cmd.equals("STOR") && passive != null) {
                    reply(out, "150 Opening data connection");
                    Path target = dir.resolve(Path.of(arg).getFileName().toString());
                    try (ServerSocket ps = passive; Socket data = ps.accept(); InputStream din = data.getInputStream()) {
                        Files.copy(din, target, StandardCopyOption.REPLACE_EXISTING);
                    }
                    passive = null;
                    reply(out, "226 Transfer complete");
                } else {
                    // PORT and every command not handled above get 502, whereas FTP's minimum set
                    // includes PORT. Only passive uploads work here, and a STOR before PASV also
                    // ends here.
                    reply(out, "502 Command not implemented");
                }
            }
        } catch (IOException dropped) {
            // the client went away
        }
    }

    private static void reply(PrintWriter out, String text) {
        out.print(text + "\r\n");
        out.flush();
    }
}
