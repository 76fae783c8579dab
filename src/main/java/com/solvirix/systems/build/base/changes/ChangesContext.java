/*
 * Mutable holder that hands the generated ChangesResult from ChangesPage to ChangeWizard; null
 * until changes are generated.
 */
package com.solvirix.systems.build.base.changes;

public class ChangesContext
{
    private ChangesResult changes;

    public void setChanges ( final ChangesResult changes )
    {
        this.changes = changes;
    }

    public ChangesResult getChanges ()
    {
        return this.changes;
    }
}
