/*
 * Lists the kinds of contract, each with a readable name and description, and turns stored or
 * configured type strings back into constants. Matching goes by constant name, ignoring case,
 * never by display name.
 */
package de.quanerio.clansystem.utils.api.clan.contracts.enums;

import de.quanerio.clansystem.ClanSystem;
import de.quanerio.clansystem.utils.config.ConfigPath;

import java.util.ArrayList;

public enum ContractType {
    KILL("Kill players", "Objective: Kill a certain number of players"),
    ORE("Mining ore", "Objective: Mine a certain number of ores"),
    POTION_THROW("Potion throw", "Throwing: Throw a certain number of potions");


    private final String displayName;
    private final String description;

    ContractType(String displayName, String description) {
        this.displayName = displayName;
        this.description = description;
    }

    /**
     * Returns null instead of throwing as valueOf does, so callers must check the result; "ore"
     * and "ORE" both give ORE.
     */
    public static ContractType fromString(String name) {
        for (ContractType type : values()) {
            if (type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return null;
    }

    /**
     * Reads the list of type names at the generator path with an empty list as the fallback.
     * Entries that match no constant are skipped, while duplicates and config order are kept.
     */
    public static ContractType[] getConfigContractTypes() {
        ArrayList<ContractType> contractTypes = new ArrayList<>();
        ArrayList<String> typesConfig = ClanSystem.getFileConfig().getOrElse(ConfigPath.DEFAULTS_CONTRACTS_GENERATOR_TYPES.getPath(), new ArrayList<>());

        for (String type : typesConfig) {
            ContractType contractType = fromString(type);
            if (contractType != null) {
                contractTypes.add(contractType);
            }
        }

        return contractTypes.toArray(new ContractType[0]);
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDescription() {
        return description;
    }
}
