// Stand-in for Minecraft's ServerPlayer: a player on the server, with place, game mode and permissions.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.storage.LevelData;

public class ServerPlayer extends Player {

    public record RespawnConfig(LevelData.RespawnData respawnData) {
    }

    public final ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl(this);
    private final GameProfile profile;
    public ServerLevel level;
    public double x;
    public double y;
    public double z;
    public float yaw;
    public float pitch;
    public GameType gameMode = GameType.SURVIVAL;
    public PermissionSet permissions = permission -> false;
    public RespawnConfig respawnConfig;

    public ServerPlayer(GameProfile profile, ServerLevel level) {
        this.profile = profile;
        this.level = level;
    }

    public UUID getUUID() {
        return profile.id();
    }

    public GameProfile getGameProfile() {
        return profile;
    }

    public ServerLevel level() {
        return level;
    }

    public PermissionSet permissions() {
        return permissions;
    }

    public boolean isSpectator() {
        return gameMode == GameType.SPECTATOR;
    }

    public void setGameMode(GameType gameMode) {
        this.gameMode = gameMode;
    }

    public void sendSystemMessage(Component message) {
        System.out.println("[to " + profile.name() + "] " + message.text());
    }

    public RespawnConfig getRespawnConfig() {
        return respawnConfig;
    }

    /**
     * The relatives set and setCamera are ignored, so coordinates are always absolute, while
     * Minecraft treats flagged ones as offsets from the current position.
     */
    public void teleportTo(ServerLevel level, double x, double y, double z, Set<?> relatives, float yaw, float pitch,
            boolean setCamera) {
        this.level = level;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
    }
}
