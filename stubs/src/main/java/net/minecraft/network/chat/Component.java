/* Stand-in for Minecraft's text Component: literal text with a style and sibling components. */
package net.minecraft.network.chat;

import java.util.List;

public interface Component {
    Style getStyle();
    List<Component> getSiblings();
    /** This component's own text. */
    String text();
    /** The plain text of this component and all siblings. */
    default String getString() {
        var out = new StringBuilder(text());
        for (var sibling : getSiblings()) out.append(sibling.getString());
        return out.toString();
    }
    static MutableComponent literal(String text) { return new MutableComponent(text); }
    static MutableComponent empty() { return new MutableComponent(""); }
}
