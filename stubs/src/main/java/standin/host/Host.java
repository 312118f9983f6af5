/*
 * Stand-in harness for the Minecraft client (used by the launcher and by tests). start() resets every event and
 * singleton, creates a client with a player, loads the mods through fabric.mod.json and fires CLIENT_STARTED; the
 * other methods play host events through the Fabric events, as the game would, and read back what the player sees.
 */
package standin.host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenKeyboardEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.User;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Util;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.CustomModelData;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import com.mojang.blaze3d.platform.InputConstants;
import net.fabricmc.fabric.api.networking.v1.PacketSender;

public final class Host {
    private final Minecraft mc;
    private final ClientPacketListener connection = new ClientPacketListener();
    private Class<? extends ContainerScreen> containerScreen;
    private int mouseX, mouseY, containerId;

    /**
     * Unlike the real client, which has no player or level until a world is joined, the host
     * creates both at start, so mods see a player before any join.
     */
    private Host(Minecraft mc) { this.mc = mc; mc.player = new LocalPlayer(mc, connection); mc.level = new ClientLevel(); }

    public static Host start(Path gameDir) throws Exception {
        System.setProperty("sydetor.gameDir", gameDir.toString());
        Event.resetAll(); KeyMapping.resetAll(); KeyMappingHelper.REGISTERED.clear(); Util.OPENED.clear();
        HudElementRegistry.ELEMENTS.clear();
        var loader = FabricLoader.getInstance();
        var host = new Host(Minecraft.reset(new User("Steve", UUID.nameUUIDFromBytes("OfflinePlayer:Steve".getBytes()))));
        loader.loadMods();
        host.containerScreen = Mixins.containerScreen(loader.mixinConfigs);
        ClientLifecycleEvents.CLIENT_STARTED.invoker().onClientStarted(host.mc);
        return host;
    }

    public Minecraft client() { return mc; }

    /** Connects to a server at address: ServerData, player and level as needed, then ClientPlayConnectionEvents.JOIN. */
    public void join(String address) {
        mc.setCurrentServer(new ServerData(address, address));
        if (mc.player == null) mc.player = new LocalPlayer(mc, connection);
        if (mc.level == null) mc.level = new ClientLevel();
        // Only JOIN is fired here; the Fabric client fires ClientPlayConnectionEvents.INIT before
        // JOIN.
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(connection, new PacketSender() {}, mc);
    }

    /** Fires DISCONNECT, then drops the screen, server, player and level. */
    public void disconnect() {
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(connection, mc);
        mc.gui.setScreen(null); mc.setCurrentServer(null); mc.player = null; mc.level = null;
    }

    public void stop() { ClientLifecycleEvents.CLIENT_STOPPING.invoker().onClientStopping(mc); }

    /** A game (system) chat line; shown unless a callback cancels it. */
    public void chat(String text) {
        var message = Component.literal(text);
        // Only ALLOW_GAME is fired here; the Fabric client also passes an allowed message through
        // MODIFY_GAME and then GAME, and fires GAME_CANCELED for a refused one.
        if (ClientReceiveMessageEvents.ALLOW_GAME.invoker().allowReceiveGameMessage(message, false)) mc.gui.getChat().addMessage(message);
    }

    /**
     * The game shows allowed overlay text in the action bar; here the result is ignored and
     * nothing is stored or shown.
     */
    public void actionBar(String text) { ClientReceiveMessageEvents.ALLOW_GAME.invoker().allowReceiveGameMessage(Component.literal(text), true); }

    /** Opens a 6-row chest titled title holding items from slot 0 on, with the player inventory below. */
    public void openContainer(String title, List<ItemStack> items) throws Exception {
        var chest = new SimpleContainer(54);
        for (int i = 0; i < items.size() && i < 54; i++) chest.setItem(i, items.get(i));
        var menu = ChestMenu.sixRows(++containerId, mc.player.getInventory(), chest);
        mc.player.containerMenu = menu;
        mc.gui.setScreen(containerScreen.getConstructor(ChestMenu.class, Inventory.class, Component.class)
                .newInstance(menu, mc.player.getInventory(), Component.literal(title)));
    }

    /** Moves the mouse over menu slot index of the open container screen and renders a frame. */
    public void hover(int slotIndex) throws ReflectiveOperationException {
        if (!(mc.gui.screen() instanceof AbstractContainerScreen<?> screen)) return;
        var slot = screen.getMenu().getSlot(slotIndex);
        mouseX = field(screen, "leftPos") + slot.x + 8; mouseY = field(screen, "topPos") + slot.y + 8;
        screenText();
    }

    public void key(int glfwKey) { press(glfwKey); release(glfwKey); }

    /** Without a screen the key clicks its key mappings; with one it goes through ScreenKeyboardEvents to the screen. */
    public void press(int glfwKey) {
        mc.getWindow().keysDown.add(glfwKey);
        var event = new KeyEvent(glfwKey, 0, 0);
        var screen = mc.gui.screen();
        if (screen == null) {
            var key = InputConstants.Type.KEYSYM.getOrCreate(glfwKey);
            KeyMapping.set(key, true); KeyMapping.click(key);
        } else if (ScreenKeyboardEvents.allowKeyPress(screen).invoker().allowKeyPress(screen, event)) {
            ScreenKeyboardEvents.beforeKeyPress(screen).invoker().beforeKeyPress(screen, event);
            // ScreenKeyboardEvents.afterKeyPress is never fired here, unlike Fabric, which fires
            // it after the screen handles the key.
            screen.keyPressed(event);
        }
    }

    public void release(int glfwKey) {
        mc.getWindow().keysDown.remove(glfwKey);
        KeyMapping.set(InputConstants.Type.KEYSYM.getOrCreate(glfwKey), false);
        var event = new KeyEvent(glfwKey, 0, 0);
        var screen = mc.gui.screen();
        // Fabric checks allowKeyRelease before release and fires afterKeyRelease after it; here
        // only beforeKeyRelease runs, so a release cannot be cancelled.
        if (screen != null) { ScreenKeyboardEvents.beforeKeyRelease(screen).invoker().beforeKeyRelease(screen, event); screen.keyReleased(event); }
    }

    /** Left click (press and release) at x, y on the open screen. */
    public void click(double x, double y) {
        mouseX = (int) x; mouseY = (int) y;
        var event = new MouseButtonEvent(x, y, new MouseButtonInfo(0, 0));
        var screen = mc.gui.screen();
        // Only the allow events run here; Fabric also fires beforeMouseClick and afterMouseClick,
        // and the matching release events, around the screen call.
        if (screen != null && ScreenMouseEvents.allowMouseClick(screen).invoker().allowMouseClick(screen, event)) screen.mouseClicked(event, false);
        screen = mc.gui.screen();
        if (screen != null && ScreenMouseEvents.allowMouseRelease(screen).invoker().allowMouseRelease(screen, event)) screen.mouseReleased(event);
    }

    public void scroll(double amount) {
        var screen = mc.gui.screen();
        if (screen != null && ScreenMouseEvents.allowMouseScroll(screen).invoker().allowMouseScroll(screen, mouseX, mouseY, 0, amount))
            screen.mouseScrolled(mouseX, mouseY, 0, amount);
    }

    public void type(String text) {
        text.codePoints().forEach(c -> {
            var screen = mc.gui.screen();
            var event = new CharacterEvent(c, 0);
            if (screen != null && ScreenKeyboardEvents.allowCharType(screen).invoker().allowCharType(screen, event)) screen.charTyped(event);
        });
    }

    /** n client ticks: the screen's tick, then END_CLIENT_TICK. */
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            if (mc.gui.screen() != null) mc.gui.screen().tick();
            // START_CLIENT_TICK is never fired here, unlike the game, which fires it at the start
            // of each tick.
            ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(mc);
        }
    }

    /** Closes the open screen as Escape would. */
    public void close() { if (mc.gui.screen() != null) mc.gui.screen().onClose(); }

    public void give(int inventorySlot, ItemStack stack) { mc.player.getInventory().setItem(inventorySlot, stack); }
    public void hold(ItemStack stack) { give(0, stack); }

    public List<String> chatLog() { return mc.gui.getChat().messages.stream().map(Component::getString).toList(); }
    public List<String> commands() { return List.copyOf(connection.sentCommands); }
    public String clipboard() { return mc.keyboardHandler.getClipboard(); }

    /** Renders the open screen once (then ScreenEvents.afterExtract) and returns the strings it drew. */
    public List<String> screenText() {
        var screen = mc.gui.screen();
        if (screen == null) return List.of();
        var graphics = new GuiGraphics();
        screen.render(graphics, mouseX, mouseY, 0);
        ScreenEvents.afterExtract(screen).invoker().afterExtract(screen, graphics, mouseX, mouseY, 0);
        return graphics.strings;
    }

    /** Renders every HUD element once and returns the strings drawn. */
    public List<String> hudText() {
        var graphics = new GuiGraphics();
        HudElementRegistry.ELEMENTS.values().forEach(e -> e.render(graphics, new DeltaTracker() {}));
        return graphics.strings;
    }

    /** An item stack from JSON: id, count, name (color as hex RGB, bold), lore[], custom{...}, enchantments{id: level}, damage,
     *  model (item model id), modelData (custom model data float). */
    public static ItemStack item(String json) {
        JsonObject o = JsonParser.parseString(json).getAsJsonObject();
        var stack = new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse(o.get("id").getAsString())),
                o.has("count") ? o.get("count").getAsInt() : 1);
        if (o.has("name")) stack.set(DataComponents.CUSTOM_NAME, Component.literal(o.get("name").getAsString()).setStyle(new Style(
                o.has("color") ? Integer.parseInt(o.get("color").getAsString(), 16) : null, o.has("bold") ? o.get("bold").getAsBoolean() : null, null, null)));
        if (o.has("model")) stack.set(DataComponents.ITEM_MODEL, Identifier.parse(o.get("model").getAsString()));
        if (o.has("modelData")) stack.set(DataComponents.CUSTOM_MODEL_DATA, new CustomModelData(List.of(o.get("modelData").getAsFloat()), List.of(), List.of(), List.of()));
        if (o.has("lore")) {
            var lines = new ArrayList<Component>();
            o.getAsJsonArray("lore").forEach(l -> lines.add(Component.literal(l.getAsString())));
            stack.set(DataComponents.LORE, new ItemLore(lines));
        }
        if (o.has("custom")) stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag(o.getAsJsonObject("custom"))));
        if (o.has("enchantments")) {
            var levels = new LinkedHashMap<Holder<Enchantment>, Integer>();
            for (var e : o.getAsJsonObject("enchantments").entrySet()) {
                var id = Identifier.parse(e.getKey());
                var name = new StringBuilder();
                for (var word : id.getPath().split("_")) name.append(name.isEmpty() ? "" : " ").append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
                levels.put(new Holder.Reference<>(id.toString(), new Enchantment(Component.literal(name.toString()))), e.getValue().getAsInt());
            }
            stack.set(DataComponents.ENCHANTMENTS, new ItemEnchantments(levels));
        }
        if (o.has("damage")) stack.set(DataComponents.DAMAGE, o.get("damage").getAsInt());
        return stack;
    }

    private static CompoundTag tag(JsonObject json) {
        var tag = new CompoundTag();
        for (var e : json.entrySet()) {
            JsonElement v = e.getValue();
            if (v.isJsonObject()) tag.put(e.getKey(), tag(v.getAsJsonObject()));
            else if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isNumber()) tag.putInt(e.getKey(), v.getAsInt());
            else tag.putString(e.getKey(), v.getAsString());
        }
        return tag;
    }

    private static int field(Screen screen, String name) throws ReflectiveOperationException {
        var f = AbstractContainerScreen.class.getDeclaredField(name); f.setAccessible(true); return f.getInt(screen);
    }
}
