/* The installation id and token the backend gave at enrolment, kept in installation.json. */
package dev.sydetor.remote;

import dev.sydetor.persistence.JsonStorage;
import dev.sydetor.protocol.v1.ProtocolV1;

public final class InstallationIdentity {
    private static final String FILE = "installation.json";
    private final JsonStorage storage;
    /**
     * Volatile, so a value stored on one thread is seen by readers on other threads.
     */
    private volatile ProtocolV1.EnrollmentResponse enrolment;

    public InstallationIdentity(JsonStorage storage) {
        this.storage = storage;
        // A missing or unreadable file gives null. A stored reply without a token is also ignored,
        // so the installation counts as not enrolled.
        var stored = storage.load(FILE, ProtocolV1.EnrollmentResponse.class, () -> null);
        enrolment = stored == null || stored.token() == null ? null : stored;
    }

    public boolean enrolled() { return enrolment != null; }

    public String token() { return enrolment == null ? null : enrolment.token(); }

    public void store(ProtocolV1.EnrollmentResponse response) {
        // Memory is updated before the write. JsonStorage only logs a failed save, so the
        // installation stays enrolled for this session even if the file was not written.
        enrolment = response;
        storage.save(FILE, storage.encode(response));
    }
}
