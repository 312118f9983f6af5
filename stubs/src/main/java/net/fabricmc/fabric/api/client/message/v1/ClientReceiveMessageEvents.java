/* Stand-in for Fabric API's ClientReceiveMessageEvents (the allow events). */
package net.fabricmc.fabric.api.client.message.v1;

import com.mojang.authlib.GameProfile;
import java.time.Instant;
import net.fabricmc.fabric.api.event.Event;
import net.minecraft.network.chat.ChatType;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.PlayerChatMessage;

public final class ClientReceiveMessageEvents {
    public static final Event<AllowGame> ALLOW_GAME = Event.of(l -> (m, o) -> l.stream().allMatch(h -> h.allowReceiveGameMessage(m, o)));
    public static final Event<AllowChat> ALLOW_CHAT = Event.of(l -> (m, s, p, b, t) ->
            l.stream().allMatch(h -> h.allowReceiveChatMessage(m, s, p, b, t)));
    public interface AllowGame { boolean allowReceiveGameMessage(Component message, boolean overlay); }
    public interface AllowChat {
        boolean allowReceiveChatMessage(Component message, PlayerChatMessage signedMessage, GameProfile sender,
                                        ChatType.Bound params, Instant receptionTimestamp);
    }
}
