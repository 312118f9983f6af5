/* Puts deals on the HUD's deal element while deal notifications are on; a re-offered deal refreshes its line. */
package dev.sydetor.ui;

import dev.sydetor.core.CompanionFeaturesConfig;
import dev.sydetor.hud.HudManager;
import dev.sydetor.market.MarketModels;

public final class DealHud {
    private final CompanionFeaturesConfig config;
    private final HudManager hud;

    public DealHud(CompanionFeaturesConfig config, HudManager hud) { this.config = config; this.hud = hud; }

    public void offer(MarketModels.Deal deal) {
        // The setting is read on every offer, so turning it off stops new deal lines at once.
        if (!config.dealNotificationsEnabled) return;
        var l = deal.listing();
        // "?" stands in when the listing has no item snapshot.
        var text = "Deal: " + (l.itemSnapshot() == null ? "?" : l.itemSnapshot().plainName()) + " · " + PanelUi.money(l.price());
        var insight = deal.insight();
        // The discount is shown with a minus sign and the net profit with a plus sign, each only
        // when the insight has it.
        if (insight != null && insight.discountPercent() != null) text += " · -" + Math.round(insight.discountPercent()) + "%";
        if (insight != null && insight.deal() != null) text += " · +" + PanelUi.money(insight.deal().netProfit());
        hud.post(HudManager.DEALS, text, System.currentTimeMillis());
    }
}
