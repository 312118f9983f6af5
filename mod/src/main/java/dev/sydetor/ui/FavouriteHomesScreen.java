/* Lists the favourite homes of the board; Remove deletes one and saves board.json. */
package dev.sydetor.ui;

import dev.sydetor.board.FunctionBoardConfig;
import dev.sydetor.persistence.JsonStorage;

import net.minecraft.client.gui.screens.Screen;

public final class FavouriteHomesScreen extends TextScreen {
    private final FunctionBoardConfig board;
    private final JsonStorage storage;

    public FavouriteHomesScreen(Screen parent, FunctionBoardConfig board, JsonStorage storage) {
        super("Favourite Homes", parent);
        this.board = board; this.storage = storage;
    }

    @Override void draw(PanelUi ui) {
        ui.text(8, 6, "Favourite Homes", MixelTheme.CYAN);
        var list = board.favourites;
        // first() clamps scroll to the range 0..size-15 and returns it, so at most 15 rows show,
        // 12 px apart from y 22; with 20 favourites and scroll 9 the scroll becomes 5 and rows 5
        // to 19 show.
        for (int i = first(list.size(), 15), y = 22; i < Math.min(list.size(), scroll + 15); i++, y += 12) {
            var f = list.get(i);
            // ui.text returns the x after the label, so Remove sits beside it; the action runs
            // only from PanelUi.click after this loop has ended, so removing from list does not
            // disturb the iteration.
            ui.button(ui.text(8, y, f.label, 0xFFFFFF), y, "Remove", () -> { list.remove(f); board.save(storage); });
        }
        ui.button(8, height - 16, "Done", this::onClose);
    }
}
