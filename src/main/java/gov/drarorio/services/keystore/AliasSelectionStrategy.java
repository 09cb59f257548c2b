package gov.drarorio.services.keystore;

import java.util.List;

/**
 * Strategy for choosing one alias when a key store holds several entries.
 */
public interface AliasSelectionStrategy {

    /**
     * Select an alias from the provide list.
     *
     * @param availableAliases the aliases to choose from
     * @return the chosen alias.  Null if no suitable alias was chosen
     */
    public String selectAlias(List availableAliases);
}
