/*
 * Sorts a JFace viewer's elements into groups ahead of the usual label order: any-resource grants
 * first, then cluster grants, then other grants, then anything that is not a PrivilegeGrant.
 */
package t3.eldanex.gui.ac.role;

import org.eclipse.jface.viewers.ViewerComparator;

import t3.utils.permission.PrivilegeGrant;

class RoleCategoryComparator extends ViewerComparator {
    final RoleDialog owner;


    RoleCategoryComparator(RoleDialog owner) {
        this.owner = owner;
    }

    @Override
    public int category(Object element) {
        if(element instanceof PrivilegeGrant) {
            PrivilegeGrant pg = (PrivilegeGrant)element;
            if(pg.getResource().isAnyResource()) {
                return 0;
            }
            else if(pg.getResource().isCluster()) {
                return 1;
            }
            else {
                return 2;
            }
        }
        else {
            return 3;
        }
    }
}
