/*
 * Picks one fixed alias from a list of candidates, returning it only when the list holds it and
 * null otherwise.
 */
package gov.drarorio.services.keystore;

import java.util.List;

public class SimpleAliasSelectionStrategy implements AliasSelectionStrategy {

    private String aliasToChoose;

    public SimpleAliasSelectionStrategy(String aliasToChoose) {
        if (aliasToChoose == null) {
            throw new IllegalArgumentException("Constructor argument cannot be null.");
        }
        this.aliasToChoose = aliasToChoose;
    }

    public String selectAlias(List availableAliases) {
        // Matching uses the list's contains, so string equality; a null list throws
        // NullPointerException.
        if (availableAliases.contains(aliasToChoose)) {
            return aliasToChoose;
        }

        return null;
    }

}
