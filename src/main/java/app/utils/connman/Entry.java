package app.utils.connman;

/**
 * One name and value row of an entry table.
 */
class Entry {

    String name;
    String value;

    Entry(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
