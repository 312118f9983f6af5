package dev.sydetor.board;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;

class BoardRulesTest {
    @Test void fillsPlaceholdersAndStripsSlash() {
        assertEquals("ah sell 1500 now", BoardCommands.fill("/ah sell {price} now", Map.of("price", " 1500 ")));
        assertEquals("homes", BoardCommands.fill("homes", Map.of()));
    }

    @Test void refusesMissingOrInvalidValues() {
        assertNull(BoardCommands.fill("ah sell {price}", Map.of()));
        assertNull(BoardCommands.fill("ah sell {price}", Map.of("price", "0")));
        assertNull(BoardCommands.fill("ah sell {price}", Map.of("price", "1.5k")));
        assertNull(BoardCommands.fill("home {name}", Map.of("name", "base; op me")));
        assertNull(BoardCommands.fill("warp {to}", Map.of("to", "a b")));
        assertNull(BoardCommands.fill(" ", Map.of()));
        assertNotNull(BoardCommands.price(""));
        assertNotNull(BoardCommands.homeName("my home"));
        assertNull(BoardCommands.homeName("base_2"));
    }

    @Test void hiddenActionsLeaveTheBoardAndEmptyCategoriesGo() {
        var config = new FunctionBoardConfig();
        config.hiddenActions = List.of("a", "b");
        var board = FunctionBoard.configured(List.of(
                new BoardCategory("x", "X", "", 0, List.of(leaf("a"), leaf("c"))),
                new BoardCategory("y", "Y", "", 0, List.of(leaf("b")))), config);
        assertEquals(1, board.categories().size());
        assertEquals("c", board.categories().getFirst().actions().getFirst().id());
    }

    @Test void favouritesArePagedWithMoreAndManage() {
        var config = new FunctionBoardConfig();
        for (int i = 0; i < 8; i++) config.add("h" + i, "h" + i);
        var visited = new ArrayList<String>();
        var first = FavouriteBoardActions.page(config, 0, f -> visited.add(f.homeName), () -> {});
        assertEquals(8, first.size());                       // 6 homes, More, Manage
        assertEquals(BoardAction.Type.SUBMENU, first.get(6).type());
        var second = first.get(6).children().get();
        second.getFirst().action().run();
        assertEquals(List.of("h6"), visited);
        assertEquals(3, second.size());
    }

    private static BoardAction leaf(String id) { return BoardAction.leaf(id, id, "", BoardAction.Type.COMMAND, () -> {}); }
}
