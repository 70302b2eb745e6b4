package app.command;

/**
 * The command-line options of the MongoDB tools (mongo, mongosh, mongodump, mongorestore) that
 * the program sets itself, each with the flag as the tools spell it.
 */
public enum OptionName {
    VERSION("--version"),
    HOST("--host"),
    USERNAME("--username"),
    PASSWORD("--password"),
    AUTHENTICATION_DATABASE("--authenticationDatabase"),
    AUTHENTICATION_MECHANISM("--authenticationMechanism"),
    AWS_SESSION_TOKEN("--awsIamSessionToken"),
    TLS("--tls"),
    TLS_CA_FILE("--tlsCAFile"),
    TLS_CERTIFICATE_KEY_FILE("--tlsCertificateKeyFile"),
    TLS_CERTIFICATE_KEY_FILE_PASSWORD("--tlsCertificateKeyFilePassword"),
    TLS_ALLOW_INVALID_CERTIFICATES("--tlsAllowInvalidCertificates"),
    TLS_ALLOW_INVALID_HOSTNAMES("--tlsAllowInvalidHostnames"),
    TLS_INSECURE("--tlsInsecure"),
    SSL("--ssl"),
    SSL_CA_FILE("--sslCAFile"),
    SSL_PEM_KEY_FILE("--sslPEMKeyFile"),
    SSL_PEM_KEY_PASSWORD("--sslPEMKeyPassword"),
    SSL_ALLOW_INVALID_CERTIFICATES("--sslAllowInvalidCertificates"),
    SSL_ALLOW_INVALID_HOSTNAMES("--sslAllowInvalidHostnames"),
    ARCHIVE("--archive"),
    GZIP("--gzip"),
    OPLOG("--oplog"),
    REPAIR("--repair"),
    DUMP_DB_USERS_AND_ROLES("--dumpDbUsersAndRoles"),
    FORCE_TABLE_SCAN("--forceTableScan");

    private final String flag;

    OptionName(String flag) {
        this.flag = flag;
    }

    /** The flag with its "--" prefix, as the tools' help lists it. */
    public String getFlag() {
        return flag;
    }
}
