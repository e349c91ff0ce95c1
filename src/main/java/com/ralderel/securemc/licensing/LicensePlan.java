/*
 * Licence tiers ordered by a numeric level, each with a plain name and a tag-formatted display
 * name that is shown to players in chat.
 */
package com.ralderel.securemc.licensing;

public enum LicensePlan {
    FREE("Free", "<gray>Free</gray>", 1),
    PRO("Pro", "<gradient:#00d2ff:#3a7bd5>Pro</gradient>", 2),
    ULTIMATE("Ultimate", "<gradient:#f83600:#f9d423>Ultimate</gradient>", 3);

    private final String name;
    private final String displayName;
    private final int level;

    /**
     * Compares level, not ordinal or name, so ULTIMATE.isAtLeast(PRO) is true (3 >= 2) and
     * FREE.isAtLeast(PRO) is false (1 >= 2 fails).
     */
    public boolean isAtLeast(LicensePlan other) {
        return this.level >= other.level;
    }

    public String getName() { return name; }
    public String getDisplayName() { return displayName; }
    public int getLevel() { return level; }

    LicensePlan(final String name, final String displayName, final int level) {
        this.name = name;
        this.displayName = displayName;
        this.level = level;
    }
}
