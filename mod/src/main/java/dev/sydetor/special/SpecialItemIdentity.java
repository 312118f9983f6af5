/* The server's special-item id of a stack and whether it is an event item or another special item. */
package dev.sydetor.special;

public record SpecialItemIdentity(String specialItemId, Kind kind) {
    public enum Kind { EVENT_ITEM, SPECIAL_ITEM }
}
