// Stand-in for the dedicated server's entry point: loads the mod as NeoForge's loader does, then turns
// typed lines into players, events and commands.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelData;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class Main {

    public static void main(String[] args) throws Exception {
        // args[0] names the mod class and stdin lines drive the game; the real dedicated server's
        // main takes option flags and no mod class.
        MinecraftServer server = start(args[0]);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            handle(server, line.trim());
        }
    }

    /** Constructs the @Mod class with a container and its own mod bus, then hands it the server's commands. */
    public static MinecraftServer start(String modClass) throws ReflectiveOperationException {
        // The event bus logs through log4j-api; its own simple logger is all it needs here.
        System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        Class<?> mod = Class.forName(modClass);
        IEventBus modBus = BusBuilder.builder().build();
        mod.getConstructor(ModContainer.class, IEventBus.class).newInstance(new ModContainer(), modBus);
        System.out.println("Loaded mod " + mod.getAnnotation(Mod.class).value());
        MinecraftServer server = new MinecraftServer();
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.dispatcher));
        return server;
    }

    public static void handle(MinecraftServer server, String line) {
        String[] words = line.split(" +");
        List<ServerPlayer> online = server.getPlayerList().getPlayers();
        ServerPlayer sender = find(online, words[0]);
        ServerPlayer player = words.length > 1 ? find(online, words[1]) : null;
        if (line.startsWith("/")) {
            execute(server, new CommandSourceStack(permission -> true, message -> System.out.println(message.text())), line);
        } else if (sender != null && words.length > 1 && words[1].startsWith("/")) {
            execute(server, new CommandSourceStack(sender.permissions(), sender::sendSystemMessage),
                    line.substring(words[0].length()).trim());
        } else if (line.equals("tick")) {
            NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(server));
        } else if (line.equals("list")) {
            online.forEach(p -> System.out.printf("%s %s %s %.1f %.1f %.1f%n", p.getGameProfile().name(), p.gameMode,
                    p.level().dimension().identifier(), p.x, p.y, p.z));
        } else if (words[0].equals("join") && words.length == 2 && player == null) {
            join(server, words[1]);
        } else if (player == null || !List.of("leave", "op", "die", "respawn").contains(words[0])) {
            System.out.println("Unknown line or player: " + line);
        } else if (words[0].equals("leave")) {
            // Leaving only drops the player from the online list and posts no event, whereas
            // NeoForge posts PlayerLoggedOutEvent when a player logs out.
            online.remove(player);
            System.out.println(words[1] + " left the game");
        } else if (words[0].equals("op")) {
            player.permissions = permission -> true;
            System.out.println("Made " + words[1] + " a server operator");
        } else if (words[0].equals("respawn")) {
            // Only the event is posted: the same player object stays where it died in its current
            // game mode, whereas Minecraft respawns a new ServerPlayer at its respawn point.
            NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player));
        } else {
            ServerLevel level = words.length > 2 ? server.getLevel(new ResourceKey<>(new Identifier(words[2]))) : player.level;
            if (level == null) {
                System.out.println("No dimension " + words[2]);
                return;
            }
            player.level = level;
            System.out.println(words[1] + " died in " + level.dimension().identifier());
            // Nothing else happens on death here: the player stays online, in place and alive
            // unless a handler acts, unlike Minecraft, where a dead player must respawn.
            NeoForge.EVENT_BUS.post(new LivingDeathEvent(player));
        }
    }

    private static ServerPlayer find(List<ServerPlayer> online, String name) {
        return online.stream().filter(p -> p.getGameProfile().name().equals(name)).findFirst().orElse(null);
    }

    /** A new name enters the overworld at the world spawn in survival; a returning one as it left. */
    private static void join(MinecraftServer server, String name) {
        ServerPlayer player = server.getPlayerList().known.computeIfAbsent(name, n -> {
            UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + n).getBytes(StandardCharsets.UTF_8));
            LevelData.RespawnData spawn = server.getRespawnData();
            ServerPlayer joined = new ServerPlayer(new GameProfile(uuid, n), server.findRespawnDimension());
            joined.teleportTo(joined.level, spawn.pos().getX() + 0.5, spawn.pos().getY(), spawn.pos().getZ() + 0.5,
                    Set.of(), spawn.yaw(), spawn.pitch(), true);
            return joined;
        });
        server.getPlayerList().getPlayers().add(player);
        System.out.println(name + " joined the game");
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /** Runs "/command" as the source; a refused command prints its message to that source. */
    private static void execute(MinecraftServer server, CommandSourceStack source, String command) {
        try {
            server.dispatcher.execute(command.substring(1), source);
        } catch (CommandSyntaxException e) {
            source.output().accept(Component.literal(e.getMessage()));
        }
    }
}
