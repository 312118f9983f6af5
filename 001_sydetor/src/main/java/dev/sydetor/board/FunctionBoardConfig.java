/*
 * The function board's settings in board.json: the server commands its actions send (without the
 * leading slash; {price} and {name} are filled by BoardCommands), the favourite homes in order,
 * and the ids of actions to leave off the board.
 */
package dev.sydetor.board;

import dev.sydetor.persistence.JsonStorage;

import java.util.ArrayList;
import java.util.List;

public final class FunctionBoardConfig {
    public static final class Favourite {
        public String label;
        public String homeName;

        public Favourite(String label, String homeName) { this.label = label; this.homeName = homeName; }
    }

    public String createAuctionCommand = "ah sell {price}";
    /** Blank until the user sets it; the board then opens the command setup screen instead. */
    public String viewOwnListingsCommand = "";
    public String viewHomesCommand = "homes";
    public String setHomeCommand = "sethome {name}";
    public String visitHomeCommand = "home {name}";
    public List<Favourite> favourites = new ArrayList<>();
    public List<String> hiddenActions = new ArrayList<>();

    public static FunctionBoardConfig load(JsonStorage storage) {
        var config = storage.load("board.json", FunctionBoardConfig.class, FunctionBoardConfig::new);
        if (config.favourites == null) config.favourites = new ArrayList<>();
        config.favourites.removeIf(f -> f == null || f.homeName == null || f.homeName.isBlank());
        for (var f : config.favourites) if (f.label == null || f.label.isBlank()) f.label = f.homeName;
        if (config.hiddenActions == null) config.hiddenActions = new ArrayList<>();
        return config;
    }

    public void save(JsonStorage storage) { storage.save("board.json", storage.encode(this)); }

    public void add(String label, String homeName) { favourites.add(new Favourite(label, homeName)); }
}
