/*
 * Holds two document roots exactly as given, null included, and exposes them through getters. With
 * no setters, a pair never changes after construction.
 */
package t3.eldanex.gui.reschema;

import app.utils.document.RootNode;

public class DocumentPair
{
    private RootNode first;
    private RootNode second;

    public DocumentPair(RootNode first, RootNode second)
    {
        this.first = first;
        this.second = second;
    }

    public RootNode getFirst()
    {
        return first;
    }

    public RootNode getSecond()
    {
        return second;
    }
}
