/* Sets up the board's commands: click one to edit it, Enter saves board.json. */
package dev.sydetor.ui;

import dev.sydetor.board.FunctionBoardConfig;
import dev.sydetor.persistence.JsonStorage;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.client.gui.screens.Screen;

/**
 * Each row pairs a label with a getter and a setter on one command field of the board config. The
 * {price} and {name} in the labels name the placeholders those commands take.
 */
public final class BoardCommandsScreen extends TextScreen {
    private record Row(String label, Supplier<String> get, Consumer<String> set) {}

    private final FunctionBoardConfig board;
    private final JsonStorage storage;
    private final List<Row> rows;
    private Row editing;

    public BoardCommandsScreen(Screen parent, FunctionBoardConfig board, JsonStorage storage) {
        super("Board-Befehle", parent);
        this.board = board; this.storage = storage;
        rows = List.of(new Row("Create auction {price}", () -> board.createAuctionCommand, v -> board.createAuctionCommand = v),
                new Row("Own listings", () -> board.viewOwnListingsCommand, v -> board.viewOwnListingsCommand = v),
                new Row("Homes", () -> board.viewHomesCommand, v -> board.viewHomesCommand = v),
                new Row("Set home {name}", () -> board.setHomeCommand, v -> board.setHomeCommand = v),
                new Row("Visit home {name}", () -> board.visitHomeCommand, v -> board.visitHomeCommand = v));
    }

    @Override void draw(PanelUi ui) {
        ui.text(8, 6, "Board-Befehle (ohne /, Enter speichert)", MixelTheme.CYAN);
        int y = 22;
        for (var row : rows) {
            // Clicking a row loads its current command into input and marks that row as the one
            // being edited, drawn in gold with a cursor.
            ui.area(8, y, row.label + ": " + (row == editing ? input + "_" : row.get.get()), row == editing ? MixelTheme.GOLD : 0xFFFFFF,
                    () -> { editing = row; input = row.get.get(); });
            y += 12;
        }
        ui.button(8, height - 16, "Fertig", this::onClose);
    }

    /**
     * Writes the stripped text into the edited field, saves the whole board config, then clears
     * the edit state and the input.
     */
    @Override void enter() { editing.set.accept(input.strip()); board.save(storage); editing = null; input = null; }
}
