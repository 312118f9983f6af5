/*
 * Reports a special item's classification to the backend: shows the subject (id, base item,
 * enchantments, condition, canonical provenance), lets the player pick a reason and type a note,
 * and on Senden (or Enter) hands a ReportDraft to the reporter and shows its outcome.
 */
package dev.sydetor.ui;

import dev.sydetor.canonical.CanonicalProvenance;
import dev.sydetor.remote.RemoteSyncService;
import dev.sydetor.remote.ReportDraft;

import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.client.gui.screens.Screen;

public final class ReportClassificationScreen extends TextScreen {
    /** What is reported; condition is an EventItemCondition name, provenance may be null. */
    public record Subject(String specialItemId, String displayName, String baseItem, Map<String, Integer> enchantments,
                          String condition, CanonicalProvenance provenance) {}

    private static final List<String> REASONS = List.of("WRONG_CONDITION", "WRONG_CANONICAL", "BUGGED_VARIANT", "OTHER");
    private final Subject subject;
    private final Function<ReportDraft, RemoteSyncService.ReportOutcome> reporter;
    private String reason = REASONS.getFirst(), message = "";

    public ReportClassificationScreen(Screen parent, Subject subject, Function<ReportDraft, RemoteSyncService.ReportOutcome> reporter) {
        super("Klassifizierung melden", parent);
        this.subject = subject; this.reporter = reporter; input = "";
    }

    @Override void draw(PanelUi ui) {
        var p = subject.provenance();
        ui.text(8, 6, "Klassifizierung melden: " + subject.displayName(), MixelTheme.CYAN);
        ui.text(8, 18, subject.specialItemId() + " · " + subject.baseItem() + " · " + subject.condition(), 0xDDDDDD);
        ui.text(8, 30, "Kanonisch: " + (p == null ? "keine" : p.summary()), 0xDDDDDD);
        ui.text(8, 42, "Verzauberungen: " + subject.enchantments(), 0xDDDDDD);
        int x = ui.text(8, 56, "Grund:", 0xFFFFFF);
        for (var r : REASONS) x = ui.button(x, 56, (r.equals(reason) ? ">" : "") + r, () -> reason = r);
        ui.text(8, 70, "Notiz: " + input + "_", 0xFFFFFF);
        x = ui.button(8, 84, "Senden", this::enter);
        ui.button(x, 84, "Zurück", this::onClose);
        ui.text(8, 98, message, MixelTheme.GOLD);
    }

    @Override void enter() {
        var p = subject.provenance();
        var outcome = reporter.apply(new ReportDraft(subject.specialItemId(), subject.baseItem(), subject.enchantments(),
                reason, input.isBlank() ? null : input.trim(), subject.condition(), p == null ? null : p.source().name()));
        message = (outcome.accepted() ? "Gesendet: " : "Abgelehnt: ") + outcome.message();
    }
}
