package t3.eldanex.mongodb.app;

/**
 * The running application as the window's helpers hold it (the collection copier keeps it beside
 * its shell and task service).
 */
public interface MongoApp {
}
