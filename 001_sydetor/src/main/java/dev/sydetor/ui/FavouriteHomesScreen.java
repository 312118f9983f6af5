/* Manages the favourite homes of the board: move one up or remove it; every change saves board.json. */
package dev.sydetor.ui;

import dev.sydetor.board.FunctionBoardConfig;
import dev.sydetor.persistence.JsonStorage;

import java.util.Collections;

import net.minecraft.client.gui.screens.Screen;

public final class FavouriteHomesScreen extends TextScreen {
    private static final int ROWS = 15;
    private final FunctionBoardConfig board;
    private final JsonStorage storage;

    public FavouriteHomesScreen(Screen parent, FunctionBoardConfig board, JsonStorage storage) {
        super("Favourite Homes", parent);
        this.board = board; this.storage = storage;
    }

    @Override void draw(PanelUi ui) {
        ui.text(8, 6, "Favourite Homes", MixelTheme.CYAN);
        var favourites = board.favourites;
        if (favourites.isEmpty()) ui.text(8, 22, "No favourites yet: Home > Add Home with Favourite ticked", 0xAAAAAA);
        int y = 22;
        for (int i = first(favourites.size(), ROWS); i < Math.min(favourites.size(), scroll + ROWS); i++) {
            int index = i;
            var favourite = favourites.get(i);
            int x = ui.text(8, y, favourite.label + (favourite.label.equals(favourite.homeName) ? "" : " (" + favourite.homeName + ")"), 0xFFFFFF);
            if (i > 0) x = ui.button(x, y, "Up", () -> { Collections.swap(favourites, index, index - 1); board.save(storage); });
            ui.button(x, y, "Remove", () -> { favourites.remove(index); board.save(storage); });
            y += 12;
        }
        ui.button(8, height - 16, "Done", this::onClose);
    }
}
