/* Stand-in for Minecraft's text Component: literal text with a style and sibling components. */
package net.minecraft.network.chat;

import java.util.ArrayList;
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
    /** The non-empty texts of this component and its siblings as literals, each styled as it shows. */
    default List<Component> toFlatList() {
        var out = new ArrayList<Component>();
        if (!text().isEmpty()) out.add(literal(text()).setStyle(getStyle()));
        for (var sibling : getSiblings())
            for (var run : sibling.toFlatList()) out.add(literal(run.getString()).setStyle(run.getStyle().applyTo(getStyle())));
        return out;
    }
    static MutableComponent literal(String text) { return new MutableComponent(text); }
}
