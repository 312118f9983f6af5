/* How readily an item trades, from the number of price samples behind its value. */
package dev.sydetor.market;

public final class LiquidityModel {
    public enum Liquidity { UNKNOWN, LOW, MEDIUM, HIGH }

    private LiquidityModel() {}

    public static Liquidity of(int samples) {
        return samples <= 0 ? Liquidity.UNKNOWN : samples < 3 ? Liquidity.LOW : samples < 10 ? Liquidity.MEDIUM : Liquidity.HIGH;
    }
}
