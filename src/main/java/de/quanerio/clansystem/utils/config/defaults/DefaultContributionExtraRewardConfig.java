/*
 * Fills the contribution extra reward config with defaults: a version, a switch that is off, a
 * money provider name, an info text and a list holding one reward entry. Each value is written
 * with add, so values already in the file stay as they are.
 */
package de.quanerio.clansystem.utils.config.defaults;

import com.electronwill.nightconfig.core.file.FileConfig;

import de.quanerio.clansystem.ClanSystem;
import de.quanerio.clansystem.utils.config.defaults.interfaces.ClanDefaultConfig;

import java.util.ArrayList;

public class DefaultContributionExtraRewardConfig implements ClanDefaultConfig {

    @Override
    public void generateDefaultValues() {
        FileConfig contributionExtraRewardFileConfig = ClanSystem.getContributionExtraRewardFileConfig();

        contributionExtraRewardFileConfig.add("version", "1.0");
        contributionExtraRewardFileConfig.add("rewards.activate", false);
        contributionExtraRewardFileConfig.add("rewards.money.provider", "vault");
        contributionExtraRewardFileConfig.add("rewards.info", "This reward is multiplied by x, depending on the member's contribution percentage.");
        ArrayList<String> rewardArray = new ArrayList<>();
        rewardArray.add("money:10-50");
        contributionExtraRewardFileConfig.add("rewards.contribution", rewardArray);
    }
}
