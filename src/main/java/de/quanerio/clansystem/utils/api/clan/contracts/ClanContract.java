/*
 * Represents one clan contract: a task of a given type with a target count, the clan's progress
 * toward it, a status string, and the times it was assigned and is due. Progress is raised through
 * incrementProgress, which works only while the status is active. It caps the value at the target
 * and passes the contract to ContractManager.saveContract, while the plain setters only change
 * fields. Per-member contributions are looked up on demand from the contribution manager by
 * contract id rather than held here.
 */
package de.quanerio.clansystem.utils.api.clan.contracts;

import de.quanerio.clansystem.ClanSystem;
import de.quanerio.clansystem.utils.api.clan.contracts.enums.ContractType;
import de.quanerio.clansystem.utils.api.clan.contracts.manager.ContractManager;

import java.sql.Timestamp;
import java.util.List;

public class ClanContract {
    private int contractId;
    private int clanId;
    private String taskDescription;
    private String taskType;
    private int targetValue;
    private int currentValue;
    private String status;
    private Timestamp assignedDate;
    private Timestamp deadline;
    private int packId;


    public ClanContract(int contractId, int clanId, String taskDescription, int targetValue, int currentValue, String status, Timestamp assignedDate, Timestamp deadline, String taskType, int packId) {
        this.contractId = contractId;
        this.clanId = clanId;
        this.taskDescription = taskDescription;
        this.targetValue = targetValue;
        this.currentValue = currentValue;
        this.status = status;
        this.assignedDate = assignedDate;
        this.deadline = deadline;
        this.taskType = taskType;
        this.packId = packId;
    }


    public int getContractId() {
        return contractId;
    }

    public int getPackId() {
        return packId;
    }

    public void setPackId(int packId) {
        this.packId = packId;
    }

    public String getTaskType() {
        return taskType;
    }

    /**
     * Matches the stored string against constant names, ignoring case; an unknown type string or a
     * null one yields null.
     */
    public ContractType getTaskTypeAsEnum() {
        return ContractType.fromString(taskType);
    }

    public void setTaskType(String taskType) {
        this.taskType = taskType;
    }

    public void setContractId(int contractId) {
        this.contractId = contractId;
    }

    public int getClanId() {
        return clanId;
    }

    public void setClanId(int clanId) {
        this.clanId = clanId;
    }

    public String getTaskDescription() {
        return taskDescription;
    }

    /**
     * Scans every contribution for this contract and keeps the last one whose user id matches. It
     * returns null when the member has no entry.
     */
    public ContractContribution getContributionOfMember(int userIdDB) {
        List<ContractContribution> contributionsForContract = ClanSystem.getContributionManager().getContributionsForContract(this.contractId);
        ContractContribution contribution = null;

        for (ContractContribution contractContribution : contributionsForContract) {
            int userId = contractContribution.getUserId();

            if (userIdDB == userId) {
                contribution = contractContribution;
            }
        }

        return contribution;
    }

    public void setTaskDescription(String taskDescription) {
        this.taskDescription = taskDescription;
    }

    public int getTargetValue() {
        return targetValue;
    }

    public void setTargetValue(int targetValue) {
        this.targetValue = targetValue;
    }

    public int getCurrentValue() {
        return currentValue;
    }

    public void setCurrentValue(int currentValue) {
        this.currentValue = currentValue;
    }

    public String getStatus() {
        return status;
    }


    /**
     * Status is compared to active ignoring case, so ACTIVE also passes. Example: target 50,
     * current 45 and increment 10 give 55, which is capped to 50. Each call then hands the
     * contract to ContractManager.saveContract.
     */
    public void incrementProgress(int increment) {
        if (!"active".equalsIgnoreCase(status)) {
            throw new IllegalStateException("Dieser Contract ist nicht aktiv und kann nicht fortgesetzt werden.");
        }
        this.currentValue += increment;
        if (this.currentValue >= this.targetValue) {
            this.currentValue = this.targetValue;
        }

        ContractManager.saveContract(this);
    }

    /**
     * True once the current value reaches the target; since incrementProgress caps at the target,
     * equality is the usual completed case.
     */
    public boolean isCompleted() {
        return this.currentValue >= this.targetValue;
    }


    public void setStatus(String status) {
        this.status = status;
    }

    public Timestamp getAssignedDate() {
        return assignedDate;
    }

    public void setAssignedDate(Timestamp assignedDate) {
        this.assignedDate = assignedDate;
    }

    public Timestamp getDeadline() {
        return deadline;
    }

    public void setDeadline(Timestamp deadline) {
        this.deadline = deadline;
    }

    /**
     * Returns the percentage of the target reached; for example, 30 of 120 gives 25.0. The double
     * cast keeps the fraction that integer division would drop.
     */
    public double getProgress() {
        return ((double) this.currentValue / this.targetValue) * 100;
    }


}
