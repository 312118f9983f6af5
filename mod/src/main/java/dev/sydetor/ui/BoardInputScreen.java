/*
 * One-field form of the board: Enter or the button submits. validator gives the message for a
 * refused value (null accepts); callback gets value and favourite tick and says whether it went
 * through. Closes only on success.
 */
package dev.sydetor.ui;

import java.util.function.BiPredicate;
import java.util.function.Function;

public final class BoardInputScreen extends TextScreen {
    private final String label, button;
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
        if (favouriteOption) ui.area(8, 38, (favourite ? "[x]" : "[ ]") + " Favourite", 0xFFFFFF, () -> favourite ^= true);
        ui.button(ui.button(8, 52, button, this::enter), 52, "Cancel", this::onClose);
        if (message != null) ui.text(8, 66, message, 0xFF5555);
    }

    @Override void enter() {
        message = validator.apply(input.strip());
        if (message == null && !callback.test(input.strip(), favourite)) message = "Could not send the command";
        if (message == null) onClose();
    }
}
