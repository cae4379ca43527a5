// Stand-in for Minecraft's ServerGamePacketListenerImpl: a player's connection, which can kick them.
package net.minecraft.server.network;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public record ServerGamePacketListenerImpl(ServerPlayer player) {

    public void disconnect(Component reason) {
        System.out.println(player.getGameProfile().name() + " was kicked: " + reason.text());
        // Removes the player at once and posts no PlayerLoggedOutEvent, which NeoForge posts when
        // a real player disconnects.
        player.level().getServer().getPlayerList().getPlayers().remove(player);
    }
}
