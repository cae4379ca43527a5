/*
 * Keeps the spectator deadline of each player who died in spectator mode, in epoch milliseconds,
 * in a map loaded once from JSON and rewritten in full after each change. Long.MAX_VALUE marks a
 * spectator period with no end. isActive removes a deadline that has passed as a side effect,
 * while getRemainingSeconds only reads the map.
 */
package com.example.hardcorehc;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class HardcoreSpectatorManager {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Type MAP_TYPE = new TypeToken<Map<String, Long>>() {}.getType();

    private final Path file;
    /**
     * Holds the live state, and the file mirrors it after each put or removal.
     */
    private final Map<UUID, Long> spectators = new HashMap<>();

    public HardcoreSpectatorManager(Path file) {
        this.file = file;
        load();
    }

    private void load() {
        spectators.clear();
        if (!Files.exists(file)) {
            return;
        }
        try (Reader reader = Files.newBufferedReader(file)) {
            // Gson returns null for an empty file, which leaves the map empty.
            Map<String, Long> map = GSON.fromJson(reader, MAP_TYPE);
            if (map != null) {
                map.forEach((k, v) -> {
                    try {
                        // A key that is not a valid UUID is skipped, and the other entries still
                        // load.
                        UUID uuid = UUID.fromString(k);
                        spectators.put(uuid, v);
                    } catch (IllegalArgumentException ignored) {
                    }
                });
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void save() {
        try {
            Files.createDirectories(file.getParent());
            Map<String, Long> map = new HashMap<>();
            for (Map.Entry<UUID, Long> entry : spectators.entrySet()) {
                map.put(entry.getKey().toString(), entry.getValue());
            }
            try (Writer writer = Files.newBufferedWriter(file)) {
                GSON.toJson(map, MAP_TYPE, writer);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void putSpectator(UUID uuid, long until) {
        // A second death overwrites the earlier deadline.
        spectators.put(uuid, until);
        save();
    }

    public void clear(UUID uuid) {
        // Saves only when an entry was actually removed.
        if (spectators.remove(uuid) != null) {
            save();
        }
    }

    /**
     * Returns true for a permanent or unreached deadline. With until = 5000 and now = 5000, the
     * entry is removed, the file is saved and the result is false.
     */
    public boolean isActive(UUID uuid) {
        Long until = spectators.get(uuid);
        if (until == null) {
            return false;
        }
        long now = System.currentTimeMillis();
        if (now >= until && until != Long.MAX_VALUE) {
            spectators.remove(uuid);
            save();
            return false;
        }
        return true;
    }

    /**
     * Returns -1 both when there is no entry and when the entry is permanent. Callers test for 0,
     * so neither case restores a player. With 1500 ms left this gives 1, and with 800 ms it gives
     * 0.
     */
    public long getRemainingSeconds(UUID uuid) {
        Long until = spectators.get(uuid);
        if (until == null) {
            return -1;
        }
        if (until == Long.MAX_VALUE) {
            return -1;
        }
        long now = System.currentTimeMillis();
        long msLeft = until - now;
        if (msLeft <= 0) return 0;
        return msLeft / 1000L;
    }
}
