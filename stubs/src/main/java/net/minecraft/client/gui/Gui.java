/* Stand-in for Minecraft's in-game GUI: holds the current screen and the chat. */
package net.minecraft.client.gui;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.gui.screens.Screen;

public class Gui {
    private final Minecraft minecraft;
    private final ChatComponent chat = new ChatComponent();
    private Screen screen;

    public Gui(Minecraft minecraft) { this.minecraft = minecraft; }

    public Screen screen() { return screen; }
    public ChatComponent getChat() { return chat; }

    /** Removes the old screen, then inits the new one at the window's GUI size and fires ScreenEvents.AFTER_INIT. */
    public void setScreen(Screen next) {
        if (screen != null) screen.removed();
        screen = next;
        if (next == null) return;
        int w = minecraft.getWindow().getGuiScaledWidth(), h = minecraft.getWindow().getGuiScaledHeight();
        Event.clearScreen(next);
        next.init(minecraft, w, h);
        ScreenEvents.AFTER_INIT.invoker().afterInit(minecraft, next, w, h);
    }
}
