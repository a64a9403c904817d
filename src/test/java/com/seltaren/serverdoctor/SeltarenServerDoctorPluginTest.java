/*
 * Drives the plugin end to end on the stub server: start writes an optional config.yml into the
 * data folder under a fresh temporary plugins directory, builds a Server from STATE plus a tps
 * fragment, installs it in Bukkit and loads the plugin. run dispatches a line as a sender with a
 * fixed permission answer and collects its replies with colour codes removed.
 */
package com.seltaren.serverdoctor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SeltarenServerDoctorPluginTest {

    /**
     * Entities map to chunks by block coordinate shifted right by 4: 50 zombies at x -5 land in
     * [-1,0], which has 3 tile entities, and 2 items at x 20 land in [1,0], which has 120. Alice's
     * x -0.5 floors to block -1, also in [-1,0]. The final newline lets a tps key follow.
     */
    private static final String STATE = "max-players: 20\nworlds:\n- name: world\n  chunks: [{x: -1, z: 0, tiles: 3}, {x: 1, z: 0, tiles: 120}]\n"
            + "  entities: [{type: ZOMBIE, x: -5, y: 64, z: 2, count: 50}, {type: DROPPED_ITEM, x: 20, y: 64, z: 2, count: 2}]\n"
            + "players: [{name: Alice, world: world, x: -0.5, y: 64, z: 3.7, health: 18.5, food: 17, gamemode: CREATIVE, op: true, ping: 42}]\n";

    @TempDir
    File plugins;
    private Server server;

    private File data(String name) {
        // Must match the name in plugin.yml, from which loadPlugin makes the data folder.
        return new File(new File(plugins, "SeltarenServerDoctor"), name);
    }

    private void write(File file, String text) throws Exception {
        // Needed because the data folder does not exist before the plugin creates it.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
    }

    private String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    private void start(String tps, String config) throws Exception {
        if (config != null) {
            // Written before loading, so saveDefaultConfig finds the file and keeps it.
            write(data("config.yml"), config);
        }
        server = new Server(new StringReader(STATE + tps));
        // Set first so static Bukkit calls during onEnable reach this server, not one from an
        // earlier start.
        Bukkit.setServer(server);
        server.loadPlugin(plugins);
    }

    private List<String> run(final boolean permitted, String line) {
        final List<String> messages = new ArrayList<String>();
        server.dispatch(new CommandSender() {
            public boolean hasPermission(String name) {
                return permitted;
            }

            public void sendMessage(String message) {
                messages.add(message.replaceAll("\u00a7.", ""));
            }
        }, line);
        return messages;
    }

    @Test
    void enableWritesDefaultConfigOnlyWhenNoneIsThere() throws Exception {
        start("", null);
        // A relative path, so the test must run from the project root.
        assertEquals(read(new File("src/main/resources/config.yml")), read(data("config.yml")));
        start("", "report: {folder: mine}\n");
        assertEquals("report: {folder: mine}\n", read(data("config.yml")));
    }

    @Test
    void helpAndPermission() throws Exception {
        start("", null);
        List<String> help = run(true, "doctor");
        assertEquals(6, help.size());
        assertEquals("/doctor player <name> - inspect one player", help.get(4));
        // Dispatch strips the leading slash, and an unknown subcommand gets the same help.
        assertEquals(help, run(true, "/doctor bogus"));
        assertEquals(Arrays.asList("You do not have permission."), run(false, "doctor scan"));
    }

    @Test
    void scanWarnsAboveEachThresholdAndKeepsDetailsOutOfChat() throws Exception {
        // Each threshold is just under the state: 1 plugin over 0, 2 chunks over 1, 52 entities
        // (Alice is no world entity) over 51, 2 items over 1, and 17.9 is under 18. The tile
        // threshold of 3 flags both chunks, so a count equal to it already counts.
        start("tps: [17.9, 19, 20]\n", "thresholds: {warning-plugins: 0, warning-loaded-chunks: 1, warning-entities-per-world: 51,"
                + " warning-item-entities-per-world: 1, warning-tile-entities-per-chunk: 3}\n");
        List<String> scan = run(true, "doctor scan");
        assertTrue(scan.containsAll(Arrays.asList("- Players: 1/20", "- TPS: 17.90 / 19.00 / 20.00", "- Plugins: 1",
                "- World world: chunks=2, entities=52, items=2", "- Recent TPS is below 18.00.", "- High plugin count: 1.",
                "- World world has many loaded chunks: 2.", "- World world has many entities: 52.", "- World world has many dropped items: 2.",
                "- World world has 2 chunk(s) above the tile entity threshold.")));
        assertFalse(scan.toString().contains("ZOMBIE"));
    }

    @Test
    void thresholdBoundariesAndTps() throws Exception {
        // Thresholds now equal the state, so plugins, chunks, entities and items stay quiet while
        // the 120-tile chunk still counts; a single TPS of 18.0 fills all three columns and is not
        // low.
        start("tps: [18.0]\n", "thresholds: {warning-plugins: 1, warning-loaded-chunks: 2, warning-entities-per-world: 52,"
                + " warning-item-entities-per-world: 2, warning-tile-entities-per-chunk: 120}\n");
        List<String> scan = run(true, "doctor scan");
        assertTrue(scan.contains("- TPS: 18.00 / 18.00 / 18.00"));
        assertEquals(Arrays.asList("Warnings:", "- World world has 1 chunk(s) above the tile entity threshold."), scan.subList(scan.size() - 2, scan.size()));
        // An empty fragment leaves getTPS null.
        start("", null);
        scan = run(true, "doctor scan");
        assertTrue(scan.contains("- TPS: unavailable on this server implementation"));
        assertFalse(scan.contains("- Recent TPS is below 18.00."));
    }

    @Test
    void reportWritesSectionsInOrder() throws Exception {
        start("", null);
        String reply = run(true, "doctor report").get(0);
        // The text after the prefix is the report's path.
        File file = new File(reply.substring("Report written: ".length()));
        assertEquals(data("reports"), file.getParentFile());
        String text = read(file);
        int info = text.indexOf("[Info]\n- Server: ");
        int warnings = text.indexOf("[Warnings]\n- World world has 1 chunk(s)");
        int hot = text.indexOf("[Hot chunks in world]\n- world [1,0] tileEntities=120\n");
        int groups = text.indexOf("[Entity groups in world]\n- ZOMBIE: 50\n");
        int list = text.indexOf("[Plugins]\n- SeltarenServerDoctor 1.0.0\n");
        // A missing section gives -1 and breaks the chain; the default config marks only the
        // 120-tile chunk hot.
        assertTrue(0 < info && info < warnings && warnings < hot && hot < groups && groups < list, text);
    }

    @Test
    void reportWithoutPluginListAndFailedReport() throws Exception {
        start("", "report: {include-plugin-list: false}\n");
        String reply = run(true, "doctor report").get(0);
        assertFalse(read(new File(reply.substring("Report written: ".length()))).contains("[Plugins]"));
        // A plain file named blocker makes blocker/reports impossible to create; reload is needed
        // because the config changed after enabling.
        write(data("blocker"), "");
        write(data("config.yml"), "report: {folder: blocker/reports}\n");
        run(true, "doctor reload");
        assertEquals(Arrays.asList("Could not write report. Check console for details."), run(true, "doctor report"));
    }

    @Test
    void chunkOfThePlayerAndNotOfTheConsole() throws Exception {
        start("", null);
        Player alice = Bukkit.getPlayer("Alice");
        server.dispatch(alice, "doctor chunk");
        // Player keeps colour codes in its messages, so they are stripped here; block x -1 puts
        // Alice in [-1,0] with 50 zombies and 3 tile entities.
        assertEquals("Chunk world [-1,0]|Entities: 50|Tile entities: 3", String.join("|", alice.messages).replaceAll("\u00a7.", ""));
        assertEquals(Arrays.asList("Only players can inspect their current chunk."), run(true, "doctor chunk"));
    }

    @Test
    void playerDetailsUsageAndUnknownName() throws Exception {
        start("", null);
        // The lowercase name still finds Alice; coordinates are floored, -0.5 to -1 and 3.7 to 3.
        assertEquals(Arrays.asList("Player Alice", "World: world", "Location: -1, 64, 3", "Health: 18.50, food: 17", "Game mode: CREATIVE, ping: 42"),
                run(true, "doctor player alice"));
        assertEquals(Arrays.asList("Usage: /doctor player <name>"), run(true, "doctor player"));
        assertEquals(Arrays.asList("Player not found."), run(true, "doctor player nobody"));
    }

    @Test
    void reloadAppliesAChangedThresholdToTheNextScan() throws Exception {
        start("", null);
        assertFalse(run(true, "doctor scan").contains("- High plugin count: 1."));
        write(data("config.yml"), "thresholds: {warning-plugins: 0}\n");
        // Editing the file alone does not change the scan until reload.
        assertFalse(run(true, "doctor scan").contains("- High plugin count: 1."));
        assertEquals(Arrays.asList("Seltaren Server Doctor config reloaded."), run(true, "doctor reload"));
        assertTrue(run(true, "doctor scan").contains("- High plugin count: 1."));
    }
}
