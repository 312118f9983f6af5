/* A tab of the function board: its actions in display order, drawn with icon and colour. */
package dev.sydetor.board;

import java.util.List;

public record BoardCategory(String id, String label, String icon, int colour, List<BoardAction> actions) {}
