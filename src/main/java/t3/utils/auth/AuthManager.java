/*
 * Manages MongoDB users and roles over an open connection. It runs the usersInfo, rolesInfo,
 * createUser, updateUser, dropUser, createRole, updateRole and dropRole commands, and turns their
 * reply documents into Account, Role, PrivilegeGrant and Action objects. Command bodies are built
 * as RootNode trees. Such a tree either goes through CommandBuilder into a Document for
 * runCommand, or is formatted as "use" plus db.runCommand script text. The *Async methods hand
 * TaskRunner a task and a callback that share a result list or holder, which the task fills and
 * the callback reads. A static map, loaded once from a classpath CSV, gives each action's
 * description and the server version range where it applies.
 */
package t3.utils.auth;

import com.google.common.base.Function;
import com.google.common.base.Strings;
import com.mongodb.ReadPreference;
import com.mongodb.client.MongoDatabase;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.apache.commons.math3.util.Pair;
import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.utils.CollectionStats;
import app.utils.ResultCallback;
import app.utils.connman.OpenConnection;
import t3.utils.connman.version.MongoServerVersion;
import app.utils.document.ArrayField;
import app.utils.document.DocField;
import app.utils.document.DocObject;
import app.utils.document.FieldType;
import app.utils.document.RootNode;
import app.utils.docsview.UiExecutor;
import t3.utils.export.ExportFormat;
import t3.utils.mongo.ResponseChecker;
import t3.utils.json.JsonParseException2;
import t3.utils.stream.CommandBuilder;
import t3.utils.format.DocumentFormatter;
import t3.utils.format.json.parser.JsonParser;
import t3.utils.tasks2.TaskRunner;
import t3.utils.permission.Account;
import t3.utils.permission.Action;
import t3.utils.auth.permission.AccountSet;
import t3.utils.permission.PrivilegeGrant;
import t3.utils.permission.ResourceId;
import t3.utils.permission.Role;
import t3.utils.permission.RoleType;

/**
 * Holds one JsonParser per instance for formatCommand; every other piece of state is the static
 * action map.
 */
public class AuthManager {

	static {
		// Runs before the field declarations below are reached. Because privilegeActions has no
		// initializer, the map assigned inside initialize() is not overwritten afterwards.
		initialize();
	}

	private static final String ROLES_KEY = "roles";
	/**
	 * Maps an action name to a CollectionStats used as a triple: first is the description, second
	 * the first server version, third the last server version or null when the range is open.
	 */
	private static Map privilegeActions;

	/**
	 * Reused by formatCommand for every script it parses on this instance.
	 */
	private final JsonParser commandFormatter = new JsonParser();

	/**
	 * Reads one action per CSV line. If the resource is absent, it logs an error and leaves the
	 * map empty, so listAvailableActions then returns nothing and every description lookup yields
	 * "".
	 */
	private static void initialize() {
		privilegeActions = new HashMap<>();

		InputStream stream = AuthManager.class
				.getResourceAsStream("/t3/eldanex/mongodb/privilegeActionsMongoDB30.csv");
		// getResourceAsStream returns null when the resource is not on the classpath.
		if (stream == null) {
			Logger.error("Failed to access the list of available mongodb actions");
			return;
		}

		// The try-with-resources closes the reader, and through it the stream, even when a line
		// fails.
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"))) {
			reader.lines().forEach(line -> {
				// The limit of 3 keeps any further commas inside the description. For
				// "a,2.6-3.2,x,y" the parts are "a", "2.6-3.2" and "x,y".
				String[] parts = line.split(",", 3);
				// Lines with fewer than three fields are logged and skipped, and the rest of the
				// file is still read.
				if (parts.length != 3) {
					Logger.warn("Unexpected privilege line: " + line);
					return;
				}
				String name = parts[0];
				String versionStart = parts[1];
				String versionEnd = null;
				// A dash splits the version field into start and end. "2.6-3.2" gives start "2.6"
				// and end "3.2"; "3.0-" gives end "", which becomes null (no upper bound); "3.0"
				// without a dash also leaves end null.
				if (versionStart.contains("-")) {
					int dash = versionStart.indexOf("-");
					versionEnd = versionStart.substring(dash + 1);
					if (versionEnd.equals("")) {
						versionEnd = null;
					}
					versionStart = versionStart.substring(0, dash);
				}
				String description = parts[2];

				// A later line with the same name replaces the earlier entry, because HashMap.put
				// overwrites. An end version is parsed only when one was given; null is passed as
				// the fallback for either version.
				privilegeActions.put(name, new CollectionStats(
						description,
						MongoServerVersion.parseOrDefault(versionStart, null),
						versionEnd == null ? null : MongoServerVersion.parseOrDefault(versionEnd, null)));
			});
		} catch (UnsupportedEncodingException exc) {
			// Cannot occur as we should always have UTF-8.
		} catch (IOException exc) {
			// IOExceptions while reading are logged at debug level only. Entries already read stay
			// in the map.
			Logger.debug(exc);
		}
	}

	/**
	 * Adds one Account per element of the usersInfo reply's "users" array. Every account gets the
	 * database passed in, not the user's own "db" field. A null document or a reply without
	 * "users" adds nothing.
	 */
	public static void addUsersFromDocument(Document doc, String database,
			AccountSet accountSet) {
		if (doc == null || !doc.containsKey("users")) {
			return;
		}

		// The reply's user documents become accounts in the order the server lists them.
		for (Document userDoc : doc.getList("users", Document.class)) {
			String userName = userDoc.getString("user");

			// The account is built from the "user" field and the database the command ran on.
			Account account = new Account(userName, database);

			// Custom data; a user without any has none in the reply and keeps the account's empty one
			Document customData = userDoc.get("customData", Document.class);
			// When the reply has custom data, it is converted into a RootNode so the account can
			// edit it and addUserFields can send it back.
			if (customData != null) {
				account.setDocument(CommandBuilder
						.toRootNode(customData));
			}

			// Inherited privileges
			List inheritedPrivileges = toPrivilegeList(
					userDoc.getList("inheritedPrivileges", Document.class));

			// Roles
			List<Role> roles = toRoleRefList(userDoc.getList("roles", Document.class));
			// The same inheritedPrivileges list object is set as the resources of every direct
			// role. The loop further down gives that same list to every inherited role too.
			for (Role role : roles) {
				role.setResources(inheritedPrivileges);
			}
			// Direct roles go in through addRoles, which loadUsersWithRoles later reads back
			// through getRoles to fill in role types.
			account.addRoles(roles);

			// Inherited roles
			List<Role> inheritedRoles = toRoleRefList(userDoc.getList("inheritedRoles", Document.class));
			for (Role role : inheritedRoles) {
				role.setResources(inheritedPrivileges);
			}
			// Inherited roles are stored apart from direct ones, through addGroup.
			inheritedRoles.forEach(account::addGroup);

			// The account is added only after its roles and groups are set.
			accountSet.addAccount(account);
		}
	}

	/**
	 * Takes a result document containing <tt>authInfo</tt> and adds the user that
	 * is currently authenticated for this connection to the account set.
	 * 
	 * @param doc The result document
	 * @param accountSet The account set to which the user is added
	 */
	public static void addAuthenticatedUser(Document doc, AccountSet accountSet) {
		// A reply without "authInfo" (as from connectionStatus) adds nothing.
		if (doc == null || !doc.containsKey("authInfo")) {
			return;
		}

		Account account = null;

		Document authInfo = doc.get("authInfo", Document.class);
		// When "authenticatedUsers" is absent, account stays null, and only the final null check
		// keeps the set unchanged.
		if (authInfo.containsKey("authenticatedUsers")) {
			List users = authInfo.getList("authenticatedUsers", Document.class);

			// Only the first authenticated user is used; without any user nothing is added.
			if (users.isEmpty()) {
				return;
			}
			// The list is raw, so the element is cast. The account's database comes from the
			// user's own "db" field here, unlike addUsersFromDocument.
			Document userDoc = (Document) users.get(0);
			account = new Account(userDoc.getString("user"), userDoc.getString("db"));
		}

		if (authInfo.containsKey("authenticatedUserRoles")) {
			account.addRoles(toRoleRefList(authInfo.getList("authenticatedUserRoles", Document.class)));
		}

		if (account != null) {
			accountSet.addAccount(account);
		}
	}

	/**
	 * Converts reply privilege documents into PrivilegeGrants built from their resource's db and
	 * collection strings, with Actions that carry no description. A null or empty input yields a
	 * new empty list.
	 */
	public static List toPrivilegeList(
			List<Document> privilegeList) {

		List result = new ArrayList<>();

		if (privilegeList == null || privilegeList.isEmpty()) {
			return result;
		}

		for (Document privilegeDoc : privilegeList) {
			Document resourceDoc = privilegeDoc.get("resource", Document.class);
			// Only "db" and "collection" are read here. For a resource document that carries only
			// another flag, both are null when passed to ResourceId.of.
			String db = resourceDoc.getString("db");
			String collection = resourceDoc.getString("collection");

			List<String> actionStrings = privilegeDoc.getList("actions", String.class);
			List actions = new ArrayList<>();
			for (String action : actionStrings) {
				actions.add(new Action(action));
			}

			// Unlike parsePrivilege, this path does not look up action descriptions.
			ResourceId resourceId = ResourceId.of(db, collection);
			PrivilegeGrant privilege = new PrivilegeGrant(resourceId);
			privilege.setEntries(actions);

			result.add(privilege);
		}

		return result;
	}

	/**
	 * Builds name-and-database Role references from role documents without any type. A null or
	 * empty list yields a new empty list.
	 */
	private static List toRoleRefList(List roleList) {
		List result = new ArrayList<>();

		if (roleList == null || roleList.isEmpty()) {
			return result;
		}

		// The raw parameter is cast element by element. A non-Document element would fail here
		// with ClassCastException.
		for (Document roleDoc : (List<Document>) roleList) {
			String roleName = roleDoc.getString("role");
			String dbName = roleDoc.getString("db");
			Role role = new Role(roleName, dbName);
			result.add(role);
		}

		return result;
	}

	/**
	 * Fetches roles on a background operation. The roles list is created here and shared:
	 * RolesFetchTask fills it, and RolesFetchCallback hands it to onSuccess or reports failure. No
	 * UI executor is passed, only null.
	 */
	public void fetchRolesAsync(OpenConnection connection,
			String databaseName, boolean showBuiltins, boolean showPrivileges,
			Function<List<Role>, Void> onSuccess,
			Consumer<Throwable> onFailed) {

		ArrayList roles = new ArrayList();
		TaskRunner.startOperation(new RolesFetchTask(this, connection, databaseName,
				showBuiltins, showPrivileges, roles), null,
				new RolesFetchCallback(this, onSuccess, onFailed, roles));

	}

	/**
	 * The type stays unset when the reply has no "isBuiltin" field. A true value gives BUILTIN and
	 * a false value gives USER.
	 */
	private Role parseRole(Document roleDoc) {
		Role role = new Role();

		role.setName(roleDoc.getString("role"));
		role.setDatabase(roleDoc.getString("db"));

		if (roleDoc.containsKey("isBuiltin")) {
			if (roleDoc.getBoolean("isBuiltin")) {
				role.setType(RoleType.BUILTIN);
			} else {
				role.setType(RoleType.USER);
			}
		}

		return role;
	}

	/**
	 * Resource kinds are checked in order: cluster, then anyResource, then database and
	 * collection. Missing names become "", so {db:"x"} maps to ResourceId.of("x", "") and {} to
	 * ("", "").
	 */
	private ResourceId parseResource(Document resource) {
		if (resource.getBoolean("cluster", false)) {
			return ResourceId.clusterScope();
		}

		if (resource.getBoolean("anyResource", false)) {
			return ResourceId.anyResourceScope();
		}

		return ResourceId.of(
				Strings.nullToEmpty(resource.getString("db")),
				Strings.nullToEmpty(resource.getString("collection")));
	}

	/**
	 * Each action also gets its description from the static map, or "" when the map has no entry
	 * or no text for that name.
	 */
	private PrivilegeGrant parsePrivilege(Document privilegeDoc) {
		PrivilegeGrant grant = new PrivilegeGrant();

		Document resource = privilegeDoc.get("resource", Document.class);
		grant.setResource(parseResource(resource));

		// getList returns null when "actions" is absent, so a privilege document without actions
		// makes the loop throw NullPointerException.
		List<String> strings = privilegeDoc.getList("actions", String.class);
		for (String str : strings) {
			Action action = new Action(str);
			action.setDescription(lookupActionDescription(str));
			grant.getEntries().add(action);
		}

		return grant;
	}

	/**
	 * Like toRoleRefList, but missing names or databases become "" instead of null.
	 */
	private Role parseRoleRef(Document roleDoc) {
		Role role = new Role();
		role.setName(Strings.nullToEmpty(roleDoc.getString("role")));
		role.setDatabase(Strings.nullToEmpty(roleDoc.getString("db")));

		return role;
	}

	/**
	 * Returns the parsed roles of one database. An unknown database name returns an empty list
	 * without running rolesInfo. A reply that is not ok throws IllegalArgumentException with the
	 * reply as JSON, and a reply missing "roles" throws RuntimeException.
	 */
	public ArrayList getRoles(OpenConnection connection,
			String databaseName, boolean showBuiltins, boolean showPrivileges) {
		if (!connection.getDatabaseNames().contains(databaseName)) {
			return new ArrayList();
		}

		// rolesInfo:1 asks for every role defined on this database. The two flags add built-in
		// roles and privilege details, and the command reads from the primary.
		Document doc = connection.getDatabase(databaseName).runCommand(
				new Document("rolesInfo", 1)
						.append("showBuiltinRoles", showBuiltins)
						.append("showPrivileges", showPrivileges),
				ReadPreference.primary());

		if (!ResponseChecker.isOk(doc)) {
			throw new IllegalArgumentException(doc.toJson());
		}

		List<Document> roleDocList = doc.getList("roles", Document.class);
		if (roleDocList == null) {
			Logger.warn("Failed to retrieve role information.");
			throw new RuntimeException("Failed to retrieve role information.");
		}

		ArrayList result = new ArrayList();

		// Four lists are taken from each role document: privileges go to getPrivileges,
		// inheritedPrivileges to getResources, roles to getSubRoles, and inheritedRoles to
		// getInheritedRoles. Any absent list is skipped.
		for (Document roleDoc : roleDocList) {
			Role role = parseRole(roleDoc);

			// Privileges
			List<Document> privileges = roleDoc.getList("privileges", Document.class);
			if (privileges != null) {
				for (Document privilegeDoc : privileges) {
					PrivilegeGrant grant = parsePrivilege(privilegeDoc);
					role.getPrivileges().add(grant);
				}
			}

			// Inherited privileges
			privileges = roleDoc.getList("inheritedPrivileges", Document.class);
			if (privileges != null) {
				for (Document privilegeDoc : privileges) {
					PrivilegeGrant grant = parsePrivilege(privilegeDoc);
					role.getResources().add(grant);
				}
			}

			// Roles
			List roles = roleDoc.getList("roles", Document.class);
			if (roles != null) {
				for (Document roleDoc2 : (List<Document>) roles) {
					Role role2 = parseRoleRef(roleDoc2);
					role.getSubRoles().add(role2);
				}
			}

			// Inherited roles
			roles = roleDoc.getList("inheritedRoles", Document.class);
			if (roles != null) {
				for (Document roleDoc2 : (List<Document>) roles) {
					Role role2 = parseRoleRef(roleDoc2);
					role.getInheritedRoles().add(role2);
				}
			}

			result.add(role);
		}

		return result;
	}

	/**
	 * Queries the roles available on the database specified by
	 * <tt>databaseName</tt> and stores them in the list referenced by
	 * <tt>allRoles</tt>.
	 * 
	 * @param connection The connection to use in order to connect to the database
	 * @param databaseName The name of the database for which to query the available
	 * roles
	 * @param showBuiltins Specifies whether or not builtin roles shall be returned
	 * @param showPrivileges Specifies whether or not privileges shall be returned
	 * @param allRoles The wrapper to which the results will be added
	 */
	private void fetchRolesInto(OpenConnection connection,
			String databaseName, boolean showBuiltins, boolean showPrivileges,
			ArrayList allRoles) {

		// Unlike getRoles, this does not check first that the database exists. A reply without
		// "roles" only logs a warning and leaves allRoles unchanged.
		Document doc = connection.getDatabase(databaseName).runCommand(
				new Document("rolesInfo", 1)
						.append("showBuiltinRoles", showBuiltins)
						.append("showPrivileges", showPrivileges),
				ReadPreference.primary());

		if (!ResponseChecker.isOk(doc)) {
			throw new IllegalArgumentException(doc.toJson());
		}

		List<Document> roleDocList = doc.getList("roles", Document.class);
		if (roleDocList == null) {
			Logger.warn("Failed to retrieve role information.");
			return;
		}

		// Parsed roles are appended to the caller's list. On a later exception, roles added before
		// it stay in the list.
		for (Document roleDoc : roleDocList) {
			Role role = parseRole(roleDoc);

			// Privileges
			List<Document> privileges = roleDoc.getList("privileges", Document.class);
			if (privileges != null) {
				for (Document privilegeDoc : privileges) {
					PrivilegeGrant grant = parsePrivilege(privilegeDoc);
					role.getPrivileges().add(grant);
				}
			}

			// Inherited privileges
			privileges = roleDoc.getList("inheritedPrivileges", Document.class);
			if (privileges != null) {
				for (Document privilegeDoc : privileges) {
					PrivilegeGrant grant = parsePrivilege(privilegeDoc);
					role.getResources().add(grant);
				}
			}

			// Roles
			List roles = roleDoc.getList("roles", Document.class);
			if (roles != null) {
				for (Document roleDoc2 : (List<Document>) roles) {
					Role role2 = parseRoleRef(roleDoc2);
					role.getSubRoles().add(role2);
				}
			}

			// Inherited roles
			roles = roleDoc.getList("inheritedRoles", Document.class);
			if (roles != null) {
				for (Document roleDoc2 : (List<Document>) roles) {
					Role role2 = parseRoleRef(roleDoc2);
					role.getInheritedRoles().add(role2);
				}
			}

			allRoles.add(role);
		}
	}

	/**
	 * Starts the user fetch. The AccountSet created here is filled by UsersFetchTask and then
	 * passed by UsersFetchCallback to onSuccess; errors go to onFailed.
	 */
	public void fetchUsersAsync(OpenConnection connection,
			String databaseName, Function<Exception, Void> onFailed,
			Consumer<AccountSet> onSuccess,
			UiExecutor executor) {

		AccountSet accountSet = new AccountSet();

		TaskRunner.startOperation(new UsersFetchTask(this, connection,
				databaseName, accountSet), executor, new UsersFetchCallback(this,
				onSuccess, onFailed, accountSet));
	}

	/**
	 * Blocks the caller until loading finishes. supplyAsync runs the load on the common fork-join
	 * pool, and join rethrows any failure wrapped in CompletionException.
	 */
	public List listUsers(
			OpenConnection connection,
			String databaseName) {

		return CompletableFuture.supplyAsync(() -> {
			AccountSet accountSet = new AccountSet();
			loadUsersWithRoles(connection, databaseName,
					accountSet);
			return accountSet;
		}).join().getAccounts();
	}

	/**
	 * Loads the users with their roles from the database specified by
	 * <code>databaseName</code>. The parameter <code>accountSet</code> will be
	 * populated with the users from the database, including info about their roles.
	 * 
	 * @param connection The mongo connection
	 * @param databaseName The name of the database from which to load the users
	 * @param accountSet The object that will be used to store the list of users that
	 * have been loaded
	 */
	void loadUsersWithRoles(OpenConnection connection,
			String databaseName,
			AccountSet accountSet) {

		// Load the users of the database via the usersInfo command.
		loadUsersFromDatabase(connection.getDatabase(databaseName),
				accountSet);

		// We categorize the roles by their database. We allow users from one database
		// to have roles from other databases.
		List<String> dbNames = accountSet.getAccounts()
				.stream()
				.flatMap(x -> ((List<Role>) x.getRoles()).stream())
				.map(Role::getDatabase)
				.distinct()
				.collect(Collectors.toList());

		// Keys are Pair(database, name). Pair compares both parts, so equal names in different
		// databases stay distinct.
		Map roleLookup = new HashMap();

		for (String dbName : dbNames) {
			// A failed rolesInfo on one database is logged at debug and skipped. The users' roles
			// from that database then keep no type.
			try {
				ArrayList<Role> roles = new ArrayList<>();
				// Built-in roles are included so that built-in grants also get their type, and
				// privileges are not needed just to read the type.
				fetchRolesInto(connection, dbName, true, false,
						roles);
				for (Role role : roles) {
					roleLookup.put(new Pair(role.getDatabase(), role.getName()), role);
				}
			} catch (Exception exc) {
				Logger.debug(exc);
			}
		}

		// Only the type is copied from the looked-up role to the account's role; name and database
		// come from the usersInfo reply. Roles with no match keep what they had.
		for (Account account : accountSet.getAccounts()) {
			for (Role role : (List<Role>) account.getRoles()) {
				Role fullRole = (Role) roleLookup
						.get(new Pair(role.getDatabase(), role.getName()));
				if (fullRole != null) {
					role.setType(fullRole.getType());
				}
			}
		}
	}

	/**
	 * usersInfo:1 lists every user defined on this database. A reply that is not ok throws
	 * IllegalArgumentException with the reply as JSON.
	 */
	private void loadUsersFromDatabase(MongoDatabase database, AccountSet accountSet) {
		Document doc = database.runCommand(
				new Document("usersInfo", 1),
				ReadPreference.primary());

		if (!ResponseChecker.isOk(doc)) {
			throw new IllegalArgumentException(doc.toJson());
		}

		addUsersFromDocument(doc, database.getName(), accountSet);
	}

	public String createUserScript(String databaseName, Account account) {
		return buildUserScript(databaseName, account, true);
	}

	/**
	 * The script is an optional "use <db>" line followed by a db.runCommand(...) call carrying a
	 * createUser document.
	 */
	private String buildUserScript(String databaseName, Account account, boolean includeUseDirective) {
		StringBuilder sb = new StringBuilder();

		if (includeUseDirective) {
			sb.append("use ").append(databaseName).append('\n');
		}

		RootNode doc = buildCreateUserCommand(account);
		sb.append(wrapRunCommand(doc));
		return sb.toString();
	}

	private String wrapRunCommand(RootNode doc) {
		StringBuilder sb = new StringBuilder();
		sb.append("db.runCommand(");
		// compact() keeps the whole command document on a single line inside the runCommand call.
		String str = new DocumentFormatter()
				.compact()
				.format(doc).text;
		sb.append(str);
		sb.append(");");
		return sb.toString();
	}

	public String renameUserScript(String databaseName,
			Account account, String oldname) {
		StringBuilder sb = new StringBuilder();
		sb.append("use ").append(databaseName).append('\n');

		// If the name is unchanged, the script is a single updateUser. Otherwise it drops the old
		// name and creates the account under its new name. The second part omits the "use" line
		// because the script has already selected the database.
		if (account.getName().equals(oldname)) {
			RootNode doc = buildUpdateUserCommand(account);
			sb.append(wrapRunCommand(doc));
		} else {
			sb.append('\n');
			sb.append("// MongoDB doesn't support changing a user's name.\n");
			sb.append("// We therefore need to first delete the old user\n");
			sb.append("// and then add the user again under the new name.\n");
			sb.append('\n');
			sb.append("// 1. Remove user with old name\n");
			sb.append(wrapRunCommand(buildDropUserCommand(oldname)));
			sb.append("\n\n");
			sb.append("// 2. Now add the user again with the new name\n");
			sb.append(buildUserScript(databaseName, account, false));
		}

		return sb.toString();
	}

	/**
	 * UserCreateTask performs the creation and UserCreateCallback reports to onSuccess or
	 * onFailed; the account is passed to both.
	 */
	public void createUserAsync(OpenConnection connection,
			String databaseName, Account account, Function<Exception, Void> onFailed,
			Consumer onSuccess, UiExecutor executor) {
		TaskRunner.startOperation(new UserCreateTask(this, connection,
				databaseName, account), executor,
				new UserCreateCallback(this, onSuccess, onFailed, account));
	}

	public void createUser(OpenConnection connection,
			String databaseName, Account account) {
		MongoDatabase database = connection.getDatabase(databaseName);
		createUserOnDatabase(database, account);
	}

	public void updateUser(OpenConnection connection,
			String databaseName, Account account) {
		MongoDatabase database = connection.getDatabase(databaseName);
		updateUserOnDatabase(database, account);
	}

	/**
	 * The command field must come first, so createUser is added before the other fields.
	 */
	private RootNode buildCreateUserCommand(Account account) {
		RootNode doc = new RootNode();

		doc.addChild(new DocField("createUser", FieldType.STRING, account.getName()));
		addUserFields(doc, account);

		return doc;
	}

	/**
	 * Copies the top-level children of the custom data tree into an object node that keeps the
	 * tree's name; addUserFields renames it afterwards.
	 */
	private DocObject buildCustomDataDoc(RootNode sd) {
		DocObject result = new DocObject(sd.getName());

		for (DocField child : (List<DocField>) sd.getChildren()) {
			result.addChild(child);
		}

		return result;
	}

	/**
	 * Converts the RootNode command into a BSON Document, runs it on the primary, and throws
	 * IllegalArgumentException with the reply JSON when the reply is not ok.
	 */
	private void createUserOnDatabase(MongoDatabase database, Account account) {
		Logger.debug("adding user " + account.getName());

		RootNode command = buildCreateUserCommand(account);
		Document doc = CommandBuilder.toDocument(command);
		doc = database.runCommand(
				doc, ReadPreference.primary());

		if (!ResponseChecker.isOk(doc)) {
			throw new IllegalArgumentException(doc.toJson());
		}
	}

	public void renameUserAsync(OpenConnection connection,
			String databaseName, Account account, String oldName,
			Function<Exception, Void> onFailed, Consumer onSuccess,
			UiExecutor executor) {
		TaskRunner.startOperation(new UserRenameTask(this, connection,
				databaseName, account, oldName), executor,
				new UserRenameCallback(this, onSuccess, onFailed, account));
	}

	private RootNode buildUpdateUserCommand(Account account) {
		RootNode doc = new RootNode();

		doc.addChild(new DocField("updateUser", FieldType.STRING, account.getName()));
		addUserFields(doc, account);

		return doc;
	}

	/**
	 * Fields are added in this order: pwd, customData, roles. pwd takes the account's description
	 * value and is added only when that value is non-empty, so an update without one leaves the
	 * stored password as is.
	 */
	private void addUserFields(RootNode updateUserCommand, Account account) {
		if (!Strings.isNullOrEmpty(account.getDescription())) {
			updateUserCommand.addChild(new DocField("pwd", FieldType.STRING, account.getDescription()));
		}

		// The custom data document is always sent. buildCustomDataDoc reads its children, so the
		// account must hold a non-null document here.
		DocObject customDataNode = buildCustomDataDoc(account.getDocument());
		customDataNode.setName("customData");
		updateUserCommand.addChild(customDataNode);

		// Only the direct roles from getRoles are sent, as role and db pairs.
		updateUserCommand.addChild(buildRolesDoc(account.getRoles()));
	}

	private void updateUserOnDatabase(MongoDatabase database, Account account) {
		Logger.debug("Updating user " + account.getName());

		RootNode command = buildUpdateUserCommand(account);
		Document doc = CommandBuilder.toDocument(command);
		doc = database.runCommand(
				doc,
				ReadPreference.primary());

		if (!ResponseChecker.isOk(doc)) {
			throw new IllegalArgumentException(doc.toJson());
		}
	}

	/*
	 * Updates the list of roles for users which have one of the specified roles.
	 */
	public void updateRoleMembersAsync(OpenConnection connection,
			List users, List<Role> deletedRoles,
			Consumer<List> onSuccess, ResultCallback onFailed,
			UiExecutor executor) {
		// One-slot holder shared by the task and the callback. The shared accounts list is read by
		// the callback together with deletedRoles.
		Account[] userEventSource = new Account[] { null };
		ArrayList accounts = new ArrayList();

		TaskRunner.startOperation(new RoleMembersUpdateTask(this, users,
				connection, userEventSource, deletedRoles, accounts), executor, new RoleMembersUpdateCallback(
						this, accounts, deletedRoles, onFailed,
						userEventSource, onSuccess));
	}

	private RootNode buildDropUserCommand(String name) {
		RootNode doc = new RootNode();

		doc.addChild(new DocField("dropUser", FieldType.STRING, name));

		return doc;
	}

	/**
	 * Package-private so that code outside this class, in the same package, can drop a single
	 * user. It throws IllegalArgumentException when the reply is not ok.
	 */
	final void dropUserOnDatabase(MongoDatabase database, String name) {
		Logger.debug("dropping user " + name);

		RootNode command = buildDropUserCommand(name);
		Document doc = CommandBuilder.toDocument(command);
		doc = database.runCommand(
				doc,
				ReadPreference.primary());

		if (!ResponseChecker.isOk(doc)) {
			throw new IllegalArgumentException(doc.toJson());
		}
	}

	public void dropUsersAsync(OpenConnection connection,
			String databaseName, List users,
			Consumer onSuccess, ResultCallback onFailed,
			UiExecutor executor) {
		// As in updateRoleMembersAsync, the task and the callback share a one-slot account holder
		// and an accounts list.
		Account[] userEventSource = new Account[] { null };
		ArrayList accounts = new ArrayList();

		TaskRunner.startOperation(new UserDropTask(this, connection, databaseName,
				users, userEventSource, accounts), executor, new UserDropCallback(
						this, onFailed, accounts, userEventSource, onSuccess));
	}

	/**
	 * Updates the users held in the map 'users'. Each key in 'users' is the old
	 * name of each user. The value is the new Account.
	 * 
	 * @param connection The mongodb connection
	 * @param users A map where the key is the old name of each user and the value is
	 * the new Account
	 * @param onSuccess The task callback for success
	 * @param onFailed The task callback for errors
	 * @param executor The Executor
	 */
	public void updateUsersFromMapAsync(OpenConnection connection,
			Map users, Consumer<List> onSuccess,
			ResultCallback onFailed, UiExecutor executor) {
		ArrayList accounts = new ArrayList();
		// new Account[1] starts with a null slot, the same as the { null } holders above.
		Account[] userEventSource = new Account[1];
		TaskRunner.startOperation(new UsersUpdateTask(this, users, connection,
				userEventSource, accounts), executor, new UsersUpdateCallback(this, accounts,
						users, onFailed, userEventSource, onSuccess));
	}

	/**
	 * A null custom data document is shown as an empty JSON object spread over two lines;
	 * otherwise the document is formatted as multi-line JSON.
	 */
	public String formatCustomData(Account user) {
		if (user.getDocument() == null) {
			return "{\n}";
		}

		String str = new DocumentFormatter()
				.withFormat(ExportFormat.JSON_SIMPLE_MULTILINE)
				.format(user.getDocument()).text;
		return str;
	}

	/**
	 * Loads the grantees of the role (the users of its database that have it, with refresh those of
	 * every database); every call reads them anew.
	 */
	public void fetchRoleAsync(OpenConnection connection, Role role,
			boolean refresh, Consumer<List> onSuccess,
			BiConsumer<List, Throwable> onFailure, UiExecutor executor) {
		// The grantees list is filled by RoleFetchTask and then passed to onSuccess, or to
		// onFailure together with the exception.
		ArrayList grantees = new ArrayList();
		TaskRunner.startOperation(
			new RoleFetchTask(this, refresh, connection, role,
				grantees), executor, new RoleFetchCallback(this, onFailure, grantees,
						onSuccess));
	}

	/**
	 * Servers older than 2.6.0 get an empty list. For newer servers an action is listed when the
	 * server is at least its first version and, if it has an end version, that end is not before
	 * the server. With end 3.2, a 3.2 server still gets the action, while 3.4 does not.
	 */
	public List listAvailableActions(OpenConnection connection) {
		List actions;
		if (connection
				.isVersionAtLeast(MongoServerVersion.of(2, 6, 0))) {
			actions = new ArrayList(privilegeActions.size());
			for (Map.Entry<String, CollectionStats> pair : (Set<Map.Entry<String, CollectionStats>>) privilegeActions.entrySet()) {
				MongoServerVersion minVersion = (MongoServerVersion) pair.getValue().second;
				MongoServerVersion maxVersion = (MongoServerVersion) pair.getValue().third;
				if (connection.isVersionAtLeast(minVersion) && 
						(maxVersion == null || !maxVersion.isBefore(connection.getServerVersion()))) {
					actions.add(new Action(pair.getKey(), (String) pair.getValue().first));
				}
			}
		} else {
			actions = new ArrayList();
		}
		return actions;
	}

	/**
	 * Returns "" both for unknown action names and for entries whose description is null, so
	 * callers never get null.
	 */
	private String lookupActionDescription(String actionName) {
		String result = "";

		if (privilegeActions.get(actionName) == null) {
			return result;
		}

		result = (String) ((CollectionStats) privilegeActions.get(actionName)).first;
		if (result == null) {
			result = "";
		}

		return result;
	}

	/**
	 * createRole comes first, followed by the privileges and the direct sub-roles.
	 */
	private RootNode buildCreateRoleCommand(Role role) {
		RootNode doc = new RootNode();

		doc.addChild(new DocField("createRole", FieldType.STRING, role.getName()));
		addRoleFields(doc, role);

		return doc;
	}

	public void createRoleAsync(OpenConnection connection,
			Role role, Consumer<Role> onSuccess,
			BiConsumer<Role, Exception> onError, UiExecutor executor) {
		TaskRunner.startOperation(new RoleCreateTask(this, connection,
				role), executor, new RoleCreateCallback(this, onError, role,
						onSuccess));
	}

	/**
	 * Runs on the role's own database, which must already exist on the server; otherwise it throws
	 * RuntimeException. A reply that is not ok throws a checked Exception with the reply JSON. On
	 * success it returns the same role object.
	 */
	public Role createRole(OpenConnection connection, Role role) throws Exception {
		if (!connection.getDatabaseNames().contains(role.getDatabase())) {
			throw new RuntimeException("Role \"" + role.getName()
					+ "\" cannot be assigned, since it belongs to the database \""
					+ role.getDatabase() + "\", which does not exist on the target server.");
		}

		RootNode command = buildCreateRoleCommand(role);
		Document doc = CommandBuilder.toDocument(command);
		doc = connection.getDatabase(
				role.getDatabase()).runCommand(doc, ReadPreference.primary());

		if (!ResponseChecker.isOk(doc)) {
			throw new Exception(doc.toJson());
		}

		return role;
	}

	/**
	 * Uses the databaseName argument for the "use" line, which may differ from the role's own
	 * database.
	 */
	public String createRoleScript(String databaseName, Role role) {
		StringBuilder sb = new StringBuilder();
		sb.append("use ").append(databaseName).append('\n');
		sb.append(wrapRunCommand(buildCreateRoleCommand(role)));
		return sb.toString();
	}

	/**
	 * Package-private so that code outside this class can build the command directly. Like
	 * createRole, the whole privilege and role lists are sent.
	 */
	RootNode buildUpdateRoleCommand(Role role) {
		RootNode doc = new RootNode();

		doc.addChild(new DocField("updateRole", FieldType.STRING, role.getName()));
		addRoleFields(doc, role);

		return doc;
	}

	public void updateRoleAsync(OpenConnection connection,
			Role role, Consumer<Role> onSuccess,
			BiConsumer<Role, Exception> onError,
			UiExecutor executor) {
		TaskRunner.startOperation(new RoleUpdateTask(this, connection,
				role), executor, new RoleUpdateCallback(this, onError, role,
						onSuccess));
	}

	public String updateRoleScript(String databaseName, Role role) {
		StringBuilder sb = new StringBuilder();
		sb.append("use ").append(databaseName).append('\n');
		sb.append(wrapRunCommand(buildUpdateRoleCommand(role)));
		return sb.toString();
	}

	/**
	 * Mirrors parseResource: a cluster or anyResource resource sends only its flag, and any other
	 * resource sends both db and collection.
	 */
	private DocObject buildResourceDoc(ResourceId resourceId) {
		DocObject database = new DocObject("resource");
		if (resourceId.isCluster()) {
			database.addChild(new DocField("cluster", FieldType.BOOLEAN, true));
		} else if (resourceId.isAnyResource()) {
			database.addChild(new DocField("anyResource", FieldType.BOOLEAN, true));
		} else {
			database.addChild(new DocField("db", FieldType.STRING, resourceId.getDatabase()));
			database.addChild(new DocField("collection", FieldType.STRING, resourceId.getCollection()));
		}

		return database;
	}

	/**
	 * Array elements are named by their index, so two actions become fields "0" and "1" holding
	 * their names.
	 */
	private ArrayField buildActionsDoc(List<Action> actions) {
		ArrayField resourceDoc = new ArrayField("actions");
		for (int i = 0; i < actions.size(); i++) {
			Action action = actions.get(i);
			resourceDoc.addElement(new DocField(Integer.toString(i), FieldType.STRING, action.getName()));
		}
		return resourceDoc;
	}

	/**
	 * Only getPrivileges and getSubRoles are sent. Inherited privileges and inherited roles from
	 * rolesInfo are not part of the command.
	 */
	private void addRoleFields(RootNode roleNode, Role role) {
		roleNode.addChild(buildPrivilegesDoc(role.getPrivileges()));

		roleNode.addChild(buildRolesDoc(role.getSubRoles()));
	}

	private ArrayField buildPrivilegesDoc(List<PrivilegeGrant> list) {
		ArrayField resultNode = new ArrayField("privileges");
		list.forEach(it -> resultNode.addElement(buildPrivilegeDoc(it)));
		return resultNode;
	}

	private DocObject buildPrivilegeDoc(PrivilegeGrant privilege) {
		// Array elements need no field name, so the empty name is used, as for role entries below.
		DocObject resultNode = new DocObject("");

		resultNode.addChild(buildResourceDoc(privilege.getResource()));

		resultNode.addChild(buildActionsDoc(privilege.getEntries()));

		return resultNode;
	}

	/**
	 * Each role becomes a {role, db} object. An empty list still adds an empty "roles" array.
	 */
	private ArrayField buildRolesDoc(List<Role> roles) {
		ArrayField rolesNode = new ArrayField("roles");

		for (Role role : roles) {
			DocObject objectNode = new DocObject("");
			objectNode.addChild(new DocField("role", FieldType.STRING, role.getName()));
			objectNode.addChild(new DocField("db", FieldType.STRING, role.getDatabase()));
			rolesNode.addElement(objectNode);
		}

		return rolesNode;
	}

	public void dropRolesAsync(OpenConnection connection,
		List<Role> roles, Consumer successCallback,
		ResultCallback errorCallback,
		UiExecutor executor) {

		// RoleDropTask fills the shared accounts list and the one-slot role holder, and
		// RoleDropCallback reads both.
		ArrayList accounts = new ArrayList();
		Role[] roleEventSource = new Role[] { null };

		TaskRunner.startOperation(new RoleDropTask(this, roles,
				connection, roleEventSource, accounts),
				executor, new RoleDropCallback(this, errorCallback, accounts,
						roleEventSource, successCallback));
	}

	/**
	 * Runs dropRole on the role's own database. A reply that is not ok throws
	 * IllegalArgumentException with the reply JSON.
	 */
	public void dropRole(OpenConnection connection, Role role) {

		Document doc = connection.getDatabase(role.getDatabase()).runCommand(
				new Document("dropRole", role.getName()),
				ReadPreference.primary());

		if (!ResponseChecker.isOk(doc)) {
			throw new IllegalArgumentException(doc.toJson());
		}
	}

	/**
	 * Parses script text into a RootNode with the shared parser. Parse errors surface as
	 * JsonParseException2.
	 */
	public RootNode formatCommand(String script) throws JsonParseException2 {
		return commandFormatter.parse(script, true);
	}
}
