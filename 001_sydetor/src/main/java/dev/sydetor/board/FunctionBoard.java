/* The categories the board screen shows, after the user's board config was applied to them. */
package dev.sydetor.board;

import java.util.List;

public record FunctionBoard(List<BoardCategory> categories) {
    /** Drops the actions named in hiddenActions, and categories left without any. */
    public static FunctionBoard configured(List<BoardCategory> categories, FunctionBoardConfig config) {
        var hidden = config.hiddenActions == null ? List.<String>of() : config.hiddenActions;
        return new FunctionBoard(categories.stream()
                .map(c -> new BoardCategory(c.id(), c.label(), c.icon(), c.colour(),
                        c.actions().stream().filter(a -> !hidden.contains(a.id())).toList()))
                .filter(c -> !c.actions().isEmpty()).toList());
    }
}
