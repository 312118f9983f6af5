/* board.json: the commands the board sends (no slash; {price}/{name} filled on use), favourite homes, hidden action ids. */
package dev.sydetor.board;

import dev.sydetor.persistence.JsonStorage;

import java.util.ArrayList;
import java.util.List;

/**
 * Public mutable fields: callers change them directly and then call save. Nothing here saves on
 * its own.
 */
public final class FunctionBoardConfig {
    public static final class Favourite {
        public String label, homeName;
        /**
         * The constructor is package-private, so code outside the package adds favourites through
         * add.
         */
        Favourite(String label, String homeName) { this.label = label; this.homeName = homeName; }
    }

    /**
     * BoardCommands.fill checks {price} and {name} when the command is sent. A value that fails
     * the check stops the command instead of changing it.
     */
    public String createAuctionCommand = "ah sell {price}";
    public String viewOwnListingsCommand = ""; // blank: the board opens the command setup instead
    public String viewHomesCommand = "homes";
    public String setHomeCommand = "sethome {name}";
    public String visitHomeCommand = "home {name}";
    public List<Favourite> favourites = new ArrayList<>();
    public List<String> hiddenActions = new ArrayList<>();

    public static FunctionBoardConfig load(JsonStorage storage) {
        var config = storage.load("board.json", FunctionBoardConfig.class, FunctionBoardConfig::new);
        // A board.json that sets these lists to null would otherwise leave them null.
        // FavouriteBoardActions.page and FunctionBoard.configured iterate them without checks.
        if (config.favourites == null) config.favourites = new ArrayList<>();
        if (config.hiddenActions == null) config.hiddenActions = new ArrayList<>();
        return config;
    }

    public void save(JsonStorage storage) { storage.save("board.json", storage.encode(this)); }

    /**
     * Appends to the end, so the new home lands on the last favourites page. It does not check for
     * a repeated homeName and does not save.
     */
    public void add(String label, String homeName) { favourites.add(new Favourite(label, homeName)); }
}
