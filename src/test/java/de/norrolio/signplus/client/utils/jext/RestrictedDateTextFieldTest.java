/*
 * Checks RestrictedDateTextField against the date pattern in Globals.dateFormatter: parsing only
 * complete dates that exist, formatting a set date, refusing characters outside the mask, validity
 * when empty or mandatory, and completing a two-digit year with a default century.
 * Globals.dateFormatter is shared static state, so it is reset before every test and before the
 * field is created.
 */
package de.norrolio.signplus.client.utils.jext;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.norrolio.signplus.client.utils.Globals;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class RestrictedDateTextFieldTest {

    private final SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd");
    private RestrictedDateTextField field;

    @BeforeEach
    void setUp() {
        Globals.dateFormatter = new SimpleDateFormat("dd.MM.yyyy");
        field = new RestrictedDateTextField();
    }

    @Test
    void aCompleteExistingDateIsValid() throws Exception {
        field.setText("29.02.2024");
        // The leap day is accepted because it exists in a leap year.
        assertEquals(iso.parse("2024-02-29"), field.getDate());
        assertTrue(field.spIsValid());
        field.setDate(iso.parse("2023-12-01"));
        assertEquals("01.12.2023", field.getText());
    }

    @Test
    void aDateThatDoesNotExistOrIsIncompleteIsInvalid() {
        // The leap day in a year that is not a leap year does not exist, so getDate returns null.
        field.setText("29.02.2023");
        assertNull(field.getDate());
        assertFalse(field.isValidOrNull());
        // Single-digit day and month do not fill the mask, so the date is treated as incomplete.
        field.setText("1.2.2023");
        assertNull(field.getDate());
    }

    @Test
    void onlyDigitsAndSeparatorsUpToTheMaskLengthCanBeEntered() {
        field.setText("ab12.03.2024x9");
        // Text containing letters is refused as a whole, so the field stays empty.
        assertEquals("", field.getText());
        field.setText("12.03.20241");
        // Digits beyond the mask's ten characters are cut off.
        assertEquals("12.03.2024", field.getText());
    }

    @Test
    void anEmptyFieldIsValidOrNullButNotValidWhenMandatory() {
        assertTrue(field.isValidOrNull());
        assertTrue(field.spIsValid());
        field.setMandatory(true);
        // An empty mandatory field still counts as valid-or-null, but no longer as valid.
        assertTrue(field.isValidOrNull());
        assertFalse(field.spIsValid());
    }

    @Test
    void aTwoDigitYearTakesTheDefaultCentury() throws Exception {
        field.setText("01.02.30");
        // Without a default century, a two-digit year gives no date.
        assertNull(field.getDate());
        // With the century set to 20, the year 30 is read as 2030.
        field.setDefaultCentury("20");
        Date date = field.getDate();
        assertEquals(iso.parse("2030-02-01"), date);
    }
}
