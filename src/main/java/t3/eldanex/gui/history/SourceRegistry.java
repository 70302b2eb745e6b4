/*
 * Keeps saved history resources split across five sources, each picking by query type the entries
 * of its own backing store and of one shared bookmark store. Resources outside any shared bookmark
 * live in the source's backend. Resources whose top-most ancestor folder stands for a shared
 * bookmark live in the bookmark store; that folder is found by walking parent ids through the root
 * (folder) source and looking it up in a static folder-to-bookmark map, which listAllResources
 * both reads and fills. Static batch operations (saving, copying, moving trees) group items by
 * resource type and hand each group to its source through sourceFor. They collect bookmark-bound
 * items in a per-call map and write those to the bookmark store at the end, while each source runs
 * its listeners after its own save succeeds.
 */
package t3.eldanex.gui.history;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BiConsumer;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.apache.commons.math3.util.Pair;

import t3.eldanex.gui.aggregation.bookmark.AggregationBookmarkStore;
import app.eldanex.gui.AggregationBookmarkType;
import t3.eldanex.gui.intellishell.IntelliShellBookmarkType;
import t3.eldanex.gui.intellishell.IntelliShellBookmarkStore;
import t3.eldanex.gui.sql.QueryBookmark;
import t3.eldanex.gui.sql.QueryBookmarkStore;
import app.sharing.Connection2;
import app.sharing.ConnectionType;
import app.sharing.QueryType;
import app.sharing.ResourceNode;
import app.sharing.ResourcePositionCache;
import t3.model.ShareBookmarkStore;
import app.sharing.ShareTarget;
import t3.model.cache.ContentCache;
import t3.sharing.service.InvitationService;
import app.share.ui.SharedItem;
import app.utils.NameUtils;
import t3.utils.collectionview.QueryBookmarkType;
import t3.utils.collectionview.SavedQueryStore;
import t3.utils.bookmark.BookmarkSaveState;

/**
 * Only the five static instances below exist, since the constructor is private; sourceFor maps a
 * query type to one of them.
 */
public class SourceRegistry {

    /**
     * Static map from the synthetic folder that stands for a shared bookmark to that bookmark,
     * shared by all five sources; registerBookmark is its only writer and nothing in this class
     * removes an entry.
     */
    private static final HashMap<FolderItem, ShareTarget> knownSources = new HashMap<>();

    /**
     * The root source is the folder kind; its listAllResources also puts the local root folder and
     * the bookmark folders in front of its entries. The constructor must not touch bookmarkStore,
     * which is initialized after these five fields.
     */
    public static final SourceRegistry rootSource = new SourceRegistry(LocalBookmarkStore::getInstance, FolderItem.getFolderType());
    public static final SourceRegistry fileSource = new SourceRegistry(SavedQueryStore::getInstance, QueryBookmarkType.getType());
    public static final SourceRegistry archiveSource = new SourceRegistry(QueryBookmarkStore::getInstance, QueryBookmark.sqlQueryType());
    public static final SourceRegistry cacheSource = new SourceRegistry(IntelliShellBookmarkStore::getInstance, IntelliShellBookmarkType.getType());
    public static final SourceRegistry remoteSource = new SourceRegistry(AggregationBookmarkStore::getInstance, AggregationBookmarkType.getType());
    /**
     * Resolved through getBackend on every use, so each call sees whatever instance the store's
     * getInstance returns at that moment.
     */
    private final Supplier<BookmarkStore> ownerSupplier;
    /**
     * Query type this source owns; backend and shared-bookmark entries are listed only when their
     * resource type equals it.
     */
    private final QueryType sourceKind;

    /**
     * Shared store for resources that sit inside a shared bookmark, keyed by ShareTarget and used
     * by every source.
     */
    private static final ShareBookmarkStore bookmarkStore = new ShareBookmarkStore(ConnectionType.BOOKMARK);
    /**
     * Insertion-ordered set, so listeners run in the order added and adding the same Runnable
     * twice has no effect.
     */
    private final Set<Runnable> listeners = new LinkedHashSet<>();

    private SourceRegistry(Supplier<BookmarkStore> ownerSupplier, QueryType sourceKind) {
        this.ownerSupplier = ownerSupplier;
        this.sourceKind = sourceKind;
    }

    /**
     * Fetched from the LocalBookmarkStore singleton on each call; containsUuid, findByUuid,
     * hasResource and listAllResources compare against this folder.
     */
    public static FolderItem getRootNode() {
        return LocalBookmarkStore.getInstance().getLocalFolder();
    }

    /**
     * Returns the UUID of the root folder source ({@link #getRootNode()}).
     */
    public static UUID getRootId() {
        return getRootNode().getId();
    }

    /**
     * Checks only the root folder and the bookmark folders already registered in knownSources;
     * ordinary resources are not searched.
     */
    public static boolean containsUuid(UUID uuidValue) {
        if (uuidValue == null) return false;

        if (getRootId().equals(uuidValue)) {
            return true;
        }
        return knownSources.keySet().stream()
                .anyMatch(f -> f.getId().equals(uuidValue));
    }

    private BookmarkStore getBackend() {
        return ownerSupplier.get();
    }

    /**
     * Lists all resources sorted by last used on top
     */
    public List<Connection2> listSortedResources() {
        // listAllResources builds a new list on each call, so sorting it in place touches no
        // store. The comparator swaps its arguments, so a resource used later comes before one
        // used earlier.
        var list = listAllResources();
        list.sort((x, y) -> y.getNode().getLastUsed().compareTo(x.getNode().getLastUsed()));
        return list;
    }

    /**
     * Each node is resolved through ContentCache; nodes for which it returns null are dropped, and
     * the result is an unmodifiable list from Stream.toList.
     */
    private List<AbstractHistoryItem> toCachedResources(List<Connection2> nodes) {
        return nodes.stream().map(
                        ContentCache.INSTANCE::ensureResourceContentIsCached)
                .filter(Objects::nonNull).map(x -> (AbstractHistoryItem) x.getItem()).toList();
    }

    /**
     * Finds the resource of this source having the given id
     */
    public AbstractHistoryItem findByUuid(UUID uid) {
        if (uid == null) return null;
        // For the folder source the root folder and the registered bookmark folders are returned
        // as they are, without going through ContentCache.
        if (FolderItem.getFolderType().equals(sourceKind)) {
            if (Objects.equals(uid, getRootId())) {
                return getRootNode();
            }
            // look for bookmarks with that object id
            for (var source : knownSources.keySet()) {
                if (Objects.equals(uid, source.getId())) {
                    return source;
                }
            }
        }
        // Linear search over listAllResources, which registers bookmarks again as a side effect; a
        // found node whose content cannot be cached yields null, the same as no match.
        var resNode = findNodeByKey(uid.toString());
        if (resNode != null) {
            var cachedObj = ContentCache.INSTANCE.ensureResourceContentIsCached(resNode);
            if (cachedObj != null) {
                return (AbstractHistoryItem) cachedObj.getItem();
            }
            return null;
        }
        return null;
    }

    private static ShareTarget findBookmarkOf(AbstractHistoryItem link) {
        return findBookmarkFor(link.getHolder());
    }

    /**
     * Same as findBookmarkOf, but folder nodes among otherNodes also count as ancestors, so items
     * saved in one batch can place each other inside a bookmark before any of them is stored.
     */
    private static ShareTarget findBookmarkWith(AbstractHistoryItem link, Collection<AbstractHistoryItem> otherNodes) {
        return findBookmarkIn(link.getHolder(), otherNodes.stream().map(
                ResourceNode::getHolder).toList());
    }

    private static ShareTarget findBookmarkFor(Connection2 resource) {
        return findBookmarkIn(resource, Collections.emptyList());
    }

    /**
     * Finds the bookmark owning the top-most folder above the resource;
     * folders among the other nodes are considered too
     */
    private static ShareTarget findBookmarkIn(Connection2 resource, Collection<Connection2> otherNodes) {
        if (resource.getNode().getParentIdString() == null) {
            return null; // top-level resources are not inside a bookmark
        }
        // Candidate ancestors are every root-source node by id string, plus the folders from
        // otherNodes; a later put with the same id replaces the earlier one.
        var resPool = new HashMap<String, Connection2>();
        rootSource.listAllResources().forEach(x -> resPool.put(x.getNode().getIdString(), x));
        otherNodes.forEach(x -> {
            if (x.getNode().isFolder()) {
                resPool.put(x.getNode().getIdString(), x);
            }
        });

        // Example: resource in folder B, B in folder A, A top-level; res becomes B, then A, and
        // the loop stops at A. If a parent id is missing from the pool, res becomes null and so
        // does the result.
        var res = resPool.get(resource.getNode().getParentIdString());

        while (res != null) { // walk up to the top-most folder
            if (res.getNode().getParentIdString() != null) {
                res = resPool.get(res.getNode().getParentIdString());
            } else {
                break;
            }
        }
        if (res == null) {
            return null;
        }
        // The top-most folder is matched to a bookmark by id string against the registered
        // folders, so only folders made by registerBookmark resolve to a ShareTarget; any other
        // top folder gives null.
        String registryUuid = res.getNode().getIdString();
        return knownSources.entrySet().stream()
                .filter(entry -> entry.getKey().getId().toString().equals(registryUuid))
                .findFirst().map(Map.Entry::getValue).orElse(null);
    }

    /**
     * Whether a resource with the given id exists in this source
     */
    public boolean hasResource(UUID uid) {
        // uid must not be null: past the folder checks it is turned into a string.
        if (FolderItem.getFolderType().equals(sourceKind)) {
            if (Objects.equals(uid, getRootId())) {
                return true;
            }
            // look for bookmarks with that object id
            for (var source : knownSources.keySet()) {
                if (Objects.equals(uid, source.getId())) {
                    return true;
                }
            }
        }
        // The shared bookmark store is searched by id string, then the backend's copied entries;
        // unlike listAllResources, neither step filters by this source's query type.
        if (bookmarkStore.findByIdString(uid.toString()) != null) {
            return true;
        }
        var resources = getBackend().copyEntries();
        for (var candidate : resources) {
            if (Objects.equals(uid, candidate.getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * To use only for a single resource update
     */
    public static boolean attachResource(AbstractHistoryItem resource, boolean isBookmark) {
        // Saves one resource through partitionResources, which routes it to its source's backend
        // or to its bookmark. On success the saved item's siblings across all sources are loaded
        // in tree order, its holder is appended last and the new order is handed to
        // ResourcePositionCache.
        if (resource == null) return false;

        var saved = partitionResources(List.of(resource));
        if (!saved.isEmpty()) {
            var temp = saved.get(0);
            var relatedNodes = childrenOf(temp.getParentId());
            var details = temp.getHolder();
            if (details != null) {
                // The invitation goes to the holder's owner only when isBookmark is set and the
                // resource resolves to a bookmark.
                if (findBookmarkOf(resource) != null &&
                        isBookmark) {
                    // resource is already inside a bookmark
                    InvitationService.sendInvitation(details.getOwner(), details.getObjectId().toHexString());
                }
                relatedNodes.add(details);
                ResourcePositionCache.INSTANCE.setResourcesPositionOnTree(relatedNodes);
            }
        }
        return !saved.isEmpty();
    }


    /**
     * Groups the links by resource type and lets each type's source put its items outside a
     * bookmark into its backend, while items inside one are gathered in temp. Those are then added
     * per bookmark, and a group whose addEntries fails is left out of the result. The whole links
     * collection goes to each source so that folders in the batch count as ancestors.
     */
    private static List<AbstractHistoryItem> partitionResources(Collection<AbstractHistoryItem> links) {
        var temp = new HashMap<ShareTarget, List<AbstractHistoryItem>>();
        var sources = new HashMap<QueryType, List<AbstractHistoryItem>>();
        for (var child : links) {
            sources.putIfAbsent(child.getResourceType(),
                    new ArrayList<>());
            sources.get(child.getResourceType()).add(child);
        }
        List<AbstractHistoryItem> attached = new ArrayList<>();
        for (var st : sources.entrySet()) {
            attached.addAll(sourceFor(st.getKey()).collectOrphans(
                    st.getValue(), links, temp));
        }
        for (var tw : temp.entrySet()) {
            var bookmark = tw.getKey();
            var resources = tw.getValue();
            if (bookmarkStore.addEntries(bookmark, resources)) {
                attached.addAll(resources);
            }
        }
        return attached;
    }

    /**
     * Items with no bookmark, even counting allNew's folders, go to this backend via addOrReplace
     * and are returned when that succeeds; the rest are appended to temp under their bookmark for
     * the caller to store. Listeners run only if a backend write succeeded.
     */
    private List<AbstractHistoryItem> collectOrphans(Collection<AbstractHistoryItem> items, Collection<AbstractHistoryItem> allNew, Map<ShareTarget, List<AbstractHistoryItem>> temp) {
        List<AbstractHistoryItem> attachedToBookmarks = new ArrayList<>();
        if (items == null || items.isEmpty()) return attachedToBookmarks;

        for (var child : items) {
            var bookmark = findBookmarkWith(child, allNew);
            if (bookmark == null) {
                if (getBackend().addOrReplace(child)) {
                    attachedToBookmarks.add(child);
                }
            } else {
                temp.putIfAbsent(bookmark,
                        new ArrayList<>());
                temp.get(bookmark).add(child);
            }
        }
        if (!attachedToBookmarks.isEmpty()) {
            notifyListeners();
        }
        return attachedToBookmarks;
    }

    /**
     * Replaces the original resource by the updated one in its container,
     * moving it between bookmarks when needed
     */
    public BookmarkSaveState updateResource(AbstractHistoryItem original, AbstractHistoryItem updated) {
        // The bookmark of each version picks the case: neither in a bookmark, entering one,
        // leaving one, or both in one.
        boolean saved;
        var resourceBookmark = findBookmarkOf(original);
        var updatedBookmark = findBookmarkOf(updated);
        if (resourceBookmark == null &&
                updatedBookmark == null) {
            saved = getBackend().replaceEntry(original, updated);
        } else if (resourceBookmark == null) {
            // the resource moves into a bookmark
            updated = (AbstractHistoryItem) updated.newInstance();
            saved = bookmarkStore.addEntries(updatedBookmark, List.of(updated));
            if (saved) {
                getBackend().removeEntries(List.of(original));
            }
        } else if (updatedBookmark == null) {
            // Leaving a bookmark: the new instance is written to the backend first, and only on
            // success is updateEntries called on the old bookmark with the original holder.
            updated = (AbstractHistoryItem) updated.newInstance();
            saved = getBackend().addOrReplace(updated);
            if (saved) {
                bookmarkStore.updateEntries(resourceBookmark, List.of(original.getHolder()));
            }
        } else {
            // Same bookmark, compared by object id: the original holder takes the updated item and
            // its entry is replaced inside that bookmark.
            if (resourceBookmark.getObjectId().equals(updatedBookmark.getObjectId())) {
                var connection = original.getHolder();
                connection.setItem(updated);
                bookmarkStore.replaceEntries(updatedBookmark, List.of(connection));
                saved = true;
            } else {
                // Different bookmarks: add to the new one, then, only if that succeeded, call
                // updateEntries on the old one with the original holder.
                updated = (AbstractHistoryItem) updated.newInstance();
                saved = bookmarkStore.addEntries(updatedBookmark, List.of(updated));
                if (saved) {
                    bookmarkStore.updateEntries(resourceBookmark, List.of(original.getHolder()));
                }
            }
        }
        // Listeners run once per successful save; an unsaved update returns BOOKMARK_NOT_SAVED
        // without notifying.
        if (saved) {
            notifyListeners();
        }
        if (saved) {
            return BookmarkSaveState.isEdited(original, updated);
        }
        return BookmarkSaveState.BOOKMARK_NOT_SAVED;
    }

    public static Connection2 parseResource(String content) {
        // content must be a UUID string, otherwise UUID.fromString throws
        // IllegalArgumentException; the node comes back raw, without ContentCache.
        var resourceUuid = UUID.fromString(content);
        return findAnyBookmark(resourceUuid);
    }

    /**
     * Find a resource having a UUID over all the sources defined
     */
    public static AbstractHistoryItem findAnyResource(UUID uuid) {
        // Sources are tried in a fixed order (root, file, cache, remote, archive) and the first
        // hit wins, so an id present in two sources resolves to the earlier one.
        var res = rootSource.findByUuid(uuid);
        if (res == null) {
            res = fileSource.findByUuid(uuid);
        }
        if (res == null) {
            res = cacheSource.findByUuid(uuid);
        }
        if (res == null) {
            res = remoteSource.findByUuid(uuid);
        }
        if (res == null) {
            res = archiveSource.findByUuid(uuid);
        }
        return res;
    }

    public static Connection2 findAnyBookmark(UUID uuid) {
        // Same order as findAnyResource, but returns the raw Connection2 from listAllResources.
        var res = rootSource.findNodeById(uuid);
        if (res == null) {
            res = fileSource.findNodeById(uuid);
        }
        if (res == null) {
            res = cacheSource.findNodeById(uuid);
        }
        if (res == null) {
            res = remoteSource.findNodeById(uuid);
        }
        if (res == null) {
            res = archiveSource.findNodeById(uuid);
        }
        return res;
    }

    /**
     * Any type matching none of root, remote, file or archive falls through to cacheSource.
     */
    public static SourceRegistry sourceFor(QueryType queryType) {
        if (rootSource.sourceKind.equals(queryType)) {
            return rootSource;
        }
        if (remoteSource.sourceKind.equals(queryType)) {
            return remoteSource;
        }
        if (fileSource.sourceKind.equals(queryType)) {
            return fileSource;
        }
        if (archiveSource.sourceKind.equals(queryType)) {
            return archiveSource;
        }
        return cacheSource;
    }

    /**
     * Groups by each node's resource type, the node cast to AbstractHistoryItem, and lets each
     * source handle its group; bookmarked items gathered in temp are then passed to updateEntries
     * per bookmark. The result is true if any backend removal or any bookmark update reported
     * success.
     */
    public static boolean saveResources(Collection<Connection2> shared) {
        var temp = new HashMap<ShareTarget, List<Connection2>>();
        var sources = new HashMap<QueryType, List<Connection2>>();
        for (var child : shared) {
            sources.putIfAbsent(((AbstractHistoryItem) child.getNode()).getResourceType(), new ArrayList<>());
            sources.get(((AbstractHistoryItem) child.getNode()).getResourceType()).add(child);
        }
        boolean saved = false;
        for (var st : sources.entrySet()) {
            saved |= sourceFor(st.getKey()).persistBatch(st.getValue(), temp);
        }
        for (var tw : temp.entrySet()) {
            var bookmark = tw.getKey();
            var resources = tw.getValue();
            saved |= bookmarkStore.updateEntries(bookmark, resources);
        }
        return saved;
    }

    /**
     * An empty or null batch returns false at once, which also ends the folder recursion below.
     */
    private boolean persistBatch(Collection<Connection2> links, Map<ShareTarget, List<Connection2>> temp) {
        if (links == null || links.isEmpty()) return false;

        // For the folder source, first gathers every folder below the given ones. It then runs
        // persistBatch on each other source for resources whose parent is one of those folders or
        // the given ones, and finally on the nested folders themselves. Only the temp entries of
        // these calls matter; their return values are ignored.
        if (sourceKind.equals(rootSource.sourceKind)) {
            // for folder bookmarks we need also resources that might exist
            // in different sources inside

            var nodes = links.stream().map(link -> {
                // root source keeps the folder bookmarks
                return rootSource.listChildrenOf(
                        UUID.fromString(link.getNode().getIdString()), true);
            }).flatMap(Collection::stream).collect(Collectors.toSet());

            var uuids = nodes.stream().map(node -> {
                        return node.getNode().getIdString();
                    })
                    .collect(Collectors.toSet());
            uuids.addAll(links.stream().map(c -> c.getNode().getIdString()).toList());

            remoteSource.persistBatch(remoteSource.listAllResources().stream().filter(x -> {
                return uuids.contains(x.getNode().getParentIdString());
            }).toList(), temp);

            fileSource.persistBatch(fileSource.listAllResources().stream().filter(x -> {
                return uuids.contains(x.getNode().getParentIdString());
            }).toList(), temp);
            archiveSource.persistBatch(archiveSource.listAllResources().stream().filter(x -> {
                return uuids.contains(x.getNode().getParentIdString());
            }).toList(), temp);
            cacheSource.persistBatch(cacheSource.listAllResources().stream().filter(x -> {
                return uuids.contains(x.getNode().getParentIdString());
            }).toList(), temp);
            rootSource.persistBatch(nodes, temp);
        }
        // Each link outside any bookmark is removed from this source's backend; a link inside one
        // is queued in temp for the caller to store in the bookmark. The return value and the
        // listener call reflect only the backend removal.
        List<AbstractHistoryItem> links2delete = new ArrayList<>();
        links.forEach(c -> {
            var bookmark = findBookmarkFor(c);
            if (bookmark == null) {
                links2delete.add((AbstractHistoryItem) c.getItem());
                return;
            }
            temp.putIfAbsent(bookmark, new ArrayList<>());
            temp.get(bookmark).add(c);
        });
        var saved = getBackend().removeEntries(links2delete);
        if (saved) {
            notifyListeners();
        }
        return saved;
    }

    /**
     * Returns all resources available
     */
    public static List<Connection2> allResources() {
        // Order is remote, file, archive, cache, root, so root-source folders come last.
        List<Connection2> temp = new ArrayList<>();
        temp.addAll(remoteSource.listAllResources());
        temp.addAll(fileSource.listAllResources());
        temp.addAll(archiveSource.listAllResources());
        temp.addAll(cacheSource.listAllResources());
        temp.addAll(rootSource.listAllResources());
        return temp;
    }

    /**
     * Siblings across all five sources, ordered by ResourcePositionCache's comparator; a null
     * parentUuid selects top-level nodes via Objects.equals.
     */
    private static List<Connection2> childrenOf(UUID parentUuid) {
        return allResources().stream()
                .filter(x -> Objects.equals(x.getParentId(), parentUuid))
                .sorted(ResourcePositionCache.INSTANCE.getComparator())
                .collect(Collectors.toList());
    }

    /**
     * Direct children of uuid in this source only, resolved through ContentCache; a null uuid
     * lists top-level entries.
     */
    public List<AbstractHistoryItem> listChildren(UUID uuid) {
        return toCachedResources(listChildrenOf(uuid, false));
    }

    // ---------------------- INTERNALS ----------------------//


    /**
     * Resources of one part of tree that are not being part of a folder type
     */
    private static Set<AbstractHistoryItem> subtractOwned(Set<FolderItem> folders, Set<AbstractHistoryItem> resources) {
        // Folders are skipped outright, since rebuildTree handles them as separate entries; any
        // other resource is kept only when isUnderAny finds none of the given folders above it.
        var owned = new HashSet<AbstractHistoryItem>();
        for (var resource : resources) {
            if (resource instanceof FolderItem) {
                // should remove folder bookmarks, if any, in any nested hierarchy
                // as such should be also copied
                continue;
            }
            if (!isUnderAny(resource, folders)) {
                owned.add(resource);
            }
        }
        return owned;
    }

    /**
     * Walks up from the resource's parent through root-source nodes; each non-top ancestor is
     * checked on the way, and the top-most one decides the result. Example: resource in P, P in Q,
     * Q top-level, folders {Q}: P is not in the set, the walk moves to Q, which has no parent and
     * is in the set, giving true. A missing ancestor ends the walk with false.
     */
    private static boolean isUnderAny(AbstractHistoryItem resource, Set<FolderItem> folders) {
        var pid = resource.getParentId();
        if (pid == null) return false; // no parents anymore for this one!
        var folderIds = folders.stream().map(ResourceNode::getId).map(UUID::toString).toList();

        var resource_registry = new HashMap<String, Connection2>();
        rootSource.listAllResources().forEach(x -> resource_registry.put(x.getNode().getIdString(), x));

        var targetNode = resource_registry.get(resource.getParentId().toString());
        while (targetNode != null) {
            if (targetNode.getNode().getParentIdString() != null) {
                if (folderIds.contains(targetNode.getNode().getIdString())) {
                    return true;
                }
                targetNode = resource_registry.get(targetNode.getNode().getParentIdString());
            } else {
                return folderIds.contains(targetNode.getNode().getIdString());
            }
        }
        return false;
    }

    /**
     * Drops every folder lying below another folder of the set, so only top-most selections remain
     * and copyNode reaches the nested ones by recursion. Removals are gathered first and applied
     * after the loop, so the set is not changed while being iterated. The set is changed in place;
     * rebuildTree passes a map's keySet, so the matching map entries go too.
     */
    private static void removeDescendants(Set<FolderItem> folders) {
        var removingFolders = new ArrayList<AbstractHistoryItem>();
        folders.forEach(f -> {
            var descendants = rootSource.collectDescendants(f.getId());
            descendants.forEach(d -> {
                if (folders.contains(d)) {
                    removingFolders.add(d);
                }
            });
        });
        folders.removeAll(removingFolders);
    }

    private List<AbstractHistoryItem> collectDescendants(UUID resourceId) {
        List<AbstractHistoryItem> result = new ArrayList<>();
        collectDescendantsInto(resourceId, result);
        return result;
    }

    /**
     * Adds this source's children of resourceId, then recurses into the folders the root source
     * lists under it; called on rootSource, both steps read the folder source, so the result holds
     * all folders below resourceId.
     */
    private void collectDescendantsInto(UUID resourceId, List<AbstractHistoryItem> result) {
        if (resourceId == null)
            return;
        result.addAll(listChildren(resourceId));
        List<FolderItem> children = (List<FolderItem>) (List<?>) rootSource.listChildren(resourceId);
        for (FolderItem childResource : children) {
            collectDescendantsInto(childResource.getId(), result);
        }
    }

    /**
     * Builds a fresh list on each call: for the folder source the root folder first, then backend
     * entries of this source's kind, then, for each shared bookmark, its entries of this kind.
     * Every bookmark is registered on each call, which may add its folder to knownSources and set
     * the parent of parentless entries, so listing writes shared state. Only the folder source
     * lists the bookmark folders themselves.
     */
    public List<Connection2> listAllResources() {
        var result = new ArrayList<Connection2>();
        if (FolderItem.getFolderType().equals(sourceKind)) {
            // bring the root folder resource on the top
            // in order to fill the tree
            result.add(getRootNode().getHolder());
        }
        getBackend().copyEntries().stream()
                .map(ResourceNode::getHolder)
                .filter(x -> sourceKind.equals(((AbstractHistoryItem) x.getNode()).getResourceType()))
                .forEach(result::add);
        bookmarkStore.entries().forEach((bookmark, items) -> {
            // not all content of the view needs to be loaded
            // only the ones having proper source kinds
            var nested = items.stream()
                    .filter(x -> sourceKind.equals(((AbstractHistoryItem) x.getNode()).getResourceType()))
                    .toList();
            var node = registerBookmark(bookmark, nested);
            if (FolderItem.getFolderType().equals(sourceKind)) {
                result.add(node.getHolder());
            }
            result.addAll(nested);
        });
        return result;
    }

    /**
     * Should find unique Node items entities based by id
     */
    private Connection2 findNodeById(UUID uid) {
        return findNodeByKey(uid.toString());
    }

    /**
     * First node whose id string equals keyUuid, or null; each call rebuilds the full listing.
     */
    private Connection2 findNodeByKey(String keyUuid) {
        return listAllResources().stream().filter(x -> x.getNode().getIdString().equals(keyUuid))
                .findFirst().orElse(null);
    }

    /**
     * A null uuid matches only nodes with no parent, so null means top level; otherwise the string
     * forms are compared.
     */
    private static boolean sameId(UUID uuidValue, String nodeParentId) {
        if (uuidValue == null) {
            return nodeParentId == null;
        }
        return Objects.equals(uuidValue.toString(), nodeParentId);
    }

    /**
     * Direct children of parentId in this source. With asc, each root-source folder under parentId
     * is appended, followed by the asc listing below it; for rootSource itself those folders are
     * listed by both passes.
     */
    private List<Connection2> listChildrenOf(UUID parentId, boolean asc) {
        var resources = listAllResources();
        List<Connection2> children = new ArrayList<>();
        resources.stream().filter(we -> sameId(parentId, we.getNode().getParentIdString()))
                .forEach(children::add);

        if (asc) {
            var oc_registry = rootSource.listAllResources().stream().filter(we -> sameId(parentId, we.getNode().getParentIdString()));
            oc_registry.forEach(x -> {
                children.add(x);
                children.addAll(listChildrenOf(UUID.fromString(x.getNode().getIdString()), true));
            });
        }
        return children;
    }

    /**
     * Copies a folder within the root source under a unique name; with isCopy its
     * content is copied too, otherwise the existing folder is replaced by the copy.
     */
    private static Map<AbstractHistoryItem, AbstractHistoryItem> copyNode(FolderItem fl, UUID parentId,
                                                                          boolean isCopy,
                                                                          List<String> foldersScope,
                                                                          BiConsumer<Pair<AbstractHistoryItem, Boolean>,
                                                                                  Pair<AbstractHistoryItem, Boolean>> handler, AtomicBoolean saved) {
        // Names taken in this call go into foldersScope so sibling copies made together get
        // distinct names; subfolders start a fresh scope because they sit under a new parent.
        var oldToNewNodes = new LinkedHashMap<AbstractHistoryItem, AbstractHistoryItem>();
        var copy = fl.duplicate();
        if (parentId != null) {
            copy.setParentId(parentId);
        }
        copy.setName(uniqueName(rootSource, copy, parentId, false, foldersScope, null));
        foldersScope.add(copy.getName());
        if (isCopy) {
            var children = collectChildren(fl);
            // Non-folder children come from the four other sources through collectChildren and are
            // rebuilt under the copy's id with isCopy true; folder children come from the root
            // source and are copied recursively.
            var nodes = rootSource.listChildren(fl.getId());
            // make pairs for the folder
            oldToNewNodes.put(fl, copy);
            // The pairs are only collected here; saving happens when rebuildTree passes the map's
            // values to partitionResources, and the handler is called there.
            oldToNewNodes.putAll(buildNodes(children, copy.getId(), new HashMap<>(), true, saved));
            var newScope = new ArrayList<String>();
            nodes.forEach(x -> {
                var copied = copyNode((FolderItem) x, copy.getId(), true, newScope, handler, saved);
                oldToNewNodes.putAll(copied);
            });
        } else {
            // going to replace the existing one
            copy.setId(fl.getId());
            var res = rootSource.updateResource(fl, copy);
            saved.set(saved.get() && res.isSaved());
            handler.accept(new Pair<>(fl, false), new Pair<>(copy, res.isSaved()));
        }
        return oldToNewNodes;
    }

    /**
     * Non-folder children of fl from the file, remote, archive and cache sources, resolved through
     * ContentCache; the root source is left out, so subfolders are not included.
     */
    public static List<AbstractHistoryItem> collectChildren(FolderItem fl) {
        var childSet = new ArrayList<AbstractHistoryItem>();
        childSet.addAll(fileSource.listChildren(fl.getId()));
        childSet.addAll(remoteSource.listChildren(fl.getId()));
        childSet.addAll(archiveSource.listChildren(fl.getId()));
        childSet.addAll(cacheSource.listChildren(fl.getId()));
        return childSet;
    }

    /**
     * Duplicates the given resources under their current parents
     */
    public static List<AbstractHistoryItem> rebuildFromCollection(Collection<AbstractHistoryItem> resources) {
        // The bookmark of an arbitrary element serves as the reference for all of them; with
        // isDuplicate true every item is copied, not moved. The handler does nothing and the saved
        // flag is not read afterwards.
        if (resources.isEmpty()) return Collections.emptyList();

        var bookmarkRef = findBookmarkOf(resources.stream().findAny().get());
        var typedModel = new HashMap<AbstractHistoryItem, UUID>();
        resources.forEach(x -> typedModel.put(x, x.getParentId()));
        return rebuildTree(typedModel, null, bookmarkRef, (x, y) -> {
        }, new HashMap<>(), true, new AtomicBoolean());
    }

    /**
     * Null means outside any bookmark: two nulls count as the same place, exactly one null as
     * different, and two bookmarks differ when their object ids differ.
     */
    private static boolean bookmarksDiffer(ShareTarget origin, ShareTarget dest) {
        // neither side is inside a bookmark
        if (origin == null && dest == null) {
            return false;
        }
        if (origin != null && dest == null) {
            return true;
        }
        if (origin == null) {
            return true;
        }
        return !origin.getObjectId().equals(dest.getObjectId());
    }

    /**
     * Copies or moves the given resources (mapped to their parent ids) into the tree and saves them
     */
    public static List<AbstractHistoryItem> rebuildTree(Map<AbstractHistoryItem, UUID> typedModel,
                                                        UUID parentNode, ShareTarget rootBookmark,
                                                        BiConsumer<Pair<AbstractHistoryItem, Boolean>,
                                                                Pair<AbstractHistoryItem, Boolean>> handler,
                                                        Map<UUID, UUID> pairBucket,
                                                        boolean isDuplicate, AtomicBoolean saved) {
        // Folders keep their own parent unless parentNode is given, which moves every top-level
        // target under it.
        var docks = new HashMap<FolderItem, UUID>();
        new HashMap<>(typedModel).forEach((item, parent) -> {
            if (item.isFolder()) {
                docks.put((FolderItem) item, parentNode != null ? parentNode : parent);
            }
        });
        // Non-folder items under a selected folder are left to that folder's copy; only the others
        // get their own entry.
        var orphans = subtractOwned(docks.keySet(), typedModel.keySet());
        var entities = new HashMap<AbstractHistoryItem, UUID>();
        new HashMap<>(typedModel).forEach((item, parent) -> {
            if (orphans.contains(item)) {
                entities.put(item, parentNode != null ? parentNode : parent);
            }
        });
        // will make the remaining folder packs to be copied
        removeDescendants(docks.keySet());
        var finals = new LinkedHashMap<AbstractHistoryItem, AbstractHistoryItem>();
        var foldersScope = new ArrayList<String>();
        // An item is copied when its bookmark differs from rootBookmark, when duplicating, or when
        // it is not read-only; otherwise it is updated in place. Example: a read-only folder in
        // the same bookmark with isDuplicate false is moved, not copied.
        docks.forEach((folder, parent) -> {
            finals.putAll(copyNode(folder, parent, bookmarksDiffer(findBookmarkOf(folder), rootBookmark) || isDuplicate || !folder.isReadOnly(), foldersScope, handler, saved));
        });
        entities.forEach((resource, parent) -> {
            var bookmark = findBookmarkOf(resource);
            var copy = bookmarksDiffer(bookmark, rootBookmark);
            finals.putAll(buildNodes(List.of(resource), parent, pairBucket, copy || isDuplicate || !resource.isReadOnly(), saved));
        });
        // finals holds only copies, saved together here. The original's flag is true only for a
        // saved read-only item under a non-duplicate call; the copy's flag says whether it was
        // saved. saved only ever goes from true to false, so a caller wanting an overall result
        // starts it at true.
        var allSaved = partitionResources(finals.values());
        finals.forEach((original, copy) -> {
            boolean isSaved = allSaved.contains(copy);
            saved.set(saved.get() && isSaved);
            handler.accept(new Pair<>(original, isSaved && !isDuplicate && original.isReadOnly()), new Pair<>(copy, isSaved));
        });
        return allSaved;
    }

    private static Map<AbstractHistoryItem, AbstractHistoryItem> buildNodes(List<AbstractHistoryItem> resources,
                                                                            UUID parentId, Map<UUID, UUID> pairBucket,
                                                                            boolean isCopy, AtomicBoolean saved) {
        // With isCopy each resource gets newInstance() and is returned paired with its original
        // for the caller to save; otherwise copy() replaces the original at once through its own
        // source's updateResource and nothing is returned for it.
        var oldToNewNodes = new LinkedHashMap<AbstractHistoryItem, AbstractHistoryItem>();
        // Names given in this call are tracked per (resource type, parent) pair, so two items
        // landing in the same folder do not collide; pairBucket can name, per resource id, one
        // node left out of the name check.
        var registry = new HashMap<Pair<?, UUID>, List<String>>();

        resources.forEach(resource -> {
            var copy = (AbstractHistoryItem) (isCopy ? resource.newInstance() : resource.copy());
            if (parentId != null) {
                copy.setParentId(parentId);
            }
            var pair = Pair.create(copy.getResourceType(), copy.getParentId());
            UUID root = null;
            if (pairBucket.containsKey(resource.getId())) {
                root = pairBucket.get(resource.getId());
            }
            copy.setName(uniqueName(copy.getResource(), copy, parentId, isCopy, registry.computeIfAbsent(pair, k -> new ArrayList<>()), root));
            registry.get(pair).add(copy.getName());
            if (isCopy) {
                oldToNewNodes.put(resource, copy);
            } else {
                var result = resource.getResource().updateResource(resource, copy);
                saved.set(saved.get() && result.isSaved());
            }
        });
        return oldToNewNodes;
    }

    private static String uniqueName(SourceRegistry source, AbstractHistoryItem item, UUID parentId, boolean withSuffix,
                                     List<String> filesInThisFolder, UUID rootAnalyzer) {
        // Collects names of this source's nodes under the target parent (the item's own parent
        // when parentId is null), plus names already used in the batch. Without withSuffix the
        // item itself is excluded, so moving or renaming in place does not clash with its own
        // name; rootAnalyzer, when set, is excluded too. The list and the item's name go to
        // NameUtils.makeUnique.
        UUID newParentId = parentId == null ? item.getParentId() : parentId;
        String parentIdStr = newParentId == null ? null : newParentId.toString();
        List<String> existingNames = source.listAllResources().stream()
                .filter(x -> Objects.equals(x.getNode().getParentIdString(), parentIdStr)
                        && (withSuffix || !Objects.equals(x.getNode().getIdString(), item.getId().toString())))
                .filter(x -> rootAnalyzer == null || !Objects.equals(x.getNode().getIdString(), rootAnalyzer.toString()))
                .map(SharedItem::getName).collect(Collectors.toList());
        existingNames.addAll(filesInThisFolder);
        return NameUtils.makeUnique(item.getName(), existingNames);
    }

    public void addListener(Runnable r) {
        listeners.add(r);
    }

    public void removeListener(Runnable r) {
        listeners.remove(r);
    }

    private void notifyListeners() {
        // Runs on the caller's thread in insertion order.
        listeners.forEach(Runnable::run);
    }

    public AbstractHistoryItem findByName(String name, UUID parentId) {
        // Case-insensitive match on direct children in this source after ContentCache; the first
        // match wins, null if none.
        return listChildren(parentId).stream()
                .filter(item -> item.getName().equalsIgnoreCase(name))
                .findFirst().orElse(null);
    }

    public Connection2 findNodeByName(String name, UUID parentId) {
        // Same match over raw nodes, without ContentCache.
        return listChildrenOf(parentId, false).stream()
                .filter(x -> x.getName().equalsIgnoreCase(name))
                .findFirst().orElse(null);
    }

    private static FolderItem registerBookmark(ShareTarget bookmark, List<Connection2> links) {
        // Looks up the bookmark's folder by object id. A new folder gets a name-based UUID from
        // the object id bytes, so the same bookmark always gets the same id, unless another
        // bookmark folder already holds that id or it equals the root id; then the folder keeps
        // its default id.
        var item = knownSources.entrySet().stream()
                .filter(n -> n.getValue().getObjectId().equals(bookmark.getObjectId())).map(Map.Entry::getKey)
                .findFirst();
        FolderItem fl;
        if (item.isEmpty()) {
            fl = new FolderItem(bookmark.getName(), Instant.now());
            var uuid = UUID.nameUUIDFromBytes(bookmark.getObjectId().toByteArray());
            if (knownSources.keySet().stream().noneMatch(x1 -> x1.getId().equals(uuid))) {
                if (!getRootId().equals(uuid)) {
                    fl.setId(uuid);
                }
            }
        } else {
            fl = item.get();
        }
        // The entry is put again so the map holds the latest ShareTarget for this folder, and the
        // name is refreshed from the bookmark on every call.
        knownSources.put(fl, bookmark);
        fl.setName(bookmark.getName());
        links.forEach(x -> {
            // Only entries without a parent are moved under the bookmark folder. Entries that
            // carry an item have the item's parent set; entries without one have the parent id on
            // the node set.
            if (x.getNode().getParentIdString() == null) { // handle new resources inside nodes
                if (x.getItem() == null) {
                    x.getNode().setParentId(fl.getId());
                } else {
                    ((AbstractHistoryItem) x.getItem()).setParentId(fl.getId());
                }
            }
        });
        return fl;
    }

    public static FolderItem getOrRegisterNode(ShareTarget bookmark) {
        // Unlike registerBookmark's lookup, this match uses ShareTarget.equals rather than the
        // object id; if nothing matches, the bookmark is registered with no entries.
        return knownSources.entrySet().stream().filter(entry -> entry.getValue().equals(bookmark))
                .map(Map.Entry::getKey).findFirst()
                .orElseGet(() -> {
                    return registerBookmark(bookmark, new ArrayList<>());
                });
    }
}
