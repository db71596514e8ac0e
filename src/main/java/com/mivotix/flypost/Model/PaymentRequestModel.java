/*
 * Immutable record of one payout request: creation time, points, address, wallet, amount and
 * status, all kept as the server's strings. Every field except points has a getter.
 */
package com.mivotix.flypost.Model;

/**
 * One payout request as the server lists it; the request time is read back as getCreated().
 */
public class PaymentRequestModel {
    private String created;
    private String points;
    private String address;
    private String wallet;
    private String amount;
    private String status;

    /**
     * All six arguments are Strings and are stored without checks, so callers must keep this
     * order; a swapped pair would compile without notice.
     */
    public PaymentRequestModel(String created, String points, String address, String wallet, String amount, String status) {
        this.created = created;
        this.points = points;
        this.address = address;
        this.wallet = wallet;
        this.amount = amount;
        this.status = status;
    }

    public String getCreated() {
        return created;
    }

    public String getAddress() {
        return address;
    }

    public String getWallet() {
        return wallet;
    }

    public String getAmount() {
        return amount;
    }

    public String getStatus() {
        return status;
    }
}
