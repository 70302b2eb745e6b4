/*
 * Serves a JFace tree with two levels: the input collection gives the top elements, and each
 * PrivilegeGrant gives its entries as children.
 */
package t3.eldanex.gui.ac.role;

import java.util.Collection;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

import t3.utils.permission.PrivilegeGrant;

public class RoleTreeContentProvider implements ITreeContentProvider {

        @Override
        public Object[] getElements(Object inputElement) {
            // Any input other than a Collection, including null, shows an empty tree.
            if(inputElement instanceof Collection) {
                return ((Collection)inputElement).toArray();
            }
            else {
                return new Object[0];
            }
        }

        @Override
        public Object[] getChildren(Object parentElement) {
            if(parentElement instanceof PrivilegeGrant) {
                return ((PrivilegeGrant) parentElement).getEntries().toArray();
            }
            else {
                return new Object[0];
            }
        }

        @Override
        public Object getParent(Object element) {
            // Returns null for every element, so parents are not tracked.
            return null;
        }

        @Override
        public boolean hasChildren(Object element) {
            // A grant shows an expand arrow only when it has at least one entry; every other
            // element is a leaf.
            if(element instanceof PrivilegeGrant) {
                return !((PrivilegeGrant) element).getEntries().isEmpty();
            }
            else {
                return false;
            }
        }

        @Override
        public void dispose() {

        }

        @Override
        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {

        }
}
