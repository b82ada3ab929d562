/*
 * Checks the Cerberus plugin with Essentials loaded before it, driven through the same Harness.
 * The tests cover mutes and jails that already exist being reported at registration, and the mute,
 * unmute, jail and unjail reports. They also cover reports that wait for the service off the
 * server thread, and a ban refused for an exempt player.
 */
package cerberus;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** The jobs with Essentials. */
public class EssentialsTest extends Harness {

    /**
     * One jail, spawnjail, written to plugins/Essentials/jail.yml before start so it is known once
     * the plugins are enabled.
     */
    private static final String JAILS = "jails:\n  spawnjail:\n    world: world\n";

    @Test
    public void enableLinksEssentialsReadsItsJailsAndRegistrationReportsMutesAndJails() throws Exception {
        write("plugins/Essentials/jail.yml", JAILS);
        // server(true) loads Essentials without Cerberus, so Bob's mute and Carol's jail exist
        // before registration reports them.
        server(true);
        run("join Bob", "/mute Bob", "join Carol", "/jail Carol spawnjail");
        assertSaid(enable(), "[Cerberus] Linked with Essentials.", "[Cerberus] Essentials jail found: spawnjail",
                "[Cerberus] Bob (" + uuid("Bob") + ") is muted by Stand-in.", "[Cerberus] 1 muted players reported.",
                "&type=mute&", "&type=jail&", "[Cerberus] 1 jailed players reported.");
    }

    @Test
    public void muteIsReportedAndAgainUnmute() throws Exception {
        start(true);
        run("join Staff", "op Staff", "join Bob");
        assertSaid(run("Staff /mute Bob"), "&userip=127.0.0.1&type=mute&", "[to Staff] [Cerberus] Bob is muted by Staff.", "Bob is muted.");
        assertSaid(run("Staff /silence Bob"), "&type=unmute&", "[to Staff] [Cerberus] Bob is unmuted by Staff.");
    }

    @Test
    public void jailInAKnownJailIsReportedAndUnjail() throws Exception {
        write("plugins/Essentials/jail.yml", JAILS);
        start(true);
        run("join Staff", "op Staff", "join Bob");
        // nowhere is no known jail, so the jailing is cancelled and nothing is reported.
        String said = run("Staff /jail Bob nowhere");
        assertSaid(said, "[to Staff] [Cerberus] The jailing of Bob is cancelled.");
        assertFalse(said.contains("[service]"));
        assertSaid(run("Staff /jail Bob spawnjail"), "&userip=127.0.0.1&type=jail&", "[to Staff] [Cerberus] Bob is jailed by Staff.");
        assertSaid(run("Staff /dejail Bob"), "&type=unjail&", "[to Staff] [Cerberus] Bob is released by Staff.");
    }

    @Test(timeout = 10000)
    public void reportsWaitForTheServiceOffTheServerThread() throws Exception {
        write("plugins/Essentials/jail.yml", JAILS);
        start(true);
        run("join Staff", "op Staff", "join Bob");
        assertSaid(runWithSilentService("Staff /mute Bob", "Staff /unmute Bob", "Staff /jail Bob spawnjail", "Staff /unjail Bob"),
                "when Bob try to be Muted.", "when Bob try to be Unmuted.", "when Bob try to be jailed.", "when Bob try to be Unjailed.");
    }

    @Test
    public void exemptPlayerIsNotBanned() throws Exception {
        start(true);
        // Admin is an op like Staff; the ban of Admin is refused before any report.
        run("join Staff", "op Staff", "join Admin", "op Admin");
        String said = run("Staff /ban Admin");
        assertSaid(said, "[to Staff] [Cerberus] Admin can't be banned.");
        assertFalse(said.contains("[service]"));
    }
}
