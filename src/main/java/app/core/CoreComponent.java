/*
 * Declares a BaseComponent subclass that adds no fields or behavior.
 */
package app.core;

import com.app.base.BaseComponent;

public class CoreComponent extends BaseComponent {
    /**
     * Only the implicit no-argument BaseComponent constructor runs here.
     */
    public CoreComponent() {

    }
}
