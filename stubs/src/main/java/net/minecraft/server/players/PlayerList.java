// Stand-in for Minecraft's PlayerList: who is online, and the players the server has seen.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {

    private final List<ServerPlayer> players = new ArrayList<>();
    /** Each player seen since the start, by name, so a returning player keeps game mode and place. */
    public final Map<String, ServerPlayer> known = new HashMap<>();

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    /**
     * Only prints the text and ignores overlay, where Minecraft sends it to each player.
     */
    public void broadcastSystemMessage(Component message, boolean overlay) {
        System.out.println("[broadcast] " + message.text());
    }
}
