/* One page of the favourites submenu: a visit entry per home, "More" for the next page, then "Manage Homes". */
package dev.sydetor.board;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Only reads the config; the returned entries call back into visit and manage, so visiting,
 * editing and saving stay with the caller.
 */
public final class FavouriteBoardActions {
    static final int PAGE_SIZE = 6;

    private FavouriteBoardActions() {}

    public static List<BoardAction> page(FunctionBoardConfig config, int page, Consumer<FunctionBoardConfig.Favourite> visit, Runnable manage) {
        // The copy fixes the list that this page is sliced from, even if favourites change while
        // the page is built.
        var all = List.copyOf(config.favourites);
        var out = new ArrayList<BoardAction>();
        // Both bounds are clamped to the size. For example, with 14 favourites, page 1 takes
        // indices 6 to 12 and page 2 takes 12 to 14. A page past the end gets no visits and shows
        // only Manage Homes.
        for (var f : all.subList(Math.min(all.size(), page * PAGE_SIZE), Math.min(all.size(), page * PAGE_SIZE + PAGE_SIZE)))
            out.add(BoardAction.leaf("home:" + f.homeName, f.label, "\u2302", BoardAction.Type.COMMAND, () -> visit.accept(f)));
        // More appears only when favourites remain after this page. Its supplier builds the next
        // page when the submenu opens and reads config again at that time.
        if (all.size() > page * PAGE_SIZE + PAGE_SIZE) out.add(BoardAction.submenu("more", "More", "\u00bb", () -> page(config, page + 1, visit, manage)));
        out.add(BoardAction.leaf("manage-homes", "Manage Homes", "\u270e", BoardAction.Type.SCREEN, manage));
        return out;
    }
}
