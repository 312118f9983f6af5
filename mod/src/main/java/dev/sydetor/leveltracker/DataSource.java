/* Where a job reading came from: the action bar, a chat line or an open jobs menu. */
package dev.sydetor.leveltracker;

public enum DataSource { ACTIONBAR, CHAT, MENU }
