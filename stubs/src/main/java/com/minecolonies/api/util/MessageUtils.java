package com.minecolonies.api.util;

import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.permissions.Action;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

// Stand-in for MineColonies's MessageUtils: builds a chat message and sends it to players (sendSystemMessage).
// Every message sent is also recorded with its receivers; host-side: getSentMessages()/clearSentMessages().
public final class MessageUtils {
    /** A message that was sent, and to whom (player UUIDs; empty when nobody was online). */
    public record SentMessage(Component message, List<UUID> receivers) {
    }

    private static final List<SentMessage> SENT = new ArrayList<>();

    private MessageUtils() {
    }

    public static MessageBuilder format(Component component) {
        return new MessageBuilder(component);
    }

    public static MessageBuilder format(String key, Object... args) {
        return new MessageBuilder(Component.translatable(key, args));
    }

    public static synchronized List<SentMessage> getSentMessages() {
        return List.copyOf(SENT);
    }

    public static synchronized void clearSentMessages() {
        SENT.clear();
    }

    private static synchronized void record(Component message, List<UUID> receivers) {
        SENT.add(new SentMessage(message, List.copyOf(receivers)));
    }

    public static final class MessageBuilder {
        private final Component message;

        private MessageBuilder(Component message) {
            this.message = message;
        }

        public Component create() {
            return message;
        }

        public void sendTo(Player player) {
            sendTo(List.of(player));
        }

        public void sendTo(Collection<? extends Player> players) {
            List<UUID> to = new ArrayList<>();
            for (Player p : players) {
                p.sendSystemMessage(message);
                to.add(p.getUUID());
            }
            record(message, to);
        }

        public ColonyTarget sendTo(IColony colony) {
            return new ColonyTarget(message, colony);
        }
    }

    /** The players of a colony that should get the message. */
    public static final class ColonyTarget {
        private final Component message;
        private final IColony colony;

        private ColonyTarget(Component message, IColony colony) {
            this.message = message;
            this.colony = colony;
        }

        /** To the colony's owner and officers who are in the colony's level. */
        public void forManagers() {
            send(true);
        }

        /** To every player in the colony's level who may receive colony messages. */
        public void forAllPlayers() {
            send(false);
        }

        private void send(boolean managersOnly) {
            List<UUID> to = new ArrayList<>();
            if (colony.getWorld() != null) {
                for (Entity e : colony.getWorld().getAllEntities()) {
                    if (!(e instanceof Player p)) {
                        continue;
                    }
                    boolean ok = managersOnly
                        ? colony.getPermissions().getManagers().contains(p.getUUID())
                        : colony.getPermissions().hasPermission(p, Action.RECEIVE_MESSAGES);
                    if (ok) {
                        p.sendSystemMessage(message);
                        to.add(p.getUUID());
                    }
                }
            }
            record(message, to);
        }
    }
}
