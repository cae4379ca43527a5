/*
 * Wires hardcore death penalties into a NeoForge server. When a player dies in an enabled
 * dimension, BAN mode stores an end time and disconnects them, while SPECTATOR mode stores a
 * deadline and switches them to spectator on their next respawn. The duration comes from
 * banDurationSeconds, where zero or less means forever. Login and each server tick check both
 * managers to lift expired bans and return expired spectators to survival. The toSpectator set
 * carries a death over to the respawn event. Gamemaster commands under /hardcorehc change the
 * duration and the mode while the server runs.
 */
package com.example.hardcorehc;

import com.example.hardcorehc.config.HardcoreConfig;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.LongArgumentType;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.storage.LevelData;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@Mod(HardcoreHcMod.MOD_ID)
public class HardcoreHcMod {

    public static final String MOD_ID = "hardcorehc";

    private final HardcoreBanManager banManager;
    private final HardcoreSpectatorManager spectatorManager;

    /**
     * Players who died in SPECTATOR mode and have not respawned yet. This is kept only in memory,
     * not in the spectator file; login sets it again from that file after a restart.
     */
    private final Set<UUID> toSpectator = new HashSet<>();

    public HardcoreHcMod(ModContainer container, IEventBus modEventBus) {
        // Registers the server config spec under this file name, and the handlers read it through
        // HardcoreConfig.INSTANCE.
        container.registerConfig(
                ModConfig.Type.SERVER,
                HardcoreConfig.CONFIG_SPEC,
                "hardcorehc-server.toml"
        );

        // This is a relative path, so both JSON files go under the process working directory.
        Path configDir = Path.of("config");
        // Each manager reads its file now, once, and owns it from then on.
        this.banManager = new HardcoreBanManager(configDir.resolve("hardcorehc_bans.json"));
        this.spectatorManager = new HardcoreSpectatorManager(configDir.resolve("hardcorehc_spectators.json"));

        // The handlers listen on the game event bus, not on the mod bus passed in.
        NeoForge.EVENT_BUS.addListener(this::onLivingDeath);
        NeoForge.EVENT_BUS.addListener(this::onPlayerLogin);
        NeoForge.EVENT_BUS.addListener(this::onPlayerRespawn);
        NeoForge.EVENT_BUS.addListener(this::onServerTick);
        NeoForge.EVENT_BUS.addListener(this::onRegisterCommands);
    }

    private void onLivingDeath(LivingDeathEvent event) {
        // Deaths of any other living entity are ignored.
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        HardcoreConfig cfg = HardcoreConfig.INSTANCE;

        // The dimension id string, such as "minecraft:overworld", is what the config checks.
        String dimId = player.level().dimension().identifier().toString();
        if (!cfg.isWorldEnabled(dimId)) {
            return;
        }

        // Operators skip the penalty only when the bypass flag is on and they have gamemaster
        // permission.
        if (cfg.opsBypass.get() && player.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER)) {
            return;
        }

        HardcoreConfig.Mode mode = cfg.mode.get();

        // This switch has no default branch, so a mode other than these two gives no penalty.
        switch (mode) {
            case BAN -> handleBanMode(player, cfg);
            case SPECTATOR -> handleSpectatorModeOnDeath(player, cfg);
        }
    }

    private void handleBanMode(ServerPlayer player, HardcoreConfig cfg) {
        // With 3600 seconds the ban ends at now + 3,600,000 ms. Zero or a negative value gives a
        // permanent ban.
        long seconds = cfg.banDurationSeconds.get();
        long until;
        if (seconds <= 0L) {
            until = Long.MAX_VALUE;
        } else {
            until = System.currentTimeMillis() + (seconds * 1000L);
        }

        // The ban is saved before the disconnect, so the login check finds it when the player
        // reconnects.
        banManager.ban(player.getUUID(), until);

        String msg;
        if (until == Long.MAX_VALUE) {
            msg = "You died in hardcore mode.\nYou are banned permanently.";
        } else {
            msg = "You died in hardcore mode.\nYou are banned for " + formatDuration(seconds) + ".";
        }

        player.connection.disconnect(Component.literal(msg));
    }

    private void handleSpectatorModeOnDeath(ServerPlayer player, HardcoreConfig cfg) {
        // SPECTATOR mode uses the same duration setting and the same zero-or-less-means-permanent
        // rule.
        long seconds = cfg.banDurationSeconds.get(); // используем тот же конфиг

        if (seconds <= 0L) {
            spectatorManager.putSpectator(player.getUUID(), Long.MAX_VALUE);
        } else {
            long until = System.currentTimeMillis() + (seconds * 1000L);
            spectatorManager.putSpectator(player.getUUID(), until);
        }

        // The game mode change waits for onPlayerRespawn, which reads this set.
        toSpectator.add(player.getUUID());
    }

    private void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        var uuid = player.getUUID();

        // remove returns true only if the player was marked, so each death switches the game mode
        // once.
        if (toSpectator.remove(uuid)) {
            player.setGameMode(GameType.SPECTATOR);
            player.sendSystemMessage(Component.literal("You died in hardcore mode and are now a spectator."));
        }
    }

    private void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        var uuid = player.getUUID();
        MinecraftServer server = player.level().getServer();

        // --- авто-разбан банов ---
        if (banManager.unbanIfExpired(uuid)) {
            // unbanIfExpired runs before the isStillBanned check, so an expired ban is removed and
            // announced instead of getting the player kicked.
            String nick = player.getGameProfile().name();
            server.getPlayerList().broadcastSystemMessage(
                    Component.literal(nick + " был разблокирован."),
                    false
            );
        }

        // --- если всё ещё забанен — меняем сообщение ---
        if (banManager.isStillBanned(uuid)) {
            String message;
            // This is -1 for a permanent ban and 0 when under a second is left, so only a positive
            // count on a timed ban gets the duration text.
            long remaining = banManager.getRemainingSeconds(uuid);

            if (remaining > 0 && !banManager.isPermanent(uuid)) {
                message = "You are still banned for " + formatDuration(remaining) +
                        " because you died in hardcore mode.";
            } else {
                message = "You are permanently banned because you died in hardcore mode.";
            }

            player.connection.disconnect(Component.literal(message));
            return;
        }

        // --- если не забанен, но был в спекте хардкора и время вышло — вернуть ---
        if (spectatorManager.getRemainingSeconds(uuid) == 0) {
            // getRemainingSeconds is 0 only for a timed deadline with under 1000 ms left or
            // already passed, and -1 for no entry or a permanent one, so neither of those reaches
            // this line. The entry is cleared even if the player is not a spectator.
            spectatorManager.clear(uuid);
            if (player.isSpectator()) {
                restoreFromSpectator(player);
            }
        }

        // A stored deadline on a player who is not a spectator yet means the death came before a
        // restart and the respawn is still to come.
        if (spectatorManager.isActive(uuid) && !player.isSpectator()) {
            // isActive has already dropped a timed entry whose deadline passed, so only live or
            // permanent deadlines mark the player here.
            toSpectator.add(uuid);
        }
    }

    private void onServerTick(ServerTickEvent.Post event) {
        // Runs after every server tick for each online player, so a spectator is restored within
        // one tick of the deadline.
        for (ServerPlayer player : event.getServer().getPlayerList().getPlayers()) {
            var uuid = player.getUUID();
            if (spectatorManager.getRemainingSeconds(uuid) == 0) {
                spectatorManager.clear(uuid);
                if (player.isSpectator()) {
                    restoreFromSpectator(player);
                }
            }
        }
    }

    /**
     * Sends the player to their personal respawn point if they have one, otherwise to the world
     * spawn, and then sets survival mode.
     */
    private void restoreFromSpectator(ServerPlayer player) {
        MinecraftServer server = player.level().getServer();

        ServerPlayer.RespawnConfig respawnConfig = player.getRespawnConfig();
        // A null respawn config means the player has no personal respawn point of their own.
        LevelData.RespawnData respawnData = respawnConfig == null ? server.getRespawnData() : respawnConfig.respawnData();

        ServerLevel targetLevel = server.getLevel(respawnData.dimension());
        // When the respawn dimension is not loaded, both the level and the spawn data switch to
        // the server defaults, so the position matches the level it is used in.
        if (targetLevel == null) {
            targetLevel = server.findRespawnDimension();
            respawnData = server.getRespawnData();
        }

        BlockPos pos = respawnData.pos();

        // The +0.5 offsets place the player at the center of the block. The empty set marks every
        // coordinate and angle as absolute.
        player.teleportTo(
                targetLevel,
                pos.getX() + 0.5,
                pos.getY(),
                pos.getZ() + 0.5,
                Set.of(),
                respawnData.yaw(),
                respawnData.pitch(),
                true
        );

        // Always sets SURVIVAL, whatever game mode the player had before dying.
        player.setGameMode(GameType.SURVIVAL);

        String nick = player.getGameProfile().name();
        // false sends this as a chat message, not as an action-bar overlay.
        server.getPlayerList().broadcastSystemMessage(
                Component.literal(nick + " был разблокирован."),
                false
        );

        player.sendSystemMessage(Component.literal("Your hardcore spectator time has ended. You are back in survival."));
    }

    private void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();

        dispatcher.register(
                Commands.literal("hardcorehc")
                        .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                        .then(
                                Commands.literal("setDuration")
                                        .then(
                                                Commands.argument("seconds", LongArgumentType.longArg(0))
                                                        .executes(ctx -> {
                                                            long seconds = LongArgumentType.getLong(ctx, "seconds");
                                                            // Only later deaths use the new value, because
                                                            // stored end times are absolute timestamps.
                                                            HardcoreConfig.INSTANCE.banDurationSeconds.set(seconds);
                                                            // true also reports the change to other operators.
                                                            ctx.getSource().sendSuccess(
                                                                    () -> Component.literal("Hardcore duration set to " + seconds + " seconds."),
                                                                    true
                                                            );
                                                            return 1;
                                                        })
                                        )
                        )
                        .then(
                                Commands.literal("getDuration")
                                        .executes(ctx -> {
                                            long seconds = HardcoreConfig.INSTANCE.banDurationSeconds.get();
                                            ctx.getSource().sendSuccess(
                                                    () -> Component.literal("Current hardcore duration: " + seconds + " seconds."),
                                                    false
                                            );
                                            return 1;
                                        })
                        )
                        .then(
                                Commands.literal("setMode")
                                        .then(
                                                Commands.literal("ban")
                                                        .executes(ctx -> {
                                                            // Changing the mode affects only later deaths, and
                                                            // entries already in either file are still enforced
                                                            // at login and on each tick.
                                                            HardcoreConfig.INSTANCE.mode.set(HardcoreConfig.Mode.BAN);
                                                            ctx.getSource().sendSuccess(
                                                                    () -> Component.literal("Hardcore mode set to BAN."),
                                                                    true
                                                            );
                                                            return 1;
                                                        })
                                        )
                                        .then(
                                                Commands.literal("spectator")
                                                        .executes(ctx -> {
                                                            HardcoreConfig.INSTANCE.mode.set(HardcoreConfig.Mode.SPECTATOR);
                                                            ctx.getSource().sendSuccess(
                                                                    () -> Component.literal("Hardcore mode set to SPECTATOR."),
                                                                    true
                                                            );
                                                            return 1;
                                                        })
                                        )
                        )
        );
    }

    /**
     * Splits a second count into days, hours, minutes and seconds and leaves out the zero parts:
     * 90061 gives "1d 1h 1m 1s" and 3600 gives "1h".
     */
    private String formatDuration(long totalSeconds) {
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = (totalSeconds / 3600) % 24;
        long days = totalSeconds / 86400;

        StringBuilder sb = new StringBuilder();
        if (days > 0) sb.append(days).append("d ");
        if (hours > 0) sb.append(hours).append("h ");
        if (minutes > 0) sb.append(minutes).append("m ");
        // Seconds are written when they are nonzero or when nothing else was written, so 0 gives
        // "0s".
        if (seconds > 0 || sb.isEmpty()) sb.append(seconds).append("s");

        // trim removes the space left after the last unit, as in "1h ".
        return sb.toString().trim();
    }
}
