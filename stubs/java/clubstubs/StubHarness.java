// Harness shared by the tests and the start: it starts the web and FTP stand-ins once per JVM and
// points the app's HTTP and HTTPS addresses at the web stand-in on 127.0.0.1, through a JVM-level
// URLStreamHandlerFactory; main code keeps its addresses. -Dstubs.offline=true makes every HTTP
// request fail as with no network; -Dftp.port sets the FTP stand-in's port (21 by default).
package clubstubs;

import java.io.IOException;
import java.net.ConnectException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.file.Files;
import java.nio.file.Path;

public final class StubHarness {
    private static ClubFtpStub ftp;
    private static volatile URL lastAddress;

    private StubHarness() {
    }

    /** Starts both stand-ins if this JVM has none yet; returns the FTP stand-in's store folder. */
    public static synchronized Path start() throws IOException {
        String store = System.getProperty("stubs.ftp.store");
        if (store != null) {
            return Path.of(store);
        }
        Path data = Path.of(System.getProperty("stubs.dir", "stubs")).resolve("data");
        ClubWebStub web = new ClubWebStub(data);
        ftp = new ClubFtpStub(data, Files.createTempDirectory("ftp-store"), Integer.getInteger("ftp.port", 21));
        ftp.start();
        final URL base = new URL("http://127.0.0.1:" + web.port() + "/");
        URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("http") && !protocol.equals("https") ? null
                : new URLStreamHandler() {
                    @Override
                    protected URLConnection openConnection(URL u) throws IOException {
                        lastAddress = u;
                        if (Boolean.getBoolean("stubs.offline")) {
                            throw new ConnectException("offline: " + u);
                        }
                        return new URL(base, u.getFile()).openConnection();
                    }
                });
        System.setProperty("stubs.ftp.store", ftp.storeDir().toString());
        return ftp.storeDir();
    }

    /** The address of the app's last HTTP or HTTPS request, as the app wrote it. */
    public static URL lastAddress() {
        return lastAddress;
    }

    /** Takes the FTP stand-in off the network (false) or puts it back (true). */
    public static synchronized void ftpRunning(boolean running) throws IOException {
        if (running) {
            ftp.start();
        } else {
            ftp.stop();
        }
    }
}
