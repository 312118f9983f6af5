/*
 * Price arithmetic of a deal: the market value of the quantity, the spread over the buy cost, the
 * auction tax on reselling and the net profit. Empty when the numbers are not usable or the
 * discount or profit stays below its minimum.
 */
package dev.sydetor.market;

import java.util.Optional;

public final class DealMath {
    public record Result(double market, double spread, double discountPercent, double tax, double netProfit) {}

    private DealMath() {}

    public static Optional<Result> evaluate(double buyCost, int quantity, double perItem, double taxPercent,
                                            double minDiscountPercent, long minProfit) {
        if (!(buyCost > 0) || !(perItem > 0) || !Double.isFinite(buyCost) || !Double.isFinite(perItem)) return Optional.empty();
        double market = perItem * quantity, spread = market - buyCost, tax = market * taxPercent / 100.0;
        double discount = spread / market * 100.0, net = spread - tax;
        if (discount < minDiscountPercent || net < minProfit) return Optional.empty();
        return Optional.of(new Result(market, spread, discount, tax, net));
    }
}
