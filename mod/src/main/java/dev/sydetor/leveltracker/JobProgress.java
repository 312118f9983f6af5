/* One job's level and experience within the level, as read from a message or menu. */
package dev.sydetor.leveltracker;

public record JobProgress(String job, int level, double xp, double xpNeeded, DataSource source, long updatedAt) {
    public JobProgress withXp(double value, DataSource from, long now) { return new JobProgress(job, level, value, xpNeeded, from, now); }

    boolean sameReading(JobProgress other) {
        return other != null && job.equals(other.job) && level == other.level && xp == other.xp && xpNeeded == other.xpNeeded;
    }
}
