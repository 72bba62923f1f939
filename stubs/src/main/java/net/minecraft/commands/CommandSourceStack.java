package net.minecraft.commands;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

// Stand-in for Minecraft's CommandSourceStack: who runs a command (entity or none), where (level, position) and with
// which permission level. Feedback is kept in order (host-side getFeedback) instead of being shown.
public class CommandSourceStack implements SharedSuggestionProvider {
    /** Host-side: one message sent to the source; failure marks sendFailure. */
    public record Feedback(Component message, boolean failure) {
    }

    private final Entity entity;
    private final ServerLevel level;
    private final Vec3 position;
    private final int permissionLevel;
    private final List<Feedback> feedback = new ArrayList<>();

    /** Host-side: entity may be null (console / command block). */
    public CommandSourceStack(Entity entity, ServerLevel level, Vec3 position, int permissionLevel) {
        this.entity = entity;
        this.level = level;
        this.position = position;
        this.permissionLevel = permissionLevel;
    }

    public Entity getEntity() { return entity; }
    public ServerLevel getLevel() { return level; }
    public Vec3 getPosition() { return position; }
    public MinecraftServer getServer() { return level.getServer(); }
    public boolean hasPermission(int level) { return permissionLevel >= level; }

    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        feedback.add(new Feedback(message.get(), false));
    }

    public void sendFailure(Component message) {
        feedback.add(new Feedback(message, true));
    }

    /** Host-side: everything sent to this source so far. */
    public List<Feedback> getFeedback() { return feedback; }
}
