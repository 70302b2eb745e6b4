package t3.utils.completion;

import java.util.List;

/**
 * The call or index access the cursor stands in: what is called, which argument the cursor is in,
 * and the delimiters opened since the call's opener (a DelimiterKind each).
 */
public class CallSite {
  private final AccessKind accessKind;
  private final NameChain callChain;
  private final int argIndex;
  private final List argsStack;

  public CallSite(AccessKind accessKind, NameChain callChain, int argIndex, List argsStack) {
    this.accessKind = accessKind;
    this.callChain = callChain;
    this.argIndex = argIndex;
    this.argsStack = argsStack;
  }

  public AccessKind getAccessKind() {
    return accessKind;
  }

  public NameChain getCallChain() {
    return callChain;
  }

  public int getArgIndex() {
    return argIndex;
  }

  public List getArgsStack() {
    return argsStack;
  }
}
