package app.utils.gui;

import static org.eclipse.swt.SWT.CENTER;
import static org.eclipse.swt.SWT.FILL;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Stream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

import app.utils.FieldBinding;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;

/**
 * Base class for a labeled widget for a model value.
 * <p>
 *  Must be placed on a 2-column, grid-layout panel.
 * <p>
 *  Subclasses must implement:
 *  <ul><li>#createControl</li>
 *  <li>#activate</li>
 *  <li>#refreshEditor.</li></ul>
 *  Call #get and #setValue to get and set it as a property. 
 */
public abstract class LabeledControl {
    
    protected final Supplier valueSupplier;
    protected final FieldBinding model;
    
    protected final Label label;
    protected final Composite controlsComposite;

    /**
     * The label and the controls composite are added to the parent in that order, so they fill the
     * two columns of one grid row.
     */
    public LabeledControl(
            Composite parentContainer,
            FieldBinding model,
            Supplier valueSupplier) {
        
        this.valueSupplier = valueSupplier;
        // The model is required; the value supplier is not checked here.
        this.model = Objects.requireNonNull(model);
        this.label = new Label(parentContainer, SWT.NONE);
        label.setText(model.getLabel());
        label.setLayoutData(createLabelLayout().build());
        
        controlsComposite = new Composite(parentContainer, SWT.NONE);
        controlsComposite.setLayout(GridLayoutBuilder.simpleBuilder().build());
        controlsComposite.setLayoutData(createControlLayout().build());
        
        // This runs from the base constructor, before any subclass field initialisers, so
        // createControl must not depend on them.
        createControl(controlsComposite);
    }
    
    protected GridDataBuilder createLabelLayout() {
        return GridDataBuilder.createEmpty().align(FILL, CENTER);
    }
    
    protected GridDataBuilder createControlLayout() {
        return GridDataBuilder.createEmpty().align(FILL, CENTER).grab(true, false);
    }
    
    public Stream<Control> getControls() {
        return Stream.of(label, controlsComposite );
    }
    
    /**
     * Each control is excluded as well as hidden so the grid layout reclaims its space. Each
     * distinct parent is laid out once. The layout data must be a GridData.
     */
    public void setVisible(boolean visible) {
        Set<Composite> containers = new HashSet<>();
        getControls().forEach(control -> {
           control.setVisible(visible); 
           GridData gridData = ((GridData) control.getLayoutData());
           gridData.exclude = !visible;
           containers.add(control.getParent());
        });
        
        containers.forEach(Composite::layout);
    }
    
    /**
     * Get the value from the property associated with this control.
     * @return the property value
     */
    protected Object get() {
        // The supplier is called on every read and write, so the value always comes from its
        // current target object.
        return model.read(valueSupplier.get());
    }
    
    /**
     * Set the value of the property associated with this control.
     */
    protected void setValue(Object value) {
        model.write(valueSupplier.get(), value);
    }
    
    public final FieldBinding getModel() {
        return model;
    }
    
    protected abstract void createControl(Composite parentContainer);
    
    public abstract void activate();
    
    public abstract void refreshEditor();

    public void setEnabled(boolean enabled) {
        SwtUtils.setEnabledRecursive(controlsComposite, enabled);
    }
}
