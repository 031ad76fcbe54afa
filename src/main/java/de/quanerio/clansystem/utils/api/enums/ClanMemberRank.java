/*
 * Clan ranks with a numeric tier running from NO_CLAN at 0 to OWNER at 4, so ranks can be compared
 * by tier.
 */
package de.quanerio.clansystem.utils.api.enums;

public enum ClanMemberRank {

    NO_CLAN(0), MEMBER(1), MODERATOR(2), ADMIN(3), OWNER(4);

    int rankTier;

    ClanMemberRank(int rankTier) {
        this.rankTier = rankTier;
    }

    public int getRankTier() {
        return rankTier;
    }
}
