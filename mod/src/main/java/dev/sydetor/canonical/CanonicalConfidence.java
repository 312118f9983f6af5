/* How far a canonical (clean) definition of an event item can be trusted; NONE is never usable. */
package dev.sydetor.canonical;

public enum CanonicalConfidence {
    NONE, LOW, MEDIUM, HIGH, VERIFIED;

    public boolean usable() { return this != NONE; }

    /** True when this level reaches the given minimum in declaration order. */
    public boolean atLeast(CanonicalConfidence minimum) { return ordinal() >= minimum.ordinal(); }
}
