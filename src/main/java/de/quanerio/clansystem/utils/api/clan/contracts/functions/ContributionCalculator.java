/*
 * Turns a list of member contributions into each member's percentage share of the combined total,
 * keyed by user id.
 */
package de.quanerio.clansystem.utils.api.clan.contracts.functions;

import de.quanerio.clansystem.utils.api.clan.contracts.ContractContribution;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContributionCalculator {
    public static Map<Integer, Double> calculatePercentages(List<ContractContribution> contributions) {
        Map<Integer, Double> percentages = new HashMap<>();


        int totalContribution = contributions.stream()
                .mapToInt(ContractContribution::getContributionValue)
                .sum();


        for (ContractContribution contribution : contributions) {
            // Example: values 30 and 10 give 75.0 and 25.0. If a user id appears twice, the later
            // entry's percentage replaces the earlier one instead of being added to it.
            double percentage = (contribution.getContributionValue() / (double) totalContribution) * 100;
            percentages.put(contribution.getUserId(), percentage);
        }

        return percentages;
    }
}
