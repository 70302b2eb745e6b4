/*
 * Checks ExportValidator.validate on lists of tree items. Items of one connection where none
 * contains another pass. A database with its own collection, a server with its database, items of
 * two connections, or a query settings entry each fail.
 */
package t3.utils.export.items;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

/**
 * Which connection tree items can be exported (dumped) together.
 */
class ExportValidatorTest {

	/**
	 * JUnit builds a new instance for each test, so each test gets its own random id, and every
	 * item built from it belongs to one connection.
	 */
	private final UUID connection = UUID.randomUUID();

	@Test
	void itemsOfOneConnectionThatDoNotOverlapAreValid() {
		assertTrue(ExportValidator.validate(List.of(new DatabaseItem(connection, "shop"),
				new CollectionItem(connection, "crm", "customers"), new ViewItem(connection, "crm", "active"))));
	}

	@Test
	void overlappingOrCrossConnectionItemsAndQueriesAreNotValid() {
		assertFalse(ExportValidator.validate(List.of(new DatabaseItem(connection, "shop"),
				new CollectionItem(connection, "shop", "orders"))));
		assertFalse(ExportValidator.validate(List.of(new ServerItem(connection, "local"),
				new DatabaseItem(connection, "shop"))));
		assertFalse(ExportValidator.validate(List.of(new CollectionItem(connection, "shop", "orders"),
				new CollectionItem(UUID.randomUUID(), "shop", "items"))));
		assertFalse(ExportValidator.validate(List.of(new ExportQuerySettings(connection, "shop", "orders", "{}", "{}",
				"{}", 0, 0, false, null))));
	}
}
