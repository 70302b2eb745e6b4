/*
 * Lists the scopes offered for sharing, each with a redacted variant, plus ALL.
 */
package app.eldanex.gui;

enum ShareScope {
	ADDITIONAL_INFO, ADDITIONAL_INFO_REDACTED, COLLECTION, COLLECTION_REDACTED, DATABASE, DATABASE_REDACTED, SERVER, SERVER_REDACTED, ALL
}
