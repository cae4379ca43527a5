// Stand-in for Minecraft's MinecraftServer: three loaded dimensions, a world spawn, players and commands.
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelData;

public class MinecraftServer {

    public final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final Map<ResourceKey<Level>, ServerLevel> levels = new HashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final LevelData.RespawnData respawnData =
            new LevelData.RespawnData(new ResourceKey<>(new Identifier("minecraft:overworld")), new BlockPos(0, 64, 0), 0, 0);

    public MinecraftServer() {
        // Always exactly these three dimensions, loaded at construction; a real server loads the
        // ones its world defines, which may include more.
        for (String id : List.of("minecraft:overworld", "minecraft:the_nether", "minecraft:the_end")) {
            ResourceKey<Level> key = new ResourceKey<>(new Identifier(id));
            levels.put(key, new ServerLevel(this, key));
        }
    }

    /** Null when that dimension is not loaded. */
    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public LevelData.RespawnData getRespawnData() {
        return respawnData;
    }

    public ServerLevel findRespawnDimension() {
        return getLevel(respawnData.dimension());
    }

    public PlayerList getPlayerList() {
        return playerList;
    }
}
