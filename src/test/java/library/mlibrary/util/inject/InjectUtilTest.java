/*
 * Checks that InjectUtil.inject fills each @Inject field of an object with the view of that id
 * under the given root, including private fields declared in a superclass. A field stays null when
 * no view has its id, and fields without the annotation keep their value.
 */
package library.mlibrary.util.inject;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class InjectUtilTest {

    static class Base {
        @Inject(1)
        private TextView inBase;
    }

    static class Screen extends Base {
        @Inject(2)
        private TextView own;
        @Inject(3)
        private TextView absent;
        private TextView plain;
    }

    @Test
    public void fillsAnnotatedFieldsOfTheClassAndItsSuperclasses() {
        Context context = RuntimeEnvironment.getApplication();
        FrameLayout root = new FrameLayout(context);
        TextView one = new TextView(context);
        one.setId(1);
        TextView two = new TextView(context);
        two.setId(2);
        root.addView(one);
        root.addView(two);
        Screen screen = new Screen();
        screen.plain = two;

        InjectUtil.inject(screen, root);

        // The cast is needed because Base's private field is not a member of Screen; it compiles
        // because both classes are nested in this test.
        assertSame(one, ((Base) screen).inBase);
        assertSame(two, screen.own);
        assertNull(screen.absent);
        assertSame(two, screen.plain);
    }
}
