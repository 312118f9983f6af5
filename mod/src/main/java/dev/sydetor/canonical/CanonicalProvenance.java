/*
 * Where a canonical definition came from: the verified file, the backend, or local inference
 * from copies seen in game. summary() is the short German line that the listing notes show.
 */
package dev.sydetor.canonical;

public record CanonicalProvenance(Source source, Status status, CanonicalConfidence confidence,
                                  int distinctCopies, String reason) {
    public enum Source {
        VERIFIED, SERVER, LOCAL_INFERENCE, NONE;

        /** Server and local definitions are inferred from copies, not verified by hand. */
        public boolean inferred() { return this == SERVER || this == LOCAL_INFERENCE; }
    }

    public enum Status { VERIFIED, INFERRED, CANDIDATE, REJECTED, NONE }

    public static CanonicalProvenance none(String reason) {
        return new CanonicalProvenance(Source.NONE, Status.NONE, CanonicalConfidence.NONE, 0, reason);
    }

    public boolean inferred() { return source.inferred(); }

    public String summary() {
        return source + " " + status + (confidence == null ? "" : " (" + confidence + ")")
                + (distinctCopies > 0 ? ", " + distinctCopies + " Kopien" : "")
                + (reason == null ? "" : ": " + reason);
    }
}
