/*
 * Checks the Cerberus plugin on a server without Essentials. Each test starts the server and
 * plugin through Harness, drives them with console lines such as join NAME or NAME /command, and
 * matches fragments of what was printed. The tests cover enabling, registration with the service,
 * the login check by level and amnesty, and ban, kick and unban reports. They also cover the
 * amnesty file, ignore mode and the greeting. Two listeners, each registered inside one test only,
 * play other plugins that cancel commands or refuse logins.
 */
package cerberus;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.junit.Test;

/** The jobs without Essentials. */
public class CerberusTest extends Harness {

    /**
     * At LOWEST priority this runs before listeners of higher priorities and cancels every player
     * command, so the server never executes it; Cerberus is then expected to say the ban is
     * cancelled.
     */
    public static class Canceller implements Listener {
        @EventHandler(priority = EventPriority.LOWEST)
        public void cancel(PlayerCommandPreprocessEvent event) {
            event.setCancelled(true);
        }
    }

    /**
     * Refuses every login; the test uses it to show that an amnestied player is still refused, so
     * amnesty does not undo another listener's refusal.
     */
    public static class Whitelist implements Listener {
        @EventHandler(priority = EventPriority.LOWEST)
        public void refuse(AsyncPlayerPreLoginEvent event) {
            event.disallow(AsyncPlayerPreLoginEvent.Result.KICK_OTHER, "You are not whitelisted.");
        }
    }

    @Test
    public void enableWritesItsFilesBindsItsCommandsAndListenersAndSynchronizes() throws Exception {
        assertSaid(start(false), "b'ger", "[Cerberus] Synchronized with Cerberus.");
        assertTrue(new File(folder, "plugins/Cerberus/config.yml").exists());
        assertTrue(new File(folder, "plugins/Cerberus/AmnestyList.yml").exists());
        // The command fails for the console, so PluginCommand adds the usage from plugin.yml with
        // <command> replaced by the label typed, /cerb or /cr.
        assertSaid(run("/cerb", "/cr"), "Hey Console! Wait...what?\n/cerb ", "Hey Console! Wait...what?\n/cr ");
        assertSaid(run("join Bob"), "[Cerberus] Bob (" + uuid("Bob") + ") joins (level White).");
    }

    @Test
    public void firstStartRegistersSavesTheTokenAndReportsExistingBans() throws Exception {
        // The server runs alone first, so Bob is banned before the plugin exists; enabling then
        // reports this ban with the server's name as the one who banned.
        server(false);
        run("join Bob", "/ban Bob");
        assertSaid(enable(), "[Cerberus] This server is registered with Cerberus.",
                "[Cerberus] Bob (" + uuid("Bob") + ") is banned by Stand-in.", "[Cerberus] 1 banned players reported.");
        // The saved token is 36 characters of hex digits and dashes, the form of a UUID string.
        assertTrue(read("plugins/Cerberus/config.yml").matches("(?s).*token: [0-9a-f-]{36}\n.*"));

        // A second start in the same folder finds the saved token and does not register again.
        assertFalse(start(false).contains("registered"));
    }

    @Test
    public void registrationUnreachableOrRefusedDisablesThePlugin() throws Exception {
        // Nothing listens on that port, so registration fails and the plugin disables itself.
        pointAt(closedPort(), "");
        assertSaid(start(false), "[Cerberus] Cerberus can't be reached to register this server.");
        assertFalse(plugin.isEnabled());

        // The prefix Old before the method name makes the service answer Error 1, which also
        // disables the plugin.
        pointAt(service.getPort(), "Old");
        assertSaid(start(false), " Error 1: Unknown method");
        assertFalse(plugin.isEnabled());
    }

    @Test
    public void offlineModeIsRefused() throws Exception {
        // server.properties is read when the server is built, so it must be written before start.
        write("server.properties", "online-mode=false\n");
        String said = start(false);
        assertSaid(said, "[Cerberus] Your server isn't in Online Mode.");
        assertFalse(said, said.contains("Exception"));
        assertFalse(plugin.isEnabled());
        // The server skips commands of a disabled plugin, so /cerberus is unknown, and the join
        // prints nothing from Cerberus.
        said = run("join Bob", "Bob /cerberus ignore");
        assertSaid(said, "[to Bob] Unknown command.");
        assertFalse(said.contains("[Cerberus]"));
    }

    @Test
    public void loginCheckRefusesPlayersAboveTheLevelUnlessAmnestied() throws Exception {
        start(false);
        // Staff needs op so the server carries out the ban; made by a player, the ban goes through
        // the command event that Cerberus sees.
        run("join Staff", "op Staff", "join Bob", "Staff /ban Bob");
        // With level green in config.yml Bob's level Green is let through and told to staff; the
        // server then refuses him as banned.
        assertSaid(run("join Bob"), "[to Staff] [Cerberus] Bob joins (level Green).", "Bob was refused: You are banned from this server.");

        // With level white, Bob's Green is above the level, so Cerberus refuses him; the server's
        // own ban check runs only on logins still allowed.
        write("plugins/Cerberus/config.yml", read("plugins/Cerberus/config.yml").replace("level: green", "level: white"));
        run("reload");
        assertSaid(run("join Bob"), "[to Staff] [Cerberus] Bob is refused (level Green).",
                "[Cerberus] Bob (" + uuid("Bob") + ") is refused (level Green).",
                "Bob was refused: Cerberus refuses your login. Too many servers sanctioned you.");

        run("Staff /cerberus amnesty add Bob friend");
        // Amnesty lets Bob past Cerberus's check again; whether the server then refuses him as
        // banned is not checked here.
        assertSaid(run("join Bob"), "[to Staff] [Cerberus] Bob joins by amnesty (level Green).");

        server.getPluginManager().registerEvents(new Whitelist(), plugin);
        // Bob was refused before, so quit Bob does nothing; with Whitelist registered, Bob is
        // refused despite his amnesty, and Carol too.
        assertSaid(run("quit Bob", "join Bob", "join Carol"), "Bob was refused: You are not whitelisted.", "Carol was refused: You are not whitelisted.");
    }

    @Test
    public void loginCheckErrorsAreToldToStaffAndConsole() throws Exception {
        // An unknown token makes the login check fail with Error 2; the expected joined line shows
        // that the error does not refuse the login.
        write("plugins/Cerberus/config.yml", "general:\n  lang: english\n  token: unknown\n  level: green\n");
        start(false);
        run("join Staff", "op Staff");
        String said = run("join Bob");
        assertSaid(said, "[to Staff] [Cerberus] Error 2: Unknown token Error occur when Bob try to log in.",
                "\n Error 2: Unknown token Error occur when Bob try to log in.", "Bob joined the game");

        pointAt(closedPort(), "");
        // With nothing listening, the same check fails with Error -1.
        assertSaid(run("join Carol"), " Error -1: Cannot Communicate with the Server. Error occur when Carol try to log in.");
    }

    @Test
    public void banIsReportedWithItsWholeReason() throws Exception {
        start(false);
        run("join Staff", "op Staff", "join Bob");
        // The reason spam & insults is sent as its words joined by | and percent-encoded, %7C for
        // | and %26 for &, so the & stays inside the reason parameter.
        assertSaid(run("Staff /ban Bob spam & insults"), "&userip=127.0.0.1&type=ban&", "&sender=Staff&reason=spam%7C%26%7Cinsults\n",
                "[to Staff] [Cerberus] Bob is banned by Staff.", "Bob was kicked");

        // A console pardon calls no PlayerCommandPreprocessEvent, so Cerberus never sees it and
        // the next ban is refused with Bob's UUID rather than (Server).
        run("/pardon Bob");
        assertSaid(run("Staff /ban Bob"), "[Cerberus] Bob is already banned (" + uuid("Bob") + ").");
    }

    @Test
    public void banRefusesSelfUnknownAlreadyBannedAndCancelled() throws Exception {
        start(false);
        // Bob is banned by the console, unseen by Cerberus, so the later refusal names the server
        // as the source.
        run("join Staff", "op Staff", "join Bob", "/ban Bob");
        assertSaid(run("Staff /ban Nobody"), "[to Staff] [Cerberus] This player has never played here.");
        String said = run("Staff /ban Bob");
        assertSaid(said, "[to Staff] [Cerberus] Bob is already banned.", "[Cerberus] Bob is already banned (Server).");
        // No [service] line: the refused ban is not reported.
        assertFalse(said.contains("[service]"));

        // Canceller stays registered, so the last line's command is cancelled too, yet the
        // self-ban answer still comes.
        server.getPluginManager().registerEvents(new Canceller(), plugin);
        run("join Carol");
        assertSaid(run("Staff /ban Carol"), "[to Staff] [Cerberus] The ban of Carol is cancelled.");
        assertSaid(run("Staff /ban Staff"), "[to Staff] [Cerberus] You can't ban yourself.");
    }

    @Test
    public void kickIsReportedForAnOnlinePlayer() throws Exception {
        start(false);
        run("join Staff", "op Staff", "join Bob");
        assertSaid(run("Staff /kick Bob two words"), "&userip=127.0.0.1&type=kick&", "[to Staff] [Cerberus] Bob is kicked by Staff.", "Bob was kicked");
        // Bob was kicked by the line before and is offline now.
        assertSaid(run("Staff /kick Bob"), "[to Staff] [Cerberus] Bob isn't online: Staff can't kick Bob.");
    }

    @Test(timeout = 10000)
    public void reportsWaitForTheServiceOffTheServerThread() throws Exception {
        start(false);
        run("join Staff", "op Staff", "join Bob");
        // All three lines return while the service never answers; the errors appear once the
        // silent socket closes, and the timeout fails the test if a report blocks the server
        // thread.
        assertSaid(runWithSilentService("Staff /kick Bob", "Staff /ban Bob", "Staff /pardon Bob"),
                "Error occur when Bob try to be Kicked.", "Error occur when Bob is banned.", "Error occur when Bob try to be Unbanned.");
    }

    @Test
    public void muteAndJailNeedEssentials() throws Exception {
        start(false);
        run("join Staff", "op Staff", "join Bob");
        assertSaid(run("Staff /mute Bob"), "[to Staff] [Cerberus] This command is reported only with Essentials.");
        assertSaid(run("Staff /jail Bob spawn"), "[to Staff]  This command is reported only with Essentials.");
    }

    @Test
    public void unbanIsReportedForABannedPlayer() throws Exception {
        start(false);
        run("join Staff", "op Staff", "join Bob", "Staff /ban Bob");
        assertSaid(run("Staff /pardon Bob"), "&type=unban&", "[to Staff] [Cerberus] Bob is unbanned by Staff.");
        assertSaid(run("Staff /unban Bob"), "[to Staff] [Cerberus] Bob isn't banned.");
    }

    @Test
    public void amnestyIsKeptInItsFileOncePerPlayer() throws Exception {
        start(false);
        run("join Staff", "op Staff");
        // Bob never joined; the amnesty is taken by name and stored under his UUID with the
        // comment.
        assertSaid(run("Staff /cerberus amnesty add Bob a trusted friend"), "[to Staff] [Cerberus] Bob is on the amnesty list (a trusted friend), added by Staff.");
        assertSaid(read("plugins/Cerberus/AmnestyList.yml"), uuid("Bob") + ": a trusted friend");
        // A second add for the same player is refused, so the file keeps one entry per player.
        assertSaid(run("Staff /cerberus amnesty add Bob again"), "[to Staff] [Cerberus] Bob is already on the amnesty list.");

        // /cerb and /cr reach the same command as /cerberus.
        assertSaid(run("Staff /cerb amnesty remove Bob"), "[to Staff] [Cerberus] Bob is off the amnesty list, removed by Staff.");
        assertFalse(read("plugins/Cerberus/AmnestyList.yml").contains(uuid("Bob")));
        assertSaid(run("Staff /cr amnesty remove Bob"), "[to Staff] [Cerberus] Bob isn't on the amnesty list.");

        // Without a name the command fails, so the usage is printed with the label typed.
        assertSaid(run("Staff /cerberus amnesty add", "Staff /cr amnesty remove"), "[to Staff] /cerberus amnesty add|remove NAME [comment] | ignore",
                "[to Staff] /cr amnesty add|remove NAME [comment] | ignore");
    }

    @Test
    public void ignoreModeStopsReportingTheStaffMembersCommands() throws Exception {
        start(false);
        run("join Staff", "op Staff", "join Bob");
        assertSaid(run("Staff /cerberus ignore"), "[to Staff] [Cerberus] Ignore mode on: your moderation isn't reported.");
        String said = run("Staff /ban Bob");
        // The ban still happens on the server, as the kick shows, but Cerberus does not report it.
        assertSaid(said, "[to Staff] [Cerberus] You are in ignore mode: this command isn't reported.", "Bob was kicked");
        assertFalse(said.contains("[service]"));
        assertSaid(run("Staff /cerberus ignore"), "[to Staff] [Cerberus] Ignore mode off: your moderation is reported again.");
    }

    @Test
    public void consoleIsAnswered() throws Exception {
        start(false);
        assertSaid(run("/cerberus"), "Hey Console! Wait...what?");
    }

    @Test
    public void tobin42IsGreetedWithASoundInTheServersLanguage() throws Exception {
        start(false);
        run("join Staff");
        // Joining under this one name makes Cerberus greet Staff and play a sound; Staff needs no
        // op for it.
        assertSaid(run("join tobin42"), "[to Staff] [Cerberus]> Welcome, Master Tobin42 ! '", "[sound to Staff] AMBIENCE_THUNDER");

        // Switching lang to french and reloading changes the leaving greeting and its sound.
        write("plugins/Cerberus/config.yml", read("plugins/Cerberus/config.yml").replace("lang: english", "lang: french"));
        run("reload");
        assertSaid(run("quit tobin42"), "[to Staff] [Cerberus]> A la prochaine, Maitre Tobin42 ! ", "[sound to Staff] ENDERMAN_TELEPORT");
    }

    @Test
    public void disableInterruptsTheApiThread() throws Exception {
        start(false);
        // Stopping disables the plugin, which interrupts the thread that Cerberus.getApi returns.
        server.stop();
        assertTrue(Cerberus.getApi().isInterrupted());
    }
}
