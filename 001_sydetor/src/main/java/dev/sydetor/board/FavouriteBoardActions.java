/*
 * Builds one page of the favourites submenu: a COMMAND entry per favourite home that visits it, a
 * "More" submenu when further favourites follow, and a SCREEN entry that opens the homes editor.
 */
package dev.sydetor.board;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public final class FavouriteBoardActions {
    public static final int PAGE_SIZE = 6;

    private FavouriteBoardActions() {}

    public static List<BoardAction> page(FunctionBoardConfig config, int page, Consumer<FunctionBoardConfig.Favourite> visit,
                                         Runnable manage) {
        var favourites = List.copyOf(config.favourites);
        var out = new ArrayList<BoardAction>();
        int from = page * PAGE_SIZE, to = Math.min(favourites.size(), from + PAGE_SIZE);
        for (int i = from; i < to; i++) {
            var favourite = favourites.get(i);
            out.add(BoardAction.leaf("favourite-" + i, favourite.label, "\u2302", BoardAction.Type.COMMAND, () -> visit.accept(favourite)));
        }
        if (to < favourites.size())
            out.add(BoardAction.submenu("favourites-" + (page + 1), "More", "\u00bb", () -> page(config, page + 1, visit, manage)));
        out.add(BoardAction.leaf("manage-homes", "Manage Homes", "\u270e", BoardAction.Type.SCREEN, manage));
        return out;
    }
}
