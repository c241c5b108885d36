/*
 * Checks IdcardUtils.validateCard on 18-character numbers, whose final check character X may be in
 * either case, and on the 15-digit form. The rejected numbers cover a wrong check character, 17
 * and 19 characters, 30 February, a future year, unknown province digits and a letter in the body;
 * null gives false rather than an exception.
 */
package library.mlibrary.util.common;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class IdcardUtilsTest {

    @Test
    public void acceptsValidNumbers() {
        assertTrue(IdcardUtils.validateCard("11010519491231002X"));
        assertTrue(IdcardUtils.validateCard("11010519491231002x"));
        assertTrue(IdcardUtils.validateCard("440305199003071236"));
        assertTrue(IdcardUtils.validateCard("110105491231002"));
    }

    @Test
    public void rejectsWrongCheckDigitLengthDateOrProvince() {
        assertFalse(IdcardUtils.validateCard("110105194912310021"));
        assertFalse(IdcardUtils.validateCard("11010519491231002"));
        assertFalse(IdcardUtils.validateCard("1101051949123100211"));
        assertFalse(IdcardUtils.validateCard("110105194902300020"));
        assertFalse(IdcardUtils.validateCard("110105209901010020"));
        assertFalse(IdcardUtils.validateCard("990105194912310023"));
        assertFalse(IdcardUtils.validateCard("11010519491231A02X"));
        assertFalse(IdcardUtils.validateCard(null));
    }
}
