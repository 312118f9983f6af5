/* A classification report as the player fills it in; note, clientCondition and canonicalSource may be null. */
package dev.sydetor.remote;

import java.util.Map;

public record ReportDraft(String specialItemId, String baseItem, Map<String, Integer> enchantments, String reason,
                          String note, String clientCondition, String canonicalSource) {}
