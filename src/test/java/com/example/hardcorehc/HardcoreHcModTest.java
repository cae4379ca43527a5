/*
 * Starts one server with the mod from a prepared config folder, then drives it with typed lines
 * through Main.handle and checks the printed console and chat text, the player rows from list, and
 * the ban and spectator files as separate managers read them. All tests share that server, its
 * known players and the files under config, so each test uses player names of its own. defaults()
 * puts the config values back before each test, but saved deadlines and player state are never
 * reset. Timed cases use a one-second duration and sleep 1100 ms so the deadline has passed before
 * the next login or tick.
 */
package com.example.hardcorehc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.hardcorehc.config.HardcoreConfig;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelData;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Drives the mod through the stand-in server's start and typed lines, one test per job first. */
class HardcoreHcModTest {

    /**
     * Relative, so it resolves against the working directory; start() writes the mod's files here
     * and the saved ban and spectator files are read back from here.
     */
    private static final Path CONFIG = Path.of("config");
    private static final HardcoreConfig CFG = HardcoreConfig.INSTANCE;
    private static MinecraftServer server;
    /**
     * What the mod read at load, captured in start() before any defaults() call can overwrite the
     * config.
     */
    private static String loaded;

    @BeforeAll
    static void start() throws Exception {
        Files.createDirectories(CONFIG);
        // Without this, a permanent ban saved by an earlier run would kick the same names on join.
        Files.deleteIfExists(CONFIG.resolve("hardcorehc_bans.json"));
        // Left by a run that stopped after Late died in SPECTATOR mode and before Late respawned.
        UUID late = UUID.nameUUIDFromBytes("OfflinePlayer:Late".getBytes(StandardCharsets.UTF_8));
        // Late never joins before the restart test, so only this entry can make Late a spectator
        // there; Long.MAX_VALUE is also the deadline the restart test writes for a permanent ban.
        Files.writeString(CONFIG.resolve("hardcorehc_spectators.json"), "{\"" + late + "\": " + Long.MAX_VALUE + "}");
        // Each value differs from what defaults() sets (SPECTATOR against BAN, 42 against 0,
        // the_end against none, false against true), so the load test can tell the file was read.
        Files.writeString(CONFIG.resolve("hardcorehc-server.toml"), "[hardcorehc]\nmode = \"SPECTATOR\"\n"
                + "banDurationSeconds = 42\nworldsWhitelist = [\"minecraft:the_end\"]\nopsBypass = false\n");
        // Main.start constructs the mod and posts RegisterCommandsEvent, so /hardcorehc works from
        // here on.
        server = Main.start(HardcoreHcMod.class.getName());
        // println ends the reply with a newline and List.toString adds brackets, so the expected
        // text is the 42-second reply, a newline, then SPECTATOR[minecraft:the_end]false.
        loaded = run("/hardcorehc getDuration") + CFG.mode.get() + CFG.worldsWhitelist.get() + CFG.opsBypass.get();
    }

    @BeforeEach
    void defaults() {
        // Permanent bans (duration 0) in every dimension (empty whitelist) with operators exempt;
        // each test changes only the setting it checks.
        CFG.mode.set(HardcoreConfig.Mode.BAN);
        CFG.banDurationSeconds.set(0L);
        CFG.worldsWhitelist.set(List.of());
        CFG.opsBypass.set(true);
    }

    private static String run(String... lines) {
        PrintStream console = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Everything printed while these lines run goes to the buffer, in UTF-8 to match toString
        // below, so non-ASCII broadcast text compares intact.
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        try {
            for (String line : lines) {
                Main.handle(server, line);
            }
        } finally {
            // Restored in finally so a throwing line does not leave System.out captured for later
            // tests.
            System.setOut(console);
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    private static UUID uuid(String name) {
        // known keeps every name that ever joined, so this works after a kick or leave; a name
        // that never joined fails here.
        return server.getPlayerList().known.get(name).getUUID();
    }

    private static boolean online(String name) {
        // Looks for the known object itself in the online list; kicks and leave take it out of
        // that list.
        return server.getPlayerList().getPlayers().contains(server.getPlayerList().known.get(name));
    }

    private static HardcoreBanManager savedBans() {
        // A separate manager on the same file, so the checks see what was saved rather than the
        // mod's own instance.
        return new HardcoreBanManager(CONFIG.resolve("hardcorehc_bans.json"));
    }

    private static HardcoreSpectatorManager savedSpectators() {
        return new HardcoreSpectatorManager(CONFIG.resolve("hardcorehc_spectators.json"));
    }

    private static LevelData.RespawnData spawn(String dimension, int x, int y, int z) {
        // Yaw 90 and pitch 0; the restore test checks only dimension and position.
        return new LevelData.RespawnData(new ResourceKey<>(new Identifier(dimension)), new BlockPos(x, y, z), 90, 0);
    }

    @Test
    void modLoadReadsConfigFileAndRegistersCommand() {
        assertEquals("Current hardcore duration: 42 seconds.\nSPECTATOR[minecraft:the_end]false", loaded);
    }

    @Test
    void timedBanSavesDeadlineAndKicksWithFormattedDuration() {
        String out = run("join Tim", "/hardcorehc setDuration 90061", "die Tim",
                "join Tom", "/hardcorehc setDuration 3600", "die Tom");
        // 90061 s is 86400 + 3600 + 60 + 1, shown as 1d 1h 1m 1s; 3600 s shows only 1h, so zero
        // units are left out.
        assertTrue(out.contains("Tim was kicked: You died in hardcore mode.\nYou are banned for 1d 1h 1m 1s.\n"), out);
        assertTrue(out.contains("Tom was kicked: You died in hardcore mode.\nYou are banned for 1h.\n"), out);
        assertFalse(online("Tim"));
        // 90061 less two, leaving slack for the seconds between the death and this read.
        assertTrue(savedBans().getRemainingSeconds(uuid("Tim")) >= 90059);
    }

    @Test
    void permanentBanOnDeath() {
        // No setDuration here, so the default 0 applies and the ban is permanent.
        String out = run("join Perm", "die Perm");
        assertTrue(out.contains("Perm was kicked: You died in hardcore mode.\nYou are banned permanently.\n"), out);
        assertTrue(savedBans().isPermanent(uuid("Perm")));
    }

    @Test
    void bannedPlayerIsKickedAgainOnRejoin() {
        // setDuration 0 comes after Ret's death, so Ret's ban stays timed while Rip's is
        // permanent.
        String out = run("join Ret", "/hardcorehc setDuration 90061", "die Ret", "join Ret",
                "join Rip", "/hardcorehc setDuration 0", "die Rip", "join Rip");
        // A second may pass before the rejoin, leaving 90060 s, which is 1d 1h 1m with no seconds
        // part; hence the optional 1s.
        assertTrue(out.matches("(?s).*Ret was kicked: You are still banned for 1d 1h 1m( 1s)? because you died"
                + " in hardcore mode\\.\n.*"), out);
        assertTrue(out.contains("Rip was kicked: You are permanently banned because you died in hardcore mode.\n"), out);
        assertFalse(online("Ret") || online("Rip"));
    }

    @Test
    void expiredBanIsLiftedAtLogin() throws InterruptedException {
        run("join Exp", "/hardcorehc setDuration 1", "die Exp");
        // Outlasts the one-second ban so the next join finds it expired.
        Thread.sleep(1100);
        String out = run("join Exp");
        assertTrue(out.contains("[broadcast] Exp был разблокирован.\n"), out);
        assertTrue(online("Exp"));
        // -1 for a UUID with no ban left.
        assertEquals(-1, savedBans().getRemainingSeconds(uuid("Exp")));
    }

    @Test
    void deathInSpectatorModeMakesSpectatorAtFirstRespawnOnlyAndForGood() {
        run("/hardcorehc setMode spectator", "join Spec", "die Spec");
        // In spectator mode death neither kicks nor bans; it records a deadline, and the spectator
        // message comes at the first respawn.
        assertTrue(online("Spec"));
        assertTrue(savedSpectators().isActive(uuid("Spec")));
        String out = run("respawn Spec", "respawn Spec", "tick", "list");
        String message = "[to Spec] You died in hardcore mode and are now a spectator.\n";
        // startsWith plus no later copy proves the first respawn sent the message and the second
        // respawn and the tick sent none; with duration 0 the tick does not end the spectating.
        assertTrue(out.startsWith(message) && out.indexOf(message, 1) < 0, out);
        assertTrue(out.contains("Spec SPECTATOR minecraft:overworld"), out);
    }

    @Test
    void spectatorTimeEndsOnTick() throws InterruptedException {
        run("/hardcorehc setMode spectator", "/hardcorehc setDuration 1", "join Tick",
                "die Tick minecraft:the_nether", "respawn Tick");
        Thread.sleep(1100);
        String out = run("tick", "list");
        // Broadcast first, then the private note, checked as one string so the order counts.
        assertTrue(out.contains("[broadcast] Tick был разблокирован.\n"
                + "[to Tick] Your hardcore spectator time has ended. You are back in survival.\n"), out);
        // World spawn (0, 64, 0) plus 0.5 on x and z gives 0.5 64.0 0.5 in the overworld, not the
        // nether of death.
        assertTrue(out.contains("Tick SURVIVAL minecraft:overworld 0.5 64.0 0.5\n"), out);
        assertEquals(-1, savedSpectators().getRemainingSeconds(uuid("Tick")));
    }

    @Test
    void restoreUsesOwnRespawnPointUnlessItsDimensionIsNotLoaded() throws InterruptedException {
        run("/hardcorehc setMode spectator", "/hardcorehc setDuration 1", "join Own", "join Gone",
                "die Own", "die Gone minecraft:the_end", "respawn Own", "respawn Gone");
        // Set after respawn and before the tick, so the restore reads them when the time ends.
        server.getPlayerList().known.get("Own").respawnConfig =
                new ServerPlayer.RespawnConfig(spawn("minecraft:the_nether", 10, 70, -5));
        server.getPlayerList().known.get("Gone").respawnConfig =
                new ServerPlayer.RespawnConfig(spawn("minecraft:removed", 10, 70, -5));
        Thread.sleep(1100);
        String out = run("tick", "list");
        // Own point (10, 70, -5) plus 0.5 on x and z gives 10.5 70.0 -4.5.
        assertTrue(out.contains("Own SURVIVAL minecraft:the_nether 10.5 70.0 -4.5\n"), out);
        // minecraft:removed is not one of the server's loaded dimensions, so Gone falls back to
        // the world spawn.
        assertTrue(out.contains("Gone SURVIVAL minecraft:overworld 0.5 64.0 0.5\n"), out);
    }

    @Test
    void spectatorTimeEndedOfflineIsRestoredAtLogin() throws InterruptedException {
        // leave takes Away off the online list while known keeps it, and no tick runs, so the
        // ended time can only be handled at the next login.
        run("/hardcorehc setMode spectator", "/hardcorehc setDuration 1", "join Away", "die Away",
                "respawn Away", "leave Away");
        Thread.sleep(1100);
        String out = run("join Away", "list");
        assertTrue(out.contains("[to Away] Your hardcore spectator time has ended. You are back in survival.\n"), out);
        assertTrue(out.contains("Away SURVIVAL minecraft:overworld 0.5 64.0 0.5\n"), out);
    }

    @Test
    void onlyWhitelistedDimensionsApply() {
        CFG.worldsWhitelist.set(List.of("minecraft:the_nether"));
        // The overworld is not listed, so this death does nothing.
        run("join Wan", "die Wan");
        assertTrue(online("Wan"));
        run("die Wan minecraft:the_nether");
        assertFalse(online("Wan"));
    }

    @Test
    void opsAreExemptOnlyWhileOpsBypassIsOn() {
        // op grants every permission; with opsBypass on from defaults() the death is ignored.
        run("join Opa", "op Opa", "die Opa");
        assertTrue(online("Opa"));
        CFG.opsBypass.set(false);
        run("die Opa");
        assertFalse(online("Opa"));
    }

    @Test
    void commandsChangeAndShowSettings() {
        // Console commands print replies bare while the player's reply comes as [to Adm]; the
        // exact match also proves nothing else was printed.
        String out = run("/hardcorehc setDuration 120", "/hardcorehc getDuration", "/hardcorehc setMode spectator",
                "join Adm", "op Adm", "Adm /hardcorehc setMode ban");
        assertEquals("Hardcore duration set to 120 seconds.\nCurrent hardcore duration: 120 seconds.\n"
                + "Hardcore mode set to SPECTATOR.\nAdm joined the game\nMade Adm a server operator\n"
                + "[to Adm] Hardcore mode set to BAN.\n", out);
        assertEquals(List.of(HardcoreConfig.Mode.BAN, 120L), List.of(CFG.mode.get(), CFG.banDurationSeconds.get()));
    }

    @Test
    void commandsRefuseNonOpsAndNegativeOrNonNumericSeconds() {
        // Pleb lacks permission; the two console lines pass a negative and a non-numeric value,
        // and the config stays at the defaults.
        String out = run("join Pleb", "Pleb /hardcorehc setMode spectator",
                "/hardcorehc setDuration -5", "/hardcorehc setDuration abc");
        assertTrue(out.contains("[to Pleb] Unknown or incomplete command"), out);
        assertEquals(List.of(HardcoreConfig.Mode.BAN, 0L), List.of(CFG.mode.get(), CFG.banDurationSeconds.get()));
    }

    @Test
    void restartReloadsDeadlinesAndSkipsKeysThatAreNotUuids() throws Exception {
        run("/hardcorehc setMode spectator", "/hardcorehc setDuration 600", "join Keep", "die Keep");
        // 600 less one, for slack.
        assertTrue(savedSpectators().getRemainingSeconds(uuid("Keep")) >= 599);
        Path file = CONFIG.resolve("hand_written_bans.json");
        // A key that is not a UUID must be skipped without losing the valid entry after it.
        Files.writeString(file, "{\"not-a-uuid\": 5, \"" + uuid("Keep") + "\": " + Long.MAX_VALUE + "}");
        assertTrue(new HardcoreBanManager(file).isPermanent(uuid("Keep")));
        // Late's entry came from the file written before start, so reading it back at load is what
        // makes Late a spectator at first respawn.
        String out = run("join Late", "respawn Late", "list");
        assertTrue(out.contains("[to Late] You died in hardcore mode") && out.contains("Late SPECTATOR"), out);
    }
}
