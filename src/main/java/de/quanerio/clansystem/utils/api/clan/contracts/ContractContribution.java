package de.quanerio.clansystem.utils.api.clan.contracts;

/**
 * One row of clansystem_contract_contributions: how much one player (user id from
 * clansystem_players) has added to one contract.
 */
public class ContractContribution {

    /**
     * All fields are final, so a changed contribution needs a new instance. createdAt stays text
     * and is never parsed here.
     */
    private final int contractId;
    private final int userId;
    private final int contributionValue;
    private final String createdAt;

    public ContractContribution(int contractId, int userId, int contributionValue, String createdAt) {
        this.contractId = contractId;
        this.userId = userId;
        this.contributionValue = contributionValue;
        this.createdAt = createdAt;
    }

    public int getContractId() {
        return contractId;
    }

    public int getUserId() {
        return userId;
    }

    public int getContributionValue() {
        return contributionValue;
    }

    public String getCreatedAt() {
        return createdAt;
    }
}
