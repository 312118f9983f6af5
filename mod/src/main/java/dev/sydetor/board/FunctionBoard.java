package dev.sydetor.board;

import java.util.List;

public record FunctionBoard(List<BoardCategory> categories) {
    /** Leaves off the actions named in config.hiddenActions and categories left empty. */
    public static FunctionBoard configured(List<BoardCategory> categories, FunctionBoardConfig config) {
        return new FunctionBoard(categories.stream().map(c -> new BoardCategory(c.id(), c.label(), c.icon(), c.colour(),
                c.actions().stream().filter(a -> !config.hiddenActions.contains(a.id())).toList()))
                .filter(c -> !c.actions().isEmpty()).toList());
    }
}
