/*
 * In-game settings: rows toggle boolean features and step numeric ones with [-]/[+]; clicking a
 * number opens a field to type it (Enter applies). Every change saves features.json, loads it back
 * through CompanionFeaturesConfig.load and copies the result into the live config, so values come
 * back clamped. The canonical confidence row also reapplies it to the canonical repository. Further
 * rows: menu colour presets, the HUD editor and board command screens, network status and sync.
 */
package dev.sydetor.ui;

import dev.sydetor.board.FunctionBoardConfig;
import dev.sydetor.canonical.CanonicalConfidence;
import dev.sydetor.core.CompanionFeaturesConfig;
import dev.sydetor.hud.HudEditorScreen;
import dev.sydetor.hud.HudManager;
import dev.sydetor.persistence.JsonStorage;
import dev.sydetor.remote.RemoteSyncService;

import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.DoubleConsumer;
import java.util.function.DoubleSupplier;
import java.util.function.Supplier;

public final class SettingsScreen extends TextScreen {
    /** Backend hooks; status gives null when the network is off. */
    public record Network(Supplier<RemoteSyncService.Status> status, Runnable sync, Runnable reapplyCanonical,
                          Supplier<String> backendUrl) {}

    /**
     * toggle flips the boolean with ^= true; get reads the live value at each draw.
     */
    private record Flag(String label, BooleanSupplier get, Runnable toggle) {}
    /**
     * set narrows where the field is integral: the long and int casts drop the fraction, so typing
     * 2.7 stores 2.
     */
    private record Num(String label, DoubleSupplier get, DoubleConsumer set, double step) {}

    private final HudManager hud;
    private final MenuColorsConfig colors;
    private final JsonStorage storage;
    private final CompanionFeaturesConfig features;
    private final Network network;
    private final FunctionBoardConfig board;
    private final List<Flag> flags;
    private final List<Num> nums;
    /**
     * The number row whose value is being typed, or null; while set, input is non-null so
     * TextScreen routes typed characters to it.
     */
    private Num editing;

    public SettingsScreen(HudManager hud, MenuColorsConfig colors, JsonStorage storage, CompanionFeaturesConfig features,
                          Network network, FunctionBoardConfig board) {
        super("Einstellungen", null);
        this.hud = hud; this.colors = colors; this.storage = storage; this.features = features; this.network = network; this.board = board;
        var f = features;
        flags = List.of(
                new Flag("Deal-Hinweise", () -> f.dealNotificationsEnabled, () -> f.dealNotificationsEnabled ^= true),
                new Flag("Starke-Deal-Alarme", () -> f.strongDealAlertsEnabled, () -> f.strongDealAlertsEnabled ^= true),
                new Flag("Globaler Markt", () -> f.globalMarketEnabled, () -> f.globalMarketEnabled ^= true),
                new Flag("Spezialitem-Evidenz teilen", () -> f.shareSpecialItemEvidence, () -> f.shareSpecialItemEvidence ^= true),
                new Flag("Watchlist-Hinweise", () -> f.notifyWatchlist, () -> f.notifyWatchlist ^= true),
                new Flag("Update-Prüfung", () -> f.updateChecksEnabled, () -> f.updateChecksEnabled ^= true));
        nums = List.of(
                new Num("Mindestrabatt %", () -> f.minimumDiscountPercent, v -> f.minimumDiscountPercent = v, 5),
                new Num("Mindestgewinn", () -> f.minimumExpectedProfit, v -> f.minimumExpectedProfit = (long) v, 1000),
                new Num("Alarm-Mindestrabatt %", () -> f.strongDealAlertMinDiscount, v -> f.strongDealAlertMinDiscount = (int) v, 5),
                new Num("Link-Verlauf", () -> f.maxLinkHistory, v -> f.maxLinkHistory = (int) v, 5));
    }

    @Override void draw(PanelUi ui) {
        ui.text(8, 6, "Einstellungen", MixelTheme.CYAN);
        int y = 20;
        for (var flag : flags) {
            // Every toggle goes through save(), so the change is on disk and reloaded before the
            // next frame.
            ui.area(8, y, flag.label + ": " + (flag.get.getAsBoolean() ? "an" : "aus"), 0xFFFFFF, () -> { flag.toggle.run(); save(); });
            y += 11;
        }
        for (var num : nums) {
            // The edited row shows the typed text with a cursor; clicking a row starts editing
            // with an empty field and drops any text typed for another row.
            int x = ui.area(8, y, num.label + ": " + (num == editing ? input + "_" : number(num.get.getAsDouble())), 0xFFFFFF,
                    () -> { editing = num; input = ""; });
            // -/+ do not limit the value themselves; the result can leave its range until save()
            // reloads it.
            x = ui.button(x, y, "-", () -> { num.set.accept(num.get.getAsDouble() - num.step); save(); });
            ui.button(x, y, "+", () -> { num.set.accept(num.get.getAsDouble() + num.step); save(); });
            y += 11;
        }
        ui.area(8, y, "Kanonische Mindestsicherheit: " + features.minimumCanonicalConfidence, 0xFFFFFF, () -> {
            // Only usable confidence values take part, in declaration order.
            var usable = Arrays.stream(CanonicalConfidence.values()).filter(CanonicalConfidence::usable).toList();
            // Steps to the next usable value and wraps: with three usable values, index 2 becomes
            // (2 + 1) % 3 = 0; a current value that is not usable gives indexOf -1 and so the
            // first one.
            features.minimumCanonicalConfidence = usable.get((usable.indexOf(features.minimumCanonicalConfidence) + 1) % usable.size());
            save();
            // Reapplied after save() so the repository sees the reloaded value.
            network.reapplyCanonical().run();
        });
        int x = ui.text(8, y += 13, "Menüfarben:", 0xFFFFFF);
        // Each preset is applied, saved and made live at once, so this screen redraws in the new
        // colours on the next frame.
        for (var preset : MenuColorsConfig.presets().entrySet()) x = ui.button(x, y, preset.getKey(), () -> {
            colors.applyPreset(preset.getValue()); colors.save(storage); MixelTheme.apply(colors);
        });
        // Both sub-screens get this screen as parent, so closing them returns here.
        x = ui.button(8, y += 13, "HUD-Editor", () -> minecraft.gui.setScreen(new HudEditorScreen(hud, this, board, storage)));
        ui.button(x, y, "Board-Befehle", () -> minecraft.gui.setScreen(new BoardCommandsScreen(this, board, storage)));
        // The status is fetched on every layout pass, both for drawing and for clicks.
        var s = network.status().get();
        x = ui.text(8, y += 13, s == null ? "Netzwerk aus" : (s.online() ? "Online" : "Offline") + (s.enrolled() ? " · angemeldet" : "")
                + " · " + s.pendingUploads() + " ausstehend" + (s.message() == null ? "" : " · " + s.message()), 0xAAAAAA);
        // The sync runnable serves as the button action directly; the button shows only while the
        // network is on.
        if (s != null) ui.button(x, y, "Sync", network.sync());
        ui.text(8, y += 11, "Backend: " + network.backendUrl().get(), 0xAAAAAA);
        ui.button(8, height - 16, "Fertig", this::onClose);
    }

    @Override void enter() {
        // A comma counts as a decimal point, so "2,5" becomes 2.5; text that does not parse leaves
        // the value unchanged and unsaved.
        try { editing.set.accept(Double.parseDouble(input.trim().replace(',', '.'))); save(); }
        catch (NumberFormatException ignored) { }
        // A null input closes the text field whether or not the value parsed.
        editing = null; input = null;
    }

    /** Saves, then reloads so load's clamping lands in the live config, and saves the clamped form. */
    private void save() {
        features.save(storage);
        var loaded = CompanionFeaturesConfig.load(storage);
        // Copies every public field from the reloaded config into the same live object, so
        // everything holding this instance sees the reloaded values.
        try { for (var field : CompanionFeaturesConfig.class.getFields()) field.set(features, field.get(loaded)); }
        catch (IllegalAccessException e) { throw new IllegalStateException(e); }
        // The second save writes the reloaded form back to features.json.
        features.save(storage);
    }

    /**
     * Whole values print without a fraction, so 5000.0 shows as 5000 and 2.5 as 2.5.
     */
    private static String number(double v) { return v == Math.rint(v) ? Long.toString((long) v) : Double.toString(v); }
}
