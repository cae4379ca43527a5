/*
 * Keeps each banned player's ban end time, in epoch milliseconds, in a map that is read once from
 * a JSON file when the manager is built and rewritten in full after each change. Long.MAX_VALUE
 * marks a permanent ban. Queries compare the stored end time with the current wall clock, and only
 * unbanIfExpired removes a timed ban that has run out.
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

public class HardcoreBanManager {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * JSON object keys are strings, so the file holds UUID strings, which load and save convert to
     * and from UUID.
     */
    private static final Type MAP_TYPE = new TypeToken<Map<String, Long>>() {}.getType();

    private final Path file;
    /**
     * Holds the live ban state between calls, and the file mirrors it after each ban or removal.
     */
    private final Map<UUID, Long> bans = new HashMap<>();

    public HardcoreBanManager(Path file) {
        this.file = file;
        // Reads the file only here, so edits made on disk while the server runs are not seen and
        // are overwritten by the next save.
        load();
    }

    private void load() {
        bans.clear();
        // A missing file counts as no bans, and the first save creates it.
        if (!Files.exists(file)) {
            return;
        }
        try (Reader reader = Files.newBufferedReader(file)) {
            Map<String, Long> map = GSON.fromJson(reader, MAP_TYPE);
            // Gson returns null for an empty file, which leaves the map empty.
            if (map != null) {
                map.forEach((k, v) -> {
                    try {
                        // A key that is not a valid UUID is skipped, and the other entries still
                        // load.
                        UUID uuid = UUID.fromString(k);
                        bans.put(uuid, v);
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
            // Creates the parent directory, so the first save works when the config folder does
            // not exist yet.
            Files.createDirectories(file.getParent());
            Map<String, Long> map = new HashMap<>();
            for (Map.Entry<UUID, Long> entry : bans.entrySet()) {
                map.put(entry.getKey().toString(), entry.getValue());
            }
            try (Writer writer = Files.newBufferedWriter(file)) {
                GSON.toJson(map, MAP_TYPE, writer);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Overwrites any earlier end time for the same player and saves at once.
     */
    public void ban(UUID uuid, long until) {
        bans.put(uuid, until);
        save();
    }

    public void unban(UUID uuid) {
        // Writes the file only when an entry was actually removed.
        if (bans.remove(uuid) != null) {
            save();
        }
    }

    /**
     * A timed ban holds while now < until: with until = 5000, now = 4999 gives true and now = 5000
     * gives false. An expired entry stays in the map.
     */
    public boolean isStillBanned(UUID uuid) {
        Long until = bans.get(uuid);
        if (until == null) {
            return false;
        }
        if (until == Long.MAX_VALUE) {
            return true;
        }
        long now = System.currentTimeMillis();
        return now < until;
    }

    public boolean unbanIfExpired(UUID uuid) {
        Long until = bans.get(uuid);
        if (until == null) {
            return false;
        }
        if (until == Long.MAX_VALUE) {
            return false;
        }
        long now = System.currentTimeMillis();
        // This is the exact opposite of isStillBanned's test, so once this removes the ban,
        // isStillBanned returns false.
        if (now >= until) {
            bans.remove(uuid);
            save();
            return true;
        }
        return false;
    }

    public boolean isPermanent(UUID uuid) {
        Long until = bans.get(uuid);
        // The null check comes first because comparing the Long with a primitive unboxes it.
        return until != null && until == Long.MAX_VALUE;
    }

    /**
     * Возвращает сколько секунд осталось до разбана.
     * Если бана нет или он вечный — вернёт -1.
     * Если срок уже вышел — 0.
     */
    public long getRemainingSeconds(UUID uuid) {
        Long until = bans.get(uuid);
        if (until == null) return -1;
        if (until == Long.MAX_VALUE) return -1; // перманентно
        long now = System.currentTimeMillis();
        long msLeft = until - now;
        if (msLeft <= 0) return 0;
        // Integer division drops the part below a second, so 2500 ms gives 2, and 999 ms gives 0
        // while isStillBanned is still true.
        return msLeft / 1000L;
    }
}
