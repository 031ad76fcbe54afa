// Stand-in for Vault's economy API, written for this project; not the real library.
package net.milkbowl.vault.economy;

/** The outcome of an economy transaction. */
public class EconomyResponse {

    /**
     * Vault also has NOT_IMPLEMENTED, which this stub lacks.
     */
    public enum ResponseType {
        SUCCESS, FAILURE
    }

    /** The amount moved. */
    public final double amount;
    /** The balance after the transaction. */
    public final double balance;
    public final ResponseType type;
    /** Why it failed (null on success). */
    public final String errorMessage;

    public EconomyResponse(double amount, double balance, ResponseType type, String errorMessage) {
        this.amount = amount;
        this.balance = balance;
        this.type = type;
        this.errorMessage = errorMessage;
    }

    public boolean transactionSuccess() {
        return type == ResponseType.SUCCESS;
    }
}
