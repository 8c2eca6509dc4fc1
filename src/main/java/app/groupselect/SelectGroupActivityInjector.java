/*
 * Entry point that BaseGroupSelectActivity casts its generated component to for injection.
 */
package app.groupselect;

import uk.co.valroro.domain.groupselect.SelectGroupActivity;

public interface SelectGroupActivityInjector {
    void injectSelectGroupActivity(SelectGroupActivity _activity);
}
