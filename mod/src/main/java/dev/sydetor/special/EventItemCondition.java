/* Grade of an event item against its canonical enchantments; names mirror MarketModels.Condition. */
package dev.sydetor.special;

public enum EventItemCondition { CLEAN, MODIFIED, DOWNGRADED, BUGGED, UNKNOWN_VARIANT, UNKNOWN }
