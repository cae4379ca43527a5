/*
 * Defines the mod's config under a "hardcorehc" section with four settings: how a death is
 * handled, a duration in seconds, a list of dimension keys, and an ops bypass flag. The static
 * block builds the single instance and its spec together, so both exist as soon as the class
 * loads. isWorldEnabled reads the whitelist each time it is called, so it sees the current config
 * values.
 */
package com.example.hardcorehc.config;

import java.util.List;

import net.neoforged.neoforge.common.ModConfigSpec;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Config đơn giản:
 * - mode: BAN hoặc SPECTATOR
 * - banDurationSeconds: số giây ban / spec (0 hoặc âm = vĩnh viễn)
 * - worldsWhitelist: danh sách dimension key (vd: "minecraft:overworld")
 * - opsBypass: ops (permission >= 2) có vượt qua hardcore hay không
 */
public class HardcoreConfig {

    public static final HardcoreConfig INSTANCE;
    public static final ModConfigSpec CONFIG_SPEC;

    static {
        // configure runs the private constructor against a fresh builder, then returns the filled
        // instance paired with the spec it built.
        Pair<HardcoreConfig, ModConfigSpec> pair =
                new ModConfigSpec.Builder().configure(HardcoreConfig::new);
        INSTANCE = pair.getLeft();
        CONFIG_SPEC = pair.getRight();
    }

    public enum Mode {
        BAN,
        SPECTATOR
    }

    public final ModConfigSpec.EnumValue<Mode> mode;
    public final ModConfigSpec.LongValue banDurationSeconds;
    public final ModConfigSpec.ConfigValue<List<? extends String>> worldsWhitelist;
    public final ModConfigSpec.BooleanValue opsBypass;

    private HardcoreConfig(ModConfigSpec.Builder builder) {
        // Every define below falls inside this section until the pop at the end of the
        // constructor.
        builder.comment("Hardcore HC server configuration")
                .push("hardcorehc");

        mode = builder
                .comment("What to do when a player dies in a hardcore-enabled world.",
                        "BAN = ban player for banDurationSeconds",
                        "SPECTATOR = keep player on server but switch to spectator mode")
                .defineEnum("mode", Mode.BAN);

        banDurationSeconds = builder
                .comment("Ban/spectator duration in seconds.",
                        "Used for both BAN and SPECTATOR modes.",
                        "0 or negative = permanent ban / infinite spectator.")
                .defineInRange("banDurationSeconds", 0L, Long.MIN_VALUE, Long.MAX_VALUE);

        worldsWhitelist = builder
                .comment("Worlds where hardcore is active.",
                        "Use dimension key string, e.g.:",
                        "\"minecraft:overworld\", \"minecraft:the_nether\".",
                        "Empty list = all worlds.")
                .defineListAllowEmpty("worldsWhitelist", List.of(), () -> "minecraft:overworld", String.class::isInstance);

        opsBypass = builder
                .comment("If true, players with permission level >= 2 (ops) ignore hardcore logic.")
                .define("opsBypass", true);

        builder.pop();
    }

    /** Check whether hardcore is enabled in given world key string. */
    public boolean isWorldEnabled(String worldKey) {
        List<? extends String> whitelist = worldsWhitelist.get();
        // A null or empty list enables every world. Otherwise matching is exact string equality,
        // so ["minecraft:overworld"] with "minecraft:the_nether" returns false.
        if (whitelist == null || whitelist.isEmpty()) return true;
        return whitelist.contains(worldKey);
    }
}
