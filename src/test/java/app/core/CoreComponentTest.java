/*
 * Checks that a newly constructed CoreComponent is an instance of BaseComponent.
 */
package app.core;

import static org.junit.Assert.assertTrue;

import com.app.base.BaseComponent;
import org.junit.Test;

public class CoreComponentTest {
    @Test
    public void constructsOnItsBase() {
        assertTrue(new CoreComponent() instanceof BaseComponent);
    }
}
