/*
 * Tags which of the two trees an event came from when it is passed to handleTreeEvent.
 */
package app.compare2;

enum TreeSide {
    SourceTree,
    TargetTree
}
