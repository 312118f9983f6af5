/*
 * A one-field form of the function board (auction price, home name): typed text goes into the
 * field, Enter or the button submits. The validator returns the message to show for a refused value
 * (null accepts it); the callback gets the value and the favourite tick and returns whether it
 * went through. The screen closes only on success.
 */
package dev.sydetor.ui;

import java.util.function.BiPredicate;
import java.util.function.Function;

public final class BoardInputScreen extends TextScreen {
    private final String label;
    private final String button;
    private final Function<String, String> validator;
    private final boolean favouriteOption;
    private final BiPredicate<String, Boolean> callback;
    private boolean favourite;
    private String message;

    public BoardInputScreen(String title, String label, String button, Function<String, String> validator,
                            boolean favouriteOption, BiPredicate<String, Boolean> callback) {
        super(title, null);
        this.label = label; this.button = button; this.validator = validator; this.favouriteOption = favouriteOption; this.callback = callback;
        input = "";
    }

    @Override void draw(PanelUi ui) {
        ui.text(8, 6, title.getString(), MixelTheme.CYAN);
        ui.text(8, 24, label + ": " + input + "_", 0xFFFFFF);
        int y = 38;
        if (favouriteOption) { ui.area(8, y, (favourite ? "[x]" : "[ ]") + " Favourite", 0xFFFFFF, () -> favourite ^= true); y += 14; }
        int x = ui.button(8, y, button, this::enter);
        ui.button(x, y, "Cancel", this::onClose);
        if (message != null) ui.text(8, y + 14, message, 0xFF5555);
    }

    @Override void enter() {
        String value = input.strip();
        message = validator.apply(value);
        if (message != null) return;
        if (callback.test(value, favourite)) onClose();
        else message = "Could not send the command";
    }
}
