/* Stand-in for Minecraft's MutableComponent. */
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.UnaryOperator;

public final class MutableComponent implements Component {
    private final String text;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String text) { this.text = text; }

    public String text() { return text; }
    public Style getStyle() { return style; }
    public List<Component> getSiblings() { return siblings; }
    public MutableComponent setStyle(Style style) { this.style = style; return this; }
    public MutableComponent withStyle(UnaryOperator<Style> change) { style = change.apply(style); return this; }
    public MutableComponent append(Component sibling) { siblings.add(sibling); return this; }

    @Override public boolean equals(Object o) {
        return o instanceof MutableComponent m && text.equals(m.text) && style.equals(m.style) && siblings.equals(m.siblings);
    }
    @Override public int hashCode() { return Objects.hash(text, style, siblings); }
    /**
     * Leaves the style out, unlike the game, which prints a set style too.
     */
    @Override public String toString() { return "literal{" + text + "}" + (siblings.isEmpty() ? "" : siblings); }
}
