/*
 * Gives every test a fresh temporary folder, a CerberusService on a daemon thread, and System.out
 * captured in memory. A test then builds a server in that folder, loads the plugin named by the
 * plugin.yml on the test class path, and drives it by console lines. Each helper that returns text
 * resets the capture first and waits for the plugin's report threads, so the text is what that
 * step printed.
 */
package cerberus;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.Server;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.After;
import org.junit.Before;

import standin.CerberusService;

/** For each test: the stand-in server in a fresh folder, the plugin loaded from its plugin.yml, a service stand-in on a free port. */
public abstract class Harness {

    protected CerberusService service;
    protected File folder;
    protected Server server;
    protected JavaPlugin plugin;
    /**
     * The real System.out, restored after each test; during a test everything printed through
     * System.out goes to output.
     */
    private final PrintStream console = System.out;
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();

    @Before
    public void setUp() throws IOException {
        service = new CerberusService(0);
        Thread thread = new Thread(service);
        // A daemon thread, so a service still waiting for connections does not keep the JVM alive.
        thread.setDaemon(true);
        thread.start();
        pointAt(service.getPort(), "");
        folder = Files.createTempDirectory("cerberus").toFile();
        System.setOut(new PrintStream(output, true));
    }

    @After
    public void tearDown() {
        System.setOut(console);
    }

    protected static void pointAt(int port, String methodPrefix) {
        System.setProperty("cerberus.api", "http://127.0.0.1:" + port + "/index.php?method=" + methodPrefix);
    }

    protected static int closedPort() throws IOException {
        // Binds a free port and closes it at once, so right after this returns nothing listens
        // there and connections are refused.
        ServerSocket socket = new ServerSocket(0);
        socket.close();
        return socket.getLocalPort();
    }

    protected void write(String path, String text) throws IOException {
        File file = new File(folder, path);
        // Creates folders such as plugins/Cerberus so config files can be written before the
        // plugin first runs.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    protected String read(String path) throws IOException {
        return new String(Files.readAllBytes(new File(folder, path).toPath()), StandardCharsets.UTF_8);
    }

    protected void server(boolean essentials) throws IOException {
        server = new Server(folder);
        if (essentials) {
            server.loadEssentials();
        }
    }

    /** Loads and enables the plugin: what was printed meanwhile. */
    protected String enable() throws Exception {
        output.reset();
        // The test class loader holds plugin.yml, so it decides the plugin's main class and
        // commands.
        plugin = server.load(getClass().getClassLoader());
        settle();
        return output.toString();
    }

    protected String start(boolean essentials) throws Exception {
        server(essentials);
        return enable();
    }

    /** Console lines, each once its reports are done: what was printed meanwhile. */
    protected String run(String... lines) throws InterruptedException {
        output.reset();
        for (String line : lines) {
            server.run(line);
            // Settling after each line lets one line's reports finish before the next runs, so a
            // second ban sees the first one's result.
            settle();
        }
        return output.toString();
    }

    /** Console lines while the service accepts connections and never answers, then it goes away: what was printed. */
    protected String runWithSilentService(String... lines) throws Exception {
        // The system queues connections in the backlog of 50, but nothing accepts or answers them,
        // so each request waits.
        ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        pointAt(silent.getLocalPort(), "");
        output.reset();
        for (String line : lines) {
            // No settle between lines: they must all return while requests hang, which needs the
            // reports off the calling thread.
            server.run(line);
        }
        // Closing ends the waiting connections, so the report threads fail, print their errors and
        // can be joined.
        silent.close();
        settle();
        pointAt(service.getPort(), "");
        return output.toString();
    }

    /** Waits for the plugin's report threads. */
    private static void settle() throws InterruptedException {
        // Only threads alive at this moment are joined; one started later is not waited for.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getName().startsWith("cerberus.api.")) {
                thread.join();
            }
        }
    }

    protected String uuid(String name) {
        // getOfflinePlayer creates the player on first use, so a name that never joined still has
        // a fixed UUID.
        return server.getOfflinePlayer(name).getUniqueId().toString();
    }

    protected static void assertSaid(String said, String... expected) {
        for (String line : expected) {
            // Only containment is checked: order and extra output do not matter.
            assertTrue("expected: " + line + "\nsaid:\n" + said, said.contains(line));
        }
    }
}
