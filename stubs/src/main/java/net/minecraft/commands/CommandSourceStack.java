// Stand-in for Minecraft's CommandSourceStack: who runs a command, with what permissions, and where replies go.
package net.minecraft.commands;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.permissions.PermissionSet;

public record CommandSourceStack(PermissionSet permissions, Consumer<Component> output) {

    public void sendSuccess(Supplier<Component> message, boolean allowLogging) {
        // allowLogging is ignored; Minecraft also tells other operators when it is set.
        output.accept(message.get());
    }
}
