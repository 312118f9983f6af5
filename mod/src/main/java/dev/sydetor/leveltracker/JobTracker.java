/*
 * Job progress per account (by UUID) and the experience gained today. updateJobProgress stores a
 * reading and reports whether it changed anything; applyXpGain adds a gain to today's total and,
 * while it stays below the level's requirement, to the job's known experience.
 */
package dev.sydetor.leveltracker;

import dev.sydetor.core.CompanionContext.Account;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public final class JobTracker {
    private final Map<UUID, Map<String, JobProgress>> jobs = new HashMap<>();
    private final Map<UUID, Map<String, Double>> gainedToday = new HashMap<>();
    public transient boolean changed;

    public Map<String, JobProgress> jobs(Account account) { return jobs.computeIfAbsent(account.id(), id -> new TreeMap<>()); }

    public Map<String, Double> gainedToday(Account account) { return gainedToday.computeIfAbsent(account.id(), id -> new TreeMap<>()); }

    public boolean updateJobProgress(Account account, JobProgress parsed) {
        var known = jobs(account);
        if (parsed.sameReading(known.get(parsed.job()))) return false;
        known.put(parsed.job(), parsed);
        return changed = true;
    }

    public void applyXpGain(Account account, String job, double xp, DataSource source) {
        gainedToday(account).merge(job, xp, Double::sum);
        changed = true;
        var known = jobs(account).get(job);
        if (known != null && known.xp() + xp < known.xpNeeded())
            jobs(account).put(job, known.withXp(known.xp() + xp, source, System.currentTimeMillis()));
    }

    public void resetDaily() { gainedToday.clear(); }
}
