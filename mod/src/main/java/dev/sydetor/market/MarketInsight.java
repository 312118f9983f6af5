/*
 * MarketService's valuation of one listing: the per-item estimate it used, its discount against
 * that value and, where DealScoring produced one, the scored deal. Fields are null when unknown.
 */
package dev.sydetor.market;

public record MarketInsight(String fingerprint, MarketValue.Estimate estimate, Double perItemValue,
                            Double discountPercent, DealScoring.Deal deal, String liquidity) {}
