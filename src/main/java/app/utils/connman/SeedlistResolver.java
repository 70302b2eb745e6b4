package app.utils.connman;

/**
 * What converts a DNS seedlist connection into a standard connection string: reads the DNS
 * records that the seedlist names.
 */
public interface SeedlistResolver {

    /**
     * The servers and options of the seedlist connection's DNS records.
     */
    SeedlistConversion.ParsedUri resolveSeedlist(Connection2 connection);
}
