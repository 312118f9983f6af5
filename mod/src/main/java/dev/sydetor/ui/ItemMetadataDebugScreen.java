/*
 * Shows an ItemMetadataDump line by line, scrolled with the wheel. When a report subject and a
 * reporter are both given, a button opens ReportClassificationScreen for the item.
 */
package dev.sydetor.ui;

import dev.sydetor.debug.ItemMetadataDump;
import dev.sydetor.remote.RemoteSyncService;
import dev.sydetor.remote.ReportDraft;

import java.util.function.Function;

public final class ItemMetadataDebugScreen extends TextScreen {
    private final ItemMetadataDump dump;
    private ReportClassificationScreen.Subject subject;
    private Function<ReportDraft, RemoteSyncService.ReportOutcome> reporter;

    public ItemMetadataDebugScreen(ItemMetadataDump dump) { super(dump.title(), null); this.dump = dump; }

    /**
     * Returns this so it can be chained on the constructor; the report button appears only after
     * both values are set.
     */
    public ItemMetadataDebugScreen report(ReportClassificationScreen.Subject subject,
                                          Function<ReportDraft, RemoteSyncService.ReportOutcome> reporter) {
        this.subject = subject; this.reporter = reporter;
        return this;
    }

    @Override void draw(PanelUi ui) {
        ui.text(8, 6, dump.title(), MixelTheme.CYAN);
        var lines = dump.lines();
        // Lines per page use the height minus 40 px of header and footer at 10 px each, at least
        // 1; a height of 240 gives 20 lines.
        int per = Math.max(1, (height - 40) / 10), y = 20;
        // first() clamps scroll first, so the subList start never passes its end; with 50 lines
        // and 20 per page, scroll stops at 30.
        for (var line : lines.subList(first(lines.size(), per), Math.min(lines.size(), scroll + per))) { ui.text(8, y, line, 0xDDDDDD); y += 10; }
        int x = ui.button(8, height - 14, "Schließen", this::onClose);
        // This screen becomes the parent, so closing the report screen returns here.
        if (subject != null && reporter != null)
            ui.button(x, height - 14, "Report classification", () -> minecraft.gui.setScreen(new ReportClassificationScreen(this, subject, reporter)));
    }
}
