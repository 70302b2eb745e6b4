/*
 * Holder whose public target field is set at construction or assigned later.
 */
package app.utils.docsview;

/**
 * A mutable reference.
 */
class WrapperRef {
	public RefTarget target;
	
	public WrapperRef() {
	}
	
	public WrapperRef(RefTarget target) {
		this.target = target;
	}
}
