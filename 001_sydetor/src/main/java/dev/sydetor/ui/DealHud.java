/*
 * Puts deals found on the auction screen on the HUD's deal element while deal notifications are
 * on. A deal offered again (MarketService re-offers its current deals) refreshes its line.
 */
package dev.sydetor.ui;

import dev.sydetor.core.CompanionFeaturesConfig;
import dev.sydetor.hud.HudManager;
import dev.sydetor.market.MarketModels;

public final class DealHud {
    private final CompanionFeaturesConfig config;
    private final HudManager hud;

    public DealHud(CompanionFeaturesConfig config, HudManager hud) { this.config = config; this.hud = hud; }

    public void offer(MarketModels.Deal deal) {
        if (!config.dealNotificationsEnabled || deal == null || deal.listing() == null) return;
        hud.post(HudManager.DEALS, line(deal), System.currentTimeMillis());
    }

    static String line(MarketModels.Deal deal) {
        var listing = deal.listing();
        var item = listing.itemSnapshot();
        var text = new StringBuilder("Deal: ").append(item == null ? "?" : item.plainName())
                .append(listing.quantity() > 1 ? " x" + listing.quantity() : "").append(" · ").append(PanelUi.money(listing.price()));
        var insight = deal.insight();
        if (insight != null && insight.discountPercent() != null) text.append(" · -").append(Math.round(insight.discountPercent())).append('%');
        if (insight != null && insight.deal() != null) text.append(" · +").append(PanelUi.money(insight.deal().netProfit()));
        return text.toString();
    }
}
