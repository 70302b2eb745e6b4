/*
 * Whether the task stored under a UUID in RunStateRegistry is running.
 */
package t3.utils.dataio;

enum RunState {
    NOT_RUNNING, RUNNING;
}
