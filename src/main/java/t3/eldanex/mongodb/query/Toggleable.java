package t3.eldanex.mongodb.query;

/**
 * A node of the builder that can be switched on and off.
 */
interface Toggleable {

  void enable();

  void disable();
}
