/*
 * Sets up the commands the function board sends: click a command to edit it, Enter saves
 * board.json. Commands are written without the slash; {price} and {name} are filled in on use.
 */
package dev.sydetor.ui;

import dev.sydetor.board.FunctionBoardConfig;
import dev.sydetor.persistence.JsonStorage;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.client.gui.screens.Screen;

public final class BoardCommandsScreen extends TextScreen {
    private record Row(String label, Supplier<String> get, Consumer<String> set) {}

    private final FunctionBoardConfig board;
    private final JsonStorage storage;
    private final List<Row> rows;
    private Row editing;

    public BoardCommandsScreen(Screen parent, FunctionBoardConfig board, JsonStorage storage) {
        super("Board-Befehle", parent);
        this.board = board; this.storage = storage;
        rows = List.of(
                new Row("Create auction {price}", () -> board.createAuctionCommand, v -> board.createAuctionCommand = v),
                new Row("Own listings", () -> board.viewOwnListingsCommand, v -> board.viewOwnListingsCommand = v),
                new Row("Homes", () -> board.viewHomesCommand, v -> board.viewHomesCommand = v),
                new Row("Set home {name}", () -> board.setHomeCommand, v -> board.setHomeCommand = v),
                new Row("Visit home {name}", () -> board.visitHomeCommand, v -> board.visitHomeCommand = v));
    }

    @Override void draw(PanelUi ui) {
        ui.text(8, 6, "Board-Befehle", MixelTheme.CYAN);
        int y = 22;
        for (var row : rows) {
            String value = row == editing ? input + "_" : row.get.get();
            ui.area(8, y, row.label + ": /" + (value == null ? "" : value), row == editing ? MixelTheme.GOLD : 0xFFFFFF,
                    () -> { editing = row; input = row.get.get() == null ? "" : row.get.get(); });
            y += 12;
        }
        ui.text(8, y + 4, editing == null ? "Click a command to edit it" : "Enter saves", 0xAAAAAA);
        ui.button(8, height - 16, "Done", this::onClose);
    }

    @Override void enter() {
        String value = input.strip();
        editing.set.accept(value.startsWith("/") ? value.substring(1) : value);
        board.save(storage);
        editing = null; input = null;
    }
}
