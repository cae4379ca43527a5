// Stand-in for Minecraft's Identifier: a "namespace:path" id.
package net.minecraft.resources;

/**
 * Kept as given; Minecraft's parse puts a bare path in the minecraft namespace.
 */
public record Identifier(String id) {

    @Override
    public String toString() {
        return id;
    }
}
