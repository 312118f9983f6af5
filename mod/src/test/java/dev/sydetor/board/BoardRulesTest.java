/*
 * Exercises two helpers without a running client. BoardCommands.fill substitutes placeholders and
 * returns null when the result may not be sent. FavouriteBoardActions.page splits favourite homes
 * into pages with navigation entries.
 */
package dev.sydetor.board;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;

class BoardRulesTest {
    @Test void placeholdersFilledOrRefused() {
        // The leading slash and the padding around the value are both stripped, which gives "ah
        // sell 1500 now".
        assertEquals("ah sell 1500 now", BoardCommands.fill("/ah sell {price} now", Map.of("price", " 1500 ")));
        // A missing value, a zero price, a suffixed price, a value with a semicolon or space, and
        // a blank template each yield null rather than a partial command.
        assertNull(BoardCommands.fill("ah sell {price}", Map.of()));
        assertNull(BoardCommands.fill("ah sell {price}", Map.of("price", "0")));
        assertNull(BoardCommands.fill("ah sell {price}", Map.of("price", "1.5k")));
        assertNull(BoardCommands.fill("home {name}", Map.of("name", "base; op me")));
        assertNull(BoardCommands.fill("warp {to}", Map.of("to", "a b")));
        assertNull(BoardCommands.fill(" ", Map.of()));
        // An underscore is enough to make homeName refuse the name.
        assertNull(BoardCommands.homeName("base_2"));
    }

    @Test void favouritesPagedWithMoreAndManage() {
        var config = new FunctionBoardConfig();
        for (int i = 0; i < 8; i++) config.add("h" + i, "h" + i);
        var visited = new ArrayList<String>();
        var first = FavouriteBoardActions.page(config, 0, f -> visited.add(f.homeName), () -> {});
        assertEquals(8, first.size());                       // 6 homes, More, Manage
        // Index 6 is the More entry. Its child page is built only when the supplier is called, and
        // it starts with h6, the first home that did not fit on page one.
        var second = first.get(6).children().get();
        second.getFirst().action().run();
        assertEquals(List.of("h6"), visited);
        assertEquals(3, second.size());
    }
}
