// Stand-in for NeoForge's ModContainer: does the loader's part of reading a mod's TOML config.
package net.neoforged.fml;

import com.electronwill.nightconfig.toml.TomlParser;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ModContainer {

    /** Values found in config/fileName replace the spec's defaults; a missing file or key keeps them. */
    public void registerConfig(ModConfig.Type type, ModConfigSpec spec, String fileName) {
        // Reads at once and never writes the file, unlike NeoForge, which loads later and writes
        // defaults.
        Path file = Path.of("config", fileName);
        if (!Files.exists(file)) {
            return;
        }
        try (Reader reader = Files.newBufferedReader(file)) {
            spec.load(new TomlParser().parse(reader));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
