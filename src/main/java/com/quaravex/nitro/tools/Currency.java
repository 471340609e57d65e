package com.quaravex.nitro.tools;

/**
 * Currencies that prices come in, by ISO 4217 code (java.util.Currency.getInstance(name()) gives
 * the symbol for a locale).
 */
public enum Currency {
    EUR,
    USD,
    GBP;

    /**
     * Case-insensitive; null for a null or unknown code instead of an exception.
     */
    public static Currency valueOfSafe(String code) {
        if (code != null) {
            for (Currency currency : values()) {
                if (currency.name().equalsIgnoreCase(code.trim())) {
                    return currency;
                }
            }
        }
        return null;
    }
}
