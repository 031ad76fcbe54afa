// Stand-in for the Bukkit server API, written for this project; not the real library.
package org.bukkit;

/** The materials the plug-in names, the ores it counts, and a few blocks and items the launcher uses. */
public enum Material {
    AIR,
    // items and blocks used by the plug-in's views and rewards
    ARROW, BARRIER, BLACK_STAINED_GLASS_PANE, BOOK, CHEST, DIAMOND, GRAY_STAINED_GLASS_PANE,
    GUNPOWDER, PLAYER_HEAD, REDSTONE,
    // ores counted by ore contracts
    COAL_ORE, DEEPSLATE_COAL_ORE, COPPER_ORE, DEEPSLATE_COPPER_ORE, DIAMOND_ORE, DEEPSLATE_DIAMOND_ORE, EMERALD_ORE,
    DEEPSLATE_EMERALD_ORE, GOLD_ORE, DEEPSLATE_GOLD_ORE, IRON_ORE, DEEPSLATE_IRON_ORE, LAPIS_ORE,
    DEEPSLATE_LAPIS_ORE, REDSTONE_ORE, DEEPSLATE_REDSTONE_ORE,
    // plain blocks and potions for the launcher
    STONE, DIRT, POTION, SPLASH_POTION;

    /** Potions stack to 1, everything else here to 64. */
    public int getMaxStackSize() {
        // AIR also gives 64 here; in Bukkit its stack size is 0.
        return name().endsWith("POTION") ? 1 : 64;
    }
}
