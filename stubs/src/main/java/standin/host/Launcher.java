/*
 * Stand-in launcher for the Minecraft client: starts the stand-in host (gameDir from -Dsydetor.gameDir, default ./run),
 * which loads the mod through fabric.mod.json, then reads host events from stdin, one a line, fires them through Host
 * and prints what the player would see: new chat lines (with link targets), sent commands, opened links, the open
 * screen's drawn text, the HUD and the clipboard when they change. Type "help" for the commands.
 */
package standin.host;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Util;
import net.minecraft.world.item.ItemStack;
import org.lwjgl.glfw.GLFW;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.Opcodes;

public final class Launcher {
    private static final String HELP = """
            join <address> | disconnect | chat <text> | actionbar <text> | tick [n]
            open <title> [| <item> | <item> ...]   item: JSON {"id","count","name","color":"FF5555","bold","lore":[],"custom":{},"enchantments":{},"damage","model","modelData"}
                                                    or compact <id>[*count], "-" for an empty slot
            hover <slot> | key|press|release <name or GLFW code> (key/press run 1 tick) | click <x> <y> | scroll <n> | type <text> | close
            give <slot> <item> | hold <item> | screen | chat log | clipboard | help | quit""";
    private static Host host;
    private static int chatSeen, commandsSeen, openedSeen;
    private static String lastScreen = "", lastClipboard = "", lastHud = "";

    public static void main(String[] args) throws Exception {
        host = Host.start(Path.of(System.getProperty("sydetor.gameDir", "run")));
        System.out.println("stand-in client started; mod loaded. Type help for commands.");
        show(false);
        var in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.strip();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String cmd = line.split("\\s+", 2)[0].toLowerCase(), arg = line.length() > cmd.length() ? line.substring(cmd.length()).strip() : "";
            if (cmd.equals("quit")) break;
            try { run(cmd, arg); } catch (Exception e) { System.out.println("! " + e); }
        }
        host.stop();
        show(false);
        System.exit(0);
    }

    private static void run(String cmd, String arg) throws Exception {
        boolean forceScreen = false;
        switch (cmd) {
            case "join" -> host.join(arg);
            case "disconnect" -> host.disconnect();
            case "chat" -> { if (arg.equals("log")) { host.chatLog().forEach(l -> System.out.println("[chat] " + l)); return; } host.chat(arg); }
            case "actionbar" -> host.actionBar(arg);
            case "tick" -> host.tick(arg.isEmpty() ? 1 : Integer.parseInt(arg));
            case "open" -> {
                var parts = arg.split("\\s+\\|\\s+");
                var items = new ArrayList<ItemStack>();
                for (int i = 1; i < parts.length; i++) items.add(item(parts[i]));
                host.openContainer(parts[0], items);
            }
            case "hover" -> host.hover(Integer.parseInt(arg));
            // The real client ticks on its own, about twenty times a second; here time moves only
            // on tick, key and press, so tick-driven mod logic advances only through those
            // commands.
            case "key" -> { host.key(key(arg)); host.tick(1); }
            case "press" -> { host.press(key(arg)); host.tick(1); }
            case "release" -> host.release(key(arg));
            case "click" -> { var xy = arg.split("\\s+"); host.click(Double.parseDouble(xy[0]), Double.parseDouble(xy[1])); }
            case "scroll" -> host.scroll(Double.parseDouble(arg));
            case "type" -> host.type(arg);
            case "close" -> host.close();
            case "give" -> { var s = arg.split("\\s+", 2); host.give(Integer.parseInt(s[0]), item(s[1])); }
            case "hold" -> host.hold(item(arg));
            case "screen" -> forceScreen = true;
            case "clipboard" -> { System.out.println("[clipboard] " + host.clipboard()); return; }
            case "help" -> { System.out.println(HELP); return; }
            default -> { System.out.println("? unknown command; type help"); return; }
        }
        show(forceScreen);
    }

    /** Prints what changed for the player since the last command. */
    private static void show(boolean forceScreen) {
        var chat = host.client().gui.getChat().messages;
        for (; chatSeen < chat.size(); chatSeen++) System.out.println("[chat] " + withLinks(chat.get(chatSeen)));
        var sent = host.commands();
        for (; commandsSeen < sent.size(); commandsSeen++) System.out.println("[sent] /" + sent.get(commandsSeen));
        for (; openedSeen < Util.OPENED.size(); openedSeen++) System.out.println("[browser] " + Util.OPENED.get(openedSeen));
        var screen = host.client().gui.screen();
        String text = screen == null ? "(no screen)" : "[screen " + screen.getClass().getSimpleName() + " \"" + screen.getTitle().getString() + "\"]\n  "
                + String.join("\n  ", host.screenText());
        if (forceScreen || !text.equals(lastScreen)) System.out.println(text);
        lastScreen = text;
        var hud = String.join("\n  ", host.hudText());
        if (!hud.equals(lastHud)) System.out.println("[hud]\n  " + (lastHud = hud));
        if (!host.clipboard().equals(lastClipboard)) System.out.println("[clipboard] " + (lastClipboard = host.clipboard()));
    }

    private static String withLinks(Component c) {
        var out = new StringBuilder(c.text());
        var click = c.getStyle() == null ? null : c.getStyle().getClickEvent();
        if (click instanceof ClickEvent.OpenUrl u) out.append(" <open_url ").append(u.uri()).append('>');
        if (click instanceof ClickEvent.RunCommand r) out.append(" <run_command ").append(r.command()).append('>');
        for (var sibling : c.getSiblings()) out.append(withLinks(sibling));
        return out.toString();
    }

    private static ItemStack item(String spec) {
        spec = spec.strip();
        if (spec.startsWith("{")) return Host.item(spec);
        if (spec.equals("-")) return ItemStack.EMPTY;
        var s = spec.split("\\*", 2);
        return Host.item("{\"id\":\"" + s[0] + "\",\"count\":" + (s.length > 1 ? s[1] : "1") + "}");
    }

    /** A key code of two or more digits, or a GLFW_KEY_ name (L, 3, ESCAPE, LEFT_SHIFT) read from GLFW.class without loading natives. */
    private static int key(String name) throws IOException {
        if (name.matches("\\d{2,}")) return Integer.parseInt(name);
        var codes = new HashMap<String, Integer>();
        try (var in = GLFW.class.getResourceAsStream("GLFW.class")) {
            new ClassReader(in).accept(new ClassVisitor(Opcodes.ASM9) {
                @Override public FieldVisitor visitField(int access, String field, String desc, String sig, Object value) {
                    if (field.startsWith("GLFW_KEY_") && value instanceof Integer code) codes.put(field.substring(9), code);
                    return null;
                }
            }, ClassReader.SKIP_CODE);
        }
        var code = codes.get(name.toUpperCase().replace(' ', '_'));
        if (code == null) throw new IllegalArgumentException("no key " + name);
        return code;
    }

    private Launcher() {}
}
