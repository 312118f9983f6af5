/*
 * Stand-in launcher for the Minecraft client: starts the stand-in host (gameDir from -Dsydetor.gameDir, default ./run),
 * which loads the mod through fabric.mod.json, then reads host events from stdin, one a line, fires them through Host
 * and prints what the player would see: new chat lines (with link targets), sent commands, opened links, the open
 * screen's drawn text and the clipboard when they change. Type "help" for the commands.
 */
package standin.host;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Util;
import net.minecraft.world.item.ItemStack;
import org.lwjgl.glfw.GLFW;

public final class Launcher {
    private static final String HELP = """
            join <address> | disconnect | chat <text> | actionbar <text> | tick [n]
            open <title> [| <item> | <item> ...]   item: JSON {"id","count","name","lore":[],"custom":{},"enchantments":{},"damage"}
                                                    or compact <id>[*count], "-" for an empty slot
            hover <slot> | key|press|release <name or GLFW code> | click <x> <y> | scroll <n> | type <text> | close
            give <slot> <item> | hold <item> | screen | chat log | commands | clipboard | help | quit""";
    private static Host host;
    private static int chatSeen, commandsSeen, openedSeen;
    private static String lastScreen = "", lastClipboard = "";

    public static void main(String[] args) throws Exception {
        host = Host.start(Path.of(System.getProperty("sydetor.gameDir", "run")));
        System.out.println("stand-in client started; mod loaded. Type help for commands.");
        show(false);
        var in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.strip();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String cmd = line.split("\\s+", 2)[0].toLowerCase(), arg = line.length() > cmd.length() ? line.substring(cmd.length()).strip() : "";
            if (cmd.equals("quit") || cmd.equals("exit")) break;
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
            case "key" -> host.key(key(arg));
            case "press" -> host.press(key(arg));
            case "release" -> host.release(key(arg));
            case "click" -> { var xy = arg.split("\\s+"); host.click(Double.parseDouble(xy[0]), Double.parseDouble(xy[1])); }
            case "scroll" -> host.scroll(Double.parseDouble(arg));
            case "type" -> host.type(arg);
            case "close" -> host.close();
            case "give" -> { var s = arg.split("\\s+", 2); host.give(Integer.parseInt(s[0]), item(s[1])); }
            case "hold" -> host.hold(item(arg));
            case "screen" -> forceScreen = true;
            case "commands" -> { host.commands().forEach(c -> System.out.println("[sent] /" + c)); return; }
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
        if (!host.clipboard().equals(lastClipboard)) System.out.println("[clipboard] " + (lastClipboard = host.clipboard()));
    }

    /** Plain text with the click target of each part appended, e.g. "Open dashboard <open_url http://...>". */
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

    /** A GLFW key code from a number or a name such as L, ESCAPE, ENTER, LEFT_SHIFT. */
    private static int key(String name) throws ReflectiveOperationException {
        if (name.matches("\\d+")) return Integer.parseInt(name);
        return GLFW.class.getField("GLFW_KEY_" + name.toUpperCase().replace(' ', '_')).getInt(null);
    }

    private Launcher() {}
}
